/*
 * Serves a single page holding a SafetyFragment to a ViewPager; getCount reports the length of the
 * one-element fragment array.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import lanvivel.commons.safetycommons.SafetyFragment;

public class SafetyPagerAdapter extends FragmentPagerAdapter {

    /**
     * Each adapter instance holds its own SafetyFragment, which is created when the adapter
     * is constructed.
     */
    private final Fragment[] fragments = new Fragment[] { SafetyFragment.newInstance()};

    private static final CharSequence[] titles = new CharSequence[] {};


    public SafetyPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance for position 0 on every call; any other position is outside
        // the array.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
