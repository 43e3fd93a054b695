/*
 * Holds one POI's geographic location together with values derived from it: ECEF, ENU, camera and
 * screen coordinates, plus bearing and distance, with a validity flag per stage. Position arrays
 * are handed out by reference, so an engine writes results straight into them. updateLocation
 * clears the ECEF, screen and routing flags, and each update method sets its own flag back to
 * true.
 */
package pl.belsanix.ar.engine;

/**
 * Class for holding POI and all relative info for AR engine.
 *
 */

public class PoiEngineInfo {
    private Location location;
    /**
     * Flags start false, so nothing derived counts as valid until its update method runs.
     */
    private boolean navValid = false;
    private double distance;
    private double bearing;
    private boolean ecef3dValid = false;
    private float ecef3d[]; //X,Y,Z position in Earth-Centered, Earth- Fixed coordinate
    //system (the point (0, 0, 0) is the centre of Earth,
    // math: [x y z] = [(N + h) * cosLat * cosLon,  (N + h) * cosLat * sinLon,  ((1-e*e)*N + h) * sinLat]'
    private boolean enu3dValid = false;
    private float enu3d[];
    private float cam3d[];
    private boolean screenValid = false;
    private float screen[];

    public PoiEngineInfo() {
        location = new Location();
        // Four elements each so the arrays can serve as homogeneous vectors in 4x4 matrix
        // multiplication; the ECEF and ENU updates set the fourth element to 1.
        ecef3d = new float[4];
        enu3d  = new float[4];
        cam3d = new float[4];
        screen = new float[4];
    }

    public PoiEngineInfo(Location loc) {
        this();
        updateLocation(loc);
    }

    public void updateLocation(Location newLoc) {
        updateLocation(newLoc.getLatitude(), newLoc.getLongitude(), newLoc.getAltitude());
    }
    public void updateLocation(double latitude, double longitude, double altitude) {
        setEcefPositionValid(false);
        setScreenPositionValid(false);
        setRoutingInfoValid(false);
        // Only flags and the stored location change here; the coordinate arrays keep their old
        // values until recalculated.
        location.setLocation(latitude, longitude, altitude);
    }

    /*
     * @return the latitude
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    /*
     * @return the longitude
     */
    public double getLongitude() {
        return location.getLongitude();
    }

    /*
     * @return the altitude
     */
    public double getAltitude() {
        return location.getAltitude();
    }

    //----------------------------
    public void setRoutingInfoValid(boolean state) {
        navValid = state;
    }

    /**
     * Bearing and distance are stored as given, with no range checks, and routing info is then
     * marked valid.
     */
    public void updateRoutingInfo(double bearingInDegrees, double distanceInMeters) {
        bearing = bearingInDegrees;
        distance = distanceInMeters;
        setRoutingInfoValid(true);
    }

    public double getDistance() {
        return distance;
    }

    public double getBearing() {
        return bearing;
    }

    public float[] getEcefPositionRef() {
        return ecef3d;
    }

    public void setEcefPositionValid(boolean status) {
        ecef3dValid = status;
    }

    public void updateEcefPosition(float x, float y, float z) {
        // w = 1 lets a 4x4 transform apply its translation column to this point.
        ecef3d[0] = x; ecef3d[1] = y; ecef3d[2] = z; ecef3d[3] = 1.0F;
        setEcefPositionValid(true);
    }

    public float getEcefX() {
        return ecef3d[0];
    }

    public float getEcefY() {
        return ecef3d[1];
    }

    public float getEcefZ() {
        return ecef3d[2];
    }

    public float[] getEnuPositionRef() {
        return enu3d;
    }

    public void setEnuPositionValid(boolean status) {
        enu3dValid = status;
    }

    public void updateEnuPosition(float e, float n, float u) {
        enu3d[0] = e; enu3d[1] = n; enu3d[2] = u; enu3d[3] = 1.0F;
        setEnuPositionValid(true);
    }

    public float getEnuEast() {
        return enu3d[0];
    }

    public float getEnuNorth() {
        return enu3d[1];
    }

    public float getEnuUp() {
        return enu3d[2];
    }

    /**
     * The returned array is the live storage, so writes by the caller change this POI's camera
     * position.
     */
    public float[] getCameraPositionRef() {
        return cam3d;
    }

    public float[] getScreenPositionRef() {
        return screen;
    }

    public void setScreenPositionValid(boolean status) {
        screenValid = status;
    }

    public void updateScreenPosition(float x, float y, float z) {
        // Unlike the ECEF and ENU updates, the fourth element is left untouched.
        screen[0] = x; screen[1] = y; screen[2] = z;
        setScreenPositionValid(true);
    }

    public float getScreenX() {
        return screen[0];
    }

    public float getScreenY() {
        return screen[1];
    }

    public float getScreenZ() {
        return screen[2];
    }
}
