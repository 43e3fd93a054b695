/*
 * Holds the inputs an AR view is built from: a 9-element rotation matrix, a location and a vector
 * of POIs. The getters for the matrix and the location create empty defaults on first use if
 * nothing was set.
 */
package pl.belsanix.ar.engine;

import java.util.Vector;

public class AugmentedRealityModel {
    private float[] rotationMatrix;
    private Location location;
    private Vector<? extends PoiEngineInfo> poiVec = new Vector<PoiEngineInfo>();

    public void updateRotationMatrix(float[] rotMat) {
        // Only a length of exactly 9 is accepted; any other length throws and leaves the previous
        // matrix in place.
        if (rotMat.length != 9) {
            throw new RuntimeException("Rotation matrix lenght must be 9 instead of given " + rotMat.length);
        }
        // The caller's array is kept as is, so later changes to it show through here.
        rotationMatrix = rotMat;
    }

    public float[] getRotationMatrix() {
        if (rotationMatrix == null) {
            rotationMatrix = new float[9];
        }
        return rotationMatrix;
    }

    public void setStartPoint(Location start) {
        this.location = start;
    }

    public void setStartPoint(double latitude, double longitude, double altitude) {
        this.location = new Location(latitude, longitude, altitude);
    }

    public Location getLocation() {
        if (location == null) {
            location = new Location();
        }
        return location;
    }

    public void setPoiInfoVector(Vector<? extends PoiEngineInfo> poiInfos) {
        poiVec = poiInfos;
    }

    public Vector<? extends PoiEngineInfo> getPoiInfoVector() {
        return poiVec;
    }
}
