/*
 * Turns the chosen flash mode into camera2 capture-request settings. updateBuilder writes an
 * auto-exposure mode and a flash mode onto a request builder, and does nothing when the camera
 * reports no flash unit. The mode starts as auto and can be changed through setFlashMode or the
 * public field; a change applies to the next builder passed to updateBuilder.
 */
package camera;

import android.hardware.camera2.CaptureRequest;

import features.CameraFeature;

public class FlashModeController extends CameraFeature<FlashMode> {

    public FlashModeController(CameraProperties cameraProperties) {
        super(cameraProperties);
    }

    public FlashMode flashMode = FlashMode.auto;

    @Override
    public void updateBuilder(CaptureRequest.Builder captureBuilder) {
        // On a camera without flash the builder is left as it is, so whatever AE and flash values
        // it already holds stay in place.
        if (!hasFlash()) {
            return;
        }
        switch (flashMode) {
            case off: {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            }
            // For always and auto, firing the flash is left to auto-exposure, so FLASH_MODE stays
            // off; only torch sets FLASH_MODE itself, with AE kept at plain ON.
            case always: {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            }
            case torch: {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            }
            case auto: {
                captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                captureBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
            }
        }
    }

    public boolean hasFlash() {
        // The characteristic can come back null, and null counts as no flash.
        Boolean flashAvailable = cameraProperties.getFlashInfoAvailable();
        return (flashAvailable != null && flashAvailable.booleanValue());
    }

    public void setFlashMode(FlashMode mode) {
        flashMode = mode;
    }
}
