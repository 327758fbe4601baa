/*
 * Checks how FlashModeController writes a FlashMode into a capture request builder: each mode sets
 * a pair of auto-exposure and flash modes, and when the flash-availability supplier gives false or
 * null the builder stays as it was.
 */
package camera;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraMetadataNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashModeControllerTest {

    /**
     * Presets AE mode OFF and flash mode SINGLE, values no flash mode writes, so an untouched
     * builder is easy to tell apart; the supplier reports whether a flash unit exists.
     */
    private static CaptureRequest.Builder apply(Boolean flashAvailable, FlashMode mode) {
        CaptureRequest.Builder builder = new CaptureRequest.Builder(new CameraMetadataNative(), false, -1, "0", null);
        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
        FlashModeController controller = new FlashModeController(() -> flashAvailable);
        controller.setFlashMode(mode);
        controller.updateBuilder(builder);
        return builder;
    }

    /**
     * Reads back both keys the controller may write and compares them with the expected pair.
     */
    private static void assertModes(int aeMode, int flashMode, CaptureRequest.Builder builder) {
        assertEquals(aeMode, (int) builder.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(flashMode, (int) builder.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void eachModeSetsAeAndFlashMode() {
        // off, auto and always differ only in AE mode with the flash mode OFF; torch keeps AE ON
        // and sets the flash mode to TORCH.
        assertModes(CaptureRequest.CONTROL_AE_MODE_ON, CaptureRequest.FLASH_MODE_OFF, apply(true, FlashMode.off));
        assertModes(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, CaptureRequest.FLASH_MODE_OFF, apply(true, FlashMode.auto));
        assertModes(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, CaptureRequest.FLASH_MODE_OFF, apply(true, FlashMode.always));
        assertModes(CaptureRequest.CONTROL_AE_MODE_ON, CaptureRequest.FLASH_MODE_TORCH, apply(true, FlashMode.torch));
    }

    @Test
    public void withoutFlashUnitBuilderIsLeftAlone() {
        // With no flash unit, reported as false or as null, both preset values survive even for
        // torch and always.
        assertModes(CaptureRequest.CONTROL_AE_MODE_OFF, CaptureRequest.FLASH_MODE_SINGLE, apply(false, FlashMode.torch));
        assertModes(CaptureRequest.CONTROL_AE_MODE_OFF, CaptureRequest.FLASH_MODE_SINGLE, apply(null, FlashMode.always));
    }
}
