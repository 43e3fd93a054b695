package pl.belsanix.ar.data;

import pl.belsanix.ar.engine.PoiEngineInfo;

/**
 * Point of interest held by an ArArrayAdapter; knows its slot in that adapter.
 */
public class PoiInfo extends PoiEngineInfo {
    /**
     * Index in the adapter, set by the adapter and renumbered when an earlier item is removed.
     */
    private int positionId;

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    public int getPositionId() {
        return positionId;
    }
}
