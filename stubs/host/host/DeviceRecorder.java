// The device's microphone recorder, a plain stand-in for its audio hardware: Robolectric's recorder only keeps
// its settings; this one also writes what the microphone heard between start and stop (silence) as a real audio
// file at the path the app set, so that the app's own upload and playback of a voice note have a file to work on.
// The JDK holds no AAC encoder, so the file is 16-bit PCM in a WAV container, at the rate and channels the app set.
package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {

    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = System.currentTimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
        int channels = getAudioChannels() > 0 ? getAudioChannels() : 1;
        long frames = rate * (System.currentTimeMillis() - started) / 1000;
        AudioFormat format = new AudioFormat(rate, 16, channels, true, false);
        byte[] silence = new byte[(int) frames * format.getFrameSize()];
        try {
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, frames),
                    AudioFileFormat.Type.WAVE, new File(getOutputPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
