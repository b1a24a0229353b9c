/*
 * Shows a full-screen pager of photos on top of an activity's decor view, through one shared
 * instance. open copies the items, builds the views once per activity, attaches the root, sets a
 * fresh adapter and reports the start page. Each page change then goes through onPageShown, which
 * tells the listener which item was hidden and which is shown, and refreshes the caption and the
 * selection controls. A page takes its bitmap from the listener first, else loads an http(s) path
 * through AppResources, else decodes a local file scaled to the screen. close detaches the root,
 * after a fade if asked, then reports the last item as hidden, calls onClose and drops the
 * listener.
 */
package com.lanlaria.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanlaria.base.dialogs.AppResources;
import com.lanlaria.gallery.image.GalleryImage;
import com.lanlaria.gallery.model.GalleryModel;
import com.lanlaria.gallery.util.GalleryManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Full-screen photo viewer laid over the current activity. It pages through the given items
 * (local files or URLs) and asks its listener for bitmaps, captions and selection. In mode 0 a
 * selectable listener gets a check on each photo and a confirm button; mode 1 only shows.
 * Back closes it.
 */
public class PhotoGallery {

    /**
     * Mode 0 shows the check and confirm controls only if the listener also says it is selectable;
     * see canSelect.
     */
    public static final int MODE_SELECT = 0;
    public static final int MODE_VIEW = 1;

    /**
     * Created on the first getInstance call and reused afterwards, so its views carry over between
     * opens on the same activity.
     */
    private static PhotoGallery instance = null;

    /**
     * What the viewer asks about the photos and reports to its host. Hosts override what they
     * need; the rest keeps these defaults.
     */
    public interface PhotoGalleryListener {
        default boolean isDeletable() {
            return false;
        }

        default boolean isSelectable() {
            return false;
        }

        default boolean isSelected(int index) {
            return false;
        }

        default int getSelectedCount() {
            return 0;
        }

        /**
         * The image passed in may be null when the page is not yet created, as for the start page
         * right after open.
         */
        default ImageDetails getDetails(GalleryImage image, int index) {
            return null;
        }

        /**
         * A non-null result wins over loading from the item's path; null lets the adapter load
         * from the path itself.
         */
        default Bitmap loadBitmap(GalleryImage image, int index) {
            return null;
        }

        default int getItemType(int index) {
            return 0;
        }

        default int getPosition(int index) {
            return index;
        }

        default int getCount() {
            return -1;
        }

        default boolean isEditable() {
            return false;
        }

        default void onItemShown(int index) {
        }

        default void onItemHidden(int index) {
        }

        /**
         * The viewer keeps no selection of its own; after this call it reads isSelected and
         * getSelectedCount again to redraw the controls.
         */
        default void onItemSelected(int index) {
        }

        default void onImageLoaded(GalleryImage image, int index) {
        }

        default void onConfirm(int index) {
        }

        default void onClose() {
        }
    }

    /**
     * Caption shown over a photo.
     */
    public static class ImageDetails {
        public final String title;
        public final String subtitle;

        public ImageDetails(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    /**
     * Root of the viewer; PhotoGalleryBackLayout closes the viewer on back.
     */
    public class BackAwareLayout extends FrameLayout {
        public BackAwareLayout(Context context) {
            super(context);
        }
    }

    /**
     * The views are bound to this activity's context; setParentActivity nulls rootLayout so the
     * next open rebuilds them for the new activity.
     */
    private Activity parentActivity = null;
    private BackAwareLayout rootLayout = null;
    private ViewPager pager;
    private TextView detailsText;
    private TextView checkButton;
    private TextView confirmButton;

    private PhotoGalleryListener listener = null;
    private final List<Object> items = new ArrayList<>();
    private int mode = MODE_VIEW;
    /**
     * -1 means no page has been reported yet, so neither onPageShown nor close sends onItemHidden
     * for it.
     */
    private int currentIndex = -1;
    private boolean showing = false;

    public static PhotoGallery getInstance() {
        if (instance == null) {
            instance = new PhotoGallery();
        }

        return instance;
    }

    private PhotoGallery() {
    }

    /**
     * Ties the viewer to the activity it will cover.
     */
    public void start(Activity activity) {
        setParentActivity(activity);
    }

    public void setParentActivity(Activity activity) {
        // Setting the same activity again keeps the existing views; a new one first closes an open
        // viewer without a fade, so its listener still gets onClose.
        if (activity != parentActivity) {
            if (showing) {
                close(false, false);
            }

            parentActivity = activity;
            rootLayout = null;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        close(false, false);
    }

    /**
     * Shows the items from index. animated fades the viewer in.
     */
    public void open(Collection<?> newItems, boolean animated, int index, int mode, PhotoGalleryListener listener) {
        // Without an activity or with no items, the call returns silently and any viewer already
        // showing stays open.
        if (parentActivity == null || newItems == null || newItems.isEmpty()) {
            return;
        }

        if (showing) {
            close(false, false);
        }

        this.items.clear();
        this.items.addAll(newItems);
        this.mode = mode;
        this.listener = listener;
        // Reset so that reporting the start page sends no onItemHidden for an index from the
        // previous item list.
        this.currentIndex = -1;

        if (rootLayout == null) {
            createViews();
        }

        // Cancelling stops a fade-out left over from an animated close; a cancelled animation does
        // not run its end action, so it cannot remove the root after it is added again below.
        rootLayout.animate().cancel();

        // addView throws if the view still has a parent, as it does during a fade-out, so the root
        // is detached first.
        if (rootLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        }

        ViewGroup decor = (ViewGroup) parentActivity.getWindow().getDecorView();
        decor.addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        rootLayout.requestFocus();

        // A new adapter on every open keeps the page count in step with the new item list.
        pager.setAdapter(new GalleryPagerAdapter());

        // Clamps the start index to the list, e.g. 7 with 3 items gives 2, and -1 gives 0.
        int start = Math.max(0, Math.min(index, items.size() - 1));
        pager.setCurrentItem(start, false);
        // The start page is reported directly, because the page-change listener does not fire when
        // the pager is already on that position, as with 0 on a fresh adapter.
        onPageShown(start);

        if (animated) {
            rootLayout.setAlpha(0f);
            // setListener(null) clears any listener left on the view's reused animator.
            rootLayout.animate().alpha(1f).setDuration(200L).setListener(null);
        } else {
            rootLayout.setAlpha(1f);
        }

        showing = true;
    }

    /**
     * Takes the viewer off the screen. animated fades it out first.
     */
    public void close(boolean animated, boolean fromEditor) {
        // Repeated calls do nothing, so the listener gets onClose at most once per open.
        if (!showing) {
            return;
        }

        showing = false;

        // Copied to locals because the delayed remove action and the callbacks below must use the
        // values from before the fields change.
        PhotoGalleryListener closing = listener;
        int lastIndex = currentIndex;
        View root = rootLayout;

        Runnable remove = () -> {
            if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        };

        // With a fade, the root stays attached for 200 ms, but the listener callbacks below run at
        // once, not when the fade ends.
        if (animated) {
            root.animate().alpha(0f).setDuration(200L).withEndAction(remove);
        } else {
            remove.run();
        }

        if (closing != null) {
            if (lastIndex >= 0) {
                closing.onItemHidden(lastIndex);
            }

            closing.onClose();
        }

        // With the listener gone, canSelect is false until the next open.
        listener = null;
    }

    /**
     * The pager fills the root, the caption sits top-start, the check mark top-end and the confirm
     * button bottom-end.
     */
    private void createViews() {
        Context context = parentActivity;

        rootLayout = new PhotoGalleryBackLayout(this, context);
        rootLayout.setBackgroundColor(Color.BLACK);
        rootLayout.setFocusable(true);
        rootLayout.setFocusableInTouchMode(true);
        // A clickable root takes the touches that reach it, so they do not fall through to the
        // activity underneath.
        rootLayout.setClickable(true);

        pager = new ViewPager(context);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        rootLayout.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // dp scales by the display density and rounds up, e.g. 16 at density 2.75 gives 44 px.
        int margin = GalleryManager.dp(16);

        detailsText = new TextView(context);
        detailsText.setTextColor(Color.WHITE);
        detailsText.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        FrameLayout.LayoutParams detailsParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        // The dp call above has already loaded GalleryManager, so statusBarHeight is read by now;
        // adding it keeps the caption below the status bar.
        detailsParams.setMargins(margin, margin + GalleryManager.statusBarHeight, margin, margin);
        rootLayout.addView(detailsText, detailsParams);

        checkButton = new TextView(context);
        checkButton.setTextSize(28f);
        checkButton.setPadding(margin, margin, margin, margin);
        checkButton.setOnClickListener(v -> toggleSelected());
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        checkParams.topMargin = GalleryManager.statusBarHeight;
        rootLayout.addView(checkButton, checkParams);

        confirmButton = new TextView(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(18f);
        confirmButton.setPadding(margin, margin, margin, margin);
        confirmButton.setOnClickListener(v -> confirm());
        rootLayout.addView(confirmButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private boolean canSelect() {
        return mode == MODE_SELECT && listener != null && listener.isSelectable();
    }

    private void onPageShown(int position) {
        // Reselecting the same position sends onItemShown again but no onItemHidden.
        if (listener != null && currentIndex >= 0 && currentIndex != position) {
            listener.onItemHidden(currentIndex);
        }

        currentIndex = position;

        if (listener != null) {
            listener.onItemShown(position);
        }

        // Pages are tagged with their Integer position in instantiateItem; the lookup returns null
        // if that page has not been created yet.
        GalleryImage image = pager.findViewWithTag(position);
        ImageDetails details = listener != null ? listener.getDetails(image, position) : null;

        if (details != null) {
            detailsText.setVisibility(View.VISIBLE);
            // With a null subtitle only the title shows; otherwise the subtitle goes on a second
            // line.
            detailsText.setText(details.subtitle != null ? details.title + "\n" + details.subtitle : details.title);
        } else {
            detailsText.setVisibility(View.GONE);
        }

        updateSelectionViews();
    }

    private void updateSelectionViews() {
        if (canSelect()) {
            boolean selected = listener.isSelected(currentIndex);

            checkButton.setVisibility(View.VISIBLE);
            checkButton.setText(selected ? "\u2714" : "\u25CB");
            checkButton.setTextColor(selected ? Color.GREEN : Color.WHITE);

            // The confirm button appears only while at least one item is selected.
            confirmButton.setVisibility(listener.getSelectedCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            checkButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
    }

    private void toggleSelected() {
        if (canSelect()) {
            listener.onItemSelected(currentIndex);

            updateSelectionViews();
        }
    }

    private void confirm() {
        if (canSelect()) {
            listener.onConfirm(currentIndex);
        }

        // The viewer closes with a fade after onConfirm, so the listener gets onConfirm, then
        // onItemHidden, then onClose.
        close(true, false);
    }

    private String pathOf(Object item) {
        // An edited preview shows its edited file instead of the original path.
        if (item instanceof GalleryModel.PreviewItem && ((GalleryModel.PreviewItem) item).editedPath != null) {
            return ((GalleryModel.PreviewItem) item).editedPath;
        }

        if (item instanceof GalleryModel.PhotoItem) {
            return ((GalleryModel.PhotoItem) item).path;
        }

        // Other items, such as URL strings, are used through toString; a PhotoItem with a null
        // path returns null and the page stays empty.
        return item != null ? item.toString() : null;
    }

    /**
     * Decodes a local file no larger than the screen needs.
     */
    private Bitmap decodeFile(String path) {
        DisplayMetrics metrics = parentActivity.getResources().getDisplayMetrics();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass reads only the image size, without allocating pixels.
        BitmapFactory.decodeFile(path, bounds);

        int sample = 1;

        // The sample size doubles while the image halved once more still covers the screen in both
        // directions. For example, 4000x6000 on 1080x1920 stops at 2, because a sample of 4 would
        // give a width of 1000, below 1080; the decoded image is 2000x3000.
        while (bounds.outWidth / (sample * 2) >= metrics.widthPixels && bounds.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;

        return BitmapFactory.decodeFile(path, options);
    }

    private class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page's view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = items.get(position);
            GalleryImage image = new GalleryImage(container.getContext());

            // The tag lets onPageShown find this page by position.
            image.setTag(position);

            if (item instanceof GalleryModel.PhotoItem) {
                image.setItem((GalleryModel.PhotoItem) item);
            }

            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The listener's bitmap is tried first, then a URL load, then a local decode. A local
            // file is decoded right here, on the thread that builds the page.
            Bitmap bitmap = listener != null ? listener.loadBitmap(image, position) : null;
            String path = pathOf(item);

            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
                AppResources.getInstance().loadImage(path, image);
            } else if (path != null) {
                image.setImageBitmap(decodeFile(path));
            }

            if (listener != null) {
                // For a URL the load has only been started when this runs, so the image may not be
                // shown yet.
                listener.onImageLoaded(image, position);
            }

            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view that instantiateItem added, so removing it undoes that add.
            container.removeView((View) object);
        }
    }
}
