// Stand-in for the Yandex MapKit overlay: a list of items and a tap hook, not a renderer.
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {
    protected final MapController mapController;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
    }

    public void clearOverlayItems() {
        items.clear();
    }

    public List<OverlayItem> getOverlayItems() {
        return items;
    }

    /**
     * Called by MapView for a tap at screen pixel (x, y); MapController.getGeoPoint converts it.
     * Returns true when the tap was handled. The default does nothing.
     */
    public boolean onSingleTapUp(float x, float y) {
        return false;
    }
}
