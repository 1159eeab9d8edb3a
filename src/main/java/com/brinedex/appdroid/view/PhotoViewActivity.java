/*
 * Shows the images passed in the "urlList" extra as swipeable, zoomable full-screen pages, with a
 * button that saves the current image. initPager builds every page view up front, starts each
 * Picasso load straight into its gesture view, and opens on the last item marked selected. The
 * pager adapter serves those prebuilt views, a page listener keeps the "current/total" label, and
 * the save button loads the current URL again into a PhotoSaveTarget that writes a JPEG to
 * external storage. The nested listeners share views and saveTargets through the activity.
 */
package com.brinedex.appdroid.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.third.photoview.HackyViewPager;
import com.brinedex.appdroid.third.photoview.PhotoViewItem;
import com.rey.material.widget.SnackBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoViewActivity extends TranslucentActivity {
    /**
     * One prebuilt page per URL, in list order, so pager position i always shows urlList item i.
     */
    ArrayList<View> views = new ArrayList<>();
    /**
     * Picasso holds a target only weakly, so each save's target is kept here until its image has
     * come.
     */
    ArrayList<Target> saveTargets = new ArrayList<>();

    private void initPager(Bundle savedInstanceState) {
        HackyViewPager photoVp = (HackyViewPager) findViewById(R.id.photo_view_vp);
        ArrayList<PhotoViewItem> urlList = getIntent().getParcelableArrayListExtra("urlList");
        int size = urlList.size();
        int initIndex = 0;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < size; i++) {
            View loadingView = inflater.inflate(R.layout.view_photo_loading, null);
            this.views.add(loadingView);
            GestureImageView photoView = (GestureImageView) loadingView.findViewById(R.id.view_photoview);
            // Lets the pager take swipes that the image itself does not use for panning.
            photoView.getController().enableScrollInViewPager(photoVp);
            // Pan, zoom and double tap are on, zoom is capped at 4x, rotation is off, and the
            // image fits inside the page and is centred.
            photoView.getController().getSettings()
                    .setPanEnabled(true)
                    .setZoomEnabled(true)
                    .setDoubleTapEnabled(true)
                    .setOverscrollDistance(this, 0.0f, 0.0f)
                    .setOverzoomFactor(4.0f)
                    .setMaxZoom(4.0f).setRotationEnabled(false).setRestrictRotation(false).setFillViewport(true)
                    .setFitMethod(Settings.Fit.INSIDE)
                    .setGravity(Gravity.CENTER);
            View progressWheel = loadingView.findViewById(R.id.view_progress_wheel);
            PhotoViewItem photoViewItem = urlList.get(i);
            // A later selected item replaces an earlier one. If items 1 and 3 are both selected,
            // the pager opens at 3. With none selected it opens at 0.
            if (photoViewItem.selected) {
                initIndex = i;
            }
            Picasso.with(this).load(photoViewItem.url).into(photoView, new PhotoLoadCallback(this, progressWheel));
        }
        photoVp.setAdapter(new PhotoPagerAdapter());
        TextView indexTv = (TextView) findViewById(R.id.photo_view_title);
        // The label starts at "1/N". When the start index is not 0, setCurrentItem below fires
        // onPageSelected, which corrects it. That only works because the listener is added first.
        indexTv.setText("1/" + this.views.size());
        photoVp.addOnPageChangeListener(new PhotoPageChangeListener(this, indexTv));
        photoVp.setCurrentItem(initIndex);
        findViewById(R.id.photo_view_save).setOnClickListener(new PhotoSaveClickListener(this, urlList, photoVp));
    }

    private void saveImage(String imgUrl) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // A folder under the external storage root, created if it is absent.
            String path = Environment.getExternalStorageDirectory() + File.separator + "xueban";
            new File(path).mkdirs();
            // The file is named by the current time in milliseconds, so repeated saves of the same
            // image make separate files.
            File file = new File(path, System.currentTimeMillis() + ".jpg");
            PhotoSaveTarget target = new PhotoSaveTarget(this, file);
            // Picasso holds the target only weakly, so without this reference the target could be
            // collected before its image arrives.
            saveTargets.add(target);
            Picasso.with(this).load(imgUrl).into(target);
            return;
        }
        Toast.makeText(this, "没有检测到SD卡", Toast.LENGTH_SHORT).show();
    }

    private void showSnackBar(String str) {
        SnackBar snackBar = SnackBar.make(this);
        snackBar.applyStyle(R.style.SnackBarMultiLine);
        snackBar.setBackgroundColor(getResources().getColor(R.color.white));
        snackBar.text(str);
        snackBar.show(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        initPager(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("图片预览");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("图片预览");
        MobclickAgent.onResume(this);
    }

    public class PhotoPagerAdapter extends android.support.v4.view.PagerAdapter {
        /**
         * Left empty, so pages are never removed from the pager. instantiateItem relies on this
         * when it adds each view only once.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return PhotoViewActivity.this.views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = PhotoViewActivity.this.views.get(position);
            // The tag marks a view that is already in the container. A page asked for again is
            // returned without being added a second time.
            if (view.getTag() == null) {
                view.setTag("add");
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so identity is the match.
            return view == object;
        }
    }

    /** Hides a page's progress wheel once its image has loaded or failed. */
    static class PhotoLoadCallback implements Callback {
        private final View progressWheel;

        PhotoLoadCallback(PhotoViewActivity activity, View progressWheel) {
            this.progressWheel = progressWheel;
        }

        @Override
        public void onSuccess() {
            progressWheel.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            progressWheel.setVisibility(View.GONE);
        }
    }

    /** Shows the page number as "current/total". */
    static class PhotoPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final PhotoViewActivity activity;
        private final TextView indexView;

        PhotoPageChangeListener(PhotoViewActivity activity, TextView indexView) {
            this.activity = activity;
            this.indexView = indexView;
        }

        @Override
        public void onPageSelected(int position) {
            // Position is 0-based, so the first of 5 pages reads "1/5".
            indexView.setText((position + 1) + "/" + activity.views.size());
        }
    }

    /** Saves the image of the page being shown. */
    static class PhotoSaveClickListener implements View.OnClickListener {
        private final PhotoViewActivity activity;
        private final ArrayList<PhotoViewItem> urlList;
        private final HackyViewPager viewPager;

        PhotoSaveClickListener(PhotoViewActivity activity, ArrayList<PhotoViewItem> urlList, HackyViewPager viewPager) {
            this.activity = activity;
            this.urlList = urlList;
            this.viewPager = viewPager;
        }

        @Override
        public void onClick(View v) {
            // The current pager index doubles as the urlList index, which holds because the pages
            // were built in list order.
            activity.saveImage(urlList.get(viewPager.getCurrentItem()).url);
        }
    }

    /** Writes the loaded image to the file as a JPEG and tells the user where it went. */
    static class PhotoSaveTarget implements Target {
        private final PhotoViewActivity activity;
        private final File file;

        PhotoSaveTarget(PhotoViewActivity activity, File file) {
            this.activity = activity;
            this.file = file;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Removed first, so the target is released whatever happens while writing.
            activity.saveTargets.remove(this);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // Written at full JPEG quality, 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                activity.showSnackBar("图片已保存到" + file.getAbsolutePath());
            } catch (IOException e) {
                activity.showSnackBar("图片保存失败");
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load releases the target as well, and tells the user the save failed.
            activity.saveTargets.remove(this);
            activity.showSnackBar("图片保存失败");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
