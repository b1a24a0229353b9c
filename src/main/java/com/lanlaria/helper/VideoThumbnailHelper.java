/*
 * Takes one frame of a video, scales it and writes it as a JPEG at quality 90, either to the
 * caller's stream or into a byte array.
 */
package com.lanlaria.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.lanlaria.base.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class VideoThumbnailHelper {

    /**
     * Returns an empty array when the source is rejected with IllegalArgumentException. It also
     * returns an empty array when no frame could be read, because nothing was written to the
     * stream.
     */
    public static byte[] getVideoFrameBytes(String videoUrl, int width, int height) {
        ByteArrayOutputStream videoFrameByteStream = new ByteArrayOutputStream();
        try{
            writeVideoFrame(videoUrl, videoFrameByteStream,width,height);
            return videoFrameByteStream.toByteArray();
        }catch (IllegalArgumentException e){
            return new byte[0];
        }
    }

    public static void writeVideoFrame(String videoUrl, final OutputStream videoFrameOutputStream, int width, int height) throws IllegalArgumentException{
        System.gc();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl);
            Bitmap bmFrame = retriever.getFrameAtTime();
            if (bmFrame == null) {
                return;
            }

            bmFrame = ImageUtils.scaleBitmap(bmFrame, width, height);
            bmFrame.compress(Bitmap.CompressFormat.JPEG, 90, videoFrameOutputStream);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

}
