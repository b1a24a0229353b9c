/*
 * Lists the polls of one event, newest first, from the app's Realm database. The constructor calls
 * loadPolls, which sets loaded before calling loadItems. Because loadItems queries only while
 * loaded is true, the query runs on that single load.
 */
package com.lanlaria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanlaria.R;
import com.lanlaria.adapters.holders.PollListViewHolder;
import com.lanlaria.base.adapter.ItemListener;
import com.lanlaria.base.adapter.holder.BaseViewHolder;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.Event;
import com.lanlaria.model.Polls;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.util.List;

public class PollListAdapter extends AbstractRealmAdapter {
    private Event event;
    private boolean loaded = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public PollListAdapter(Context context, Realm realm, Event event, ItemListener<Polls> listener) {
        super(context, realm, listener);
        this.event = event;

        loadPolls();
    }

    public void loadPolls()
    {
        if (! loaded) {
            // Must be set before loadItems runs, because loadItems returns an empty list while the
            // flag is false.
            loaded = true;
            items = loadItems(null);
            notifyDataSetChanged();
        }
    }

    @Override
    protected List<Polls> loadItems(Realm realm) {
        // Matches polls whose eventId equals the event id as a string, so id 42 matches "42", and
        // sorts them by date, newest first. The Realm argument is unused; RealmManager.getDb() is
        // queried instead.
        if (loaded)
            return RealmManager.getDb().where(Polls.class).equalTo("eventId", String.valueOf(event.getId())).findAll().sort("date", Sort.DESCENDING);
        return new RealmList<>();
    }

    public BaseViewHolder<Polls> createHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.row_poll, parent, false);
        return new PollListViewHolder(view, listener);
    }
}
