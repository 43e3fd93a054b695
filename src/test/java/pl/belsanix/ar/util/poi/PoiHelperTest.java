/*
 * Exercises PoiHelper over Robolectric's fake sensors and a test adapter. It covers sensor
 * readings turning into the model's rotation matrix until stop, and accuracy reports reaching the
 * problem callback. It also covers points and their slots following adapter changes once started,
 * the start location, and LowPassFilter's smoothing. Each test creates a fresh helper with the two
 * sensors added.
 */
package pl.belsanix.ar.util.poi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

import pl.belsanix.ar.data.PoiInfo;
import pl.belsanix.ar.engine.Location;
import pl.belsanix.ar.engine.PoiEngineInfo;
import pl.belsanix.ar.util.ArArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class PoiHelperTest {
    Context context = RuntimeEnvironment.getApplication();
    ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    ArArrayAdapter<PoiInfo> adapter;
    PoiHelper poiHelper;
    /**
     * Each callback is recorded as {sensorType, accuracy}.
     */
    List<int[]> problems = new ArrayList<>();
    /** Phone upright, back camera facing north: rows are east, north and up in device axes. */
    static final float[] FACING_NORTH = {1, 0, 0, 0, 0, -1, 0, 1, 0};

    @Before
    public void setUp() {
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        adapter = newAdapter();
        poiHelper = new PoiHelper(context);
        poiHelper.setOnArProblemDetected((sensorType, accuracy) -> problems.add(new int[] {sensorType, accuracy}));
    }

    /**
     * getView returns null; no test draws rows.
     */
    ArArrayAdapter<PoiInfo> newAdapter() {
        return new ArArrayAdapter<PoiInfo>(context) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
    }

    void send(Sensor sensor, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /**
     * Calls every registered listener directly, always naming the magnetometer.
     */
    void reportAccuracy(int accuracy) {
        for (SensorEventListener listener : sensors.getListeners()) {
            listener.onAccuracyChanged(magnetometer, accuracy);
        }
    }

    /**
     * Cloned so each assertion compares a snapshot of the matrix as it was at that moment.
     */
    float[] rotation() {
        return poiHelper.getArModel().getModel().getRotationMatrix().clone();
    }

    @Test
    public void sensorsReachTheRotationMatrixUntilStopped() {
        poiHelper.start();
        send(accelerometer, 0, 9.81f, 0);
        // With only gravity known the matrix stays all zeros; it needs a magnetometer reading as
        // well.
        assertArrayEquals(new float[9], rotation(), 0);

        send(magnetometer, 0, -42, -18);
        // Gravity along +Y with the field (0, -42, -18) yields the facing-north matrix to within
        // 1e-5.
        assertArrayEquals(FACING_NORTH, rotation(), 1e-5f);
        reportAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        reportAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        // HIGH accuracy is not reported; only the LOW one reaches the callback.
        assertEquals(1, problems.size());
        assertArrayEquals(new int[] {Sensor.TYPE_MAGNETIC_FIELD, SensorManager.SENSOR_STATUS_ACCURACY_LOW}, problems.get(0));

        poiHelper.stop();
        send(accelerometer, 9.81f, 0, 0);
        // After stop a sideways gravity reading no longer reaches the matrix.
        assertArrayEquals(FACING_NORTH, rotation(), 1e-5f);
    }

    @Test
    public void takesPoisFromTheAdapterAndTracksChangesAfterStart() {
        PoiInfo first = new PoiInfo(), second = new PoiInfo(), third = new PoiInfo();
        adapter.add(first);
        adapter.add(second);
        // Adding to the adapter numbers each point by its slot, starting at 0.
        assertEquals(1, second.getPositionId());
        poiHelper.setPois(adapter);
        assertEquals(2, poiHelper.getArModel().getModel().getPoiInfoVector().size());

        // setPois before start copies the adapter's points at that moment, so third, added
        // afterwards, is not picked up.
        adapter.add(third);
        assertEquals(2, poiHelper.getArModel().getModel().getPoiInfoVector().size());
        poiHelper.start();
        // Once started, removal is tracked: third moves to index 1 and its position id is
        // renumbered to 1.
        adapter.remove(first);
        List<? extends PoiEngineInfo> pois = poiHelper.getArModel().getModel().getPoiInfoVector();
        assertEquals(2, pois.size());
        assertSame(third, pois.get(1));
        assertEquals(1, third.getPositionId());

        android.location.Location here = new android.location.Location("test");
        here.setLatitude(50.06);
        here.setLongitude(19.94);
        here.setAltitude(220);
        poiHelper.updateMyLocation(here);
        Location start = poiHelper.getArModel().getModel().getLocation();
        // updateMyLocation copies latitude, longitude and altitude into the model unchanged.
        assertArrayEquals(new double[] {50.06, 19.94, 220},
                new double[] {start.getLatitude(), start.getLongitude(), start.getAltitude()}, 0);

        ArArrayAdapter<PoiInfo> replacement = newAdapter();
        poiHelper.setPois(replacement);
        replacement.add(first);
        // After the swap the model follows only the replacement adapter, which now holds one
        // point.
        assertEquals(1, poiHelper.getArModel().getModel().getPoiInfoVector().size());
        poiHelper.stop();
    }

    @Test
    public void lowPassFilterSeedsThenMovesByModeFactor() {
        LowPassFilter filter = new LowPassFilter();
        float[] output = filter.filter(new float[] {10}, null);
        assertArrayEquals(new float[] {10}, output, 0);
        // The first call, with no previous output, returns the input values unchanged as the seed;
        // the default mode then moves a tenth of the way, 10 + (20 - 10) × 0.1 = 11.
        assertArrayEquals(new float[] {11}, filter.filter(new float[] {20}, output), 1e-5f);

        filter.setMode(LowPassFilter.Mode.VERY_FAST);
        // VERY_FAST takes a larger step towards the same input, to 12.8.
        assertArrayEquals(new float[] {12.8f}, filter.filter(new float[] {20}, output), 1e-5f);
    }
}
