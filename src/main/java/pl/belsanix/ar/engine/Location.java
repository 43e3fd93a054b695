/*
 * Mutable geographic position; the three-argument constructor goes through setLocation, so both
 * ways of setting a position assign the same three fields.
 */
package pl.belsanix.ar.engine;

/**
 * Geographic position: latitude and longitude in degrees, altitude in meters.
 */
public class Location {
    private double latitude;
    private double longitude;
    private double altitude;

    /**
     * Leaves latitude, longitude and altitude at 0.0 until setLocation is called.
     */
    public Location() {
    }

    public Location(double latitude, double longitude, double altitude) {
        setLocation(latitude, longitude, altitude);
    }

    public void setLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }
}
