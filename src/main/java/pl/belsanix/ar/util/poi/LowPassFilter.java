package pl.belsanix.ar.util.poi;

/**
 * Low pass filter for input signal.
 * <br> <b>Example usages:</b>
 * <pre>
 *    float[] someInput = new float[3]; //Example of input signal from sensor
 *    float[] output = null;
 *    LowPassFilter lowpassFilter = new LowPassFilter();
 *    output = lowpassFilter.filter(someInput, output);
 * </pre>
 *
 */
public class LowPassFilter {

    public enum Mode {
        VERY_SLOW(0.01f), SLOW(0.05f), NORMAL(0.1f), FAST(0.15f), VERY_FAST(0.2f);

        private float f;

        Mode(float f) {
            this.f = f;
        }

        public float getValue() {
            return f;
        }
    }

    /**
     * Package-private default; higher factors follow input faster, lower ones smooth more.
     */
    Mode mode = Mode.NORMAL;

    /**
     * Sets one of level of a signal smoothness.
     * @see Mode
     * @param mode of this filter
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Does a low pass filtering of a input signal by taking last output signal.
     * If output is null, then input is just returned by this method.
     * @param input signal
     * @param output of previous signal, processed by filter
     * @return new signal, which is filtered and eliminates high-frequency changes
     */
    public float[] filter(float[] input, float[] output) {
        // The first call seeds the state with the input itself, so callers must keep the returned
        // array for the next call.
        if (output == null) return input;

        for(int i=0; i<input.length; i++) {
            // Exponential smoothing: with factor 0.1, previous 10 and input 20 give 11. The output
            // array is modified in place.
            output[i] = output[i] + mode.getValue() * (input[i] - output[i]);
        }
        return output;
    }
}
