package unnamed;

import android.support.v4.view.PagerAdapter;

/**
 * Pager of the dashboard's home cards. The dashboard keeps no pager at present, so its field of
 * this type stays null.
 */
public abstract class HomePagerAdapter extends PagerAdapter {
}
