/*
 * Names the broadcast events for mdid changes and gid-info changes.
 */
package gid2;

public class SoloEvents {
    public static String mdidChangedEvent = "SOLO_MDID_CHANGED_EVENT";
    public static String gidInfoChangedEvent = "SOLO_GID_INFO_CHANGED_EVENT";
}
