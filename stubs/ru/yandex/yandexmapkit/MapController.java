// Stand-in for the Yandex MapKit map controller: keeps position, zoom, layer and overlays, not a renderer.
package ru.yandex.yandexmapkit;

import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {
    private final MapView mapView;
    private final OverlayManager overlayManager = new OverlayManager();
    private final MapLayer[] layers = {new MapLayer("map"), new MapLayer("sat"), new MapLayer("pmap")};
    private MapLayer currentLayer = layers[0];
    private GeoPoint position = new GeoPoint(0, 0);
    private float zoom = 10f;
    private boolean jamsButton = true;
    private boolean scaleView = true;

    public MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public void setZoomCurrent(float zoom) {
        this.zoom = zoom;
        notifyRepaint();
    }

    public float getZoomCurrent() {
        return zoom;
    }

    public void setPositionNoAnimationTo(GeoPoint point) {
        position = point;
        notifyRepaint();
    }

    public GeoPoint getMapCenter() {
        return position;
    }

    public void showJamsButton(boolean show) {
        jamsButton = show;
    }

    public void showScaleView(boolean show) {
        scaleView = show;
    }

    /** "map", "sat" or "pmap"; null for any other name. */
    public MapLayer getMapLayerByLayerRequestName(String name) {
        for (MapLayer layer : layers)
            if (layer.requestName.equals(name))
                return layer;
        return null;
    }

    public void setCurrentMapLayer(MapLayer layer) {
        if (layer != null)
            currentLayer = layer;
        notifyRepaint();
    }

    public MapLayer getCurrentMapLayer() {
        return currentLayer;
    }

    public void notifyRepaint() {
        mapView.postInvalidate();
    }

    public MapView getMapView() {
        return mapView;
    }

    /** Degrees of longitude per screen pixel at the current zoom (256-pixel tiles). */
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /** Screen pixel to GeoPoint, linear around the centre of the view. */
    public GeoPoint getGeoPoint(float x, float y) {
        double d = degreesPerPixel();
        double cos = Math.cos(Math.toRadians(position.getLat()));
        double lon = position.getLon() + (x - mapView.getWidth() / 2.0) * d;
        double lat = position.getLat() - (y - mapView.getHeight() / 2.0) * d * cos;
        return new GeoPoint(lat, lon);
    }

    /** GeoPoint to screen pixel {x, y}, the inverse of getGeoPoint. */
    public float[] getScreenPoint(GeoPoint point) {
        double d = degreesPerPixel();
        double cos = Math.cos(Math.toRadians(position.getLat()));
        float x = (float) (mapView.getWidth() / 2.0 + (point.getLon() - position.getLon()) / d);
        float y = (float) (mapView.getHeight() / 2.0 - (point.getLat() - position.getLat()) / (d * cos));
        return new float[] {x, y};
    }
}
