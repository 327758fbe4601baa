package camera;

/**
 * The camera's characteristics that the features read; the camera plugin's caller hands them in.
 */
public interface CameraProperties {
    /** Whether the camera has a flash unit; null when the camera does not say. */
    Boolean getFlashInfoAvailable();
}
