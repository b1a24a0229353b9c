// The device's photo and video library (the media provider, authority media): one row a picture or video, read
// through MediaStore's DATA column, newest first. The start's `photo NAME` step takes a picture into it (a plain
// coloured frame, as JPEG), `video NAME` a video (an MP4 file that holds no frames: the device has no encoder).
// Its camera app answers an app's ACTION_IMAGE_CAPTURE and ACTION_VIDEO_CAPTURE (`pick photo NAME`, `pick video
// NAME`): it takes the picture or video NAME, keeps it in the library, and writes it into the app's file (EXTRA_OUTPUT).
package host;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class MediaLibrary extends ContentProvider {

    private static final List<String> pictures = new ArrayList<>();
    private static final List<String> videos = new ArrayList<>();

    /** Makes the library the device's media provider, and its camera app the one that takes captures. */
    public static void install() {
        Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        for (String capture : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter filter = new IntentFilter(capture);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
    }

    /** The camera app answers a capture: it takes the picture (or video) NAME, writes it into the app's file, returns OK. */
    public static Intent capture(String kind, String name, Uri output) throws IOException {
        File taken = kind.equals("video") ? record(name) : take(name);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            Files.copy(taken.toPath(), out);
        }
        return new Intent();
    }

    /** The camera takes a picture, NAME.jpg in the device's pictures folder, and the library holds it. */
    public static File take(String name) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File picture = new File(folder, name + ".jpg");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(230, 120, 30));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        synchronized (pictures) {
            pictures.add(0, picture.getAbsolutePath());
        }
        return picture;
    }

    /** The camera records a video, NAME.mp4 in the device's movies folder: the file type box, and no tracks. */
    public static File record(String name) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        folder.mkdirs();
        File video = new File(folder, name + ".mp4");
        ByteBuffer box = ByteBuffer.allocate(20).putInt(20).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isom".getBytes(StandardCharsets.US_ASCII));
        Files.write(video.toPath(), box.array());
        synchronized (videos) {
            videos.add(0, video.getAbsolutePath());
        }
        return video;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        List<String> files = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? pictures
                : uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? videos : new ArrayList<>();
        synchronized (files) {
            for (String path : files) cursor.addRow(new Object[]{path});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
