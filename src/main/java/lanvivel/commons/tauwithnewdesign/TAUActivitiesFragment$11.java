package lanvivel.commons.tauwithnewdesign;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listener whose end turns animationFlag off, so adapters built afterwards do not animate. The
 * image shows only while the animation runs.
 */
class TAUActivitiesFragment$11 implements Animation.AnimationListener {
    TAUActivitiesFragment fragment;
    ImageView img;

    TAUActivitiesFragment$11(TAUActivitiesFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.img = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.img.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.fragment.animationFlag = false;
        this.img.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
