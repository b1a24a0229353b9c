/*
 * Fragment inside ContactActivity that lists saved ContactLists, with an empty-state panel and a
 * button that starts ListCreateActivity. The selectableList flag chooses between two modes. When
 * it is set, taps return or deselect a list through ContactActivity. When it is not, taps open the
 * list for editing, and a long press starts an action mode in which taps change the selection and
 * delete removes the selected lists from Realm. The actionMode field is shared by the item
 * listener and the action mode callback, and it is null whenever no selection is in progress.
 */
package com.lanlaria.activities.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanlaria.R;
import com.lanlaria.adapters.ContactListsAdapter;
import com.lanlaria.base.common.Constants;
import com.lanlaria.base.adapter.NoOpItemListener;
import com.lanlaria.base.model.IdentifiedUser;
import com.lanlaria.callback.BaseFragment;
import com.lanlaria.callback.ItemListener;
import com.lanlaria.callback.ItemProvider;
import com.lanlaria.callback.RealmRepository;
import com.lanlaria.database.RealmManager;
import com.lanlaria.model.ContactLists;
import com.lanlaria.selection.Selectable;

import io.reactivex.Observable;

public class TabListe extends BaseFragment implements ItemListener, ItemProvider, Selectable {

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

    private ContactListsAdapter adapter;
    /**
     * Non-null only between startSelection and onDestroyActionMode.
     */
    private ActionMode actionMode;

    private boolean multipleSelect = false;
    /**
     * Defaults to true both here and when the argument is absent.
     */
    private boolean selectableList = true;

    @Override
    public RealmRepository getFilter() {
        return getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (savedInstanceState == null) {
            selectableList = getArguments().getBoolean("SELECTABLE_LIST", true);
            multipleSelect = getArguments().getBoolean("MULTIPLE_SELECT", false);
        } else {
            selectableList = savedInstanceState.getBoolean("SELECTABLE_LIST", true);
            multipleSelect = savedInstanceState.getBoolean("MULTIPLE_SELECT", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab_contatti, container, false);
        ButterKnife.bind(this, view);

        contactListView.setHasFixedSize(true);
        contactListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Built in onCreateView, so it is null before the first view exists; refresh2 and isActive
        // check for that.
        adapter = new ContactListsAdapter(getActivity(), RealmManager.getDb(),
                new ListItemListener(), ((ContactActivity)getActivity()).getListsSelector());

        // The selection type is set only in selectable mode; otherwise the adapter keeps its own
        // default.
        if (selectableList) {
            adapter.setSelectionType(Constants.SelectionType.Normal);
        }

        contactListView.setAdapter(adapter);

        //insert data
        mainImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.nocontact));
        titleText.setText(R.string.LIST_TITLE);
        descText.setText(R.string.LIST_TEXT);
        // The empty-state visibility is not set here; onResume sets it through refresh2.
        buttonAct.setText(R.string.LIST_BUTTON);

        return view;
    }

    private void updateVisibility(int visibility) {
        mainImage.setVisibility(visibility);
        titleText.setVisibility(visibility);
        descText.setVisibility(visibility);
        buttonAct.setVisibility(visibility);
        contactListView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("SELECTABLE_LIST", selectableList);
        outState.putBoolean("MULTIPLE_SELECT", multipleSelect);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemSelected(IdentifiedUser identifiedUser) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up lists created or edited in ListCreateActivity and
        // updates the empty state.
        refresh2();
    }

    @OnClick
    void btnActClick() {
        // Started without LIST_ID, so ListCreateActivity creates a new list.
        startActivity(new Intent(getContext(), ListCreateActivity.class));
    }

    @Override
    public RealmRepository getValue() {
        return adapter.getValue();
    }

    @Override
    public void onCancel() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the fragment ends any selection, which runs onDestroyActionMode and clears
        // actionMode.
        if (actionMode != null)
            actionMode.finish();
    }

    private void deleteSelectedLists() {

        // All selected lists are deleted inside one Realm transaction, as deleteFromRealm requires
        // an open transaction.
        RealmManager.getDb().executeTransaction(realm -> {
            Observable.fromIterable(adapter.getSelectedItems())
                    .forEach(ContactLists::deleteFromRealm);
        });

        // Run after the transaction so the adapter and the empty state reflect the deletions.
        refresh2();
    }

    private void refresh2() {

        if (adapter != null) {
            adapter.notifyDataSetChanged();

            //Mostro le View solo se non ci sono contatti
            int visibility = adapter.getItems().size() > 0 ? View.GONE : View.VISIBLE;
            updateVisibility(visibility);
        } else {
            updateVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refresh() {
        refresh2();
    }

    @Override
    public boolean isActive() {
        // True only in non-selectable mode with at least one list.
        return adapter != null && adapter.getItems().size() > 0 && !selectableList;
    }

    private class ListItemListener extends NoOpItemListener {

        @Override
        public void onItemClick(Object item, View view) {
            openList((ContactLists) item, view);
        }

        public void openList(ContactLists item, View view) {

            // Selectable mode either deselects through ContactActivity (multiple) or returns the
            // list (single). Otherwise a tap opens the editor, or, during an action mode, changes
            // the selection.
            if (selectableList) {
                if (multipleSelect) {
                    ((ContactActivity) getActivity()).deselectList(item);
                    // Redraws just that row so its selected state updates.
                    adapter.notifyItemChanged(adapter.indexOf(item));
                } else
                    ((ContactActivity) getActivity()).returnList(item);
            } else {
                if (actionMode == null) {
                    Intent intent = new Intent(getActivity(), ListCreateActivity.class);
                    // The id lets ListCreateActivity load the stored list and save back into it.
                    intent.putExtra("LIST_ID", item.getId());
                    startActivity(intent);
                } else {
                    adapter.select(item);
                    adapter.notifyItemChanged(adapter.indexOf(item));
                }
            }
        }

        @Override
        public boolean onItemLongClick(Object item, View view) {
            return startSelection((ContactLists) item, view);
        }

        public boolean startSelection(ContactLists item, View view) {

            if (!selectableList) {
                // A long press during an existing action mode is not consumed and starts no second
                // mode.
                if (actionMode != null)
                    return false;

                // The mode is started before the first item is marked selected, so later taps see
                // actionMode as non-null and change the selection.
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ListActionModeCallback());
                adapter.setSelected(item, true);
                adapter.notifyItemChanged(adapter.indexOf(item));
                return true;
            }

            // In selectable mode long presses are not consumed.
            return false;
        }
    }

    private class ListActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            //Inflate the menu for the CAB
            ((ContactActivity) getActivity()).setFabVisible(false);
            // The floating button is hidden while the action bar is shown and made visible again
            // in onDestroyActionMode.
            mode.getMenuInflater().inflate(R.menu.menu_action, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_delete: {
                    // Deletes, then finishes the mode, which runs onDestroyActionMode to refresh
                    // the view and reset the state.
                    deleteSelectedLists();
                    mode.finish();
                    return true;
                }
            }
            // Any other action item is left unhandled.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends; resetting actionMode to null lets the next long press
            // start a new selection.
            adapter.notifyListeners();
            refresh2();
            ((ContactActivity) getActivity()).setFabVisible(true);
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The menu is never changed after creation, so false is returned.
            return false;
        }
    }
}
