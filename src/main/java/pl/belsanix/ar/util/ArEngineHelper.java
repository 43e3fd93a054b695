/*
 * Runs the AR engine over the POIs held in an ArModelHelper's model and returns those currently in
 * view, then maps a POI's engine screen coordinates to display pixels. findPoiInfoByRotationMatrix
 * keeps the model and the resulting list in fields, and the debug text methods read them later.
 * updateParams forwards viewport size and field of view to the same engine instance. A static
 * tracked point, shared by all instances, is recomputed on every find call for debugging.
 */
package pl.belsanix.ar.util;

import android.annotation.SuppressLint;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.belsanix.ar.data.PoiInfo;
import pl.belsanix.ar.engine.AugmentedRealityEngine2;
import pl.belsanix.ar.engine.AugmentedRealityModel;
import pl.belsanix.ar.engine.IAugmentedRealityEngine;
import pl.belsanix.ar.engine.Location;
import pl.belsanix.ar.engine.PoiEngineInfo;
import pl.belsanix.ar.engine.ScreenPoint;

public class ArEngineHelper {

    private IAugmentedRealityEngine arEngine = new AugmentedRealityEngine2();
    private AugmentedRealityModel arModel;
    private ArrayList<PoiInfo> pois;
    public static PoiEngineInfo debug_trackedPoint;

    public List<PoiInfo> findPoiInfoByRotationMatrix(ArModelHelper model) {
        // The model is stored before anything else so the debug methods describe the latest model.
        arModel = model.getModel();
        if (arEngine == null) {
            return Collections.emptyList();
        }

        Iterable<? extends PoiEngineInfo> pts = arModel.getPoiInfoVector();
        Location location = arModel.getLocation();
        float[] rotation = arModel.getRotationMatrix();
        // The engine is fed in stages: every point is prepared first, then one orientation update
        // is made with the model's location and rotation matrix, then each point's relative
        // position is recomputed before its screen position.
        for (PoiEngineInfo p : pts) {
            arEngine.preparePointForUse(p);
        }
        arEngine.processGeoOrientationChange(location, rotation);
        for (PoiEngineInfo p : pts) {
            arEngine.recalculatePoiRelativePosition(p);
            arEngine.recalculatePoiScreenPosition(p);
        }
        // A new list is built on each call, so a list returned earlier is not changed by later
        // calls.
        pois = new ArrayList<>();
        for (PoiEngineInfo p : pts) {
            if (arEngine.isPointInView(p)) {
                arEngine.recalculatePoiRouting(p);
                // Routing is computed for every in-view point, but only PoiInfo instances are
                // returned; other PoiEngineInfo types are dropped here.
                if (p instanceof PoiInfo)
                    pois.add((PoiInfo) p);
            }
        }

        // The tracked point goes through every stage whether or not it is in view, and it is never
        // added to the returned list.
        if (debug_trackedPoint != null) {
            arEngine.preparePointForUse(debug_trackedPoint);
            arEngine.recalculatePoiRelativePosition(debug_trackedPoint);
            arEngine.recalculatePoiScreenPosition(debug_trackedPoint);
            arEngine.recalculatePoiRouting(debug_trackedPoint);
        }

        return pois;
    }

    public void updateParams(int displayWidth, int displayHeight, double fovWidth, double fovHeight) {
        arEngine.processViewportChange(displayWidth, displayHeight, fovWidth, fovHeight);
    }

    public ScreenPoint convertPoiToScreenPoint(int screenRotation, PoiInfo poi, int screenWidth, int screenHeigth) {

        // Engine coordinates are relative to the screen centre; floor rounds toward negative
        // infinity, so -3.2 becomes -4.
        int x = (int) Math.floor(poi.getScreenX());
        int y = (int) Math.floor(poi.getScreenY());
        ScreenPoint point = new ScreenPoint(x, y);
        // Rotation happens around the centre before the half-size offset; e.g. ROTATION_90 turns
        // (10, 5) into (5, -10), and on a 1080x1920 screen the result is (545, 950).
        point = rotate(point, screenRotation);
        point.setX(point.getX() + screenWidth / 2);
        point.setY(point.getY() + screenHeigth / 2);
        return point;
    }

    private ScreenPoint rotate(ScreenPoint point, int rotation) {
        int x = 0, y = 0;
        // A rotation value outside the four Surface constants leaves x and y at 0, which maps to
        // the screen centre.
        switch (rotation) {
            case Surface.ROTATION_0:
                x = point.getX();
                y = point.getY();
                break;
            case Surface.ROTATION_90:
                x = point.getY();
                y = -point.getX();
                break;
            case Surface.ROTATION_180:
                x = -point.getX();
                y = -point.getY();
                break;
            case Surface.ROTATION_270:
                x = -point.getY();
                y = point.getX();
                break;
        }

        return new ScreenPoint(x, y);
    }

    /**
     * The nine matrix values are printed as three rows of three; the POI lines come from the last
     * find call, and the result is empty if find was never called.
     */
    public String getDebugInfroamtions() {
        StringBuilder stringBuilder = new StringBuilder();
        if (arModel != null) {
            float[] rotationMatrix = arModel.getRotationMatrix();
            stringBuilder.append("Rotation matrix:\n");
            stringBuilder.append("/ " + round(rotationMatrix[0]) + " | " + round(rotationMatrix[1]) + " | " + round(rotationMatrix[2]) + " \\\n");
            stringBuilder.append("| " + round(rotationMatrix[3]) + " | " + round(rotationMatrix[4]) + " | " + round(rotationMatrix[5]) + " |\n");
            stringBuilder.append("\\ " + round(rotationMatrix[6]) + " | " + round(rotationMatrix[7]) + " | " + round(rotationMatrix[8]) + " /\n\n");
        }

        if (pois != null) {
            for (PoiInfo poiInfo : pois) {
                stringBuilder.append("\nScreenX = " + poiInfo.getScreenX());
                stringBuilder.append("\nScreenY = " + poiInfo.getScreenY());
                stringBuilder.append("\n\n");
            }
        }
        return stringBuilder.toString();
    }

    @SuppressLint("DefaultLocale")
    private String round(float d) {
        // Uses the default locale, so the decimal separator can be a comma.
        return String.format("%.4f", d);
    }

    /**
     * Static, so setting it affects every ArEngineHelper.
     */
    public static void setDebugTrackedPoint(PoiEngineInfo p) {
        debug_trackedPoint = p;
    }

    /**
     * Returns an empty string when no point is tracked; otherwise only the rotation matrix is
     * printed, to three decimals.
     */
    public String generateDebugInfo() {
        if (arEngine == null || debug_trackedPoint == null) {
            return "";
        }

        String tx = "";
        float[] rotmat = arModel.getRotationMatrix();
        tx += String.format("%.3f %.3f %.3f\n", rotmat[0], rotmat[1], rotmat[2]);
        tx += String.format("%.3f %.3f %.3f\n", rotmat[3], rotmat[4], rotmat[5]);
        tx += String.format("%.3f %.3f %.3f\n", rotmat[6], rotmat[7], rotmat[8]);

        return tx;
    }
}
