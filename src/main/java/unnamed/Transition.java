package unnamed;

import com.bumptech.glide.request.animation.GlideAnimation;

/**
 * The animation Glide hands to an {@link ImageTarget} together with the loaded resource.
 */
public interface Transition<R> extends GlideAnimation<R> {
}
