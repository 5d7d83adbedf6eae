// Stand-in for the Yandex MapKit balloon listener interface, not a renderer.
package ru.yandex.yandexmapkit.overlay.balloon;

import android.view.View;

public interface OnBalloonListener {
    void onBalloonViewClick(BalloonItem balloonItem, View view);

    void onBalloonHide(BalloonItem balloonItem);

    void onBalloonShow(BalloonItem balloonItem);

    void onBalloonAnimationStart(BalloonItem balloonItem);

    void onBalloonAnimationEnd(BalloonItem balloonItem);
}
