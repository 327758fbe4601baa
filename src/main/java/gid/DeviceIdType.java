/*
 * Lists the kinds of device identifier, each with the string key it is known by. markAll sets the
 * mask entry at every constant's ordinal, so the array needs at least as many entries as there are
 * constants; reordering the constants changes which indices are set.
 */
package gid;

public enum DeviceIdType {
    C_ADVERTISING_ID("c_advertising_id"),
    C_HARDWARE_SERIAL_NUMBER("c_hardware_serial_number"),
    C_IMSI("c_imsi"),
    C_IMEI("c_imei"),
    C_GID("c_gid"),
    C_GID_STATUS("c_gid_status"),
    C_ICCID("c_iccid"),
    C_ANDROID_ID("c_android_id");

    public String key;

    DeviceIdType(String key) {
        this.key = key;
    }

    public static void markAll(boolean[] masks) {
        masks[C_ADVERTISING_ID.ordinal()] = true;
        masks[C_HARDWARE_SERIAL_NUMBER.ordinal()] = true;
        masks[C_IMSI.ordinal()] = true;
        masks[C_IMEI.ordinal()] = true;
        masks[C_GID.ordinal()] = true;
        masks[C_GID_STATUS.ordinal()] = true;
        masks[C_ICCID.ordinal()] = true;
        masks[C_ANDROID_ID.ordinal()] = true;
    }
}
