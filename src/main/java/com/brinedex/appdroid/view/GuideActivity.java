/*
 * Shows a swipeable introduction of two full-screen guide images followed by an inflated last page
 * whose two buttons both open the login screen. initViews builds every page view once into pages,
 * which GuidePagerAdapter adds to and removes from the pager as it needs them, and ties a
 * CircleIndicator to the pager.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.banner.CircleIndicator;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GuideActivity extends TranslucentActivity {

    private ViewPager viewPager;
    /**
     * Filled once in initViews; the adapter reuses these same view objects instead of creating new
     * ones.
     */
    private ArrayList<View> pages =new ArrayList<View>();
    private int[] guideImages={R.mipmap.bg_guide_1,R.mipmap.bg_guide_2,R.mipmap.bg_guide_3};
    private void initViews() {
        viewPager = (ViewPager) this.findViewById(R.id.guide_vp);
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT );
        // the last guide image is replaced by the inflated start page below
        for(int i=0;i<guideImages.length-1;i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(mParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(guideImages[i]);
            // With three images this adds two ImageViews, for indexes 0 and 1.
            pages.add(imageView);
        }
        View view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.view_guide_last, null);
        view.findViewById(R.id.guide_walkaround_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
        view.findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
        // Added last, so the pager has three pages and the buttons sit on the final one.
        pages.add(view);
        view.setLayoutParams(mParams);
        GuidePagerAdapter mAdapter=new GuidePagerAdapter();
        viewPager.setAdapter(mAdapter);

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.pageIndexor);
        indicator.setSelected_color(getResources().getColor(R.color.white));
        indicator.setUnselected_color(getResources().getColor(R.color.gray_trans));
        indicator.setDotMargin(10);
        indicator.setViewPager(viewPager);
        // Called after setViewPager so the first dot matches the pager's first page.
        indicator.setSelectedPos(0);
    }

    /**
     * LoginType 1 is passed to LoginActivity; the guide is not finished here, so Back from login
     * returns to it.
     */
    final void goToLogin()
    {
        Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
        intent.putExtra("LoginType", 1);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(GuideActivity.this);
    }
    final void goToMain()
    {
        Intent intent = new Intent(GuideActivity.this,
                MainActivity.class);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(GuideActivity.this);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initViews();
    }
    class GuidePagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view==object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages and is added again when the pager needs
            // that position.
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The same page name is used in onResume, so the analytics page is opened and closed under
        // one name.
        MobclickAgent.onPageEnd("引导页");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("引导页");
        MobclickAgent.onResume(this);
    }
}
