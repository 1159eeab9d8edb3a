package com.brinedex.appdroid.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.photoview.HackyViewPager;
import com.brinedex.appdroid.third.photoview.PhotoViewItem;
import com.rey.material.widget.SnackBar;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over the images passed in the "urlList" extra, with a button to save an image.
 */
public class PhotoViewActivity extends TranslucentActivity {
    /**
     * Holds one page view per image, all created up front. The pager adapter serves pages from
     * this list.
     */
    ArrayList<View> views = new ArrayList<>();

    /**
     * The starting page is the last item flagged selected, or 0 if none is.
     */
    private void saveCityData(Bundle savedInstanceState) {
        HackyViewPager photoVp = (HackyViewPager) findViewById(R.id.photo_view_vp);
        ArrayList<PhotoViewItem> urlList = getIntent().getParcelableArrayListExtra("urlList");
        int size = urlList.size();
        int initIndex = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < size; i++) {
            View loadingView = inflater.inflate(R.layout.view_photo_loading, null);
            this.views.add(loadingView);
            GestureImageView photoView = (GestureImageView) loadingView.findViewById(R.id.view_photoview);
            // Lets drags on the image also move the surrounding pager.
            photoView.getController().enableScrollInViewPager(photoVp);
            photoView.getController().getSettings()
                    .setPanEnabled(true)
                    .setZoomEnabled(true)
                    .setDoubleTapEnabled(true)
                    .setOverscrollDistance((Context) this, 0.0f, 0.0f)
                    .setOverzoomFactor(4.0f)
                    .setMaxZoom(4.0f).setRotationEnabled(false).setRestrictRotation(false).setFillViewport(true)
                    .setFitMethod(Settings.Fit.INSIDE)
                    .setGravity(Gravity.CENTER);
            // This progress wheel goes to the load callback.
            View progressWheel = loadingView.findViewById(R.id.view_progress_wheel);
            PhotoViewItem photoViewItem = (PhotoViewItem) urlList.get(i);
            if (photoViewItem.selected) {
                initIndex = i;
            }
            Picasso.with(this).load(photoViewItem.url).into(photoView, new PhotoLoadCallback(this, progressWheel));
        }
        photoVp.setAdapter(new PhotoPagerAdapter());
        TextView indexTv = (TextView) findViewById(R.id.photo_view_title);
        indexTv.setText("1/" + this.views.size());
        photoVp.addOnPageChangeListener(new PhotoPageChangeListener(this, indexTv));
        photoVp.setCurrentItem(initIndex);
        findViewById(R.id.photo_view_save).setOnClickListener(new PhotoSaveClickListener(this, urlList, photoVp));
    }

    private void saveImage(String imgUrl) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            String path = Environment.getExternalStorageDirectory() + File.separator + "xueban";
            new File(path).mkdirs();
            // Files go into the xueban folder on external storage, named by the current
            // milliseconds.
            File file = new File(path, System.currentTimeMillis() + ".jpg");
            PhotoSaveTarget target = new PhotoSaveTarget(this, file);
            Picasso.with(this).load(imgUrl).into(target);
            return;
        }
        Toast.makeText(this, "没有检测到SD卡", Toast.LENGTH_SHORT).show();
    }

    private void showSnackBar(String str) {
        SnackBar snackBar = SnackBar.a((Context) this);
        snackBar.c(R.style.SnackBarMultiLine);
        snackBar.setBackgroundColor(getResources().getColor(R.color.white));
        snackBar.a(str);
        snackBar.a(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        saveCityData(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.b("图片预览");
        MobclickAgent.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.a("图片预览");
        MobclickAgent.b(this);
    }

    /**
     * Pages are the prebuilt views and are never removed from the container.
     */
    public class PhotoPagerAdapter extends android.support.v4.view.PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return PhotoViewActivity.this.views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = (View) PhotoViewActivity.this.views.get(position);
            // The "add" tag marks a view that is already attached, so it is not added to the
            // container twice.
            if (view.getTag() == null) {
                view.setTag("add");
                // -1 is MATCH_PARENT for both width and height.
                container.addView(view, -1, -1);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
