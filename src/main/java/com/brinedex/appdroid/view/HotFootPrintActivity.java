package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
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
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.footprint.Comments;
import com.brinedex.appdroid.model.footprint.FootPrintData;
import com.brinedex.appdroid.model.footprint.FootPrintResult;
import com.brinedex.appdroid.model.footprint.Images;
import com.brinedex.appdroid.model.footprint.Likes;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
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
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotFootPrintActivity extends TranslucentActivity {

    CustomUltimateRecyclerview recyclerView;
    /**
     * 老师雪印
     */
    ButtonFloat teacherFab;
    private String hotTag;
    private String teacherId;
    private Dialog loadingDialog;
    private Dialog replyDialog;
    int pageIndex = 1;

    private ExecutorService executor;
    private int pendingImageCount = 0;
    /**
     * 将获取到的脚印数据保存起来，在所有图片的尺寸都已获取的情况下再一起填充到应用数据集
     */
    private FootPrintResult result = null;

    UiHandler handler;

    private Runnable createPreloadTask(String url, int itemPosition) {
        return new PreloadImageTask(this, itemPosition, url);
    }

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
        while (end >= start) {
            items.remove(end--);
        }
        adapter.refresh();
    }

    /**
     * 保存图片尺寸的处理方法
     */
    private void saveCityData(Bundle availableData) {
        // Runs on the main thread through UiHandler, once per single-image task. Data is handed to
        // the adapter only when the last outstanding size arrives, so the list appears all at once
        // rather than with images resizing later.
        pendingImageCount--;
        int imageWidth = availableData.getInt("imageWidth");
        int imageHeight = availableData.getInt("imageHeight");
        // itemPosition is an index into result.data, not an adapter position. The keys
        // "imageWidth", "imageHeight" and "itemPosition" must match what the preload task writes
        // into the message Bundle.
        int itemPosition = availableData.getInt("itemPosition");
        // result is set to null in onDestroy, so a size that arrives afterwards is not written
        // back.
        if (result != null) {
            Images image = result.data.get(itemPosition).images.get(0);
            image.width = imageWidth;
            image.height = imageHeight;
        }
        if (pendingImageCount == 0) {
            populateAdapter(result);
        }
    }

    /**
     * 预先获取单图的尺寸, 全部获取后再填充数据.
     */
    private void preloadImages(FootPrintResult result) {
        this.result = result;
        // Only entries with exactly one image are preloaded. Multi-image and image-free entries
        // need no size. For example, 10 entries of which 3 have a single image give a count of 3
        // and three tasks.
        pendingImageCount = 0;
        int listSize = result.data.size();
        for (int i = 0; i < listSize; i++) {
            FootPrintData data = result.data.get(i);
            if (data.images != null && data.images.size() == 1) {
                pendingImageCount++;
                // After onDestroy the executor is shut down, so execute throws
                // RejectedExecutionException, which is swallowed here.
                try {
                    executor.execute(createPreloadTask(data.images.get(0).img_dl, i));
                } catch (Exception ignored) {
                }
            }
        }
        // With no single-image entries no message will ever arrive, so the adapter is filled at
        // once.
        if (pendingImageCount == 0) {
            populateAdapter(result);
        }
    }

    private void showDeleteMoodDialog(final MoodDeleteEvent event) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void a(DialogFragment fragment) {
                super.a(fragment);
                deleteMood(event);
            }

            @Override
            public void b(DialogFragment fragment) {
                super.b(fragment);
            }
        };
        builder.d("确定要删除该条雪印？");
        builder.a("操作").b("确定").c("返回");
        DialogFragment fragment = DialogFragment.a(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    private void showDeleteReplyDialog(final CommentEvent event) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void a(DialogFragment fragment) {
                super.a(fragment);
                deleteComment(event);
            }

            @Override
            public void b(DialogFragment fragment) {
                super.b(fragment);
            }
        };
        builder.d("确定要删除该条回复么？");
        builder.a("操作").b("确定").c("返回");
        DialogFragment fragment = DialogFragment.a(builder);
        fragment.show(getSupportFragmentManager(), null);
    }

    private void deleteMood(final MoodDeleteEvent event) {
        showLoading();
        String url = ApiUrls.getUrl("mood/del");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", event.id);
        HttpClient.post(url, new DeleteMoodCallback(this, event), params);
    }

    private void deleteComment(final CommentEvent event) {
        showLoading();
        String url = ApiUrls.getUrl("comment/del");
        HashMap<String, String> params = new HashMap<String, String>();
        // replyTo is always non-null here, because the delete dialog is only shown for an existing
        // comment.
        params.put("id", event.replyTo.id);
        HttpClient.post(url, new DeleteCommentCallback(this, event), params);
    }

    private void dislikeComment(ActionItem item) {
        showLoading();
        String url = ApiUrls.getUrl("comment/dislike");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new DislikeCallback(this, item), params);
    }

    private void submitComment(final String content, final CommentEvent event) {
        showLoading();
        String url = ApiUrls.getUrl("comment/submit");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("foot_id", event.footId);
        // reply_comment_id is sent only when answering a specific comment.
        if (event.replyTo != null) {
            params.put("reply_comment_id", event.replyTo.id);
        }
        HttpClient.post(url, new SubmitCommentCallback(this, content, event), params);
    }

    /**
     * 填充数据至Adapter
     */
    private void populateAdapter(FootPrintResult result) {
        FootPrintMultiViewTypeAdapter adapter = (FootPrintMultiViewTypeAdapter) recyclerView.getAdapter();
        int listSize = result.data.size();
        // 第一页时清除原有数据
        if (pageIndex == 1 && adapter.getDataCount() != 0) {
            adapter.clear();
        }
        // The single LOADMORE item is re-added after the new footprints, so it always stays last.
        adapter.resetLoadMore();
        // Each footprint becomes a run of items: HEADER, one body item, an optional TAG,
        // BODY_ACTION, an optional BODY_LIKE, one BODY_MESSAGE per comment, then FOOTER. For
        // example, 3 images, a tag, likes count "2" and 2 comments give 8 items.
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
            if (data.images == null || imageCount == 0) {
                // 无图(课程信息)
                item = new FootPrintItem();
                PlaceItem placeItem = new PlaceItem();
                item.placeItem = placeItem;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_0;
                placeItem.address = "地点：" + data.address;
                placeItem.classTime = "时间：" + data.class_time;
                placeItem.courseName = data.course_name;
                placeItem.price = "￥" + data.price + "/人";
                placeItem.limitNum = "(限" + data.select_by_num + "人)";
                placeItem.teacherHeadImg = data.teacher_headimg;
                placeItem.groupId = data.group_id;
                adapter.addItem(item);
            } else if (imageCount == 1) {
                // 单图
                item = new FootPrintItem();
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_1;
                ImageItem imageItem = new ImageItem();
                Images image = data.images.get(0);
                imageItem.width = image.width;
                imageItem.height = image.height;
                imageItem.imgDl = image.img_dl;
                imageItem.imgUrl = image.img_url;
                item.imageItem = imageItem;
                adapter.addItem(item);
            } else if (imageCount > 1) {
                // 多图
                item = new FootPrintItem();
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
                item.multiImage = multiImage;
                // More than nine images are cut to the first nine. For example, 12 images show as
                // BODY_IMAGE_9 with arrays of length 9.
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
                multiImage.imgDls = imgDls;
                multiImage.imgUrls = imgUrls;
                adapter.addItem(item);
            }

            // tags
            if (!TextUtils.isEmpty(data.tag) && !"(null)".equals(data.tag)) {
                item = new FootPrintItem();
                item.tag = data.tag;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.TAG;
                adapter.addItem(item);
            }

            // 情绪 action 按钮
            item = new FootPrintItem();
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_ACTION;
            item.action = new ActionItem();
            item.action.isSelf = "yes".equals(data.is_self);
            item.action.footId = data.id;
            // data.likes and data.comments are dereferenced without checks, so every entry must
            // carry both.
            item.action.liked = "yes".equals(data.likes.liked);
            adapter.addItem(item);

            // 点赞列表
            Likes likes = data.likes;
            // count is compared as a string, so only exactly "0" hides the like list.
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
                // Only the last comment of a footprint has no divider. This writes into the model
                // object itself, as does the footID below.
                boolean showDivider = commentIndex == commentsSize -1 ? false : true;
                comment.showDivider = showDivider;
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
        item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.LOADMORE;
        LoadMoreItem loadMoreItem = new LoadMoreItem();
        loadMoreItem.loading = true;
        loadMoreItem.text = "正在加载更多内容";
        item.loadMore = loadMoreItem;
        adapter.addItem(item);
        adapter.refresh();
        // 累加页码
        pageIndex++;
    }

    final void loadPage() {

        // -1 marks that everything has been loaded. No request is sent, and the load-more state is
        // only finished.
        if(pageIndex == -1){
            scheduleFinishLoad();
            return;
        }

        String url = "";
        // hotTag takes precedence when both extras are present. The same order is used in
        // initViews and for the analytics label.
        if(hotTag != null){
            url = ApiUrls.buildUrl("mood/taglist", "tag", hotTag, "p", String.valueOf(pageIndex));
        }else if(teacherId != null){
            url = ApiUrls.buildUrl("mood/teacherv2", "teacher_id", teacherId, "p", String.valueOf(pageIndex));
        }
        HttpClient.post(url, new FootPrintListCallback(this));
    }

    private void scheduleInitialLoad() {
        recyclerView.a.postDelayed(new InitialLoadTask(this), 300);
    }

    final void scheduleFinishLoad() {
        recyclerView.a.postDelayed(new FinishLoadTask(this), 300);
    }

    final void showLoadComplete() {
        View footView = ((UltimateViewAdapter) recyclerView.getAdapter()).k();
        footView.setVisibility(View.VISIBLE);
        footView.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        ((TextView) footView.findViewById(R.id.bottom_tv)).setText("全部加载完毕");
        ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).hideLoadMore();
        // empty view
        if (pageIndex == 1) {
            if (recyclerView.getEmptyView() ==  null) {
                recyclerView.setEmptyView(R.layout.view_empty_no_footprint);
            }
            ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).clear();
            ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).refresh();
        }
        // 置页码为 -1
        pageIndex = -1;
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.create(this);
        } else {
            loadingDialog.show();        }
    }

    final void hideLoading() {
        // Both dialogs are created lazily, so they may still be null here.
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }
    }

    final void hideReplyDialog() {
        if ((replyDialog != null) && (replyDialog.isShowing())) {
            replyDialog.dismiss();
        }
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        FootPrintMultiViewTypeAdapter adapter = new FootPrintMultiViewTypeAdapter(0);
        recyclerView.setAdapter(adapter);
        recyclerView.setCustomSwipeToRefresh();
        setTransparentStatusBar();
        recyclerView.f();
        View footView = LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null);
        adapter.setFooterView(footView);
        recyclerView.setOnLoadMoreListener(new LoadMoreListener(this));
    }

    private void likeComment(ActionItem item) {
        showLoading();
        String url = ApiUrls.getUrl("comment/like");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new LikeCommentCallback(this, item), params);
    }

    private void showReplyDialog(final CommentEvent event) {
        // A new dialog is built on every call and replaces the field, so hideReplyDialog only
        // dismisses the latest one.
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
        // Full screen width, anchored to the bottom, with the soft keyboard shown, so the input
        // sits above the keyboard.
        wl.width = ScreenUtils.getScreenWidth(this);
        wl.gravity = Gravity.BOTTOM;
        // 将属性设置给窗体
        replyDialog.getWindow().setAttributes(wl);
        final EditText editText = (EditText) replyDialog.findViewById(R.id.footprint_reply_et);
        // The hint names the target only when replying to a comment.
        if (event.replyTo != null) {
            editText.setHint("回复：" + event.replyTo.username);
        }
        replyDialog.findViewById(R.id.reply_send).setOnClickListener(new ReplySendListener(this, editText, event));
        replyDialog.show();
    }

    private void initViews() {
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.hot_foot_print_recyclerview);
        setupRecyclerView();
        // The "hotTag" and "teacherID" extras select the mode. Only teacher mode gets the floating
        // button and the refresh listener, so teacherFab stays null for hot tags.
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
            recyclerView.a(new RefreshListener(this));
        }
    }

    public void setTransparentStatusBar() {
        // 刷新样式
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The padding of 24 is in pixels, not dp.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.a);
        recyclerView.a.setBackgroundColor(getResources().getColor(
                R.color.gray_1));

        recyclerView.a.setHeaderView(header);
        recyclerView.a.a(header);
        recyclerView.a.setPtrHandler(new PtrRefreshHandler(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_foot_print);
        initViews();
        handler = new UiHandler(this);
        // Up to eight image-size preloads run at once. The handler must already exist, because the
        // tasks report back through it.
        executor = Executors.newFixedThreadPool(8);
        // Runs last so that the recycler view, extras, handler and executor are all in place
        // before the first request. The post is delayed by 300 ms on recyclerView.a.
        scheduleInitialLoad();
    }

    @Override
    protected void onDestroy() {
        result = null;
        // Queued preload tasks may still finish, but their messages find either a cleared result
        // or a collected activity.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * EventBus calls these on the main thread, following its onEventMainThread naming.
     */
    public void onEventMainThread(MoodDeleteEvent event) {
        showDeleteMoodDialog(event);
    }

    public void onEventMainThread(MoodActionEvent event) {
        // Toggles the like: an already liked item sends a dislike request, otherwise a like
        // request.
        if (event.actionItem.liked) {
            dislikeComment(event.actionItem);
        } else {
            likeComment(event.actionItem);
        }
    }

    public void onEventMainThread(CommentEvent event) {
        // A null replyTo means a new comment on the footprint. A tap on the user's own comment
        // offers deletion, and any other comment opens a reply to it. Nothing happens when no user
        // id is known.
        if (event.replyTo == null) {
            showReplyDialog(event);
        } else {
            String userId = KApplication.getInstance().getCurrentUserId();
            if (userId != null) {
                if (userId.equals(event.replyTo.user_id)) {
                    showDeleteReplyDialog(event);
                } else {
                    event.replyType = 0;
                    showReplyDialog(event);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both lifecycle hooks use the same label, chosen by hotTag in the same way as loadPage.
        MobclickAgent.b(hotTag != null ? "热门雪印" : "老师雪印");
        MobclickAgent.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.a(hotTag != null ? "热门雪印" : "老师雪印");
        MobclickAgent.b(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().a(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().c(this);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. A message whose activity is gone is dropped.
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
                    // what 1 carries one preloaded image size.
                    case 1: {
                        this.activity.get().saveCityData(msg.getData());
                        break;
                    }
                }
            }
        }
    }
}
