package pl.belsanix.ar.engine;

import android.opengl.Matrix;

/** This is implementation for Engine.
 *  return information about element that should be displayed on screen.
 */
public class AugmentedRealityEngine2 implements IAugmentedRealityEngine {
    private int dispWidth, dispHeight; ///Dimensions of viewport in screen space
    private double fovHorizontalAngle, fovVerticalAngle; ///Field of view angles
    private PoiEngineInfo cameraGeoPosition = new PoiEngineInfo(); ///Camera (or us) absolute position for which we calculate everything
    private static final double WGS84_A  = 6378137.0d;		// WGS 84 semi-major axis constant in meters
    private static final double WGS84_E2 = 0.00669437999014d; // square of WGS 84 eccentricity
    private float[] cameraTransform = new float[16]; //ENU x,y,z -> Camera x,y,z rotation matrix (4x4 matrix because of OpenGL)
    private float[] perspectiveProjection = new float[16]; //Miniature perspective projection matrix;

    @Override
    public void preparePointForUse(PoiEngineInfo place) {
        convertGeoPointToEcefXYZ(place);
    }

    /**
     * @param fovHorizontal Field Of View in horizontal direction in radians
     * @param fovVertical Field Of View in vertical direction in radians
     */
    @Override
    public boolean processViewportChange(int displayWidth, int displayHeight, double fovHorizontal, double fovVertical) {
        // Exact comparison of doubles; any tiny change in FOV counts as a change and rebuilds the
        // projection.
        if (dispWidth == displayWidth &&
            dispHeight == displayHeight &&
            fovHorizontalAngle == fovHorizontal &&
            fovVerticalAngle == fovVertical) {
            return false; //no change
        }

        dispWidth = displayWidth;
        dispHeight = displayHeight;
        fovHorizontalAngle = fovHorizontal;
        fovVerticalAngle = fovVertical;
        updatePerspectiveProjection();
        return true;
    }

    /**
     * @param myLocation Location where user is
     * @param enuToCameraRotation Rotation matrix between North-East-Up coordinate system and Camera/User one
     */
    @Override
    public boolean processGeoOrientationChange(Location myLocation, float[] enuToCameraRotation) {
        if ( myLocation.getLatitude()  != cameraGeoPosition.getLatitude() ||
             myLocation.getLongitude() != cameraGeoPosition.getLongitude() ||
             myLocation.getAltitude()  != cameraGeoPosition.getAltitude())
        {
            //Recalculate all points when position centre point changes
            cameraGeoPosition.updateLocation(myLocation);
            // Order matters: ECEF of the camera must be updated before ENU, since ENU is computed
            // as a difference from the camera's ECEF; for the camera itself ENU comes out as zero.
            convertGeoPointToEcefXYZ(cameraGeoPosition);
            convertEcefXYZToEnu(cameraGeoPosition);
        }

        // Runs on every call, even when position did not change, so orientation is always
        // refreshed and the method always returns true.
        updateCameraTransform(cameraGeoPosition, enuToCameraRotation);
        return true;
    }

    @Override
    public PoiEngineInfo getReferencePoint() {
        return cameraGeoPosition;
    }

    @Override
    public void recalculatePoiRouting(PoiEngineInfo point) {
        determineRoutingDirection(point);
    }

    /**
     * Note that data in point parameter should be valid.
     * @param point input data, a reference within code from any external source (not from engine itself!)
     */
    @Override
    public void recalculatePoiRelativePosition(PoiEngineInfo point) {
        convertEcefXYZToEnu(point);
        projectEnuToCamera(point);
    }

    /**
     * Note that data in point parameter should be valid.
     * @param point input data, a reference within code from any external source (not from engine itself!)
     */
    @Override
    public boolean isPointInView(PoiEngineInfo point) {
        // Relies on recalculatePoiScreenPosition having run first, since screen z is only set
        // there.
        if (point.getScreenZ() < 0) { //point lies in front of camera (camera looks along minus Z)
            return true;
        }
        return false;
    }

    /**
     * Note that data in point parameter should be valid.
     * @param point input data, a reference within code from any external source (not from engine itself!)
     */
    @Override
    public void recalculatePoiScreenPosition(PoiEngineInfo point) {
        float[] cam3d = point.getCameraPositionRef();
        // Dividing by |z| rather than z keeps the sign of z, so after projection screen z stays -1
        // for points in front and +1 behind, which isPointInView relies on. A point with z exactly
        // 0 gives NaN or infinity here.
        float nn = Math.abs(cam3d[2]);
        cam3d[0] /= nn;
        cam3d[1] /= nn;
        cam3d[2] /= nn; //normalize it for projection

        projectCameraToScreen(point);

        // rescale back
        cam3d[0] *= nn;
        cam3d[1] *= nn;
        cam3d[2] *= nn;

        //Rescale to real viewport dimensions
        float[] screen3d = point.getScreenPositionRef();
        // The projection yields coordinates in about -0.5..0.5 across the field of view; for
        // example x_cam=0.2, horizontal FOV 90 degrees gives 0.5/tan(45)=0.5, so 0.1 * 1080 px =
        // 108 px from the centre.
        screen3d[0] *= dispWidth;
        screen3d[1] *= dispHeight;
    }

    //------------- private functions --------------
    /* Convert lon, lat, alt to ECEF
 Latitude (lat), Longitude (lon), Altitude (h)
                        cos(lat)*cos(lon)
    [mGpsxyz_ecef] = N cos(lat)*sin(lon)
                        sin(lat)
*/
    private void convertGeoPointToEcefXYZ(PoiEngineInfo point) {
        double lat = Math.toRadians(point.getLatitude());
        double lon = Math.toRadians(point.getLongitude());
        double h = point.getAltitude();

        double cosLat = Math.cos(lat);
        double sinLat = Math.sin(lat);
        double cosLon = Math.cos(lon);
        double sinLon = Math.sin(lon);
        // N is the prime vertical radius of curvature; at latitude 0 it equals WGS84_A, 6378137 m.
        double N = WGS84_A / Math.sqrt(1.0d - WGS84_E2 * sinLat * sinLat);
        double x = (N + h) * cosLat * cosLon;
        double y = (N + h) * cosLat * sinLon;
        double z = ((1.0d - WGS84_E2) * N + h) * sinLat;
        // Casting to float keeps about 7 significant digits, so ECEF values around 6.4e6 m lose
        // resolution to roughly half a metre.
        point.updateEcefPosition((float)x, (float)y, (float)z);
    }


    /* Convert ECEF x,y,z to ENU east,north,up from reference point (MyLocation)

             -sin(lon1),           cos(lon1),     0
    [pENU] = -sin(lat1)*cos(lon1), -sin(lat1)*sin(lon1), cos(lat1)
              cos(lat1)*cos(lon1),  cos(lat1)*sin(lon1), sin(lat1)
*/
    private void convertEcefXYZToEnu(PoiEngineInfo point) {
        //convert to radians
        double lat = Math.toRadians(point.getLatitude());
        double lon = Math.toRadians(point.getLongitude());

        double cosLat = Math.cos(lat);
        double sinLat = Math.sin(lat);
        double cosLon = Math.cos(lon);
        double sinLon = Math.sin(lon);

        //prepare a difference from reference point position
        double diffX = point.getEcefX() - cameraGeoPosition.getEcefX();
        double diffY = point.getEcefY() - cameraGeoPosition.getEcefY();
        double diffZ = point.getEcefZ() - cameraGeoPosition.getEcefZ();

        // Uses the point's own latitude and longitude for the rotation, not the camera's, so
        // results are exact only for the camera itself and approximate for nearby points.
        double east = - sinLon * diffX + cosLon * diffY + 0.0d;
        double north= - sinLat * cosLon * diffX - sinLat * sinLon * diffY + cosLat * diffZ;
        double up   = cosLat * cosLon * diffX + cosLat * sinLon * diffY + sinLat * diffZ ;
        point.updateEnuPosition((float)east, (float)north, (float)up);
    }

    private void updateCameraTransform(PoiEngineInfo myPos, float[] enuToCameraRotation) {
        // Copies the 3x3 row-major rotation into the upper-left of a 4x4 column-major OpenGL
        // matrix, which makes multiplyMV apply its transpose; translation stays zero because ENU
        // is already relative to the camera.
        cameraTransform[0] = enuToCameraRotation[0]; cameraTransform[1] = enuToCameraRotation[1]; cameraTransform[2] = enuToCameraRotation[2]; cameraTransform[3] = 0.0F;
        cameraTransform[4] = enuToCameraRotation[3]; cameraTransform[5] = enuToCameraRotation[4]; cameraTransform[6] = enuToCameraRotation[5]; cameraTransform[7] = 0.0F;
        cameraTransform[8] = enuToCameraRotation[6]; cameraTransform[9] = enuToCameraRotation[7]; cameraTransform[10]= enuToCameraRotation[8]; cameraTransform[11]= 0.0F;
        cameraTransform[12] = 0.0F;                  cameraTransform[13] = 0.0F;                  cameraTransform[14] = 0.0F;                  cameraTransform[15]= 1.0F;
    }

    private void updatePerspectiveProjection() {
        /*
        If camera is now located at origin (0,0,0), and we have viewing direction into minus Z axis at correct angle
        and now we move all objects to camera coordinates (centre of the camera viewpoint).
        Now perspective projection is simple! x_scr = x_cam / (A * z_cam) and  y_scr = y_cam / (A * z_cam)
        A = 1.0 / (2.0 * tan(theta_x/2) ) = 1.0 / (2.0 * tan(alpha_x) )
       */

        //camera coordinates are normalized so that |z_cam| = 1 before projection,
        //the last value is kept on 0.
        perspectiveProjection[0] = (float)(0.5d / Math.tan(fovHorizontalAngle/2.0)); perspectiveProjection[1] = 0.0F;          perspectiveProjection[2] = 0.0F; perspectiveProjection[3] = 0.0F;
        // The negative sign flips y so that screen y grows downward while camera y grows upward.
        perspectiveProjection[4] = 0.0F;          perspectiveProjection[5] = -(float)(0.5d / Math.tan(fovVerticalAngle/2.0)); perspectiveProjection[6] = 0.0F; perspectiveProjection[7] = 0.0F;
        perspectiveProjection[8] = 0.0F;          perspectiveProjection[9] = 0.0F;          perspectiveProjection[10]= 1.0F; perspectiveProjection[11]= 0.0F;
        perspectiveProjection[12]= 0.0F;          perspectiveProjection[13]= 0.0F;          perspectiveProjection[14]= 0.0F; perspectiveProjection[15]= 0.0F;

    }

    private void projectEnuToCamera(PoiEngineInfo point) {
        Matrix.multiplyMV(point.getCameraPositionRef(), 0, cameraTransform, 0, point.getEnuPositionRef(), 0);
    }

    private void projectCameraToScreen(PoiEngineInfo point) {
        try {
            // Marked valid before the multiply so that, on failure, the flag is reset and the
            // exception is passed on unchanged.
            point.setScreenPositionValid(true);
            Matrix.multiplyMV(point.getScreenPositionRef(), 0, perspectiveProjection, 0, point.getCameraPositionRef(), 0);
        } catch (RuntimeException e) {
            point.setScreenPositionValid(false);
            throw e;
        }
    }

    /**
     * This function calculates compass direction to poi and its distance (in meters) from camera
     *    X= cos(lat2)*sin(lon2-lon1)
     *    Y= cos(lat1)*sin(lat2)-sin(lat1)*cos(lat2)*cos(lon2-lon1)
     *    θ=atan2(X,Y)
     *
     *    a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2)
     *    c = 2·atan2(√a, √(1−a))
     *
     *    Δlat=lat2−lat1
     *    Δlon=lon2−lon1.
     */
    private void determineRoutingDirection(PoiEngineInfo point) {
        double lat1 = Math.toRadians(cameraGeoPosition.getLatitude());
        double lon1 = Math.toRadians(cameraGeoPosition.getLongitude());
        double lat2 = Math.toRadians(point.getLatitude());
        double lon2 = Math.toRadians(point.getLongitude());

        double Δlat = lat2 - lat1;
        double Δlon = lon2 - lon1;
        // Named Y and X opposite to the formula above, but the atan2(Y, X) call matches it;
        // bearing is in degrees from -180 to 180, clockwise from north.
        double Y = Math.sin(Δlon) * Math.cos(lat2);
        double X = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(Δlon);
        double bearing = Math.toDegrees(Math.atan2(Y, X));

        // Haversine term; a is clamped to no range, so rounding above 1 would give NaN from
        // sqrt(1-a).
        double a = Math.sin(Δlat / 2) * Math.sin(Δlat / 2) + Math.sin(Δlon / 2) * Math.sin(Δlon / 2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)) ;

        //average earth radius
        double R = 6371000.0; //[meters]
        double distance = R * c; //[meters]

        point.updateRoutingInfo(bearing, distance);
    }
}
