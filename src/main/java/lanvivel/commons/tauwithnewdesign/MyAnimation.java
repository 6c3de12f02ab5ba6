package lanvivel.commons.tauwithnewdesign;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Floats an image up by the given distance (in pixels) over the animation's duration, swaying
 * once to each side by half the image's width and fading out as it rises.
 */
public class MyAnimation extends Animation {

    private final ImageView image;
    private final float distance;

    public MyAnimation(ImageView image, float distance) {
        this.image = image;
        this.distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float sway = (float) Math.sin(interpolatedTime * 2 * Math.PI) * image.getWidth() / 2;
        t.getMatrix().setTranslate(sway, -distance * interpolatedTime);
        t.setAlpha(1f - interpolatedTime);
    }
}
