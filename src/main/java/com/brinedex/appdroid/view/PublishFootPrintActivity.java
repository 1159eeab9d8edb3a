/*
 * Screen that composes a footprint post (text, up to nine photos or a group's course card, an
 * optional linked course and a tag), sends it, and can then share it to WeChat. Send starts
 * uploadPhotos, which compresses each photo not yet accepted on a thread pool through UploadTask
 * and uploads each copy. Each upload callback marks its photo by file name, and
 * submitIfAllUploaded posts the footprint once the last attempt ends. On success publishFootPrint
 * either shares, with onResume closing the screen when the user comes back, or goes straight to
 * finishPublish. State is shared through the photos list, whose slot 0 is the add-photo cell, and
 * through view tags holding the course id, the tag and the share cover path.
 */
package com.brinedex.appdroid.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.coursefootprint.CourseFootPrintData;
import com.brinedex.appdroid.model.selectcourse.SelectCourseResult;
import com.brinedex.appdroid.model.selectcourse.SelectCourses;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.third.photoview.PhotoViewItem;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.UriPaths;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.view.event.FootPrintRefreshEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;

public class PublishFootPrintActivity extends TranslucentActivity {
    /**
     * Grid of the add-photo cell followed by the picked photos; onCreate shows it when no group id
     * is given, and showCourse hides it for a group.
     */
    private GridView photoGrid;
    PhotoGridAdapter photoAdapter;
    /**
     * Grid model; index 0 is the add-photo cell and is never removed, so every loop over real
     * photos starts at 1, and addPhotos keeps the list at ten entries or fewer.
     */
    ArrayList<PhotoItem> photos = new ArrayList<>();
    private Dialog loadingDialog;
    /**
     * Course list from mood/select or from the selector screen's result; the entry with isChecked
     * set is the linked course, and the list is handed back to the selector on each tap.
     */
    ArrayList<SelectCourses> selectedCourses;
    private TextView courseNameView;
    private CheckBox shareFriendBox;
    private CheckBox shareTimelineBox;
    TextView tagNameView;
    /**
     * group_id extra of the launching intent; when set, the post is tied to that group's course
     * instead of carrying photos and a course id.
     */
    String groupId;

    /**
     * Set once a WeChat request is sent, so that the next onResume, when the user returns from
     * WeChat, closes the screen through finishPublish.
     */
    private boolean shareSent = false;

    /**
     * Keeps the two share boxes exclusive: checking one unchecks the other, while unchecking
     * leaves both clear, which means no sharing.
     */
    public class ShareCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == shareFriendBox && isChecked) {
                shareTimelineBox.setChecked(false);
            } else if (buttonView == shareTimelineBox && isChecked) {
                shareFriendBox.setChecked(false);
            }
        }
    }

    /**
     * Upload state of one grid entry; localUrl is what the grid shows and what gets compressed.
     */
    public class PhotoItem {
        public PhotoItem(String localUrl, boolean uploadSucceeded) {
            this.localUrl = localUrl;
            this.uploadSucceeded = uploadSucceeded;
        }

        /**
         * True once an upload attempt for this photo has ended, whether it worked or not;
         * allUploaded waits on it.
         */
        public boolean uploaded = false;
        /**
         * Name of the compressed copy, set by uploadPhotos for each attempt; upload callbacks find
         * the photo by it, so it has to differ between photos.
         */
        public String fileName = "";
        /**
         * Server address taken from the upload answer's info field and joined into the post's
         * image parameter.
         */
        public String remoteUrl = "";
        public String localUrl;
        /**
         * True only after the server answered status 1 for this photo; uploadPhotos skips such
         * photos on a later Send, so a retry re-sends only the failed ones.
         */
        public boolean uploadSucceeded = false;
    }

    /**
     * Adapter that reads straight from the outer photos list, so that list and
     * notifyDataSetChanged, not ArrayAdapter's own storage, drive what is shown.
     */
    public class PhotoGridAdapter extends ArrayAdapter {
        public PhotoItem getPhotoItem(int p) {
            return photos.get(p);
        }

        public PhotoGridAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            // Four square cells share the screen width less 40dp; for example, with a 1080-pixel
            // screen and 40dp converting to 120 pixels, each cell is 960 / 4 = 240 pixels.
            int width = ScreenUtils.getScreenWidth(context) - ScreenUtils.dp2px(context, 40.0F);
            int cellSize = width / 4;
            itemSize = cellSize;
            layoutParams = new AbsListView.LayoutParams(cellSize, cellSize);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhotoItem(position);
        }

        private int itemSize = 0;
        private AbsListView.LayoutParams layoutParams;

        /**
         * A new drawee is built for every cell, without reusing convertView, and sized by the
         * shared square layout params.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SimpleDraweeView photoItem;
            photoItem = new SimpleDraweeView(parent.getContext());
            photoItem.setLayoutParams(layoutParams);
            // The add-photo cell is a bundled resource loaded as is; real photos are requested at
            // the cell size through ResizeOptions so large camera images are decoded smaller.
            if (position == 0) {
                photoItem.setImageURI(Uri.parse(photos.get(position).localUrl));
            } else {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(photos.get(position).localUrl))
                        .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(itemSize, itemSize))
                        .build();
                com.facebook.drawee.backends.pipeline.PipelineDraweeController controller = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setOldController(photoItem.getController())
                        .setImageRequest(request)
                        .build();
                photoItem.setController(controller);
            }
            return photoItem;
        }
    }

    /**
     * Menu for a tapped photo: the edit item opens the preview at that photo, and any other item
     * removes it. Grid positions equal list indexes, so position is also the index into photos.
     */
    private void showPhotoOperationMenu(final int position) {
        new com.cocosw.bottomsheet.BottomSheet.Builder(PublishFootPrintActivity.this).title("操作")
                .sheet(R.menu.menu_photo_operation)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == R.id.publish_foot_print_menu_edit) {
                            openPhotoPreview(position);
                        } else {
                            photos.remove(position);
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                }).show();
    }

    /**
     * Group mode: hides the photo grid and fills the course card from the group's first course.
     * The cover goes through CourseImageProcessor, whose saved copy becomes the share thumbnail.
     */
    private void showCourse(CourseFootPrintData course) {
        photoGrid.setVisibility(View.GONE);
        findViewById(R.id.publish_foot_print_course_container).setVisibility(View.VISIBLE);
        // 课程图片
        SimpleDraweeView cover = (SimpleDraweeView) findViewById(R.id.footprint_image_0_sdv);
        CourseImageProcessor coverProcessor = new CourseImageProcessor(this, cover);
        ImageRequest coverRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(course.teacher_headimg_dl))
                .setPostprocessor(coverProcessor)
                .build();
        com.facebook.drawee.backends.pipeline.PipelineDraweeController coverController = (com.facebook.drawee.backends.pipeline.PipelineDraweeController) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setImageRequest(coverRequest)
                .setOldController(cover.getController())
                .build();
        cover.setController(coverController);
        // 开课时间
        TextView courseTime = ((TextView) findViewById(R.id.footprint_image_0_course_time));
        String timeInfo = String.format("时间：%s", course.class_time);
        courseTime.setText(timeInfo);
        // 课程名称
        ((TextView) findViewById(R.id.footprint_image_0_course_name)).setText(course.course_title);
        // 限制人数
        TextView spec = (TextView) findViewById(R.id.footprint_image_0_course_spec);
        String specText = String.format("限%S人", course.selected_buy_num);
        spec.setText(specText);
        // 课程价格
        ((TextView) findViewById(R.id.footprint_image_0_course_price)).setText("¥" + course.price + "/人");
        // 课程地址
        TextView courseAddress = (TextView) findViewById(R.id.footprint_image_0_course_content);
        String courseAddressText = String.format("地点：%s", course.address);
        courseAddress.setText(courseAddressText);
    }

    /**
     * Uploads one compressed copy to mood/updateimg as the "image" field. Both callbacks mark the
     * photo as attempted before calling submitIfAllUploaded, so whichever upload ends last,
     * success or not, is the one that leads to the submit check.
     */
    private void uploadImage(final File file) {
        String fileName = file.getName();
        Log.e("TAG", "~~~" + fileName);
        String url = ApiUrls.buildUrl("mood/updateimg");
        try {
            HttpClient.upload(url, new BaseJsonRes() {
                @Override
                public void onSuccess(JSDataStatus jSDataStatus) {
                    // Status 1 means the photo was accepted, and info then carries the remote
                    // address stored as remoteUrl.
                    int code = Integer.parseInt(jSDataStatus.status);
                    photoAdapter.notifyDataSetChanged();
                    markPhotoUploaded(file.getName());
                    if (code == 1) {
                        updatePhotoState(file.getName(), true, jSDataStatus.info);
                    } else {
                        updatePhotoState(file.getName(), false, "");
                    }
                    submitIfAllUploaded();
                }

                @Override
                public void onError(Request request, Exception e) {
                    updatePhotoState(file.getName(), false, "");
                    markPhotoUploaded(file.getName());
                    submitIfAllUploaded();
                }
            }, file, "image");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compresses one photo off the main thread and passes the copy to uploadImage on the main
     * thread. params[0] is the source path and params[1] the target path in the external cache.
     */
    private class UploadTask extends AsyncTask<String, Void, File> {
        private String fileName;

        /**
         * fileName is taken from the target path so that a failed compression can still mark the
         * right photo; AsyncTask makes the value set here visible in onPostExecute.
         */
        protected File compressImage(String... params) {
            fileName = new File(params[1]).getName();
            // ImageUtils compresses with the limit 960 * 960 and saveImage writes the result to
            // the target path; a null from saveImage reaches onUploadReady.
            return ImageUtils.saveImage(ImageUtils.compressImage(params[0], 960 * 960), params[1]);
        }

        /**
         * A photo that can't be read or written leaves no file; it counts as a failed upload.
         */
        protected void onUploadReady(File file) {
            if (file == null) {
                markPhotoUploaded(fileName);
                submitIfAllUploaded();
            } else {
                uploadImage(file);
            }
            super.onPostExecute(file);
        }

        @Override
        protected File doInBackground(String... params) {
            return compressImage(params);
        }

        @Override
        protected void onPostExecute(File file) {
            onUploadReady(file);
        }
    }

    /**
     * Fetches the group's course and shows the first one on the card. A null status, a status
     * other than 1, an empty list or any parse error leave the card unfilled, and network errors
     * are ignored.
     */
    private void loadGroup(String groupId) {
        String url = ApiUrls.buildUrl("mood/getgroup", "group_id", groupId);
        Log.e("TAG", url);
        HttpClient.get(url, new BaseJsonRes() {
            @Override
            public void onSuccess(JSDataStatus jsDataStatus) {
                if (jsDataStatus.status == null) {
                    return;
                }
                try {
                    int status = Integer.parseInt(jsDataStatus.status);
                    ArrayList<CourseFootPrintData> footprints = jsDataStatus.parseData(CourseFootPrintList.class).data;
                    if (status == 1 && footprints.size() > 0) {
                        showCourse(footprints.get(0));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    /**
     * Sends a webpage message to WeChat with the post text as description. scene 0 goes to a chat
     * and any other value to the timeline, matching publishFootPrint's choice.
     */
    private void shareToWeixin(String url, String imageUrl, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Without WeChat, or with too old a version, only a toast is shown; shareSent stays false,
        // so the screen stays open although the post is already submitted.
        if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT || !api.isWXAppInstalled()) {
            Toast.makeText(this, "微信还未安装，或者版本过低，无法使用分享功能", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "有学有伴，星桥私教";
        String text = ((EditText) findViewById(R.id.publish_foot_print_photo_et)).getText().toString().trim();
        // An empty post text falls back to a fixed description.
        msg.description = TextUtils.isEmpty(text)? "我在星桥发布了一条雪印...": text;
        // The thumbnail is built from the share cover path at 150 by 150 pixels.
        msg.setThumbImage(ImageUtils.createThumbnail(imageUrl, 150, 150, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the request's transaction id, so each send gets its
        // own.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene == 0? SendMessageToWX.Req.WXSceneSession: SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
        shareSent = true;
    }

    /**
     * Records an upload outcome on every photo whose fileName matches; remoteUrl changes only on
     * success, and the add cell's empty fileName never matches a real file name.
     */
    private void updatePhotoState(String fileName, boolean uploadSucceeded, String remoteUrl) {
        for (PhotoItem photoItem : photos) {
            if (photoItem.fileName.equals(fileName)) {
                photoItem.uploadSucceeded = uploadSucceeded;
                if (uploadSucceeded) {
                    photoItem.remoteUrl = remoteUrl;
                }
            }
        }
    }

    /**
     * Appends picked paths until the list holds ten entries, the add cell plus nine photos. For
     * example, with seven photos (size 8) and four picked, the toast shows because 7 + 4 > 9, and
     * only two are added before the size reaches 10.
     */
    private void addPhotos(ArrayList<String> photoList) {
        // photos holds the add-photo cell too, so it counts one more than the photos added.
        if (photos.size() - 1 + photoList.size() > 9) {
            Toast.makeText(getApplicationContext(), "最多可以发布9张图片", Toast.LENGTH_SHORT).show();
        }
        if (photoList == null) {
            return;
        }
        for (String photo : photoList) {
            if (photos.size() > 9) {
                break;
            }
            Log.e("TAG", photo);
            photos.add(new PhotoItem(photo, false));
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the course row with the given name. When editable, a tap opens the course selector
     * with request code 2 and the current list; otherwise the row loses its compound drawables.
     * The courseNameView set here is what submitFootPrint and onActivityResult read.
     */
    final void setupCourseSelector(boolean editable, String courseName) {
        View layout = findViewById(R.id.publish_foot_print_course_layout);
        if (layout == null) {
            return;
        }
        findViewById(R.id.publish_foot_print_course_divider).setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
        courseNameView = (TextView) layout.findViewById(R.id.publish_foot_print_course_layout_tv);
        courseNameView.setText(courseName);
        if (editable) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(PublishFootPrintActivity.this, PublishCourseSelectActivity.class);
                    intent.putParcelableArrayListExtra("courseData", PublishFootPrintActivity.this.selectedCourses);
                    startActivityForResult(intent, 2);
                }
            });
        } else {
            courseNameView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Opens the full-screen viewer over the real photos only; list position i - 1 holds grid
     * position i, and the tapped one is marked selected, so index 2 selects the second entry.
     */
    private void openPhotoPreview(int index) {
        ArrayList<PhotoViewItem> photoList = new ArrayList<>();
        for (int i = 1; i < photos.size(); i++) {
            PhotoItem photoItem = photos.get(i);
            PhotoViewItem item = new PhotoViewItem();
            item.selected = i == index;
            item.url = photoItem.localUrl;
            photoList.add(item);
        }
        Intent intent = new Intent(PublishFootPrintActivity.this, PhotoViewActivity.class);
        intent.putParcelableArrayListExtra("urlList", photoList);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(this);
    }

    /**
     * Marks every photo whose fileName matches as attempted, whatever the outcome.
     */
    private void markPhotoUploaded(String fileName) {
        for (PhotoItem photoItem : photos) {
            if (photoItem.fileName.equals(fileName)) {
                photoItem.uploaded = true;
            }
        }
    }

    /**
     * Runs after a successful submit. The friend box picks scene 0, the timeline box scene 1, and
     * with neither checked the screen closes without sharing.
     */
    final void publishFootPrint(String text) {
        int scene = 0;
        if (shareFriendBox.isChecked()) {
            scene = 0;
        } else if (shareTimelineBox.isChecked()) {
            scene = 1;
        } else {
            finishPublish();
            return;
        }

        String shareCover = "";
        if (groupId == null) {
            if (photos != null && photos.size() > 1) {
                shareCover = photos.get(1).localUrl;
                if (shareCover.toLowerCase().startsWith("file:///")) {
                    shareCover = shareCover.replace("file://", "");
                }
            }
        } else {
            Object tag = findViewById(R.id.footprint_image_0_sdv).getTag();
            if (tag != null) {
                shareCover = tag.toString();
            }
        }
        shareToWeixin(text, shareCover, scene);
    }

    /**
     * Sets up the screen: it restores the draft, builds the grid and wires
     * the listeners. onCreate calls it right after setContentView, so photoGrid, the share boxes
     * and tagNameView exist before anything else reads them.
     */
    private void initViews() {
        EditText content = (EditText) findViewById(R.id.publish_foot_print_photo_et);
        // A saved draft is restored with the cursor placed at its end.
        String editText = loadDraft();
        if (!editText.isEmpty()) {
            content.setText(editText);
            content.setSelection(editText.length());
        }
        photoGrid = (GridView) findViewById(R.id.publish_foot_print_photo_gv);
        tagNameView = (TextView) findViewById(R.id.publish_foot_print_tag_layout_tv);
        // the first grid cell is the "add photo" button
        photos.add(new PhotoItem("res://" + getPackageName() + "/2130837613", false));
        // The resource id 0 is never used, because getView builds its own views.
        photoAdapter = new PhotoGridAdapter(this, 0);
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the add cell and opens the source menu; any other position opens
                // the photo menu.
                if (position == 0) {
                    new com.cocosw.bottomsheet.BottomSheet.Builder(PublishFootPrintActivity.this, R.style.BottomSheet_Dialog).title("选择图片")
                            .sheet(R.menu.menu_add_photo)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // Below API 18 the menu choice is honoured: the select item
                                    // opens a single JPEG picker with request 0, and the other
                                    // item opens the camera with request 1, writing to a
                                    // timestamped file at the external storage root.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                        if (which == R.id.action_select_photo) {
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            intent.setType("image/jpeg");
                                            startActivityForResult(intent, 0);
                                        } else {
                                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                                            String sdcardState = Environment.getExternalStorageState();
                                            if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                                                Toast.makeText(PublishFootPrintActivity.this, "上传失败，请重新试试", Toast.LENGTH_SHORT).show();
                                            } else {
                                                File targetFile = new File(Environment.getExternalStorageDirectory() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg");
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(targetFile));
                                                startActivityForResult(intent, 1);
                                            }
                                        }
                                    } else {
                                        // From API 18 both menu items open the same multi-select
                                        // picker limited to local images, and the inner version
                                        // check is always true. Below KitKat it uses ACTION_PICK,
                                        // otherwise ACTION_GET_CONTENT in a chooser, both with
                                        // request code 0.
                                        intent.setType("image/*");
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                                        }
                                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                            intent.setAction(Intent.ACTION_PICK);
                                            startActivityForResult(intent, 0);
                                        } else {
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "请选择图片"), 0);
                                        }
                                    }
                                }
                            }).show();
                } else {
                    showPhotoOperationMenu(position);
                }
            }
        });
        // Send only starts the uploads; the post itself is submitted once every photo attempt has
        // ended.
        findViewById(R.id.publish_foot_print_send_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhotos();
            }
        });
        findViewById(R.id.publish_foot_print_tag_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PublishFootPrintActivity.this, AddTagActivity.class);
                // The tag screen receives the current tag, kept in the view's tag, or "" when none
                // is set.
                intent.putExtra("tagName", tagNameView.getTag() == null ? "" : tagNameView.getTag().toString());
                startActivityForResult(intent, 3);
            }
        });
        shareFriendBox = (CheckBox) findViewById(R.id.publish_foot_print_share_friend);
        shareTimelineBox = (CheckBox) findViewById(R.id.publish_foot_print_share_timeline);
        // One listener serves both boxes and tells them apart by comparing buttonView with the two
        // fields assigned just above.
        CompoundButton.OnCheckedChangeListener listener = new ShareCheckListener();
        shareFriendBox.setOnCheckedChangeListener(listener);
        shareTimelineBox.setOnCheckedChangeListener(listener);
    }

    /**
     * Loads the linkable courses and sets up the selector. The first checked course gives the
     * shown name and puts its course id in courseNameView's tag; with none checked or no list the
     * name is empty. On error only a toast appears and the selector is never set up.
     */
    private void loadMoodList() {
        String url = ApiUrls.buildUrl("mood/select");
        HttpClient.get(url, new BaseJsonRes() {
            @Override
            public void onSuccess(JSDataStatus jsDataStatus) {
                if (jsDataStatus.parseData(SelectCoursesList.class).data != null) {
                    selectedCourses = jsDataStatus.parseData(SelectCoursesList.class).data;
                    for (SelectCourses course : selectedCourses) {
                        if (course.isChecked) {
                            setupCourseSelector(true, course.course_title);
                            courseNameView.setTag(course.course_id);
                            return;
                        }
                    }
                }
                setupCourseSelector(true, "");
            }

            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(PublishFootPrintActivity.this, "请求网络出错，请重新进入页面", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts one UploadTask per photo not yet accepted, on the thread-pool executor so
     * compressions run in parallel. Each file name is the current time plus the index, e.g. time T
     * and index 3 give "T3.jpg", which keeps names apart for photos started in the same
     * millisecond.
     */
    final void uploadPhotos() {
        showLoading();
        try {
            // getExternalCacheDir returns null when external storage isn't available; the
            // NullPointerException that follows is caught below.
            String targetRoot = getExternalCacheDir().getAbsolutePath() + File.separator;
            for (int i = 1; i < photos.size(); i++) {
                PhotoItem p = photos.get(i);
                if (p.uploadSucceeded) {
                    continue;
                }
                String sourcePath = p.localUrl;
                if (sourcePath.toLowerCase().startsWith("file:///")) {
                    sourcePath = sourcePath.replace("file://", "");
                }
                p.fileName = String.valueOf(System.currentTimeMillis()) + i + ".jpg";
                // Reset so the completion check waits for this new attempt.
                p.uploaded = false;
                String targetPath = targetRoot + p.fileName;
                // onPostExecute runs on the main thread after this click handler returns, so the
                // submitIfAllUploaded call below sees these photos as still pending.
                new UploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourcePath, targetPath);
            }
            // With no photo left to upload (text only, or a group), no callback will submit.
            submitIfAllUploaded();
        } catch (NullPointerException e) {
            hideLoading();
            Toast.makeText(this, "上传失败，请重试。。。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One loading dialog is created once and reused on later sends.
     */
    final void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(this);
        } else {
            loadingDialog.show();
        }
    }

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * True when every real photo has had its attempt end; with no real photos the loop is empty
     * and the result is true.
     */
    final boolean allUploaded() {
        boolean all = true;
        for (int i = 1; i < photos.size(); i++) {
            all &= photos.get(i).uploaded;
        }
        return all;
    }

    /**
     * True when every real photo was accepted; also true with no real photos.
     */
    private boolean allUploadSucceeded() {
        boolean all = true;
        for (int i = 1; i < photos.size(); i++) {
            all &= photos.get(i).uploadSucceeded;
        }
        return all;
    }

    /**
     * Acts only when the last attempt has ended, so earlier callbacks pass through. All accepted
     * leads to the submit; otherwise the dialog closes and a toast asks to publish again, with the
     * failed photos left for the next Send to retry.
     */
    final void submitIfAllUploaded() {
        if (allUploaded()) {
            if (allUploadSucceeded()) {
                Log.e("TAG", "全部上传成功");
                submitFootPrint();
            } else {
                hideLoading();
                Toast.makeText(this, "图片上传失败，请重新发布", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the footprint to mood/addfootprintv2 with the untrimmed text, and on status 1 moves on
     * to sharing.
     */
    final void submitFootPrint() {
        String url = ApiUrls.buildUrl("mood/addfootprintv2");
        String text = ((EditText) findViewById(R.id.publish_foot_print_photo_et)).getText().toString();
        HashMap<String, String> params = new HashMap<>();
        params.put("content", text);
        if (groupId == null) {
            StringBuilder images = new StringBuilder();
            int size = photos.size();
            for (int i = 1; i < size; i++) {
                PhotoItem p = photos.get(i);
                // Remote addresses are joined with "||" and nothing after the last, e.g. a, b, c
                // give "a||b||c"; with no photos the parameter is "".
                images.append(p.remoteUrl);
                if (i != size - 1) {
                    images.append("||");
                }
            }
            params.put("image", images.toString());
            // Without the course list the selector was never set up, and no course is sent.
            if (courseNameView != null && courseNameView.getTag() != null && !courseNameView.getTag().toString().isEmpty()) {
                params.put("course_id", courseNameView.getTag().toString());
            }
        } else {
            // Group mode sends the group id and no images or course.
            params.put("group_id", groupId);
        }
        // A chosen tag is sent in both modes.
        if (tagNameView.getTag() != null && !tagNameView.getTag().toString().isEmpty()) {
            params.put("tag", tagNameView.getTag().toString());
        }
        HttpClient.post(url, new BaseJsonRes() {
            @Override
            public void onSuccess(JSDataStatus jsDataStatus) {
                // hideLoading comes before publishFootPrint, which may close the screen or leave
                // for WeChat.
                int status = Integer.parseInt(jsDataStatus.status);
                hideLoading();
                if (status == 1) {
                    publishFootPrint(((EditText) findViewById(R.id.publish_foot_print_photo_et)).
                            getText().toString().trim());
                } else {
                    Toast.makeText(PublishFootPrintActivity.this, jsDataStatus.info, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                hideLoading();
                Toast.makeText(PublishFootPrintActivity.this, "请求网络出错，请重新发布", Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    /**
     * Ends a publish: drops the draft, returns to the main screen through KApplication, posts
     * FootPrintRefreshEvent("0") on the EventBus, then closes with the back animation.
     */
    private void finishPublish() {
        clearDraft();
        KApplication.getInstance().finishToMain();
        de.greenrobot.event.EventBus.getDefault().post(new FootPrintRefreshEvent("0"));
        this.finish();
        new ActivityAnimator().playBackAnimation(this);
    }

    /**
     * Stores the text as the draft under "footPrintText" in the "xueban" preferences. Blank text
     * writes nothing, so an older draft stays in place.
     */
    private void saveDraft() {
        String content = ((EditText) findViewById(R.id.publish_foot_print_photo_et)).getText().toString();
        if (!content.trim().isEmpty()) {
            SharedPreferences sp = getSharedPreferences("xueban", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("footPrintText", content);
            editor.commit();
        }
    }

    private void clearDraft() {
        SharedPreferences sp = getSharedPreferences("xueban", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("footPrintText");
        editor.commit();
    }

    /**
     * The saved draft, or "" when there is none.
     */
    private String loadDraft() {
        SharedPreferences sp = getSharedPreferences("xueban", MODE_PRIVATE);
        return sp.getString("footPrintText", "");
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 0 gallery picker, 1 camera, 2 course selector, 3 tag screen. Results
        // other than RESULT_OK are ignored.
        if (resultCode == RESULT_OK && (requestCode == 0
                || requestCode == 1)) { // 图片选择done
            ArrayList<String> photoList = new ArrayList<>();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (requestCode == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (data.getClipData() != null) {
                        ClipData cd = data.getClipData();
                        for (int index = 0; index < cd.getItemCount(); index++) {
                            ClipData.Item item = cd.getItemAt(index);
                            Uri uri = item.getUri();
                            String path = UriPaths.getPath(this, uri);
                            Log.e("TAG", "path is " + path);
                            if (path != null && path.endsWith("jpg")) {
                                photoList.add("file://" + path);
                            } else if (path != null && path.endsWith("png")) {
                                photoList.add("file://" + path);
                            }
                        }
                    } else if (data.getData() != null) {
                        String path = UriPaths.getPath(this, data.getData());
                        if (path != null) {
                            photoList.add("file://" + path);
                        } else {
                            Toast.makeText(this, "选取图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (requestCode == 1) {
                Uri pickedImage = data.getData();
                if (pickedImage != null) {
                    Cursor cursor = getContentResolver().query(pickedImage, filePathColumn, null, null, null);
                    // A picture the media store doesn't list adds nothing.
                    if (cursor != null && cursor.moveToFirst()) {
                        String imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        photoList.add(imagePath);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            addPhotos(photoList);
        } else if (resultCode == RESULT_OK && requestCode == 2) {
            // The selector returns the whole list; each checked entry overwrites the row, so the
            // last checked course wins.
            selectedCourses = data.getParcelableArrayListExtra("courseData");
            for (SelectCourses course : selectedCourses) {
                if (course.isChecked) {
                    courseNameView.setTag(course.course_id);
                    courseNameView.setText(course.course_title);
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 3) {
            // The tag name goes to both the text and the tag, which submitFootPrint and the tag
            // screen read.
            String s = data.getStringExtra("tagName");
            tagNameView.setText(s);
            tagNameView.setTag(s);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the back key saves a draft; finishPublish clears it after a publish.
        saveDraft();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_foot_print);
        // initViews has to run first, as both branches below use photoGrid.
        initViews();
        groupId = getIntent().getStringExtra("group_id");
        if (groupId != null) {
            loadGroup(groupId);
        } else {
            photoGrid.setVisibility(View.VISIBLE);
            loadMoodList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name is reported to Umeng analytics on pause and on resume.
        MobclickAgent.onPageEnd("雪印发布");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // shareSent being true means the user is back from a WeChat share, so the publish is
        // finished here; a resume without a share does nothing.
        if (shareSent) {
            shareSent = false;
            finishPublish();
        }
        MobclickAgent.onPageStart("雪印发布");
        MobclickAgent.onResume(this);
    }

    /**
     * Callback of this screen's requests. The body is a status envelope
     * {"status":"1","info":..,"data":..}; one that can't be read, or a failed request, goes to
     * onError. The client hands on no request object, so request is null there.
     */
    abstract static class BaseJsonRes extends HttpStringCallback {
        public abstract void onSuccess(JSDataStatus jsDataStatus);

        public abstract void onError(Request request, Exception e);

        @Override
        public void onResponse(String response) {
            JSDataStatus status;
            try {
                status = new Gson().fromJson(response, JSDataStatus.class);
            } catch (JsonParseException e) {
                onError(null, e);
                return;
            }
            // Gson returns null for an empty body rather than throwing, hence this separate check.
            if (status == null) {
                onError(null, new IOException("empty answer"));
                return;
            }
            // Keeping the raw body lets parseData read the data field into whatever type each
            // caller chooses.
            status.body = response;
            onSuccess(status);
        }

        /**
         * An HTTP error code becomes an IOException naming it.
         */
        @Override
        public void onError(int errorCode) {
            onError(null, new IOException("HTTP " + errorCode));
        }
    }

    /**
     * The envelope's status and info; parseData reads the whole answer into a class that holds
     * its data field.
     */
    static class JSDataStatus {
        public String status;
        public String info;
        /**
         * transient keeps Gson from filling this field from the response.
         */
        transient String body;

        public <T> T parseData(Class<T> type) {
            return new Gson().fromJson(body, type);
        }
    }

    /** mood/getgroup's answer: the group's course. */
    static class CourseFootPrintList {
        /**
         * loadGroup shows only the first element.
         */
        public ArrayList<CourseFootPrintData> data;
    }

    /** mood/select's answer: the courses a footprint can link. */
    static class SelectCoursesList extends SelectCourseResult {
    }

    /**
     * Keeps a copy of the course cover once it is decoded and puts the copy's path into the cover
     * view's tag, where publishFootPrint takes the share thumbnail from.
     */
    static class CourseImageProcessor extends BasePostprocessor {
        private final SimpleDraweeView cover;
        private final String path;

        CourseImageProcessor(PublishFootPrintActivity activity, SimpleDraweeView cover) {
            this.cover = cover;
            // Every processor saves to the same fixed file in the app cache, so a later cover
            // replaces an earlier one.
            this.path = activity.getCacheDir().getAbsolutePath() + File.separator + "footprint_cover.jpg";
        }

        @Override
        public void process(Bitmap bitmap) {
            if (ImageUtils.saveImage(bitmap, path) != null) {
                // The tag is set through post, on the view's UI thread, because Fresco runs
                // postprocessors on a background thread; it is set only when the save worked.
                cover.post(new Runnable() {
                    @Override
                    public void run() {
                        cover.setTag(path);
                    }
                });
            }
        }
    }
}
