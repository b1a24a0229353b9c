// Stand-in for android-transcoder (net.ypresto.androidtranscoder), which Maven Central does not serve and whose codecs
// do not run on the JVM: it copies the input to the output on a background thread, reporting progress and then
// completion (or failure) through the listener, on the caller's looper like the library.
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MediaTranscoder {
    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }

    private static volatile MediaTranscoder instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MediaTranscoder-Worker");
        thread.setDaemon(true);
        return thread;
    });

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        if (instance == null) {
            synchronized (MediaTranscoder.class) {
                if (instance == null) {
                    instance = new MediaTranscoder();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the library, which decodes and re-encodes each track in the formats outFormatStrategy
     * asks for, this stub ignores the strategy and copies the input bytes unchanged to outPath.
     */
    public Future<Void> transcodeVideo(final FileDescriptor inFileDescriptor, final String outPath,
                                       final MediaFormatStrategy outFormatStrategy, final Listener listener) {
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        return executor.submit(() -> {
            try (FileInputStream input = new FileInputStream(inFileDescriptor);
                 FileOutputStream output = new FileOutputStream(outPath)) {
                long total = input.getChannel().size();
                long done = 0;
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    if (Thread.currentThread().isInterrupted()) {
                        handler.post(listener::onTranscodeCanceled);
                        return null;
                    }
                    output.write(buffer, 0, read);
                    done += read;
                    final double progress = total > 0 ? (double) done / total : 1.0;
                    handler.post(() -> listener.onTranscodeProgress(progress));
                }
                handler.post(listener::onTranscodeCompleted);
            } catch (IOException e) {
                // Only an IOException reaches the listener here; a RuntimeException ends the task
                // with no callback, whereas the library also reports that through
                // onTranscodeFailed.
                handler.post(() -> listener.onTranscodeFailed(e));
            }
            return null;
        });
    }
}
