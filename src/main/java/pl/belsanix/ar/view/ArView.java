package pl.belsanix.ar.view;

/**
 * Holds the callback through which the AR components report problems to the library's caller.
 */
public class ArView {

    public interface OnArProblemDetected {
        /**
         * Gets a Sensor.TYPE_* value and a SensorManager.SENSOR_STATUS_ACCURACY_* value.
         */
        void onSensorLowAccuracy(int sensorType, int accuracy);
    }
}
