/*
 * Runs the AR pipeline end to end on Robolectric's fake sensors. Four points around a start
 * position reach PoiHelper through an adapter, and one accelerometer and one magnetometer reading
 * put the phone upright facing north. A low-accuracy report then goes to the problem callback. On
 * a timer tick an ArEngineHelper picks the points in view from the helper's model and prints their
 * screen position, bearing and distance. The helper gets its points, callback and location before
 * start, and the sensor readings are sent after it.
 */
package pl.belsanix.ar.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import pl.belsanix.ar.data.PoiInfo;
import pl.belsanix.ar.engine.ScreenPoint;
import pl.belsanix.ar.util.ArArrayAdapter;
import pl.belsanix.ar.util.ArEngineHelper;
import pl.belsanix.ar.util.UiFriendlyTimer;
import pl.belsanix.ar.util.poi.PoiHelper;

/**
 * The calling app's part: points around a start position, a phone held upright facing north, and
 * one pass of the AR engine printing what lands on the screen. Robolectric's SensorManager stands
 * in for the device's sensors. Run with: mvn -B -q test -Dtest=ArExample
 */
@RunWith(RobolectricTestRunner.class)
public class ArExample {
    /**
     * Start position; 0.0045 degrees of latitude is about 500 m, which is where the offsets below
     * come from.
     */
    static final double LAT = 50.0614, LON = 19.9366, ALT = 220;
    /**
     * Screen size in pixels, used both for the engine's viewport and for each screen conversion,
     * so the two must agree.
     */
    static final int WIDTH = 1080, HEIGHT = 1920;

    static class PoiAdapter extends ArArrayAdapter<PoiInfo> {
        PoiAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a TextView labelled with its slot; the printout below never builds these
            // views.
            TextView view = new TextView(getContext());
            view.setText("Point " + position);
            return view;
        }
    }

    /**
     * Points share the viewer's altitude, so they sit level with the phone.
     */
    static PoiInfo poi(double latitude, double longitude) {
        PoiInfo poi = new PoiInfo();
        poi.updateLocation(latitude, longitude, ALT);
        return poi;
    }

    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(sensorManager);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        PoiAdapter adapter = new PoiAdapter(context);
        adapter.add(poi(LAT + 0.0045, LON));           // about 500 m north, straight ahead
        adapter.add(poi(LAT + 0.0045, LON + 0.0025));  // north-north-east
        adapter.add(poi(LAT + 0.0030, LON - 0.0012));  // north-north-west
        adapter.add(poi(LAT - 0.0045, LON));           // south, behind the viewer

        PoiHelper poiHelper = new PoiHelper(context);
        poiHelper.setPois(adapter);
        poiHelper.setOnArProblemDetected((sensorType, accuracy) ->
                System.out.println("AR problem: sensor " + sensorType + " reports accuracy " + accuracy));
        android.location.Location myLocation = new android.location.Location("example");
        myLocation.setLatitude(LAT);
        myLocation.setLongitude(LON);
        myLocation.setAltitude(ALT);
        // Becomes the start point of the helper's model, from which bearings and distances are
        // measured.
        poiHelper.updateMyLocation(myLocation);
        poiHelper.start();

        // Upright, screen towards the viewer, back camera facing north: gravity along +Y, the
        // magnetic field pointing down (-Y) and north (-Z).
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 9.81f, 0f}).build(), accelerometer);
        // The rotation matrix is filled in only once both readings have arrived; an accelerometer
        // reading alone leaves it all zeros.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[] {0f, -42f, -18f}).build(), magnetometer);
        // Calls each registered listener directly; a LOW accuracy is passed on to the callback set
        // above, which prints it.
        for (SensorEventListener listener : sensors.getListeners()) {
            listener.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }

        ArEngineHelper engine = new ArEngineHelper();
        engine.updateParams(WIDTH, HEIGHT, Math.toRadians(60), Math.toRadians(90));
        UiFriendlyTimer timer = new UiFriendlyTimer();
        timer.start(100, () -> {
            // Only points in front of the viewer come back, so the one to the south is not
            // printed; this call also fills in bearing and distance.
            for (PoiInfo poi : engine.findPoiInfoByRotationMatrix(poiHelper.getArModel())) {
                ScreenPoint point = engine.convertPoiToScreenPoint(Surface.ROTATION_0, poi, WIDTH, HEIGHT);
                System.out.printf("Point %d at %.4f, %.4f: screen (%d, %d), bearing %.1f deg, distance %.0f m%n",
                        poi.getPositionId(), poi.getLatitude(), poi.getLongitude(),
                        point.getX(), point.getY(), poi.getBearing(), poi.getDistance());
            }
        });
        // Runs only what is due now without moving the clock, so the timer's first tick, which
        // fires at once, runs a single time.
        ShadowLooper.idleMainLooper();
        timer.stop();
        // The helper is stopped last, after which further sensor events no longer change its
        // model.
        poiHelper.stop();
    }
}
