/*
 * Runnable that starts the scale_target animation on the image_target view unless an animation is
 * already attached to it.
 */
package unnamed;

import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import telsanix.activity.MainActivity;
import telsanix.grand.R;

public final class ScaleTargetAnimationRunnable implements Runnable {
   final MainActivity activity;

   public ScaleTargetAnimationRunnable(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      ImageView target = (ImageView)this.activity.findViewById(R.id.image_target);
      // Repeated runs do not restart an animation that is still attached to the view.
      if(target.getAnimation() == null) {
         target.startAnimation(AnimationUtils.loadAnimation(this.activity.app.mainActivity, R.anim.scale_target));
      }

   }
}
