package lanvivel.commons.tauwithnewdesign;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Listener that starts three follow-up heart animations when it ends: up on heartIv1, float on
 * heartIv2, left on heartIv3. It then hides its own image.
 */
class TAUActivitiesFragment$12 implements Animation.AnimationListener {
    TAUActivitiesFragment fragment;
    ImageView img;

    TAUActivitiesFragment$12(TAUActivitiesFragment fragment, ImageView imageView) {
        this.fragment = fragment;
        this.img = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.img.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.fragment.animateHeartUp(this.fragment.heartIv1);
        this.fragment.animateHeartFloat(this.fragment.heartIv2);
        this.fragment.animateHeartLeft(this.fragment.heartIv3);
        this.img.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
