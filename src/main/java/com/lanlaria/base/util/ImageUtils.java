package com.lanlaria.base.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import com.lanlaria.base.common.Constants;
import com.lanlaria.base.model.MediaItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding and encoding. Reached statically, or through the shared {@link #instance}
 * (also {@link #INSTANCE}).
 */
public final class ImageUtils {

    public static final ImageUtils instance = new ImageUtils();
    public static final ImageUtils INSTANCE = instance;

    private ImageUtils() {
    }

    /////////////// media items /////////////////////

    /**
     * The thumbnail stored with the media item; null when it has none.
     */
    public static Bitmap loadMediaBitmap(MediaItem media) {
        byte[] thumb = media.getThumb();
        if (thumb == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    }

    public static Bitmap getBitmap(MediaItem media) {
        return loadMediaBitmap(media);
    }

    public static Bitmap getPreview(MediaItem media) {
        return loadMediaBitmap(media);
    }

    public Bitmap thumbnailBitmap(MediaItem media) {
        return loadMediaBitmap(media);
    }

    /**
     * The media item's downloaded file, scaled down to about width x height; null when the file
     * is not there or is no image.
     */
    public static Bitmap loadScaledMediaBitmap(MediaItem media, int width, int height) {
        return loadScaledBitmap(mediaFile(media), width, height);
    }

    public static Bitmap getBitmap(MediaItem media, int width, int height) {
        return loadScaledMediaBitmap(media, width, height);
    }

    public static Bitmap getScaledBitmap(MediaItem media, int width, int height) {
        return loadScaledMediaBitmap(media, width, height);
    }

    /**
     * Where a media item's file is stored: photos in folder 0, audio in 1, videos in 2.
     */
    private static File mediaFile(MediaItem media) {
        int folder = 0;
        Constants.MessageType type = Constants.MessageType.fromIndex(Integer.parseInt(media.getType()));
        if (type == Constants.MessageType.Audio) {
            folder = 1;
        } else if (type == Constants.MessageType.Video) {
            folder = 2;
        }
        return new File(FileStorage.getDirectory(folder), media.getName());
    }

    /////////////// files /////////////////////

    /**
     * Decodes the file scaled down to about width x height; null when it is missing or no image.
     */
    public static Bitmap loadScaledBitmap(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public Bitmap scaledBitmap(File file, int width, int height) {
        return loadScaledBitmap(file, width, height);
    }

    public Bitmap scaleBitmap(File file, int width, int height) {
        return loadScaledBitmap(file, width, height);
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the photo's EXIF data asks for.
     */
    public static int getOrientation(File file) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Writes the bitmap as a JPEG (quality 90); false when it could not be written.
     */
    public static boolean writeToFile(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, File file) {
        return writeToFile(bitmap, file);
    }

    /////////////// streams and uris /////////////////////

    public static Bitmap decodeScaled(InputStream in, int width, int height) throws IOException {
        return decodeScaled(in, width, height, 0, false);
    }

    public static Bitmap decodeStream(InputStream in, int width, int height, int orientation) {
        try {
            return decodeScaled(in, width, height, orientation, false);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the stream scaled down to about width x height, then turns it by orientation degrees
     * and, when mirror is set, flips it left to right. The stream is read to its end and closed.
     */
    public static Bitmap decodeScaled(InputStream in, int width, int height, int orientation, boolean mirror) throws IOException {
        byte[] data;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            data = buffer.toByteArray();
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || (orientation == 0 && !mirror)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap decodeUri(ContentResolver resolver, Uri uri, int width, int height) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return decodeScaled(in, width, height);
    }

    public Bitmap loadBitmap(ContentResolver resolver, Uri uri, int width, int height) throws IOException {
        return decodeUri(resolver, uri, width, height);
    }

    public Bitmap decodeScaledBitmap(ContentResolver resolver, Uri uri, int width, int height) throws IOException {
        return decodeUri(resolver, uri, width, height);
    }

    /**
     * The largest power of two that keeps the decoded image at least width x height.
     */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }

    /////////////// bitmaps and bytes /////////////////////

    /**
     * Scales the bitmap to exactly width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes an image stored by toByteArray; null when there is none.
     */
    public static Bitmap getBitmapFromB64(byte[] base64) {
        if (base64 == null) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap toBitmap(byte[] base64) {
        return getBitmapFromB64(base64);
    }

    public Bitmap bytesToBitmap(byte[] base64) {
        return getBitmapFromB64(base64);
    }

    /**
     * The bitmap as PNG, Base64-encoded, the form in which images are stored.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encode(out.toByteArray(), Base64.DEFAULT);
    }
}
