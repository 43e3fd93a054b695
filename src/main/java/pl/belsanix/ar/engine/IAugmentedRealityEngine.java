/*
 * Declares the steps an engine offers for turning POI geographic positions into camera-relative
 * and screen positions, plus bearing and distance, from the viewer's location, orientation,
 * viewport and field of view.
 */
package pl.belsanix.ar.engine;

public interface IAugmentedRealityEngine {
    void preparePointForUse(PoiEngineInfo place);
    boolean processViewportChange(int displayWidth, int displayHeight, double fovHorizontal, double fovVertical);
    boolean processGeoOrientationChange(Location myLocation, float[] enuToCameraRotation);
    PoiEngineInfo getReferencePoint();
    void recalculatePoiRelativePosition(PoiEngineInfo point);
    boolean isPointInView(PoiEngineInfo point);
    void recalculatePoiScreenPosition(PoiEngineInfo point);
    void recalculatePoiRouting(PoiEngineInfo point);
}
