/*
 * Base list adapter for POIs that, on each add, stamps the item with the index the adapter reports
 * for it; subclasses must supply the row view.
 */
package pl.belsanix.ar.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import pl.belsanix.ar.data.PoiInfo;

public abstract class ArArrayAdapter<T extends PoiInfo> extends ArrayAdapter<T> {
    public ArArrayAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public void add(T object) {
        super.add(object);
        // getPosition looks the object up after it has been appended, so for a new item this is
        // normally the last index, e.g. 3 after three earlier adds.
        object.setPositionId(getPosition(object));
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
