/*
 * Turns the default magnetometer and accelerometer readings into rotation matrices. Each sensor's
 * values go through its own LowPassFilter. After both have reported once, every further event
 * yields a new matrix for the listener. Accuracy reports below high are passed on as well.
 * startRegisteringData and stopRegisteringData bracket delivery, and setLowPassFilterMode gives
 * both filters the same mode.
 */
package pl.belsanix.ar.util.poi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Helper for processing data from {@link Sensor#TYPE_MAGNETIC_FIELD} and {@link Sensor#TYPE_ACCELEROMETER}
 * to stream RotationMatrix for other components.
 */
public class SensorHelper {
    private SensorManager sensorManager;
    private Sensor magSensor;
    private Sensor accelSensor;
    private LowPassFilter magsFilter;
    private LowPassFilter accelsFilter;
    private OnSensorHelperListener listener;
    private static final int matrix_size = 9;
    /**
     * The same array is filled on every event, so the listener receives one instance whose
     * contents are overwritten on the next event.
     */
    float[] rotationMatrix = new float[matrix_size];
    float[] outR = new float[matrix_size];
    float[] values = new float[3];
    /**
     * Null until the first reading; the filter returns its input when output is null, so the first
     * reading is taken unfiltered and becomes the filter's state array.
     */
    float[] mags = null;
    float[] accels = null;

    public SensorHelper(Context context, OnSensorHelperListener listener) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
        magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magsFilter = new LowPassFilter();
        accelsFilter = new LowPassFilter();
    }

    public void startRegisteringData() {
        sensorManager.registerListener(sensorListener, magSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, accelSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopRegisteringData() {
        sensorManager.unregisterListener(sensorListener);
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    // The values are cloned because the filter keeps its output array and updates
                    // it in place. With NORMAL (0.1), state 10 and input 20 gives 10 + 0.1 * (20 -
                    // 10) = 11.
                    accels = accelsFilter.filter(event.values.clone(), accels);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mags = magsFilter.filter(event.values.clone(), mags);
                    break;
            }

            // No matrix is produced until both sensors have delivered at least one event.
            if (mags != null && accels != null) {
                SensorManager.getRotationMatrix(rotationMatrix, null, accels, mags);
                listener.onRotationMatrixChanged(rotationMatrix);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // High accuracy is ignored; medium, low and unreliable are forwarded with the sensor
            // type, and any other value is ignored.
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    listener.onSensorLowAccuracy(sensor.getType(), accuracy);
                    break;
            }
        }
    };

    public void setLowPassFilterMode(LowPassFilter.Mode mode) {
        accelsFilter.setMode(mode);
        magsFilter.setMode(mode);
    }

    public interface OnSensorHelperListener {
        void onRotationMatrixChanged(float[] rotationMatrix);
        void onSensorLowAccuracy(int sensor, int accuracy);
    }
}
