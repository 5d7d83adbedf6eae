// Stand-in for the Yandex MapKit map layer: only its request name ("map", "sat", "pmap"), not a renderer.
package ru.yandex.yandexmapkit.map;

public class MapLayer {
    public final String requestName;

    public MapLayer(String requestName) {
        this.requestName = requestName;
    }
}
