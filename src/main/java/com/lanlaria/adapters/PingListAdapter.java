/*
 * Shows a caller-supplied list of pings, each in a details row that also receives the owning ping
 * list and the hosting activity. The constructor stores the pings and then calls loadPings. That
 * method fills items once from loadItems and refreshes the view, and later calls to it do nothing.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.activities.pings.PingDetailsActivity;
import com.lanlaria.adapters.holders.PingListDetailsViewHolder;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.model.Ping;
import com.lanlaria.model.PingLists;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

public class PingListAdapter extends AbstractRealmAdapter {
    private PingDetailsActivity activity;
    private boolean loaded = false;
    private List<Ping> pings;
    private PingLists pingLists;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PingListAdapter(Context context, Realm realm, PingLists list, List<Ping> pings, ItemListener<Ping> listener) {
        super(context, realm, listener);
        this.pings = pings;
        this.pingLists = list;
        // The context is cast to PingDetailsActivity, so this adapter can only be built with that
        // activity; any other context throws ClassCastException.
        this.activity = (PingDetailsActivity) context;
        loadPings();
    }

    public void loadPings()
    {
        if (! loaded)
        {
            loaded = true;
            // loadItems here ignores its Realm argument, so null is passed.
            items = loadItems(null);
            notifyDataSetChanged();
        }
    }

    @Override
    protected List<Ping> loadItems(Realm realm) {
        // A null list falls back to an empty RealmList, so the adapter shows no rows instead of
        // holding null.
        if (pings != null) {
            return pings;
        }
        return new RealmList<>();
    }

    public PingListDetailsViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_pinglistdetails, parent, false);
        return new PingListDetailsViewHolder(view, pingLists, listener, activity);
    }
}
