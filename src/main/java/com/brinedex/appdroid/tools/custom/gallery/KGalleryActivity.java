/*
 * Lets the user pick up to maxSelect pictures from the device's media store in a grid and returns
 * their file Uris as the activity result. onCreate makes the handler, then checkPermission either
 * loads at once or asks for READ_EXTERNAL_STORAGE, and onRequestPermissionsResult resumes loading
 * once it is granted. LoadImagesTask fills images on a worker thread and sends message 0, so
 * GalleryHandler calls showImages on the main thread, which attaches GalleryAdapter and schedules
 * a RefreshRunnable. Taps go from ImageHolder through onItemClick, which flips the selected flags
 * kept in images and updates the count label. The floating button's ConfirmClickListener gathers
 * those flags and closes the screen.
 */
package com.brinedex.appdroid.tools.custom.gallery;

import android.Manifest;
import android.content.ContentResolver;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFloat;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.view.TranslucentActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 图片选择界面
 */
public class KGalleryActivity extends TranslucentActivity implements OnItemClickListener {
    private RecyclerView recyclerView;
    private TextView selectedCountView;
    /**
     * Number of grid columns, which also divides the screen width in getItemWidth.
     */
    private int columnCount = 3;
    /**
     * Gap in pixels, counted columnCount + 1 times across a row; at 0 the cells share the full
     * width.
     */
    private int spacing = 0;
    /**
     * Must exist before initViews runs, because loading may start there and ends by posting to
     * this handler.
     */
    GalleryHandler handler;
    /**
     * Shared by the loader, the adapter and the selection code; a picture's selected flag lives
     * only in these objects.
     */
    ArrayList<GalleryImage> images = new ArrayList<>();
    /**
     * onItemClick refuses a new selection once this many are selected.
     */
    private int maxSelect = 9;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.gallery_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        selectedCountView = (TextView) findViewById(R.id.gallery_selected_count_tv);
        ButtonFloat confirm = (ButtonFloat) findViewById(R.id.imagechoose_fab);
        confirm.setOnClickListener(new ConfirmClickListener(this));
        // Called last so the grid and label exist before any load can finish.
        checkPermission();

    }

    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Runtime requests exist only from API 23; on older versions this branch neither asks
            // nor loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1000 is the one onRequestPermissionsResult matches.
                this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1000);
            }
        } else {
            loadImagesFromStorage();
        }
    }

    /**
     * Cell edge from screen width, e.g. 1080 px, 3 columns, spacing 8: 1080 - 4*8 = 1048, 1048 / 3
     * ≈ 349.33.
     */
    private float getItemWidth() {
        int width = getScreenWidth();
        int totalDividerWidth = (columnCount + 1) * spacing;
        int totalWidth = width - totalDividerWidth;
        return 1f * totalWidth / columnCount;

    }

    private void loadImagesFromStorage() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            // The media query runs off the main thread; its result arrives through handler message
            // 0.
            new Thread(new LoadImagesTask(this)).start();
        }
    }

    private void showImages() {
        recyclerView.setVisibility(View.VISIBLE);
        // The adapter gets the same list and this activity as its click listener, so flags set in
        // onItemClick show when a cell is rebound.
        GalleryAdapter adapter = new GalleryAdapter(images, getItemWidth(), KGalleryActivity.this);
        recyclerView.setAdapter(adapter);
        // false keeps selections; after 300 ms the grid is redrawn and the label shows the current
        // count.
        scheduleRefresh(false);
    }

    private int countSelected() {
        int count = 0;
        for (GalleryImage img : images) {
            if (img.selected) {
                count++;
            }
        }
        return count;
    }

    private void scheduleRefresh(boolean clear) {
        handler.postDelayed(new RefreshRunnable(this, clear), 300);
    }

    /**
     * The label is hidden at zero, and visible otherwise.
     */
    private void updateSelectedCount(int count) {
        selectedCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        selectedCountView.setText(String.format("已选%s张", count));
    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the order of images, so the result lists the newest pictures first.
     */
    final ArrayList<GalleryImage> getSelectedImages() {
        ArrayList<GalleryImage> selectedImages = new ArrayList<>();
        for (GalleryImage image : images) {
            if (image.selected) {
                selectedImages.add(image);
                Log.e("TAG", image.path);
            }
        }
        return selectedImages;
    }

    @Override
    public void onItemClick(int position) {
        GalleryImage image = images.get(position);
        int count = countSelected();
        // A selected picture can always be unselected, while an unselected one is selected only
        // below the limit. With maxSelect 9 and 9 selected, a new tap shows the toast and changes
        // nothing, but tapping a selected one unselects it and the label drops to 8.
        if (count < maxSelect || image.selected) {
            image.selected = !image.selected;
        } else {
            showToast(String.format("只能选择%S张图片", "" + maxSelect));
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyItemChanged(position);
        // count was taken before the flip, so adding or taking one gives the new total without a
        // second scan.
        updateSelectedCount(image.selected ? count + 1 : count - 1);
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        return outSize.x;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kgallery);
        // Created on the main thread, so its messages are handled there.
        handler = new GalleryHandler(KGalleryActivity.this);

        initViews();
    }

    /**
     * Returns the DATA column of the first mini-thumbnail row for a media id, or null when the
     * query yields no row. The cursor is closed in both cases, and this runs once per picture from
     * LoadImagesTask.
     */
    final String queryThumbnailPath(long id, ContentResolver resolver) {
        String path = null;
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (null != cursor && cursor.getCount() > 0) {
            // The cursor starts before the first row, so one moveToNext reaches it.
            cursor.moveToNext();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            path = cursor.getString(columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1000:
                // Loading starts only when the first result is a grant; a denial leaves the grid
                // without pictures.
                if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    loadImagesFromStorage();
                }
                break;
        }
    }

    /**
     * Holds the activity weakly, so a queued message does not keep a finished screen alive.
     * Message 0 means loading is done.
     */
    static class GalleryHandler extends Handler {
        private WeakReference<KGalleryActivity> activityRef;

        public GalleryHandler(KGalleryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // 图片加载完成
                    case 0:
                        activityRef.get().showImages();
                        break;
                }
            }
        }
    }

    /** One picture of the device's storage. */
    static class GalleryImage {
        /**
         * Full file path, which is also what ConfirmClickListener turns into a Uri.
         */
        String path;
        /** The media store's small thumbnail, or null when it has none. */
        String thumbnail;
        /**
         * Toggled by onItemClick, read by the adapter and getSelectedImages, and cleared by
         * RefreshRunnable when clear is set.
         */
        boolean selected;
    }

    /** Square cells of the pictures; a selected one is tinted. */
    static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ImageHolder> {
        /**
         * The activity's own list, so flag changes show after a notify without handing over a new
         * list.
         */
        private final ArrayList<GalleryImage> images;
        private final int itemSize;
        private final OnItemClickListener listener;

        GalleryAdapter(ArrayList<GalleryImage> images, float itemWidth, OnItemClickListener listener) {
            this.images = images;
            // The float width is truncated and kept at least 1 px, e.g. 349.33 becomes 349.
            this.itemSize = Math.max(1, (int) itemWidth);
            this.listener = listener;
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Square cell with the same edge as the decoded bitmap below.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            GalleryImage image = images.get(position);
            // The small thumbnail is preferred and the full file is the fallback.
            String file = image.thumbnail != null ? image.thumbnail : image.path;
            // resize makes Picasso decode at cell size instead of at the picture's own size.
            Picasso.with(holder.imageView.getContext()).load(new File(file)).resize(itemSize, itemSize)
                    .centerCrop().into(holder.imageView);
            if (image.selected) {
                holder.imageView.setColorFilter(Color.argb(0x88, 0x4C, 0xAF, 0x50));
            } else {
                // Holders are reused, so without this a recycled cell would keep an earlier
                // picture's tint.
                holder.imageView.clearColorFilter();
            }
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView imageView;

            ImageHolder(ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
                imageView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // NO_POSITION comes during pending layout updates; such a tap is ignored.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        }
    }

    /**
     * Returns the selected pictures the way the system's multiple picker does: file Uris in the
     * result's ClipData. With nothing selected the screen closes without a result.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        private final KGalleryActivity activity;

        ConfirmClickListener(KGalleryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            ArrayList<GalleryImage> selected = activity.getSelectedImages();
            if (!selected.isEmpty()) {
                ClipData clipData = null;
                for (GalleryImage image : selected) {
                    ClipData.Item item = new ClipData.Item(Uri.fromFile(new File(image.path)));
                    if (clipData == null) {
                        clipData = new ClipData("images", new String[]{"image/*"}, item);
                    } else {
                        clipData.addItem(item);
                    }
                }
                Intent data = new Intent();
                data.setClipData(clipData);
                // Set before finish so the caller receives it; with nothing selected the default
                // cancelled result stays.
                activity.setResult(Activity.RESULT_OK, data);
            }
            activity.finish();
        }
    }

    /**
     * Reads the pictures of the media store, newest first, into the activity's images and then
     * tells its handler that they are there.
     */
    static class LoadImagesTask implements Runnable {
        private final WeakReference<KGalleryActivity> activityRef;

        LoadImagesTask(KGalleryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The activity may already be gone when the thread starts.
            KGalleryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ContentResolver resolver = activity.getContentResolver();
            String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            ArrayList<GalleryImage> found = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    GalleryImage image = new GalleryImage();
                    image.path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // One extra thumbnail query per picture, made on this worker thread.
                    image.thumbnail = activity.queryThumbnailPath(
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)), resolver);
                    // Rows without a file path are skipped.
                    if (image.path != null) {
                        found.add(image);
                    }
                }
                cursor.close();
            }
            // Added in one step after the scan, and read by the main thread only after message 0.
            activity.images.addAll(found);
            activity.handler.sendEmptyMessage(0);
        }
    }

    /** Redraws the grid and the count label; with clear, every selection is dropped first. */
    static class RefreshRunnable implements Runnable {
        private final WeakReference<KGalleryActivity> activityRef;
        private final boolean clear;

        RefreshRunnable(KGalleryActivity activity, boolean clear) {
            activityRef = new WeakReference<>(activity);
            this.clear = clear;
        }

        @Override
        public void run() {
            KGalleryActivity activity = activityRef.get();
            // The screen may have been destroyed during the 300 ms delay.
            if (activity == null) {
                return;
            }
            if (clear) {
                for (GalleryImage image : activity.images) {
                    image.selected = false;
                }
            }
            // Nothing to redraw while no adapter is attached yet.
            if (activity.recyclerView.getAdapter() != null) {
                activity.recyclerView.getAdapter().notifyDataSetChanged();
            }
            // A full recount, so the label matches the flags even after clearing.
            activity.updateSelectedCount(activity.countSelected());
        }
    }
}
