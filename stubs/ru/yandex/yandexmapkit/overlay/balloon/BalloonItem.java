// Stand-in for the Yandex MapKit balloon: an item and its text, not a renderer.
package ru.yandex.yandexmapkit.overlay.balloon;

import ru.yandex.yandexmapkit.overlay.OverlayItem;

public class BalloonItem {
    private final OverlayItem overlayItem;
    private final String text;

    public BalloonItem(OverlayItem overlayItem, String text) {
        this.overlayItem = overlayItem;
        this.text = text;
    }

    public OverlayItem getOverlayItem() {
        return overlayItem;
    }

    public String getText() {
        return text;
    }
}
