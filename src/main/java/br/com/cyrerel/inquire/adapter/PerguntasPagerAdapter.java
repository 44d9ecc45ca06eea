/*
 * Hands a ViewPager a fixed list of already-built question fragments, one page per list element,
 * in list order.
 */
package br.com.cyrerel.inquire.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.cyrerel.inquire.fragments.PerguntaFragment;

import java.util.List;

/**
 * The pages of an application, in the order given.
 */
public class PerguntasPagerAdapter extends FragmentPagerAdapter {

    private final List<PerguntaFragment> fragments;

    public PerguntasPagerAdapter(FragmentManager fragmentManager, List<PerguntaFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public PerguntaFragment getItem(int position) {
        // The stored fragment is returned instead of a new one. FragmentPagerAdapter asks only for
        // positions it holds no fragment for, and a position outside the list throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
