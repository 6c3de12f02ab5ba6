package lanvivel.commons.thinkingaboutyou;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Shows img while its animation runs. At the end it hides img, clears the adapter's animation
 * flag, and plays the entry scale on itemView, which happens only when posn is 0.
 */
class LogListAdapter$4 implements Animation.AnimationListener {
    LogListAdapter adapter;
    ImageView img;
    View itemView;
    int posn;

    /**
     * Notifies the start of the animation.
     *
     * @param animation The started animation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        img.setVisibility(View.VISIBLE);
    }

    /**
     * Notifies the end of the animation.
     *
     * @param animation The animation which reached its end.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.animationFlag = false;
        img.setVisibility(View.GONE);
        adapter.animateItemAt(itemView, posn);
    }

    /**
     * Notifies the repetition of the animation.
     *
     * @param animation The animation which was repeated.
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
