/*
 * Robolectric shadow for ZoomButtonsController that turns the zoom setters and touch handling into
 * no-ops. It keeps only visibility, so setVisible followed by isVisible round-trips.
 */
package telsanix.grand;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/** osmdroid's MapView drives zoom buttons whose controls Robolectric never builds: keep them inert. */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsControllerNoop extends ShadowZoomButtonsController {
    /**
     * Starts false until setVisible is called.
     */
    private boolean visible;

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomSpeed(long speed) {
    }

    @Implementation
    protected void setFocusable(boolean focusable) {
    }

    @Implementation
    protected boolean onTouch(View v, MotionEvent event) {
        // Returning false reports the touch as not consumed.
        return false;
    }

    @Implementation
    protected void setVisible(boolean v) {
        visible = v;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }
}
