/*
 * Creates and caches one ApplyListFragment for each position in a static map, so later calls for
 * the same position return the same instance.
 */
package com.obsavia.myf2.homepage.check.applycheck.fragment;

import android.support.v4.app.Fragment;

import java.util.HashMap;

public class FragmentFactory {
    private static HashMap<Integer, Fragment> cache = new HashMap<>();
    public static Fragment getFragment(int position) {
        ApplyListFragment fragment = (ApplyListFragment) cache.get(position);
        if (fragment == null) {
            fragment = new ApplyListFragment();
            switch (position) {
                case 0:
                    fragment.setApplyType("0");
                    break;
                case 1:
                    fragment.setApplyType("1");
                    break;
                // Any other position gets a fragment with no apply type, and its initData then
                // loads nothing.
                default:
                    break;
            }
            cache.put(position, fragment);
        }
        return fragment;
    }

}
