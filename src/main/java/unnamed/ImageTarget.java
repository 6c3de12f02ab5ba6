package unnamed;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * A Glide target that receives the loaded resource at its original size. Users override one of
 * the callbacks below (they differ in name only); each of them is called once the resource is
 * ready.
 */
public abstract class ImageTarget<T> extends SimpleTarget<T> {

    @Override
    public void onResourceReady(T resource, GlideAnimation<? super T> glideAnimation) {
        Transition<? super T> transition = toTransition(glideAnimation);
        onResourceReady(resource, transition);
        onBitmapLoaded(resource, transition);
        onImageLoaded(resource, transition);
        onImageReady(resource, transition);
        onLoaded(resource, transition);
    }

    public void onResourceReady(T resource, Transition<? super T> transition) {
    }

    public void onBitmapLoaded(T resource, Transition<? super T> transition) {
    }

    public void onImageLoaded(T resource, Transition<? super T> transition) {
    }

    public void onImageReady(T resource, Transition<? super T> transition) {
    }

    public void onLoaded(T resource, Transition<? super T> transition) {
    }

    private static <R> Transition<R> toTransition(final GlideAnimation<R> glideAnimation) {
        return new Transition<R>() {
            @Override
            public boolean animate(R current, ViewAdapter adapter) {
                return glideAnimation != null && glideAnimation.animate(current, adapter);
            }
        };
    }
}
