/*
 * Fragment inside ContactActivity that lists contacts through ContactSearchAdapter, with an image,
 * text and invite button shown instead when there are none. The multipleSelect and onlyUseApp
 * flags come from the arguments on first creation and from saved state after that, and they decide
 * what a tap on a contact does. The adapter is built in onCreate with ContactActivity's contacts
 * selector, so the fragment must be hosted by ContactActivity. updateVisibility switches between
 * the empty panel and the list when the view is created and on refresh.
 */
package com.lanlaria.activities.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.adapters.ContactSearchAdapter;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.model.IdentifiedUser;
import com.lanlaria.callback.BaseFragment;
import com.lanlaria.callback.ItemListener;
import com.lanlaria.callback.ItemProvider;
import com.lanlaria.callback.RealmRepository;
import com.lanlaria.database.RealmManager;
import com.lanlaria.helper.InviteHelper;
import com.lanlaria.model.Contacts;

import org.parceler.Parcels;

public class TabContatti extends BaseFragment implements ItemListener, ItemProvider {

    @BindView(R.id.mainImage)
    ImageView mainImage;

    @BindView(R.id.titleText)
    TextView titleText;

    @BindView(R.id.descText)
    TextView descText;

    @BindView(R.id.buttonAct)
    Button buttonAct;

    @BindView(R.id.contactListView)
    RecyclerView contactListView;

    private ContactSearchAdapter adapter;

    private boolean multipleSelect = false;
    /**
     * Defaults here are overwritten in onCreate; when the argument is absent, onlyUseApp becomes
     * true there.
     */
    private boolean onlyUseApp = false;

    @Override
    public RealmRepository getFilter() {
        return getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState == null) {
            multipleSelect = getArguments().getBoolean("MULTIPLE_SELECT", false);
            onlyUseApp = getArguments().getBoolean("ONLY_USE_APP", true);
        } else {
            multipleSelect = savedInstanceState.getBoolean("MULTIPLE_SELECT", false);
            onlyUseApp = savedInstanceState.getBoolean("ONLY_USE_APP", true);
        }

        // Built in onCreate rather than onCreateView, so the same adapter is reused when the view
        // is recreated. The cast requires a ContactActivity host.
        adapter = new ContactSearchAdapter(getActivity(), RealmManager.getDb(), new ContactClickListener(),
                onlyUseApp, ((ContactActivity)getActivity()).getContactsSelector());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_contatti, container, false);
        ButterKnife.bind(this, view);

        contactListView.setHasFixedSize(true);
        contactListView.setLayoutManager(new LinearLayoutManager(getContext()));
        contactListView.setAdapter(adapter);

        //insert data
        mainImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nocontact));
        titleText.setText(R.string.ops);
        descText.setText(R.string.CONTACT_TEXT);
        buttonAct.setText(R.string.CONTACT_BUTTON);

        //Mostro le View solo se non ci sono contatti
        int visibility = adapter.getItems().size() > 0 ? View.GONE : View.VISIBLE;
        // With no items the panel is VISIBLE and the list GONE; with one or more items the two are
        // reversed.
        updateVisibility(visibility);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that a recreated fragment restores the flags from here rather than from its
        // arguments.
        outState.putBoolean("MULTIPLE_SELECT", multipleSelect);
        outState.putBoolean("ONLY_USE_APP", onlyUseApp);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isActive() {
        // Always false for this tab, unlike TabListe, which reports items when not selectable.
        return false;
    }

    @Override
    public RealmRepository getValue() {
        // Delegates to the adapter; getFilter returns the same value.
        return adapter.getValue();
    }

    @Override
    public void onCancel() {
        adapter.notifyDataSetChanged();
    }

    //qui gestisco l'invita amici
    @OnClick
    void btnActClick() {
        // Called through the listener that TabContatti_ViewBinding attaches to buttonAct.
        InviteHelper.inviteFriends(getContext());
    }

    @Override
    public void onItemSelected(IdentifiedUser identifiedUser) {
    }

    private void updateVisibility(int visibility) {
        mainImage.setVisibility(visibility);
        titleText.setVisibility(visibility);
        descText.setVisibility(visibility);
        buttonAct.setVisibility(visibility);
        // The list always takes the opposite visibility of the empty panel.
        contactListView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refresh() {
        // If the adapter does not exist yet, the empty panel is shown.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            //Mostro le View solo se non ci sono contatti
            int visibility = adapter.getItems().size() > 0 ? View.GONE : View.VISIBLE;
            updateVisibility(visibility);
        } else {
            updateVisibility(View.VISIBLE);
        }
    }

    private class ContactClickListener extends NoOpItemListener {

        @Override
        public void onItemClick(Object item, View view) {
            openContact((Contacts) item, view);
        }

        public void openContact(Contacts item, View view) {

            // multipleSelect takes precedence over onlyUseApp. For example, multipleSelect false
            // and onlyUseApp true returns the contact to ContactActivity; only when both are false
            // does the profile screen open.
            if (multipleSelect)
                ((ContactActivity) getActivity()).deselectContact(item);
            else if (onlyUseApp)
                ((ContactActivity) getActivity()).returnContact(item);
            else {
                // The contact is wrapped with Parceler and passed under the CONTACT extra.
                Parcelable parcelableHorse = Parcels.wrap(item);
                Intent intent = new Intent(getActivity(), ContactProfileActivity.class);
                intent.putExtra("CONTACT", parcelableHorse);
                startActivity(intent);
            }
        }
    }
}
