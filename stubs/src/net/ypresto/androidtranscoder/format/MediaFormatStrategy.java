// Stand-in for android-transcoder (net.ypresto.androidtranscoder), which Maven Central does not serve: the output
// formats a transcoding asks for; null keeps a track as it is.
package net.ypresto.androidtranscoder.format;

import android.media.MediaFormat;

public interface MediaFormatStrategy {
    MediaFormat createVideoOutputFormat(MediaFormat inputFormat);

    MediaFormat createAudioOutputFormat(MediaFormat inputFormat);
}
