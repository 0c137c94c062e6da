/*
 * Lists the tracking states the map can be in, from NONE to GPS_STATUS.
 */
package app.search;

public enum MapTrackingMode {
   NONE,
   LOCATION_IN_CENTER,
   ROTATE_COMPASS,
   ROTATE_GPS,
   START_TRACKING,
   GPS_STATUS
}
