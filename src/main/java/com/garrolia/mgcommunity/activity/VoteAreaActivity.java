/*
 * Shows two tabbed pages of VoteFragment in a ViewPager under a fixed title. onCreate binds the
 * pager and the tab strip, then installs the adapter, links the strip to the pager so the tabs
 * track the pages, and opens the first page. The adapter builds page 0 with VoteFragment(0) and
 * page 1 with VoteFragment(1), and supplies the matching tab labels.
 */
package com.garrolia.mgcommunity.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.longzhiye.lib.activity.titlebar.TitleBarBaseActivity;
import com.garrolia.mgcommunity.R;
import com.garrolia.mgcommunity.fragment.VoteFragment;
import com.garrolia.mgcommunity.model.RecommendModel;
import com.garrolia.mgcommunity.view.PagerSlidingTabStrip;

import java.util.List;

public class VoteAreaActivity extends TitleBarBaseActivity {

    private ViewPager viewPager;
    private PagerSlidingTabStrip psts;
    private int position;

    @Override
    public int setContentContainer() {
        return R.layout.activity_vote_area;
    }

    @Override
    public boolean initTitleBar() {
        setTitleText("投票专区");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        initListener();
    }

    private void initView() {
        viewPager = findViewById(R.id.viewPager);
        psts = findViewById(R.id.psts);
    }

    /**
     * Runs after initView, which must already have found both views. The adapter is set on the
     * pager before the strip is tied to it.
     */
    private void initListener() {
        MypagerAdapter mypagerAdapter = new MypagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mypagerAdapter);
        psts.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    class MypagerAdapter extends FragmentPagerAdapter {

        private List<RecommendModel> lists;

        public MypagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new fragment for each call, and the FragmentManager keeps it, so this runs once
         * per page unless that fragment is dropped. Any position past 1 falls back to
         * VoteFragment(0), but getCount only allows 0 and 1.
         */
        public Fragment getItem(int position) {
            VoteFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new VoteFragment(0);
                    break;
                case 1:
                    fragment = new VoteFragment(1);
                    break;
                default:
                    fragment = new VoteFragment(0);
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions other than 0 and 1 keep the "0" label, and getCount never asks for them.
            String s = "0";
            switch (position) {
                case 0:
                    s = "最新";
                    break;
                case 1:
                    s = "最热";
                    break;
            }
            return s;

        }

        /**
         * Fixed at two pages. Adding a tab also needs matching cases in getItem and getPageTitle.
         */
        public int getCount() {
            return 2;
        }
    }
}
