package features;

import android.hardware.camera2.CaptureRequest;

import camera.CameraProperties;

/**
 * A camera setting of type T that writes itself into each capture request.
 */
public abstract class CameraFeature<T> {
    protected final CameraProperties cameraProperties;

    protected CameraFeature(CameraProperties cameraProperties) {
        this.cameraProperties = cameraProperties;
    }

    /**
     * Called for each capture request being built, to write this setting's current value into it.
     */
    public abstract void updateBuilder(CaptureRequest.Builder requestBuilder);
}
