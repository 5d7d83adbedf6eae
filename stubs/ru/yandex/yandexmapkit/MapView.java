// Stand-in for the Yandex MapKit map view, not a renderer: it draws a plain background and its
// overlay items' drawables, and passes a tap to the overlays.
package ru.yandex.yandexmapkit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

public class MapView extends View {
    private final MapController mapController;
    private boolean screenButtons;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapController = new MapController(this);
    }

    public void showBuiltInScreenButtons(boolean show) {
        screenButtons = show;
    }

    public MapController getMapController() {
        return mapController;
    }

    /** A press and release without moving further than the touch slop is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downY = event.getY();
            return true;
        case MotionEvent.ACTION_UP:
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                performClick();
                onSingleTap(event.getX(), event.getY());
            }
            return true;
        default:
            return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Offers the tap to the overlays, topmost first, until one handles it. */
    public boolean onSingleTap(float x, float y) {
        java.util.List<Overlay> overlays = mapController.getOverlayManager().getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--)
            if (overlays.get(i).onSingleTapUp(x, y))
                return true;
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String layer = mapController.getCurrentMapLayer().requestName;
        canvas.drawColor(layer.equals("sat") ? Color.rgb(70, 90, 60) : Color.rgb(236, 232, 224));
        for (Overlay overlay : mapController.getOverlayManager().getOverlays()) {
            for (OverlayItem item : overlay.getOverlayItems()) {
                Drawable d = item.getDrawable();
                if (d == null || item.getGeoPoint() == null)
                    continue;
                float[] p = mapController.getScreenPoint(item.getGeoPoint());
                int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 32;
                int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 32;
                // The drawable is centred on the point, then moved right by offsetX and up by offsetY.
                int left = (int) p[0] - w / 2 + item.getOffsetX();
                int top = (int) p[1] - h / 2 - item.getOffsetY();
                d.setBounds(left, top, left + w, top + h);
                d.draw(canvas);
            }
        }
    }
}
