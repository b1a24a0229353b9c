/*
 * A fragment that requests the device's albums from GalleryModel and waits for an ALBUMS_LOADED
 * notification carrying its own classGuid. It then shows the albums as rows of tiles in a
 * ListView: two columns, or four in landscape on smaller screens. Picking an album, or when a
 * preferred media type is given, loading alone, pushes a SelectionController. That controller
 * shares selectedItems and, through the listener, writes 1-based selection slots into
 * selectedIndices and positions. Selections are ordered by each item's order field, then either
 * shown in PhotoGallery through SelectionHandler or delivered once to the PickerListener as paths
 * and captions. The dropdown in the action bar switches the grid between photo albums and video
 * albums.
 */
package com.lanlaria.gallery;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlaria.R;
import com.lanlaria.gallery.ui.ActionBar;
import com.lanlaria.gallery.ui.BaseFragment;
import com.lanlaria.gallery.ui.DropDownMenu;
import com.lanlaria.gallery.ui.MenuItemList;
import com.lanlaria.gallery.views.AlbumRowView;
import com.lanlaria.gallery.views.PhotoTileView;
import com.lanlaria.gallery.util.GalleryManager;
import com.lanlaria.gallery.util.GalleryModel;
import com.lanlaria.gallery.util.NotificationCenter;
import com.lanlaria.gallery.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerFragment extends BaseFragment implements NotificationCenter.Observer {

    public interface PickerListener {
        /**
         * Called from the done menu item.
         */
        void onDone();

        /**
         * Receives the selected file paths and their captions.
         */
        void onResults(ArrayList<String> ids, ArrayList<String> caption);

        /**
         * Asked after the picker fragment has removed itself from the stack; its answer is
         * returned unchanged to the SelectionController.
         */
        boolean acceptPath(String path);
    }

    /**
     * The selection limit, static and so shared by every instance. It sizes positions and the slot
     * arrays, so each selected item's order must lie between 1 and itemCount.
     */
    public static int itemCount;
    /**
     * Static switch that picks a black (true) or white (false) root background in createView.
     */
    public static boolean darkBackground = true;
    /**
     * Negative means no preferred type. 0 and 1 make onEvent open the first photo or video album
     * at once, and any value of 0 or more hides the album dropdown.
     */
    private final int mediaType;
    private boolean singleSection;
    private boolean withCamera;
    /**
     * Passed unchanged to GalleryModel.loadAlbums together with classGuid.
     */
    private final String[] names;
    /**
     * 1-based selection slots: entry i is 0 when never used, i + 1 when taken and -1 once freed;
     * findFreeIndex treats 0 and -1 alike as free.
     */
    private final int[] positions;
    private PickerListener listener;

    private ListView listView;
    private GridAdapter adapter;
    private DropDownMenu albumMenu;
    private TextView titleText;
    private FrameLayout progressContainer;
    private TextView emptyText;

    private SelectionController pickerController;

    private ArrayList<GalleryModel.Album> photoAlbums = null;
    private ArrayList<GalleryModel.Album> videoAlbums = null;
    /**
     * Selected items keyed by imageId, handed by reference to every SelectionController, so
     * changes made there are visible here.
     */
    private SparseArray<GalleryModel.PreviewItem> selectedItems = new SparseArray<>();
    /**
     * Media id mapped to the 1-based slot given by setSelectedIndex.
     */
    private SparseIntArray selectedIndices = new SparseIntArray();
    /**
     * selectedItems rebuilt in order; refilled by getSelectedItems and rebuildSelectedList, and
     * read by sendResults.
     */
    private List<GalleryModel.PreviewItem> selectedList = new ArrayList<>();

    /**
     * True from onFragmentCreate until a matching ALBUMS_LOADED arrives; createView uses it to
     * choose between the spinner and the empty text.
     */
    private boolean loading = false;
    /**
     * Albums per grid row; updateLayout sets it to 2 or 4.
     */
    private int columnCount = 2;

    /**
     * Currently displayed content
     * 0 -> Photos only
     * 1 -> Videos only
     */
    private int currentType;

    /**
     * Set by the first sendResults that reaches the listener, so results go out once even if both
     * onClose and onSend fire.
     */
    private boolean resultsSent;

    public PhotoPickerFragment(String[] modelParts, int photoLimit, boolean singleSection,
                               boolean showCamera, int prefferedMediaType) {
        // Writing the static limit here also changes the limit seen by any other live instance.
        itemCount = photoLimit;
        names = modelParts;
        positions = new int[photoLimit];

        this.singleSection = singleSection;
        withCamera = showCamera;
        mediaType = prefferedMediaType;
        // A negative type keeps currentType at its default of 0, the photos view.
        if (prefferedMediaType >= 0) {
            currentType = prefferedMediaType;
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // Set before the request so createView, if it runs first, shows the spinner until onEvent
        // clears it.
        loading = true;
        GalleryModel.loadAlbums(classGuid, names);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.ALBUMS_LOADED);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ALBUMS_LOADED);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackgroundColor(0xff333333);
        actionBar.setItemsBackgroundColor(0xff3d3d3d);
        actionBar.setBackText(Strings.getString("Cancel", R.string.Cancel));
        // Ids: -1 is back, 1 is done (it closes the fragment and calls onDone only when a listener
        // is set), and 2 and 3 switch to photos or videos; picking the type already shown returns
        // early.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (listener != null) {
                        closeFragment(false);
                        listener.onDone();
                    }
                } else if (id == 2) {
                    if (currentType == 0) {
                        return;
                    }
                    currentType = 0;
                    titleText.setText(Strings.getString("PickerPhotos", R.string.PickerPhotos));
                    emptyText.setText(Strings.getString("NoPhotos", R.string.NoPhotos));
                    adapter.notifyDataSetChanged();
                } else if (id == 3) {
                    if (currentType == 1) {
                        return;
                    }
                    currentType = 1;
                    titleText.setText(Strings.getString("PickerVideo", R.string.PickerVideo));
                    emptyText.setText(Strings.getString("NoVideo", R.string.NoVideo));
                    adapter.notifyDataSetChanged();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(darkBackground ? 0xff000000 : 0xffffffff);

        // With a single section or a preferred type there is no dropdown, so albumMenu and
        // titleText stay null; updateLayout checks albumMenu before it touches titleText.
        if (singleSection || mediaType >= 0) {
            actionBar.setTitle(Strings.getString("Album", R.string.Album));
        } else {
            currentType = 0;

            MenuItemList menuList = actionBar.createMenu();

            albumMenu = new DropDownMenu(context, menuList, 0);
            albumMenu.setSubMenuOpenSide(1);
            albumMenu.addSubItem(2, Strings.getString("PickerPhotos", R.string.PickerPhotos), 0);
            albumMenu.addSubItem(3, Strings.getString("PickerVideo", R.string.PickerVideo), 0);
            actionBar.addView(albumMenu);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) albumMenu.getLayoutParams();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            layoutParams.height = -1;
            layoutParams.width = -2;
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            albumMenu.setLayoutParams(layoutParams);
            albumMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumMenu.toggleSubMenu();
                }
            });

            titleText = new TextView(context);
            titleText.setGravity(Gravity.START);

            titleText.setSingleLine(true);
            titleText.setLines(1);
            titleText.setMaxLines(1);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            titleText.setTextColor(0xffffffff);
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
            titleText.setCompoundDrawablePadding(GalleryManager.dp(4.0f));
            titleText.setText(Strings.getString("PickerPhotos", R.string.PickerPhotos));
            albumMenu.addView(titleText);
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) titleText.getLayoutParams();
            layoutParams1.width = -2;
            layoutParams1.height = -2;
            layoutParams1.gravity = Gravity.CENTER_VERTICAL;
            titleText.setLayoutParams(layoutParams1);
        }

        listView = new ListView(context);
        listView.setPadding(GalleryManager.dp(4.0f), 0, GalleryManager.dp(4.0f), GalleryManager.dp(4.0f));
        listView.setClipToPadding(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(0));
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setDrawingCacheEnabled(false);
        listView.setScrollingCacheEnabled(false);
        frameLayout.addView(listView);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.width = -1;
        layoutParams.height = -1;
        listView.setLayoutParams(layoutParams);
        listView.setAdapter(adapter = new GridAdapter(context));
        GalleryManager.setListViewEdgeColor(listView, 0xff333333);

        emptyText = new TextView(context);
        emptyText.setTextColor(0xff808080);
        emptyText.setTextSize(20);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(ViewGroup.GONE);
        emptyText.setText(Strings.getString("NoPhotos", R.string.NoPhotos));
        frameLayout.addView(emptyText);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) emptyText.getLayoutParams();
        layoutParams1.width = -1;
        layoutParams1.height = -1;
        layoutParams1.bottomMargin = GalleryManager.dp(48);
        emptyText.setLayoutParams(layoutParams1);
        // emptyText sits above the list and returns true, so touches on the empty state are
        // consumed there.
        emptyText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressContainer = new FrameLayout(context);
        progressContainer.setVisibility(ViewGroup.GONE);
        frameLayout.addView(progressContainer);
        FrameLayout.LayoutParams layoutParamsBottom = (FrameLayout.LayoutParams) progressContainer.getLayoutParams();
        layoutParamsBottom.width = -1;
        layoutParamsBottom.height = -1;
        layoutParamsBottom.bottomMargin = GalleryManager.dp(48);
        progressContainer.setLayoutParams(layoutParamsBottom);

        ProgressBar progressBar = new ProgressBar(context);
        progressContainer.addView(progressBar);
        layoutParamsBottom = (FrameLayout.LayoutParams) progressContainer.getLayoutParams();
        layoutParamsBottom.width = -2;
        layoutParamsBottom.height = -2;
        layoutParamsBottom.gravity = Gravity.CENTER;
        progressContainer.setLayoutParams(layoutParamsBottom);

        // The spinner shows only while loading with no photo albums yet; otherwise emptyText
        // becomes the list's empty view. onEvent later hides the spinner and sets the empty view
        // itself.
        if (loading && (photoAlbums == null || photoAlbums.isEmpty())) {
            progressContainer.setVisibility(ViewGroup.VISIBLE);
            listView.setEmptyView(null);
        } else {
            progressContainer.setVisibility(ViewGroup.GONE);
            listView.setEmptyView(emptyText);
        }
        return fragmentView;
    }

    /**
     * Does nothing when nothing is selected. Otherwise it opens PhotoGallery at index 0 over the
     * ordered selection, in mode 1 for a single section and 0 otherwise, with a SelectionHandler
     * over the same list.
     */
    public void loadItems() {
        List<Object> items = getSelectedItems();
        if (items != null) {
            PhotoGallery.getInstance().setParentActivity(getParentActivity());
            PhotoGallery.getInstance().openSelection(items, true, 0, singleSection ? 1 : 0, new SelectionHandler(items));
        }
    }

    /**
     * Places each item in slot order - 1 and collects the filled slots in slot order. For example,
     * with itemCount 3 and orders 3 and 1, it returns [order 1, order 3]. Two items with the same
     * order keep only the one read last. It refills selectedList as a side effect and returns null
     * on an empty selection.
     */
    public List<Object> getSelectedItems() {
        Object[] slots = new Object[itemCount];

        // Fill slots
        int selectedImages = selectedItems.size();
        if (selectedImages > 0) {
            for (int i = 0; i < selectedImages; i++) {
                GalleryModel.PreviewItem item = selectedItems.valueAt(i);
                slots[item.order - 1] = item;
            }
            // Convert to list
            selectedList.clear();
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                Object slot = slots[i];
                if (slot != null) {
                    items.add(slot);
                    selectedList.add((GalleryModel.PreviewItem) slot);
                }
            }
            return items;
        } else {
            return null;
        }
    }

    /**
     * Does the same slot ordering as getSelectedItems but only refills selectedList; on an empty
     * selection it just clears it.
     */
    private void rebuildSelectedList() {
        Object[] slots = new Object[itemCount];

        // Fill slots
        int selectedImages = selectedItems.size();
        for (int i = 0; i < selectedImages; i++) {
            GalleryModel.PreviewItem item = selectedItems.valueAt(i);
            slots[item.order - 1] = item;
        }
        // Convert to list
        selectedList.clear();
        for (int i = 0; i < itemCount; i++) {
            Object slot = slots[i];
            if (slot != null) {
                selectedList.add((GalleryModel.PreviewItem) slot);
            }
        }
    }

    @Override
    public void onPause() {
        // Closes an open album dropdown so it is not still showing when the fragment comes back.
        super.onPause();
        if (albumMenu != null) {
            albumMenu.closeSubMenu();
        }
    }

    @Override
    public void onResume() {
        // Refreshes the rows and recomputes the column count on the next pre-draw, in case
        // rotation changed while paused.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        scheduleLayoutUpdate();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        scheduleLayoutUpdate();
    }

    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.ALBUMS_LOADED) {
            // Arguments: args[0] is the requesting guid, args[1] the photo albums and args[3] the
            // video albums; events for other guids are ignored.
            int guid = (Integer) args[0];
            if (classGuid == guid) {
                photoAlbums = (ArrayList<GalleryModel.Album>) args[1];
                videoAlbums = (ArrayList<GalleryModel.Album>) args[3];
                if (progressContainer != null) {
                    progressContainer.setVisibility(ViewGroup.GONE);
                }
                if (listView != null && listView.getEmptyView() == null) {
                    listView.setEmptyView(emptyText);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loading = false;
            }
            // Stops the auto-open below from running on another fragment's load.
            if (classGuid != guid) {
                return;
            }
            // Opens the first album of the preferred type with animation and camera index 0; a
            // negative mediaType matches no case, so the album grid stays.
            switch (mediaType) {
                case 0:
                    if (photoAlbums != null && photoAlbums.size() > 0) {
                        openAlbum(photoAlbums.get(0), 0, true);
                    }
                    break;
                case 1:
                    if (videoAlbums != null && videoAlbums.size() > 0) {
                        openAlbum(videoAlbums.get(0), 0, true);
                    }
                    break;
            }
        }
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    private void sendResults() {
        int selectedImagesCount = selectedItems.size();
        if (listener == null) {
            return;
        }

        // Later calls, for example onSend after onClose already sent, do nothing.
        if (resultsSent) {
            return;
        }

        // Re-sorts by order so ids reach the listener in selection order, not in imageId order.
        rebuildSelectedList();

        resultsSent = true;
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();

        for (GalleryModel.PreviewItem item : selectedList) {
            // An edited path takes precedence over the original path. Items with neither are
            // skipped entirely, so ids and captions keep the same length and index i of each
            // refers to the same item.
            if (item.editedPath != null) {
                ids.add(item.editedPath);
                captions.add(item.caption != null ? item.caption.toString() : null);
            } else if (item.path != null) {
                ids.add(item.path);
                captions.add(item.caption != null ? item.caption.toString() : null);
            }
        }
        listener.onResults(ids, captions);
    }

    private void scheduleLayoutUpdate() {
        if (listView != null) {
            // The listener runs updateLayout once, on the next pre-draw after layout, then removes
            // itself; returning true lets that frame draw.
            listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    updateLayout();
                    if (listView != null) {
                        listView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }
    }

    private void updateLayout() {
        if (getParentActivity() == null) {
            return;
        }
        // Pick the column count from the rotation
        WindowManager manager = (WindowManager) AppHolder.application.getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();

        // Large screens always use 2 columns. A smaller screen rotated 90 or 270 degrees uses 4,
        // so 10 albums then fill ceil(10 / 4) = 3 rows.
        columnCount = 2;
        if (!GalleryManager.isLargeScreen() && (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90)) {
            columnCount = 4;
        }

        adapter.notifyDataSetChanged();
        if (albumMenu != null) {
            if (!GalleryManager.isLargeScreen()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) albumMenu.getLayoutParams();
                // From API 21 the dropdown is pushed below the status bar by its height; below
                // that it gets no margin.
                layoutParams.topMargin = Build.VERSION.SDK_INT >= 21 ? GalleryManager.statusBarHeight : 0;
                albumMenu.setLayoutParams(layoutParams);
            }

            // Set title text size
            if (!GalleryManager.isLargeScreen() && AppHolder.application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                titleText.setTextSize(18);
            } else {
                titleText.setTextSize(20);
            }
        }
    }

    private void openAlbum(GalleryModel.Album album, int cameraIndex, boolean animated) {

        // Each call builds a new controller over the shared selectedItems. Album taps pass camera
        // index 0, while photo tiles pass a null album with the tapped index.
        pickerController = new SelectionController(cameraIndex, itemCount, album, selectedItems, null, singleSection);

        pickerController.setListener(new SelectionController.SelectionListener() {
            @Override
            public void onClose(boolean byBackButton) {
                // A normal close sends the results, while a back close finishes the whole
                // activity; in both cases this fragment then leaves the stack.
                if (!byBackButton) {
                    sendResults();
                } else {
                    getParentActivity().finish();
                }
                removeSelfFromStack();
            }

            @Override
            public boolean acceptPath(String filePath) {
                removeSelfFromStack();
                return listener.acceptPath(filePath);
            }

            @Override
            public void onSelectionChanged() {
            }

            @Override
            public int getSelectedIndex(int mediaId) {
                return selectedIndices.get(mediaId, -1);
            }

            @Override
            public void setSelectedIndex(int mediaId, int index) {
                // index is 1-based and must be 1 to itemCount; slot index - 1 is marked taken by
                // storing index.
                positions[index - 1] = index;
                selectedIndices.put(mediaId, index);
            }

            @Override
            public void clearSelectedIndex(int mediaId) {
                int p = selectedIndices.get(mediaId, -1);
                // Unknown media ids are ignored; a known one frees its slot with -1 so
                // findFreeIndex can hand it out again.
                if (p < 0) {
                    return;
                }
                selectedIndices.delete(mediaId);
                positions[p - 1] = -1;
            }

            @Override
            public int findFreeIndex() {
                // Returns the first free slot as a 1-based number: positions [1, -1, 3] gives 2.
                // It returns -1 when every slot is taken.
                for (int i = 0, size = positions.length; i < size; i++) {
                    if (positions[i] <= 0) {
                        return i + 1;
                    }
                }
                return -1;
            }

            @Override
            public void onReload() {
                loadItems();
            }
        });
        presentFragment(pickerController, false, animated);
    }

    /**
     * Tracks the preview's checks over the list it was opened with. A checked entry sits in items,
     * and an unchecked one moves to stash at the same position, so it can be restored when checked
     * again.
     */
    public class SelectionHandler extends PhotoGallery.SelectionCallback {

        private GalleryModel.PreviewItem[] items;
        private GalleryModel.PreviewItem[] stash;

        public SelectionHandler(List<Object> initItems) {
            super();
            int length = initItems.size();
            items = new GalleryModel.PreviewItem[length];
            stash = new GalleryModel.PreviewItem[length];

            for (int i = 0; i < length; i++) {
                items[i] = (GalleryModel.PreviewItem) initItems.get(i);
            }

        }

        @Override
        public boolean isChecked(int position) {
            return items[position] != null;
        }

        @Override
        public void onSend(int remapped) {
            // Rebuilds selectedItems from the entries still checked, keyed by imageId, then sends
            // them and finishes the activity; if results were already sent, only the finish takes
            // effect.
            selectedItems.clear();
            for (int i = 0; i < items.length; i++) {
                GalleryModel.PreviewItem item = items[i];
                if (item != null) {
                    selectedItems.put(item.imageId, item);
                }
            }
            sendResults();
            getParentActivity().finish();
        }

        @Override
        public int getSelectedCount() {
            return countSelected();
        }

        @Override
        public boolean isWithinLimit() {
            return countSelected() <= itemCount;
        }

        @Override
        public void setChecked(int position, boolean checked) {
            GalleryModel.PreviewItem item;
            // Moves the entry between items and stash at position and passes the moved item to the
            // controller so its view reflects the new state.
            if (checked) {
                items[position] = stash[position];
                item = stash[position];
                System.arraycopy(stash, position, items, position, 1);
                stash[position] = null;
            } else {
                stash[position] = items[position];
                item = items[position];
                System.arraycopy(items, position, stash, position, 1);
                items[position] = null;
            }

            pickerController.updateItem(item);
        }

        private int countSelected() {
            int result = 0;
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    result++;
                }
            }
            return result;
        }

        @Override
        public int getCheckNumber(int realPosition) {
            return realPosition + 1;
        }

    }


    /**
     * Each list row is one AlbumRowView holding columnCount albums of the current type.
     */
    private class GridAdapter extends ItemListAdapter {
        private Context context;

        public GridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (currentType == 0) {
                // Rows are ceil(albums / columns): 5 albums in 2 columns give 3 rows, the last
                // with one empty cell.
                return photoAlbums != null ? (int) Math.ceil((float) photoAlbums.size() / columnCount) : 0;
            } else {
                return videoAlbums != null ? (int) Math.ceil((float) videoAlbums.size() / columnCount) : 0;
            }
        }

        @Override
        public int getItemViewType(int i) {
            return 0; // always the same
        }

        @Override
        public int getViewTypeCount() {
            return singleSection ? 1 : 2;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new AlbumRowView(context);
                    ((AlbumRowView) view).setDelegate(new AlbumRowView.OnAlbumClickListener() {
                        @Override
                        public void onAlbumClick(GalleryModel.Album album) {
                            openAlbum(album, 0, false);
                        }
                    });
                }
                AlbumRowView row = (AlbumRowView) view;
                // Reset on every bind, because a recycled row may have been built for the other
                // column count.
                row.setAlbumsCount(columnCount);
                for (int column = 0; column < columnCount; column++) {
                    // Albums are laid out row by row: row 2 with 2 columns shows albums 4 and 5.
                    // Cells past the end get null, which clears albums left over in recycled rows.
                    int index = i * columnCount + column;
                    if (currentType == 0) {
                        if (index < photoAlbums.size()) {
                            row.setAlbum(column, photoAlbums.get(index));
                        } else {
                            row.setAlbum(column, null);
                        }
                    } else {
                        if (index < videoAlbums.size()) {
                            row.setAlbum(column, videoAlbums.get(index));
                        } else {
                            row.setAlbum(column, null);
                        }
                    }
                }
                row.requestLayout();
            } else if (type == 1) {
                if (view == null) {
                    view = new PhotoTileView(context, withCamera);
                    ((PhotoTileView) view).setDelegate(new PhotoTileView.OnPhotoClickListener() {
                        @Override
                        public void onPhotoClick(int index) {
                            openAlbum(null, index, false);
                        }
                    });
                }
            }
            return view;
        }

        @Override
        public long getItemId(int i) {
            // The row index serves as the id, which hasStableIds reports as stable.
            return i;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }
    }
}
