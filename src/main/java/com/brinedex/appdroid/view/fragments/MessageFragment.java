/*
 * Hosts two tabs, conversations then friends, in a view pager tied to a tab indicator. setupPager
 * runs once the activity exists: it sets the adapter, an 8 dp page margin and the indicator, then
 * rebuilds the list of page fragments that the adapter reads by position. The page count comes
 * from the titles array, so that array and the fragment list must stay the same length.
 */
package com.brinedex.appdroid.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.rong.MyConversationListFragment;
import com.brinedex.appdroid.tools.custom.KViewPager;
import com.marshalchen.ultimaterecyclerview.uiUtils.CacheFragmentStatePagerAdapter;
import com.rey.material.widget.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MessageFragment extends Fragment {
    private KViewPager viewPager;
    /**
     * Tab titles in page order; their count is what getCount reports.
     */
    public static final String[] tabTitles = new String[]{"消息", "好友"};

    /**
     * Page fragments in tab order, conversations at index 0 and friends at index 1; createItem
     * hands out these instances.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     */
    public static MessageFragment newInstance(String param1) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    public MessageFragment() {
    }

    /**
     * Tracks the currently selected page and the one selected before it, updated on each
     * selection.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public int previousPosition = 0;
        public int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            previousPosition = currentPosition;
            currentPosition = position;
        }

    }


    private void setupPager() {
        View fragView = this.getView();

        viewPager = (KViewPager) fragView.findViewById(R.id.message_viewpager);
        MessagePagerAdapter pagerAdapter = new MessagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Converts 8 dp to pixels with the screen density, e.g. 16 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources()
                        .getDisplayMetrics());

        viewPager.setPageMargin(pageMargin);

        PageChangeListener pageChangeListener = new PageChangeListener();

        TabPageIndicator indicator = (TabPageIndicator) fragView.findViewById(R.id.message_tabs_new);
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(pageChangeListener);

        // Clearing before adding keeps exactly two entries when setupPager runs again for a new
        // view.
        if (fragments.size() != 0) {
            fragments.clear();
        }
        fragments.add(MyConversationListFragment.newInstance());
        fragments.add(FriendFragment.newInstance("friend"));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPager();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("消息_列表");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("消息_列表");
        Log.e("TAG","messageFragment onResume");

    }

    public class MessagePagerAdapter extends CacheFragmentStatePagerAdapter {


        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected Fragment createItem(int position) {
            // Position must be 0 or 1, matching the two entries setupPager adds.
            return fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];

        }


    }
}
