/*
 * Owns a single AugmentedRealityModel and forwards observer location, POI vector and rotation
 * matrix updates to it; getModel hands out that same instance, which ArEngineHelper reads when
 * finding POIs.
 */
package pl.belsanix.ar.util;

import java.util.Vector;

import pl.belsanix.ar.engine.AugmentedRealityModel;
import pl.belsanix.ar.engine.Location;
import pl.belsanix.ar.engine.PoiEngineInfo;

public class ArModelHelper {

    private AugmentedRealityModel arModel = new AugmentedRealityModel();

    /**
     * Passes a changed rotation matrix on to the model by invoking
     * {@link AugmentedRealityModel#updateRotationMatrix(float[])}.
     *
     * @param rotationMatrix new rotation matrix
     */
    public void updateRotationMatrix(float[] rotationMatrix) {
        arModel.updateRotationMatrix(rotationMatrix);
    }

    public void setStartPoint(Location loc) {
        arModel.setStartPoint(loc);

    }

    public void setStartPoint(double latitude, double longitude) {
        // The two-argument form places the start point at altitude 0.0.
        setStartPoint(latitude, longitude, 0.0);
    }

    public void setStartPoint(double latitude, double longitude, double altitude) {
        arModel.setStartPoint(latitude, longitude, altitude);
    }

    public void setPois(Vector<? extends PoiEngineInfo> poiVec) {
        // The vector is handed straight to the model's setPoiInfoVector.
        arModel.setPoiInfoVector(poiVec);
    }

    public AugmentedRealityModel getModel() {
        return arModel;
    }
}
