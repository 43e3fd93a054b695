/*
 * Connects sensors, the POI adapter and the AR model. SensorHelper pushes rotation matrices into
 * ArModelHelper through the listener callbacks, location updates set the model's start point, and
 * the adapter's items are copied into the model on setPois and, while started, on every adapter
 * change. Low-accuracy reports go to an optional problem listener. start and stop pair observer
 * registration with sensor registration.
 */
package pl.belsanix.ar.util.poi;

import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;

import java.util.Vector;

import pl.belsanix.ar.data.PoiInfo;
import pl.belsanix.ar.util.ArArrayAdapter;
import pl.belsanix.ar.util.ArModelHelper;
import pl.belsanix.ar.view.ArView;

public class PoiHelper implements SensorHelper.OnSensorHelperListener {
    private ArModelHelper arModel = new ArModelHelper();
    private SensorHelper sensorHelper;
    private ArArrayAdapter<PoiInfo> adapter;
    private DataSetObserver dataObserver;
    private ArView.OnArProblemDetected arProblemDetected;
    private boolean started;

    public PoiHelper(Context context) {
        sensorHelper = new SensorHelper(context, this);
        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateArModel();
            }
        };
    }

    public void start() {
        // The observer is registered here, or by setPois once started, so setPois alone does not
        // track later adapter changes until start is called.
        if (adapter != null)
            adapter.registerDataSetObserver(dataObserver);
        started = true;

        sensorHelper.startRegisteringData();
    }

    public void stop() {
        // Unregistering only when started mirrors start, which is the only point where the
        // observer is registered for an adapter set beforehand.
        if (adapter != null && started)
            adapter.unregisterDataSetObserver(dataObserver);
        started = false;

        sensorHelper.stopRegisteringData();

    }

    /**
     * Updates your current location.
     *
     * @param location current location
     */
    public void updateMyLocation(Location location) {
        // android.location.Location reports altitude 0.0 when it has none.
        arModel.setStartPoint(location.getLatitude(), location.getLongitude(), location.getAltitude());
    }

    /**
     * Sets all pois ar view have to show.
     *
     * @param data adapter holding the pois
     */
    public void setPois(ArArrayAdapter<? extends PoiInfo> data) {
        // The observer is moved off the old adapter before the field is replaced, so that
        // adapter's later changes no longer reach the model.
        if (adapter != null && started) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = (ArArrayAdapter<PoiInfo>) data;
        if (started)
            adapter.registerDataSetObserver(dataObserver);
        // The model is refreshed at once, even when not started.
        updateArModel();
    }

    private void updateArModel() {
        // Requires an adapter to be set. Items are renumbered 0..n-1 on every refresh, so after a
        // removal the position ids again match adapter indexes, overriding what ArArrayAdapter.add
        // set.
        Vector<PoiInfo> poiVec = new Vector<>(adapter.getCount());

        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setPositionId(i);
            poiVec.add(adapter.getItem(i));
        }
        arModel.setPois(poiVec);
    }

    /**
     * Allows to change low-pass-filter mode for sensor data.
     *
     * @see LowPassFilter.Mode
     * @param mode filter mode
     */
    public void setLowPassFilterMode(LowPassFilter.Mode mode) {
        sensorHelper.setLowPassFilterMode(mode);
    }

    @Override
    public void onRotationMatrixChanged(float[] rotationMatrix) {
        arModel.updateRotationMatrix(rotationMatrix);
    }

    @Override
    public void onSensorLowAccuracy(int sensorType, int accuracy) {
        // Reports are dropped when no problem listener is set.
        if (arProblemDetected != null) {
            arProblemDetected.onSensorLowAccuracy(sensorType, accuracy);
        }
    }

    public ArModelHelper getArModel() {
        return arModel;
    }

    public void setOnArProblemDetected(ArView.OnArProblemDetected arProblemDetected) {
        this.arProblemDetected = arProblemDetected;
    }
}
