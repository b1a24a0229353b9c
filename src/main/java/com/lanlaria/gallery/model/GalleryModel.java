package com.lanlaria.gallery.model;

/**
 * Items the gallery shows and picks: a photo or video file (or URL), and the preview of a picked
 * item with its place in the selection.
 */
public class GalleryModel {

    private GalleryModel() {
    }

    /**
     * One image or video; type 0 is a photo, 1 a video.
     */
    public static class PhotoItem {
        public String path;
        public int type;
        public int orientation;

        public PhotoItem() {
        }
    }

    /**
     * A picked item: order is its place in the selection, editedPath and caption what the user
     * changed, and excluded marks an item left out of the gallery.
     */
    public static class PreviewItem extends PhotoItem {
        public int order;
        public int imageId;
        public long dateTaken;
        public String editedPath;
        public CharSequence caption;
        public boolean excluded;

        public PreviewItem() {
        }

        public PreviewItem(int order, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
            this.order = order;
            this.imageId = imageId;
            this.dateTaken = dateTaken;
            this.path = path;
            this.orientation = orientation;
            this.type = isVideo ? 1 : 0;
        }

        public boolean isVideo() {
            return type == 1;
        }
    }
}
