// Stand-in for the Yandex MapKit overlay manager: the overlays of one map, not a renderer.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;

public class OverlayManager {
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    /** Adding an overlay that is already there changes nothing. */
    public void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay))
            overlays.add(overlay);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }
}
