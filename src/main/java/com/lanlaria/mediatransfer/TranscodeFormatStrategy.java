/*
 * Chooses output formats for a transcoding run. For video, it scales any source whose shorter side
 * exceeds 480 to an H.264 stream whose longer side is 640, keeping the aspect ratio, and returns
 * null for smaller sources. For audio, it re-encodes to AAC-LC only when both an audio bitrate and
 * a channel count were supplied. The transcoding library calls both methods with each track's
 * source format, and the constructors only fix the settings those calls read.
 */
package com.lanlaria.mediatransfer;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

public class TranscodeFormatStrategy implements net.ypresto.androidtranscoder.format.MediaFormatStrategy {

	private final int bitrate;
	private final int audioBitrate;
	private final int audioChannelCount;

	public TranscodeFormatStrategy() {
		// Delegates with a fixed default video bitrate; both audio settings fall to -1, so audio
		// output from this constructor is always null.
		this(1572864);
	}

	public TranscodeFormatStrategy(int bitrate) {
		this(bitrate, -1, -1);
	}

	/**
	 * A value of -1 for either audio argument is the marker that turns audio re-encoding off.
	 */
	public TranscodeFormatStrategy(int bitrate, int audioBitrate, int audioChannelCount) {
		this.bitrate = bitrate;
		this.audioBitrate = audioBitrate;
		this.audioChannelCount = audioChannelCount;
	}

	@Override
	public MediaFormat createVideoOutputFormat(MediaFormat srcFormat) {
		MediaFormat format;

		final int width = srcFormat.getInteger(MediaFormat.KEY_WIDTH);
		final int height = srcFormat.getInteger(MediaFormat.KEY_HEIGHT);
		// The division is done in float, so landscape gives a ratio of at least 1 and portrait a
		// ratio below 1.
		final float ratio = ((float) width / height);

		final int TARGET_WIDTH = 640;
		final int TARGET_HEIGHT_SOURCE = 480;
		final int targetWidth;
		final int targetHeight;
		final int shortestSide;

		// The longer side is pinned to 640 and the other side is scaled by the ratio: 1920x1080
		// (ratio about 1.778) gives 640x360, and 1080x1920 gives 360x640; square input takes this
		// branch.
		if (width >= height) {
			targetHeight = Math.round(TARGET_WIDTH / ratio);
			shortestSide = height;
			targetWidth = TARGET_WIDTH;
		} else {
			targetHeight = TARGET_WIDTH;
			shortestSide = width;
			targetWidth = Math.round(TARGET_WIDTH * ratio);
		}

		// A 640x480 source has shortest side 480 and returns null, which the log reports as
		// pass-through, while 1280x720 (shortest 720) is re-encoded to 640x360.
		if (shortestSide <= TARGET_HEIGHT_SOURCE) {
			// Shortest side is at most 480, pass-through.
			Log.d("TMediaFormatStrategy", "This video is less or equal to "+TARGET_WIDTH+"x"+TARGET_HEIGHT_SOURCE+", pass-through. (" + width + "x" + height + ")");
			return null;
		}

		format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, targetWidth, targetHeight);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
		// I-frame interval is in seconds, so there is a key frame every 3 seconds at 30 fps; the
		// surface color format makes the encoder take frames from an input surface.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

		return format;
	}

	@Override
	public MediaFormat createAudioOutputFormat(MediaFormat inputFormatAudio) {
		if (audioBitrate == -1 || audioChannelCount == -1) {
			return null;
		}
		// The sample rate is carried over from the source; only the channel count and bitrate are
		// replaced.
		int sampleRate = inputFormatAudio.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, audioChannelCount);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
		return format;
	}
}
