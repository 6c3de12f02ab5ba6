package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide disk cache strategies.
 */
public class Animator2 {

    /** Caches both the downloaded source and the transformed result. */
    public static final DiskCacheStrategy ALL = DiskCacheStrategy.ALL;
}
