// Stand-in for the WebRTC library (org.webrtc), a native media engine that cannot be had here: it makes offers and
// answers as SDP text and reports call states, so the project's call code runs. No audio or video is carried.
package org.webrtc;

import android.hardware.Camera;

/** Lists the device's cameras through the Camera1 API; its capturers only record the format asked for. */
public class Camera1Enumerator implements CameraEnumerator {
    private final boolean captureToTexture;

    public Camera1Enumerator(boolean captureToTexture) {
        this.captureToTexture = captureToTexture;
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera " + i + ", Facing " + (facing(i) == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back");
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        int index = indexOf(deviceName);
        return index >= 0 && facing(index) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return indexOf(deviceName) < 0 ? null : new Camera1Capturer(deviceName, eventsHandler);
    }

    private int indexOf(String deviceName) {
        String[] names = getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) return i;
        }
        return -1;
    }

    private static int facing(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing;
    }

    private static class Camera1Capturer implements CameraVideoCapturer {
        private final String deviceName;
        private final CameraEventsHandler eventsHandler;
        private int width;
        private int height;
        private int framerate;

        Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler) {
            this.deviceName = deviceName;
            this.eventsHandler = eventsHandler;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
        }

        /** Nothing is captured here, so stopping only forgets the format. */
        @Override
        public void stopCapture() {
            width = height = framerate = 0;
        }

        @Override
        public void dispose() {
        }
    }
}
