/*
 * Shows a pull-to-refresh, paged list of footprints chosen either by the hotTag extra or by the
 * teacherID extra, and lets the user like, comment on, reply to and delete them. A refresh or
 * load-more calls loadPage. Its FootPrintListCallback hands each page to preloadImages, where
 * single-image footprints are sized on an 8-thread executor. Each size comes back through
 * UiHandler to applyImageSize on the main thread, and the last one triggers populateAdapter, which
 * flattens each footprint into typed adapter rows. pageIndex is shared by all these steps: 1 asks
 * for the first page and clears the list, each filled page adds one, and -1 marks the end so
 * loadPage only closes the refresh again. User actions arrive as EventBus events between onStart
 * and onStop and go to the server through HttpClient; successful changes to comments and likes
 * reload the list from page one, while a deleted footprint is removed in place.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFloat;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.footprint.Comments;
import com.brinedex.appdroid.model.footprint.FootPrintData;
import com.brinedex.appdroid.model.footprint.FootPrintResult;
import com.brinedex.appdroid.model.footprint.Images;
import com.brinedex.appdroid.model.footprint.Likes;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.view.adapter.FootPrintMultiViewTypeAdapter;
import com.brinedex.appdroid.view.adapter.item.ActionItem;
import com.brinedex.appdroid.view.adapter.item.FootPrintHeader;
import com.brinedex.appdroid.view.adapter.item.FootPrintItem;
import com.brinedex.appdroid.view.adapter.item.ImageItem;
import com.brinedex.appdroid.view.adapter.item.LoadMoreItem;
import com.brinedex.appdroid.view.adapter.item.MultiImageItem;
import com.brinedex.appdroid.view.adapter.item.PlaceItem;
import com.brinedex.appdroid.view.event.CommentEvent;
import com.brinedex.appdroid.view.event.MoodActionEvent;
import com.brinedex.appdroid.view.event.MoodDeleteEvent;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotFootPrintActivity extends TranslucentActivity {

    /**
     * Holds the list and its pull-to-refresh frame mPtrFrameLayout, which is used both for delayed
     * posts and for ending a refresh.
     */
    CustomUltimateRecyclerview recyclerView;
    /**
     * 老师雪印
     */
    ButtonFloat teacherFab;
    /**
     * Read from the hotTag extra; when present it chooses the tag list, the title and the
     * analytics page name over teacherId.
     */
    private String hotTag;
    /**
     * Read from the teacherID extra; used only when hotTag is null.
     */
    private String teacherId;
    private Dialog loadingDialog;
    /**
     * The latest reply dialog; each showReplyDialog call replaces it with a new one.
     */
    private Dialog replyDialog;
    /**
     * Next page to load: 1 starts over and clears the list, populateAdapter adds one per filled
     * page, and -1, set by showLoadComplete, means there is nothing more to load.
     */
    int pageIndex = 1;

    /**
     * Runs PreloadImageTask instances; created in onCreate and shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Number of single-image sizes still awaited for result; it is only changed on the main
     * thread, in preloadImages and applyImageSize.
     */
    private int pendingImageCount = 0;
    /**
     * 将获取到的脚印数据保存起来，在所有图片的尺寸都已获取的情况下再一起填充到应用数据集
     */
    private FootPrintResult result = null;

    /**
     * Every PreloadImageTask posts its size through this handler, so it must exist before
     * preloadImages runs.
     */
    UiHandler handler;

    private Runnable createPreloadTask(String url, int itemPosition) {
        return new PreloadImageTask(this, itemPosition, url);
    }

    /**
     * Deletes every row of the footprint that contains positionStart: the backward scan finds the
     * nearest HEADER at or before it, and the forward scan finds the nearest FOOTER at or after
     * it. Example: rows H0 B1 A2 F3 H4, positionStart 2 gives start 0 and end 3, so four rows go
     * and H4 becomes row 0.
     */
    private void removeFootPrintItems(int positionStart) {
        FootPrintMultiViewTypeAdapter adapter = (FootPrintMultiViewTypeAdapter) recyclerView.getAdapter();
        ArrayList<FootPrintItem> items = adapter.getItems();
        int start = 0;
        // 向前查找所属的头部
        for (int i = positionStart, j = items.size(); i < j; i--) {
            FootPrintItem footPrintItem = items.get(i);
            if (FootPrintMultiViewTypeAdapter.FootPrintViewType.HEADER == footPrintItem.viewType) {
                start = i;
                break;
            }
        }
        int end = 0;
        for (int i = positionStart, j = items.size(); i < j; i++) {
            FootPrintItem footPrintItem = items.get(i);
            if (FootPrintMultiViewTypeAdapter.FootPrintViewType.FOOTER == footPrintItem.viewType) {
                end = i;
                break;
            }
        }
        // Removing from the highest index downward keeps the lower indices still to be removed in
        // place.
        while (end >= start) {
            items.remove(end--);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 保存图片尺寸的处理方法
     */
    private void applyImageSize(Bundle availableData) {
        // Called by UiHandler for each message 1 from a PreloadImageTask, so the counter only
        // changes on the main thread. itemPosition is the footprint's index in result.data, so the
        // size is written to its only image; a failed download arrives as 0 by 0. Example: three
        // single-image footprints set the count to 3, and only the third size to arrive fills the
        // adapter.
        pendingImageCount--;
        int imageWidth = availableData.getInt("imageWidth");
        int imageHeight = availableData.getInt("imageHeight");
        int itemPosition = availableData.getInt("itemPosition");
        // result is set to null in onDestroy, so a size that arrives afterwards is not written
        // back, nor is the list filled.
        if (result != null) {
            Images image = result.data.get(itemPosition).images.get(0);
            image.width = imageWidth;
            image.height = imageHeight;
        }
        if (pendingImageCount == 0 && result != null) {
            populateAdapter(result);
        }
    }

    /**
     * 预先获取单图的尺寸, 全部获取后再填充数据.
     */
    private void preloadImages(FootPrintResult result) {
        // Stored so applyImageSize can write sizes into it and fill the list later; a new page
        // replaces any result still waiting.
        this.result = result;
        pendingImageCount = 0;
        int listSize = result.data.size();
        for (int i = 0; i < listSize; i++) {
            FootPrintData data = result.data.get(i);
            // Only footprints with exactly one image are sized, and the index i goes with the task
            // so the answer can be matched to its footprint.
            if (data.images != null && data.images.size() == 1) {
                pendingImageCount++;
                try {
                    executor.execute(createPreloadTask(data.images.get(0).img_dl, i));
                } catch (Exception ignored) {
                }
            }
        }
        // With no single-image footprint no task runs and no message will come, so the page is
        // filled right here.
        if (pendingImageCount == 0) {
            populateAdapter(result);
        }
    }

    /**
     * Asks for confirmation before deleteMood; the negative action only closes the dialog.
     */
    private void showDeleteMoodDialog(final MoodDeleteEvent event) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                deleteMood(event);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message("确定要删除该条雪印？");
        builder.title("操作").positiveAction("确定").negativeAction("返回");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Asks for confirmation before deleteComment; the negative action only closes the dialog.
     */
    private void showDeleteReplyDialog(final CommentEvent event) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                deleteComment(event);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message("确定要删除该条回复么？");
        builder.title("操作").positiveAction("确定").negativeAction("返回");
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Posts the mood id while the loading dialog is shown; DeleteMoodCallback hides it and, on
     * success, removes the footprint's rows at event.position without a reload.
     */
    private void deleteMood(final MoodDeleteEvent event) {
        showLoading();
        String url = ApiUrls.buildUrl("mood/del");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", event.moodId);
        HttpClient.post(url, new DeleteMoodCallback(this, event), params);
    }

    private void deleteComment(final CommentEvent event) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/del");
        HashMap<String, String> params = new HashMap<String, String>();
        // replyComment is always non-null here, because the delete dialog is only shown for an existing
        // comment.
        params.put("id", event.replyComment.id);
        HttpClient.post(url, new DeleteCommentCallback(this, event), params);
    }

    /**
     * Withdraws the like on footprint footId; DislikeCallback clears item.liked and reloads page
     * one on success.
     */
    private void dislikeComment(ActionItem item) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/dislike");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new DislikeCallback(this, item), params);
    }

    /**
     * Posts a new comment on footId, or, when the event carries replyComment, a reply to that
     * comment through reply_comment_id. SubmitCommentCallback closes the reply dialog and reloads
     * on success; on failure the dialog stays open with its text.
     */
    private void submitComment(final String content, final CommentEvent event) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/submit");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("foot_id", event.footId);
        if (event.replyComment != null) {
            params.put("reply_comment_id", event.replyComment.id);
        }
        HttpClient.post(url, new SubmitCommentCallback(this, content, event), params);
    }

    /**
     * 填充数据至Adapter
     */
    private void populateAdapter(FootPrintResult result) {
        // Adds rows in a fixed order for each footprint: HEADER, one body row, an optional TAG,
        // BODY_ACTION, an optional BODY_LIKE, one BODY_MESSAGE per comment, then FOOTER. Example:
        // three images, a tag, likes count "2" and two comments make 8 rows: H, BODY_IMAGE_3, TAG,
        // ACTION, LIKE, MSG, MSG, FOOTER.
        FootPrintMultiViewTypeAdapter adapter = (FootPrintMultiViewTypeAdapter) recyclerView.getAdapter();
        int listSize = result.data.size();
        // 第一页时清除原有数据
        if (pageIndex == 1 && adapter.getAdapterItemCount() != 0) {
            adapter.clearItems();
        }
        // The LOADMORE row of the previous page is taken off first, and a new one is added after
        // the new rows, so it stays the last row.
        adapter.removeLoadMore();
        for (int i = 0; i < listSize; i++) {

            FootPrintData data = result.data.get(i);

            // 头部
            FootPrintItem item = new FootPrintItem();
            FootPrintHeader fph = new FootPrintHeader();
            item.header = fph;
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.HEADER;
            fph.teacherId = data.teacher_id;
            fph.uid = data.uid;
            fph.content = data.content;
            fph.courseName = data.course_name;
            fph.distance = data.distance;
            fph.username = data.username;
            fph.createTime = data.create_time;
            fph.headUrl = data.head_url;
            fph.footType = ApiUrls.footTypeNames.get(data.foot_type);
            adapter.addItem(item);

            // 主体
            int imageCount = data.images == null ? 0 : data.images.size();
            // The body row depends on the image count: none gives a place row with course data,
            // one gives a sized image row, and more give a multi-image row.
            if (data.images == null || imageCount == 0) {
                // 无图(课程信息)
                item = new FootPrintItem();
                PlaceItem placeItem = new PlaceItem();
                item.placeItem = placeItem;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_0;
                // String concatenation turns these fields into text for the place row.
                placeItem.address = "" + data.address;
                placeItem.classTime = "" + data.class_time;
                placeItem.courseName = data.course_name;
                placeItem.price = "" + data.price;
                placeItem.selectByNum = "" + data.select_by_num;
                placeItem.teacherHeadImg = data.teacher_headimg;
                placeItem.groupId = data.group_id;
                adapter.addItem(item);
            } else if (imageCount == 1) {
                // 单图
                item = new FootPrintItem();
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_1;
                ImageItem imageItem = new ImageItem();
                Images image = data.images.get(0);
                // The width and height come from applyImageSize; they are still the parsed values
                // if that footprint was never sized.
                imageItem.width = image.width;
                imageItem.height = image.height;
                imageItem.downloadUrl = image.img_dl;
                imageItem.imageUrl = image.img_url;
                item.imageItem = imageItem;
                adapter.addItem(item);
            } else if (imageCount > 1) {
                // 多图
                item = new FootPrintItem();
                // Counts 2 to 9 each have their own view type, and more than 9 share BODY_IMAGE_9.
                if (imageCount == 2) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_2;
                } else if (imageCount == 3) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_3;
                } else if (imageCount == 4) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_4;
                } else if (imageCount == 5) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_5;
                } else if (imageCount == 6) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_6;
                } else if (imageCount == 7) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_7;
                } else if (imageCount == 8) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_8;
                } else if (imageCount == 9) {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_9;
                } else {
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_9;
                }
                MultiImageItem multiImage = new MultiImageItem();
                item.multiImageItem = multiImage;
                // Capping the count keeps the url arrays at most 9 long; for example, 12 images
                // keep only the first 9.
                if (imageCount > 9) {
                    imageCount = 9;
                }
                String [] imgDls = new String [imageCount];
                String [] imgUrls = new String [imageCount];
                for (int imageIndex = 0; imageIndex < imageCount; imageIndex++) {
                    Images image = data.images.get(imageIndex);
                    imgDls[imageIndex] = image.img_dl;
                    imgUrls[imageIndex] = image.img_url;
                }
                multiImage.downloadUrls = imgDls;
                multiImage.imageUrls = imgUrls;
                adapter.addItem(item);
            }

            // tags
            if (!TextUtils.isEmpty(data.tag) && !"(null)".equals(data.tag)) {
                // A TAG row is added only for a non-empty tag that is not the literal text
                // "(null)".
                item = new FootPrintItem();
                item.tag = data.tag;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.TAG;
                adapter.addItem(item);
            }

            // 情绪 action 按钮
            item = new FootPrintItem();
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_ACTION;
            item.actionItem = new ActionItem();
            // is_self and likes.liked count as true only when they are exactly "yes"; footId lets
            // the like and dislike requests name the footprint.
            item.actionItem.isSelf = "yes".equals(data.is_self);
            item.actionItem.footId = data.id;
            item.actionItem.liked = "yes".equals(data.likes.liked);
            adapter.addItem(item);

            // 点赞列表
            Likes likes = data.likes;
            if (!"0".equals(likes.count)) {
                item = new FootPrintItem();
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_LIKE;
                item.likeUsers = likes.user;
                adapter.addItem(item);
            }

            ArrayList<Comments> comments = data.comments;
            int commentsSize = comments.size();
            for (int commentIndex = 0; commentIndex < commentsSize; commentIndex++) {
                Comments comment = comments.get(commentIndex);
                item = new FootPrintItem();
                // Every comment except the last draws a divider, and each is stamped with the id
                // of its footprint.
                comment.showDivider = commentIndex != commentsSize - 1;
                item.comment = comment;
                item.comment.footID = data.id;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_MESSAGE;
                adapter.addItem(item);
            }
            // 分割 item
            item = new FootPrintItem();
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.FOOTER;
            adapter.addItem(item);
        }

        // 底部
        FootPrintItem item =new FootPrintItem();
        // The new last row shows the loading text; the next page takes it off again through
        // removeLoadMore.
        item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.LOADMORE;
        LoadMoreItem loadMoreItem = new LoadMoreItem();
        loadMoreItem.loading = true;
        loadMoreItem.text = "正在加载更多内容";
        item.loadMoreItem = loadMoreItem;
        adapter.addItem(item);
        // One notifyDataSetChanged covers all rows added above.
        adapter.notifyDataSetChanged();
        // 累加页码
        pageIndex++;
    }

    /**
     * Requests page pageIndex: the mood/taglist list for hotTag, otherwise the mood/teacherv2 list
     * for teacherId, with p as the page number. It is called on refresh, on load-more and after
     * successful changes. At -1 no request is sent, and only the refresh end is scheduled again.
     */
    final void loadPage() {

        if(pageIndex == -1){
            scheduleFinishLoad();
            return;
        }

        String url = "";
        if(hotTag != null){
            url = ApiUrls.buildUrl("mood/taglist", "tag", hotTag, "p", String.valueOf(pageIndex));
        }else if(teacherId != null){
            url = ApiUrls.buildUrl("mood/teacherv2", "teacher_id", teacherId, "p", String.valueOf(pageIndex));
        }
        HttpClient.post(url, new FootPrintListCallback(this));
    }

    /**
     * Posts InitialLoadTask 300 ms later on the refresh frame; it starts a pull-to-refresh, which
     * leads to the first loadPage.
     */
    private void scheduleInitialLoad() {
        recyclerView.mPtrFrameLayout.postDelayed(new InitialLoadTask(this), 300);
    }

    /**
     * Used when a page comes back empty or the end is already reached; FinishLoadTask runs 300 ms
     * later on the main thread.
     */
    final void scheduleFinishLoad() {
        recyclerView.mPtrFrameLayout.postDelayed(new FinishLoadTask(this), 300);
    }

    final void showLoadComplete() {
        // The custom load-more view from setupRecyclerView; its spinner is hidden, and its text
        // tells the user that all content is loaded.
        View footView = ((UltimateViewAdapter) recyclerView.getAdapter()).getCustomLoadMoreView();
        footView.setVisibility(View.VISIBLE);
        footView.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        ((TextView) footView.findViewById(R.id.bottom_tv)).setText("全部加载完毕");
        ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).setLoadMoreFinished();
        // empty view
        if (pageIndex == 1) {
            // pageIndex is still 1 here only when no page has been filled since the last reset, so
            // the list is emptied and the empty view is shown; the findViewById check keeps it
            // from being set twice.
            if (recyclerView.findViewById(R.id.footprint_empty) ==  null) {
                recyclerView.setEmptyView(R.layout.view_empty_no_footprint);
            }
            ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).clearItems();
            ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).notifyDataSetChanged();
        }
        // 置页码为 -1
        pageIndex = -1;
    }

    private void showLoading() {
        // Creates the dialog once and shows that same dialog on later calls, so hideLoading
        // dismisses the one that was shown.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(this);
        } else {
            loadingDialog.show();        }
    }

    final void hideLoading() {
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Closes only the dialog now held in replyDialog.
     */
    final void hideReplyDialog() {
        if ((replyDialog != null) && (replyDialog.isShowing())) {
            replyDialog.dismiss();
        }
    }

    private void setupRecyclerView() {
        // Installs one FootPrintMultiViewTypeAdapter, which the other methods later cast back from
        // getAdapter(). The inflated footer holds bottom_progress_bar and bottom_tv, which
        // showLoadComplete changes, and reaching the end of the list calls loadPage through
        // LoadMoreListener.
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        FootPrintMultiViewTypeAdapter adapter = new FootPrintMultiViewTypeAdapter(0);
        recyclerView.setAdapter(adapter);
        recyclerView.setCustomSwipeToRefresh();
        initRefreshHeader();
        recyclerView.enableLoadmore();
        View footView = LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null);
        adapter.setCustomLoadMoreView(footView);
        recyclerView.setOnLoadMoreListener(new LoadMoreListener(this));
    }

    /**
     * Likes footprint footId; LikeCommentCallback sets item.liked and reloads page one on success.
     */
    private void likeComment(ActionItem item) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/like");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new LikeCommentCallback(this, item), params);
    }

    private void showReplyDialog(final CommentEvent event) {
        // Builds a new dialog each time, as wide as the screen, anchored at the bottom and with
        // the soft keyboard shown; the send button passes the trimmed text and this event to
        // submitComment.
        replyDialog = new Dialog(this, R.style.MyTheme);
        replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        replyDialog.setContentView(R.layout.dialog_footprint_reply);
        // 弹出软键盘
        replyDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // 获取对话框所在的窗体
        Window window = replyDialog.getWindow();
        // 设置Dialog的宽度与位置
        WindowManager.LayoutParams wl = window.getAttributes();
        // 根据xml布局文件中的控件actionSheetLayout获取；
        LinearLayout actionSheetLayout = (LinearLayout) replyDialog.findViewById(R.id.footprint_reply_layout);
        wl.width = ScreenUtils.getScreenWidth(this);
        wl.gravity = Gravity.BOTTOM;
        // 将属性设置给窗体
        replyDialog.getWindow().setAttributes(wl);
        final EditText editText = (EditText) replyDialog.findViewById(R.id.footprint_reply_et);
        // A reply names the replied user in the hint, while a new comment keeps the layout's hint.
        if (event.replyComment != null) {
            editText.setHint("回复：" + event.replyComment.username);
        }
        replyDialog.findViewById(R.id.reply_send).setOnClickListener(new ReplySendListener(this, editText, event));
        replyDialog.show();
    }

    private void initViews() {
        // The adapter is set up before the extras are read, and hotTag wins over teacherId here,
        // as it does in loadPage and in the analytics page name.
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.hot_foot_print_recyclerview);
        setupRecyclerView();
        hotTag = getIntent().getStringExtra("hotTag");
        teacherId = getIntent().getStringExtra("teacherID");
        if(hotTag != null){
            TextView tagTitle = (TextView) findViewById(R.id.hot_foot_print_title);
            tagTitle.setText(hotTag);
        }else if(teacherId != null){
            TextView tagTitle = (TextView) findViewById(R.id.hot_foot_print_title);
            tagTitle.setText("老师雪印");
            teacherFab = (ButtonFloat) findViewById(R.id.teacher_footprint_fab);
            teacherFab.setVisibility(View.VISIBLE);
            teacherFab.setOnClickListener(new TeacherFabClickListener(this));
            recyclerView.addOnScrollListener(new FabScrollListener(this));
        }
    }

    public void initRefreshHeader() {
        // 刷新样式
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // The padding of 24 is in pixels, not dp.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);
        recyclerView.mPtrFrameLayout.setBackgroundColor(getResources().getColor(
                R.color.gray_1));

        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);
        recyclerView.mPtrFrameLayout.setPtrHandler(new PtrRefreshHandler(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_foot_print);
        initViews();
        handler = new UiHandler(this);
        // At most 8 images are sized at once; further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(8);
        // Runs last so that the recycler view, extras, handler and executor are all in place
        // before the first request. The post is delayed by 300 ms on recyclerView.mPtrFrameLayout.
        scheduleInitialLoad();
    }

    @Override
    protected void onDestroy() {
        // shutdown refuses new tasks but lets queued ones finish, so their late sizes meet a null
        // result in applyImageSize.
        result = null;
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * EventBus delivers these events on the main thread, and only while the activity is registered
     * between onStart and onStop.
     */
    public void onEventMainThread(MoodDeleteEvent event) {
        showDeleteMoodDialog(event);
    }

    public void onEventMainThread(MoodActionEvent event) {
        // The current liked flag picks the request, so each tap toggles the like.
        if (event.actionItem.liked) {
            dislikeComment(event.actionItem);
        } else {
            likeComment(event.actionItem);
        }
    }

    public void onEventMainThread(CommentEvent event) {
        // A null replyComment means a new comment on the footprint. A tap on the user's own comment
        // offers deletion, and any other comment opens a reply to it. Nothing happens when no user
        // id is known.
        if (event.replyComment == null) {
            showReplyDialog(event);
        } else {
            String userId = KApplication.getInstance().getCurrentUserId();
            if (userId != null) {
                if (userId.equals(event.replyComment.user_id)) {
                    showDeleteReplyDialog(event);
                } else {
                    event.tabIndex = 0;
                    showReplyDialog(event);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page name follows the same hotTag check as the title.
        MobclickAgent.onPageEnd(hotTag != null ? "热门雪印" : "老师雪印");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(hotTag != null ? "热门雪印" : "老师雪印");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves image sizes from executor threads to the main thread. It holds the activity weakly, so
     * a queued message does not keep a finished activity alive; only what 1 is handled.
     */
    public static class UiHandler extends Handler {

        private WeakReference<HotFootPrintActivity> activity;

        public UiHandler(HotFootPrintActivity activity) {
            this.activity = new WeakReference<HotFootPrintActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 判断Activity是否为空，不为空则执行自己的业务
            if(this.activity.get() != null) {
                switch (msg.what) {
                    case 1: {
                        this.activity.get().applyImageSize(msg.getData());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sizes the single picture of the footprint at itemPosition of the answer, then tells the
     * handler (what 1).
     */
    static class PreloadImageTask implements Runnable {
        private HotFootPrintActivity activity;
        private int itemPosition;
        private String url;

        PreloadImageTask(HotFootPrintActivity activity, int itemPosition, String url) {
            this.activity = activity;
            this.itemPosition = itemPosition;
            this.url = url;
        }

        @Override
        public void run() {
            // The picture is downloaded only to read its size, and the bitmap is recycled right
            // after; a null bitmap is sent as 0 by 0, so the pending count still falls.
            Bitmap bitmap = ImageUtils.bitmapFromNetwork(url, 480);
            Bundle bundle = new Bundle();
            bundle.putInt("imageWidth", bitmap == null ? 0 : bitmap.getWidth());
            bundle.putInt("imageHeight", bitmap == null ? 0 : bitmap.getHeight());
            bundle.putInt("itemPosition", itemPosition);
            if (bitmap != null) {
                bitmap.recycle();
            }
            // The message is sent through the activity's UiHandler, so applyImageSize runs on the
            // main thread and not on this pool thread.
            Message msg = activity.handler.obtainMessage(1);
            msg.setData(bundle);
            activity.handler.sendMessage(msg);
        }
    }

    /**
     * The first load: a pull-to-refresh started by code, which loads the first page.
     */
    static class InitialLoadTask implements Runnable {
        private HotFootPrintActivity activity;

        InitialLoadTask(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.recyclerView.mPtrFrameLayout.autoRefresh();
        }
    }

    /**
     * Ends the pull-to-refresh and marks the list as fully loaded.
     */
    static class FinishLoadTask implements Runnable {
        private HotFootPrintActivity activity;

        FinishLoadTask(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.recyclerView.mPtrFrameLayout.refreshComplete();
            activity.showLoadComplete();
        }
    }

    /**
     * Each load-more request asks for the page in pageIndex, and the arguments are not used.
     */
    static class LoadMoreListener implements UltimateRecyclerView.OnLoadMoreListener {
        private HotFootPrintActivity activity;

        LoadMoreListener(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            activity.loadPage();
        }
    }

    /**
     * A pull loads the first page again.
     */
    static class PtrRefreshHandler implements PtrHandler {
        private HotFootPrintActivity activity;

        PtrRefreshHandler(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull is allowed only when the content is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Resetting to 1 also lifts the -1 end mark, so a pull always loads again.
            activity.pageIndex = 1;
            activity.loadPage();
        }
    }

    /**
     * Hides the teacher button while the list scrolls down and shows it again on the way up.
     */
    static class FabScrollListener extends RecyclerView.OnScrollListener {
        private HotFootPrintActivity activity;

        FabScrollListener(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) {
                activity.teacherFab.setVisibility(View.GONE);
            } else if (dy < 0) {
                activity.teacherFab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the screen that publishes a footprint.
     */
    static class TeacherFabClickListener implements View.OnClickListener {
        private HotFootPrintActivity activity;

        TeacherFabClickListener(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, PublishFootPrintActivity.class));
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    /**
     * Sends the text of the reply dialog; an empty text sends nothing.
     */
    static class ReplySendListener implements View.OnClickListener {
        private HotFootPrintActivity activity;
        private EditText editText;
        private CommentEvent event;

        ReplySendListener(HotFootPrintActivity activity, EditText editText, CommentEvent event) {
            this.activity = activity;
            this.editText = editText;
            this.event = event;
        }

        @Override
        public void onClick(View v) {
            String text = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                activity.submitComment(text, event);
            }
        }
    }

    /**
     * A page of footprints (FootPrintResult): they are sized and shown; none ends the list. A
     * failure offers to load again.
     */
    static class FootPrintListCallback extends HttpStringCallback {
        private HotFootPrintActivity activity;

        FootPrintListCallback(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            FootPrintResult result;
            try {
                // A body that is not valid JSON is handled like a network error.
                result = new Gson().fromJson(response, FootPrintResult.class);
            } catch (JsonParseException e) {
                onError(-1);
                return;
            }
            // An error other than "0" or a page with no data ends the list.
            if (result != null && "0".equals(result.error) && result.data != null && !result.data.isEmpty()) {
                // The refresh indicator closes before the images are sized; the rows appear only
                // once preloadImages is done.
                activity.recyclerView.mPtrFrameLayout.refreshComplete();
                activity.preloadImages(result);
            } else {
                activity.scheduleFinishLoad();
            }
        }

        @Override
        public void onError(int errorCode) {
            // pageIndex is unchanged, so a later load asks for the same page again.
            activity.recyclerView.mPtrFrameLayout.refreshComplete();
            ((FootPrintMultiViewTypeAdapter) activity.recyclerView.getAdapter()).setLoadMoreRetry();
        }
    }

    /**
     * A change to a footprint (comment, like...): on success the list shows it from the server
     * again.
     */
    static class ChangeCallback extends HttpStringCallback {
        final HotFootPrintActivity activity;

        ChangeCallback(HotFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The loading dialog is hidden for any answer. Only a response that
            // UserFootPrintActivity.isSuccess accepts runs onSuccess and then a reload from page
            // 1, so the list shows the server's current state.
            activity.hideLoading();
            if (UserFootPrintActivity.isSuccess(response)) {
                onSuccess();
                activity.pageIndex = 1;
                activity.loadPage();
            }
        }

        /**
         * A hook for subclasses that runs before the reload; it is empty here.
         */
        void onSuccess() {
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
        }
    }

    /**
     * Closes the reply dialog only on success, so a failed send keeps the typed text.
     */
    static class SubmitCommentCallback extends ChangeCallback {
        SubmitCommentCallback(HotFootPrintActivity activity, String content, CommentEvent event) {
            super(activity);
        }

        @Override
        void onSuccess() {
            activity.hideReplyDialog();
        }
    }

    /**
     * Adds nothing to ChangeCallback; the deleted comment leaves the list with the reload.
     */
    static class DeleteCommentCallback extends ChangeCallback {
        DeleteCommentCallback(HotFootPrintActivity activity, CommentEvent event) {
            super(activity);
        }
    }

    /**
     * Marks the shown action row as liked before the reload rebuilds it.
     */
    static class LikeCommentCallback extends ChangeCallback {
        private ActionItem item;

        LikeCommentCallback(HotFootPrintActivity activity, ActionItem item) {
            super(activity);
            this.item = item;
        }

        @Override
        void onSuccess() {
            item.liked = true;
        }
    }

    /**
     * Marks the shown action row as not liked before the reload rebuilds it.
     */
    static class DislikeCallback extends ChangeCallback {
        private ActionItem item;

        DislikeCallback(HotFootPrintActivity activity, ActionItem item) {
            super(activity);
            this.item = item;
        }

        @Override
        void onSuccess() {
            item.liked = false;
        }
    }

    /**
     * A deleted footprint leaves the list: its rows from header to footer are removed.
     */
    static class DeleteMoodCallback extends HttpStringCallback {
        private HotFootPrintActivity activity;
        private MoodDeleteEvent event;

        DeleteMoodCallback(HotFootPrintActivity activity, MoodDeleteEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void onResponse(String response) {
            activity.hideLoading();
            // Unlike ChangeCallback there is no reload, so event.position must still point into
            // that footprint's rows in the current list.
            if (UserFootPrintActivity.isSuccess(response)) {
                activity.removeFootPrintItems(event.position);
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
        }
    }
}
