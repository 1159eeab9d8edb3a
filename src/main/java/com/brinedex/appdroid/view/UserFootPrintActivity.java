/*
 * Shows one user's profile and a paged list of their footprints in a pull-to-refresh list, and
 * handles likes, comments, replies, deletions, friend requests and chat from it. A request for the
 * current page is answered in UserInfoCallback. Footprints with exactly one image first have that
 * image sized on a thread pool, each result coming back to the main thread through
 * ActivityHandler, and the list is built once the pending count reaches zero. populateFootPrints
 * turns each footprint into a run of rows from HEADER to FOOTER and advances page, where -1 marks
 * the end of the list. List events arrive through EventBus, and a successful change reloads from
 * page 1.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.footprint.Comments;
import com.brinedex.appdroid.model.footprint.FootPrintData;
import com.brinedex.appdroid.model.footprint.Images;
import com.brinedex.appdroid.model.footprint.Likes;
import com.brinedex.appdroid.model.uerdetail.UserInfoResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.KDialogBuilder;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.view.adapter.FootPrintAdapter;
import com.brinedex.appdroid.view.adapter.FootPrintMultiViewTypeAdapter;
import com.brinedex.appdroid.view.adapter.item.ActionItem;
import com.brinedex.appdroid.view.adapter.item.FootPrintHeader;
import com.brinedex.appdroid.view.adapter.item.FootPrintItem;
import com.brinedex.appdroid.view.adapter.item.ImageItem;
import com.brinedex.appdroid.view.adapter.item.LoadMoreItem;
import com.brinedex.appdroid.view.adapter.item.MultiImageItem;
import com.brinedex.appdroid.view.adapter.item.PlaceItem;
import com.brinedex.appdroid.view.event.CommentEvent;
import com.brinedex.appdroid.view.event.ItemActionEvent;
import com.brinedex.appdroid.view.event.MoodDeleteEvent;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserFootPrintActivity extends TranslucentActivity {


    /**
     * List with a pull-to-refresh frame; its adapter is the FootPrintAdapter set in
     * initRecyclerView, which other methods cast back from getAdapter().
     */
    CustomUltimateRecyclerview recyclerView;

    /**
     * Created in onCreate on the main thread, so image-size messages posted from pool threads are
     * handled on the main thread.
     */
    ActivityHandler handler;



    private Dialog loadingDialog;
    private Dialog replyDialog;

    /**
     * Number of the next page to request. populateFootPrints increments it after each built page,
     * refresh and successful changes reset it to 1, and onLoadMoreFinished sets -1 so no further
     * pages are asked for.
     */
    int page = 1;
    /**
     * From the "userID" intent extra; used for the profile request, the friend request, chat and
     * the teacher screen.
     */
    String userId;
    /**
     * The answer currently being sized; applyImageSize writes sizes into it and builds the list
     * from it.
     */
    private UserInfoResult userInfo = null;
    private ExecutorService executor;
    /**
     * ImageLoadTask results still awaited for userInfo; the list is built when it falls back to
     * zero.
     */
    private int pendingImageCount = 0;

    /**
     * Index 0 holds the profile's username and index 1 its avatar URL, both taken from page 1 and
     * used by startChat.
     */
    String[] userBrief = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_foot_print);

        userId = getIntent().getStringExtra("userID");

        // Registers the onEventMainThread methods as receivers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        handler = new ActivityHandler(this);
        // Up to eight single-image sizings run at the same time.
        executor = Executors.newFixedThreadPool(8);

        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.user_info_recyclerview);
        initRecyclerView();

        // page is still 1 here, so the first request fetches the profile and the first page.
        requestUserInfo();

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // shutdown refuses new tasks but lets tasks already queued run to the end.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Only asks for confirmation; the footprint is deleted after the positive button.
     */
    public void onEventMainThread(MoodDeleteEvent event) {
        showDeleteMoodDialog(event);
    }

    public void onEventMainThread(CommentEvent event) {

        // No replyComment means a new comment on the footprint; a reply to the current user's own
        // comment offers deletion, and a reply to anyone else opens the reply dialog. With no
        // logged-in user nothing happens.
        if (event.replyComment==null){
            showReplyDialog(event);
        }
        else {
            String userId = KApplication.getInstance().getCurrentUserId();
            if (null == userId) {
                return;
            } else {
                if (userId.equals(event.replyComment.user_id)) {
                    showDeleteReplyDialog(event);
                } else {
                    event.tabIndex = 0;
                    showReplyDialog(event);
                }
            }
        }

    }

    /**
     * The current flag picks the endpoint. LikeCallback and DislikeCallback flip the same
     * ActionItem on success, so the next tap calls the opposite endpoint even before the reload
     * arrives.
     */
    public void onEventMainThread(ItemActionEvent event) {
        if (event.item.liked) {
            dislikeFootPrint(event.item);
        } else {
            likeFootPrint(event.item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics tracking is paired: page end and pause here, page start and resume in
        // onResume.
        MobclickAgent.onPageEnd(""); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("");
        MobclickAgent.onResume(this);
    }

    /**
     * Requests whatever page holds now, so callers set it first: refresh and changes set 1, and
     * load more uses the value the last populate left.
     */
    final void requestUserInfo() {
        String url = ApiUrls.buildUrl("user/detailv2", "uid", userId, "" , String.valueOf(page));
        HttpClient.get(url,new UserInfoCallback(this));
    }

    private void loadImagesThenPopulate(UserInfoResult userInfo) {
        this.userInfo = userInfo;
        // Reset for each answer, because each answer is sized on its own.
        pendingImageCount = 0;
        int itemCount = userInfo.data.size();
        for (int i = 0; i < itemCount; i++) {
            FootPrintData apiItem = userInfo.data.get(i);

            // A single image needs its size before the list is built
            if (apiItem.images != null && apiItem.images.size() == 1) {
                pendingImageCount++;
                // After onDestroy the executor is shut down, and a late answer's tasks are refused.
                try {
                    // i is the footprint's index in userInfo.data; applyImageSize uses it to write
                    // the size back.
                    executor.execute(new ImageLoadTask(this, i, apiItem.images.get(0).img_dl));
                } catch (Exception ignored) {
                }
            }
        }

        // With no single-image footprints the list is built at once; otherwise the last
        // applyImageSize call builds it.
        if (pendingImageCount == 0) {
            populateFootPrints(userInfo);
        }
    }

    private void populateFootPrints(UserInfoResult result) {
        FootPrintAdapter adapter = (FootPrintAdapter) recyclerView.getAdapter();

        int itemCount = result.data.size();

        // Page 1 replaces the whole list; a later page appends after removing the load-more row
        // the previous page left at the end.
        if (page == 1) adapter.clearItems(); else adapter.removeLoadMore();

        // The profile top row is added only with the first page.
        if (result.extra != null && page == 1){
            FootPrintItem item = new FootPrintItem();
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.USER_DETAIL_TOP;
            item.userDetail = result.extra;
            adapter.addItem(item);

            //发起聊天时使用的用户名和头像
            userBrief[0] = result.extra.username;
            userBrief[1] = result.extra.img_dl;
        }


        // A first page without footprints shows an empty view below the profile.
        if (page == 1 &&( result.data == null || result.data.size() == 0 )){
            FootPrintItem item = new FootPrintItem();
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.USER_EMPTYVIEW;
            adapter.addItem(item);
        }

        // Each footprint becomes a run of rows. For example, 3 images, a tag, a like count of "2"
        // and 2 comments give HEADER, BODY_IMAGE_3, TAG, BODY_ACTION, BODY_LIKE, two BODY_MESSAGE
        // and FOOTER, 8 rows in all.
        for (int i = 0; i < itemCount; i++) {
            FootPrintData apiItem = result.data.get(i);

            FootPrintItem item = new FootPrintItem();

            // Create the header item

            FootPrintHeader header = new FootPrintHeader();
            item.header = header;
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.HEADER;
            header.teacherId = apiItem.teacher_id;
            header.uid = apiItem.uid;
            header.content = apiItem.content;
            header.courseName = apiItem.course_name;
            header.distance = apiItem.distance;
            header.username =  apiItem.username;
            header.createTime = apiItem.create_time;
            header.headUrl = apiItem.head_url;
            // The display name comes from the footTypeNames lookup of foot_type.
            header.footType = ApiUrls.footTypeNames.get(apiItem.foot_type);
            adapter.addItem(item);

            // Create the image item
            int itemSize = apiItem.images == null ? 0 : apiItem.images.size();
            // Without images the body is a place row with course, time, price and address.
            if (apiItem.images == null || itemSize == 0) {
                item = new FootPrintItem();
                PlaceItem placeItem = new PlaceItem();
                item.placeItem = placeItem;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_0;

                // String concatenation turns a null field into the text "null".
                placeItem.address = "" + apiItem.address;
                placeItem.classTime = "" + apiItem.class_time;

                placeItem.courseName = apiItem.course_name == null ? "" : apiItem.course_name;
                placeItem.price = "" + apiItem.price + "" ;
                placeItem.selectByNum = "" + apiItem.select_by_num + "";
                placeItem.teacherHeadImg = apiItem.teacher_headimg;
                placeItem.groupId = apiItem.group_id;
                adapter.addItem(item);
            }else if (itemSize == 1) {
                item = new FootPrintItem();
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_1;

                // Create the image item
                ImageItem imageItem = new ImageItem();
                Images image = apiItem.images.get(0);
                imageItem.width = image.width;
                imageItem.height = image.height;
                imageItem.downloadUrl = image.img_dl;
                imageItem.imageUrl = image.img_url;
                item.imageItem = imageItem;
                adapter.addItem(item);
            }else if (itemSize > 1) {
                item = new FootPrintItem();
                if ( itemSize == 2){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_2;
                }else if ( itemSize == 3 ){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_3;
                }else if ( itemSize == 4){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_4;
                }else if ( itemSize == 5){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_5;
                }else if ( itemSize == 6){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_6;
                }else if ( itemSize == 7){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_7;
                }else if ( itemSize == 8){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_8;
                }else if ( itemSize == 9 || true){
                    item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_IMAGE_9;
                }

                MultiImageItem multiImage = new MultiImageItem();
                item.multiImageItem = multiImage;

                // At most nine URLs are kept: 12 images give the first 9.
                itemSize = itemSize > 9 ? 9 : itemSize;

                String[] imgsrc = new String[itemSize];
                String[] imgsrcUrl = new String[itemSize];
                for (int j = 0 ; j < itemSize ;j++){
                    Images image = apiItem.images.get(j);
                    imgsrc[j] = image.img_dl;
                    imgsrcUrl[j] = image.img_url;
                }
                multiImage.downloadUrls = imgsrc;
                multiImage.imageUrls = imgsrcUrl;

                adapter.addItem(item);
            }

            // Create the tag item
            if (!TextUtils.isEmpty(apiItem.tag) && !"(null)".equals(apiItem.tag)) {
                item = new FootPrintItem();
                item.tag = apiItem.tag;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.TAG;
                adapter.addItem(item);
            }

            // Create the action item
            item = new FootPrintItem();
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_ACTION;
            item.actionItem = new ActionItem();
            item.actionItem.isSelf = "".equals(apiItem.is_self);
            item.actionItem.footId = apiItem.id;
            item.actionItem.liked = "".equals(apiItem.likes.liked);
            adapter.addItem(item);

            // Create the like item
            Likes apiLike = apiItem.likes;
            // The count is compared as a string, so only exactly "0" leaves out the row of liking
            // users.
            if (!"0".equals(apiLike.count)) {
                item = new FootPrintItem();
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_LIKE;
                item.likeUsers = apiLike.user;
                adapter.addItem(item);
            }

            // Create the item to leave a message item
            int messageTotal = apiItem.comments.size();
            ArrayList<Comments> messageApiObj = apiItem.comments;
            for (int k = 0; k < messageTotal; k++) {
                Comments tempObj = messageApiObj.get(k);
                item = new FootPrintItem();
                // With 3 comments, indices 0 and 1 get a divider and index 2 does not.
                tempObj.showDivider =( k==  messageTotal - 1) ? false:true;   //最后不显示分割线
                item.comment = tempObj;
                item.comment.footID = apiItem.id;
                item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.BODY_MESSAGE;
                adapter.addItem(item);
            }

            // The footer closes the run; removeFootPrintItems relies on each footprint lying
            // between a HEADER and a FOOTER.
            item = new FootPrintItem();
            item.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.FOOTER;
            adapter.addItem(item);

        }


        // The load-more row is added on every later page, and on the first page only when it has
        // at least 5 footprints; a shorter first page shows none.
        if ( page != 1 || result.data.size() >= 5 ){
            FootPrintItem loadMore = new FootPrintItem();
            loadMore.viewType = FootPrintMultiViewTypeAdapter.FootPrintViewType.LOADMORE;
            LoadMoreItem content = new LoadMoreItem();
            content.loading = true;
            content.text = "正在加载更多内容";
            loadMore.loadMoreItem = content;
            adapter.addItem(loadMore);
        }

        // page advances only after a page is built, so the next load-more asks for the following
        // page.
        adapter.notifyItemsChanged();
        page++;
    }


    /**
     * Holds the activity weakly, so a message that arrives after the activity is collected is
     * dropped.
     */
    public static class ActivityHandler extends Handler {
        private WeakReference<UserFootPrintActivity> activityRef;

        public ActivityHandler(UserFootPrintActivity container) {
            activityRef = new WeakReference<>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                switch (msg.what) {
                    // Sent by ImageLoadTask with the measured size and the footprint index.
                    case 1:
                        activityRef.get().applyImageSize(msg.getData());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 图片尺寸回调全部执行完毕再执行populateFootPrints
     */
    private void applyImageSize(Bundle data) {

        // Counting down first means every returned task counts, including one whose bitmap failed
        // and reported 0x0.
        pendingImageCount--;

        int width = data.getInt("imageWidth");
        int height = data.getInt("imageHeight");
        int position = data.getInt("itemPosition");

        if (userInfo != null) {
            // itemPosition indexes userInfo.data; the single image takes the measured size before
            // the list is built.
            Images image = userInfo.data.get(position).images.get(0);
            image.width = width;
            image.height = height;
        }

        // The last awaited result builds the list.
        if (pendingImageCount == 0) {
            populateFootPrints(userInfo);
        }
    }

    /**
     * Called for every answer, failures included, so the progress wheel never stays after the
     * first response.
     */
    private void showContent(UserInfoResult item) {
        findViewById(R.id.user_info_progress_wheel).setVisibility(View.GONE);

        if ( recyclerView.getVisibility() != View.VISIBLE){
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initRecyclerView() {

        //构建Recyclerview
        recyclerView.setHasFixedSize(false);
        // A vertical list; items are added and changed through FootPrintAdapter.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setClipToPadding(true);
        final FootPrintAdapter adapter = new FootPrintAdapter();
        recyclerView.setAdapter(adapter);

        // The custom swipe-to-refresh frame must exist before setupRefreshHeader reaches
        // mPtrFrameLayout.
        recyclerView.setCustomSwipeToRefresh();
        setupRefreshHeader();


        // Load more is turned on; the listener below decides whether a request goes out.
        recyclerView.enableLoadmore();

        // Setup the loadmore view
        adapter.setCustomLoadMoreView(LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null));

        // Fires near the end of the list and requests the next page unless page is -1.
        recyclerView.setOnLoadMoreListener(new FootPrintLoadMoreListener(this));

    }

    final void finishRefreshDelayed() {
        // The refresh indicator ends 300 ms after the answer, not at once.
        recyclerView.mPtrFrameLayout.postDelayed(new RefreshDelayTask(this), 300);
    }

    /**
     * Reached when a later page comes back empty: the load-more view stays visible without its
     * spinner.
     */
    final void onLoadMoreFinished() {
        View view = ((UltimateViewAdapter)recyclerView.getAdapter()).getCustomLoadMoreView();
        view.setVisibility(View.VISIBLE);
        view.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        ((FootPrintAdapter)recyclerView.getAdapter()).setLoadMoreFinished();

        if (page == 1){
            ((FootPrintAdapter)recyclerView.getAdapter()).clearItems();
        }
        // -1 stops FootPrintLoadMoreListener until a refresh or a change sets page back to 1.
        page = -1;
    }

    private void showLoading() {
        // The loading dialog is created once and shown again on later calls.
        if (null == loadingDialog) {
            loadingDialog = LoadingDialogs.show(this);
        } else {
            loadingDialog.show();
        }
    }

    final void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    final void hideReplyDialog() {
        // Closes only the most recently created reply dialog.
        if (null != replyDialog && replyDialog.isShowing()) {
            replyDialog.dismiss();
        }
    }

    /**
     * 设置下拉刷新的头部和背景颜色
     */
    public void setupRefreshHeader() {

        // header
        final MaterialHeader header = new MaterialHeader(this);
        // Spinner colours come from the google_colors array resource.
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);
        recyclerView.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));

        recyclerView.mPtrFrameLayout.setHeaderView(header);

        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);

        // Pulls are handled by RefreshHandler, which reloads page 1.
        recyclerView.mPtrFrameLayout.setPtrHandler(new RefreshHandler(this));

    }

    private void showReplyDialog(final CommentEvent event) {
        // A new dialog is built on each call; the field keeps the newest so hideReplyDialog can
        // close it.
        replyDialog = new Dialog(this, R.style.MyTheme);
        replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        replyDialog.setContentView(R.layout.dialog_footprint_reply);

        // The soft keyboard opens together with the dialog.
        replyDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        WindowManager.LayoutParams params = replyDialog.getWindow().getAttributes();
        LinearLayout layout = (LinearLayout) replyDialog.findViewById(R.id.footprint_reply_layout);

        // Full screen width, anchored at the bottom above the keyboard.
        params.width = ScreenUtils.getScreenWidth(this);
        params.gravity = Gravity.BOTTOM;

        replyDialog.getWindow().setAttributes(params);

        EditText editText = (EditText)replyDialog.findViewById(R.id.footprint_reply_et);
        // When replying, the hint shows the name of the user replied to.
        if (event.replyComment != null){
            editText.setHint(event.replyComment.username+"");
        }

        // Send is handled by ReplySendClickListener, which ignores blank text.
        replyDialog.findViewById(R.id.reply_send).setOnClickListener(new ReplySendClickListener(this,editText,event));

        replyDialog.show();
    }

    /**
     * Posts the comment or reply with a loading dialog; SubmitReplyCallback closes the reply
     * dialog and reloads on success.
     */
    private void submitReply(String text, CommentEvent event) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/submit");
        HashMap<String, String> params = new HashMap<>();
        params.put("content", text);
        params.put("foot_id", event.footId);
        // reply_comment_id is sent only when answering an existing comment.
        if (event.replyComment != null) {
            params.put("reply_comment_id", event.replyComment.id);
        }
        HttpClient.post(url, new SubmitReplyCallback(this,text,event), params);
    }


    private void showDeleteReplyDialog(final CommentEvent event) {
        // Confirmation dialog; only the positive action deletes.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                deleteReply(event);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);

            }
        };
        builder.message("确定要删除该条回复么？");
        builder.title("").positiveAction("")
                .negativeAction("");
        DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
    }

    /**
     * Only called from showDeleteReplyDialog, which is reached only for events with a
     * replyComment, so replyComment is non-null here.
     */
    private void deleteReply(CommentEvent event) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/del");
        HashMap<String, String> params = new HashMap<>();
        params.put("", event.replyComment.id);
        // On success the list reloads from page 1.
        HttpClient.post(url, new DeleteReplyCallback(this, event), params);
    }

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
        builder.message("");
        builder.title("").positiveAction("")
                .negativeAction("");
        DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
    }

    /**
     * Deletion runs with a loading dialog; DeleteMoodCallback removes the rows locally instead of
     * reloading.
     */
    private void deleteMood(MoodDeleteEvent event) {
        showLoading();
        String url = ApiUrls.buildUrl("mood/del");
        HashMap<String, String> params = new HashMap<>();
        params.put("", event.moodId);
        HttpClient.post(url, new DeleteMoodCallback(this, event), params);
    }


    /**
     * Acts only when the tapped view carries no tag; the text typed into the dialog becomes the
     * request's explanation.
     */
    public void showAddFriendDialog(final View view) {
        if (view.getTag() == null) {
            View addFriendView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_single_material_textfield, null);

            final com.rey.material.widget.EditText editText = (com.rey.material.widget.EditText) addFriendView.findViewById(R.id.dialog_et);
            // The text field takes 80% of the screen width.
            editText.getLayoutParams().width = (int) (ScreenUtils.getScreenWidth(this) * 0.8);
            KDialogBuilder dialogBuilder = new KDialogBuilder(R.style.SimpleDialogLight) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    String content = editText.getText().toString();
                    // The text is sent as typed, even when empty.
                    sendFriendRequest(content);
                }

                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);

                }
            }.setPositiveButton("").setNegativeButton("").setTitle("");
            dialogBuilder.setCustomView(addFriendView);

            DialogFragment.newInstance(dialogBuilder)
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * No loading dialog here; AddFriendCallback reports the result with a toast.
     */
    private void sendFriendRequest(String reason) {
        String url = ApiUrls.buildUrl("friends/add");
        HashMap<String, String> params = new HashMap<>();
        params.put("friend_uid", userId);
        params.put("explain", reason);
        HttpClient.post(url, new AddFriendCallback(this), params);
    }

    /**
     * Removes the like on this footprint; DislikeCallback clears the flag and reloads on success.
     */
    private void dislikeFootPrint(ActionItem item) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/dislike");
        HashMap<String, String> params = new HashMap<>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new DislikeCallback(this,item), params);
    }

    /**
     * Adds a like; LikeCallback sets the flag and reloads on success.
     */
    private void likeFootPrint(ActionItem item) {
        showLoading();
        String url = ApiUrls.buildUrl("comment/like");
        HashMap<String, String> params = new HashMap<>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new LikeCallback(this,item), params);
    }

    /**
     * Removes one footprint's rows around the given adapter position, from its HEADER back to its
     * FOOTER. With a header at 10, a footer at 17 and index 13, rows 10 to 17, 8 rows, are
     * removed.
     */
    private void removeFootPrintItems(int index) {
        FootPrintAdapter adapter = (FootPrintAdapter) recyclerView.getAdapter();
        ArrayList<FootPrintItem> items = adapter.getItems();
        int start = 0;
        int end = 0;
        int desire_end = items.size();

        // Find the index where to start removing from, which is the position
        // where the first found "header" is found, counting backwards
        for (int i = index; i < desire_end; i--) {
            FootPrintItem item = items.get(i);
            if (FootPrintMultiViewTypeAdapter.FootPrintViewType.HEADER == item.viewType) {
                start = i;
                break;
            }
        }

        // Find the index where to stop removing, which is the position
        // where the first found "footer" is found
        for (int i = index; i < desire_end; i++) {
            FootPrintItem item = items.get(i);
            if (FootPrintMultiViewTypeAdapter.FootPrintViewType.FOOTER == item.viewType) {
                end = i;
                break;
            }
        }

        // Now remove the entries
        for (int i = end; i >= start; --i) {
            items.remove(i);
        }
        adapter.notifyItemsChanged();
    }

    /**
     * Opens a conversation with this user.
     */
    public  void startChat(View view){

        Intent intent = new Intent(view.getContext(), ConversationActivity.class);

        // The chat id is the user id with its hyphens removed.
        intent.putExtra("friendID", userId.replaceAll("-", ""));
        // The user's name and avatar are cached for the chat only when page 1 supplied both.
        if (!TextUtils.isEmpty(userBrief[0]) && !TextUtils.isEmpty(userBrief[1])){
            ChatHelper.saveUser(userId.replaceAll("-", ""), userBrief[0], userBrief[1], "");
        }

        view.getContext().startActivity(intent);

    }

    /**
     * Does nothing unless the tapped view carries a tag.
     */
    public void toUserFootPrintActivity(View view) {
        if (view.getTag() == null) {
            return;
        }

        Intent intent = new Intent(this, TeacherInfoActivity.class);
        // This screen's userId is passed on as the teacher id.
        intent.putExtra("teacherID",  userId);
        startActivity(intent);
        // The open animation plays after the new activity is started.
        new ActivityAnimator().playOpenAnimation(this);
    }

    /**
     * Whether the answer is the envelope of a success, {"error":"0",...}.
     */
    static boolean isSuccess(String body) {
        // {"error":"0"} counts as success; any other value, a missing field or a body that is not
        // a JSON object gives false.
        try {
            return "0".equals(new JSONObject(body).optString("error"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Sizes the single picture of the footprint at index of the answer, then tells the handler
     * (what 1).
     */
    static class ImageLoadTask implements Runnable {
        private UserFootPrintActivity activity;
        private int index;
        private String url;

        ImageLoadTask(UserFootPrintActivity activity, int index, String url) {
            this.activity = activity;
            this.index = index;
            this.url = url;
        }

        @Override
        public void run() {
            // Only the bitmap's width and height are kept; a failed load gives null, which is
            // reported as 0x0.
            Bitmap bitmap = ImageUtils.bitmapFromNetwork(url, 480);
            Bundle bundle = new Bundle();
            bundle.putInt("imageWidth", bitmap == null ? 0 : bitmap.getWidth());
            bundle.putInt("imageHeight", bitmap == null ? 0 : bitmap.getHeight());
            bundle.putInt("itemPosition", index);
            if (bitmap != null) {
                // The bitmap is recycled at once, since only its size was needed.
                bitmap.recycle();
            }
            // Message what 1 is sent to the handler, which runs applyImageSize on the main thread.
            Message msg = activity.handler.obtainMessage(1);
            msg.setData(bundle);
            activity.handler.sendMessage(msg);
        }
    }

    /**
     * Loads the next page, until the end of the list was reached.
     */
    static class FootPrintLoadMoreListener implements UltimateRecyclerView.OnLoadMoreListener {
        private UserFootPrintActivity activity;

        FootPrintLoadMoreListener(UserFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // page -1 means the end was reached, so no request goes out.
            if (activity.page != -1) {
                activity.requestUserInfo();
            }
        }
    }

    /**
     * Ends the pull-to-refresh.
     */
    static class RefreshDelayTask implements Runnable {
        private UserFootPrintActivity activity;

        RefreshDelayTask(UserFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Ends the pull-to-refresh animation on the list's frame.
            activity.recyclerView.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * A pull loads the first page again.
     */
    static class RefreshHandler implements PtrHandler {
        private UserFootPrintActivity activity;

        RefreshHandler(UserFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The library default allows a pull only when the content cannot scroll further up.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A refresh starts again from page 1, which also lifts the -1 end marker.
            activity.page = 1;
            activity.requestUserInfo();
        }
    }

    /**
     * Sends the text of the reply dialog; an empty text sends nothing.
     */
    static class ReplySendClickListener implements View.OnClickListener {
        private UserFootPrintActivity activity;
        private EditText editText;
        private CommentEvent event;

        ReplySendClickListener(UserFootPrintActivity activity, EditText editText, CommentEvent event) {
            this.activity = activity;
            this.editText = editText;
            this.event = event;
        }

        @Override
        public void onClick(View v) {
            // Text is trimmed, so whitespace alone sends nothing; the dialog stays open until the
            // send succeeds.
            String text = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                activity.submitReply(text, event);
            }
        }
    }

    /**
     * The user's profile and a page of their footprints (UserInfoResult). An empty later page ends
     * the list.
     */
    static class UserInfoCallback extends HttpStringCallback {
        private UserFootPrintActivity activity;

        UserInfoCallback(UserFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            UserInfoResult result;
            try {
                // A body Gson cannot parse is handled like a network error.
                result = new Gson().fromJson(response, UserInfoResult.class);
            } catch (JsonParseException e) {
                onError(-1);
                return;
            }
            // Every parsed answer ends the refresh indicator, whether or not it carries data.
            activity.finishRefreshDelayed();
            // A server error or missing data leaves the list and page unchanged; only the progress
            // wheel is hidden.
            if (result == null || !"0".equals(result.error) || result.data == null) {
                activity.showContent(result);
                return;
            }
            activity.showContent(result);
            // Page 1 is always rebuilt, even when empty, so it shows the empty view; an empty
            // later page ends the list.
            if (activity.page == 1 || !result.data.isEmpty()) {
                activity.loadImagesThenPopulate(result);
            } else {
                activity.onLoadMoreFinished();
            }
        }

        @Override
        public void onError(int errorCode) {
            // A failure ends the refresh and hides the progress wheel, leaving the list as it was.
            activity.finishRefreshDelayed();
            activity.showContent(null);
        }
    }

    /**
     * A change to a footprint (comment, reply, like...): on success the list shows it from the
     * server again.
     */
    static class ChangeCallback extends HttpStringCallback {
        final UserFootPrintActivity activity;

        ChangeCallback(UserFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The loading dialog closes for every answer, success or not.
            activity.hideLoading();
            // The subclass hook runs first, then the list reloads from page 1 so it shows the
            // server's state.
            if (isSuccess(response)) {
                onSuccess();
                activity.page = 1;
                activity.requestUserInfo();
            }
        }

        /**
         * Hook for subclasses; does nothing by default.
         */
        void onSuccess() {
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
        }
    }

    static class SubmitReplyCallback extends ChangeCallback {
        SubmitReplyCallback(UserFootPrintActivity activity, String text, CommentEvent event) {
            super(activity);
        }

        @Override
        void onSuccess() {
            // The reply dialog closes only on success, so a failed send keeps the typed text.
            activity.hideReplyDialog();
        }
    }

    static class DeleteReplyCallback extends ChangeCallback {
        DeleteReplyCallback(UserFootPrintActivity activity, CommentEvent event) {
            super(activity);
        }
    }

    static class LikeCallback extends ChangeCallback {
        private ActionItem item;

        LikeCallback(UserFootPrintActivity activity, ActionItem item) {
            super(activity);
            this.item = item;
        }

        @Override
        void onSuccess() {
            // Flipped before the reload arrives so the next tap calls dislike.
            item.liked = true;
        }
    }

    static class DislikeCallback extends ChangeCallback {
        private ActionItem item;

        DislikeCallback(UserFootPrintActivity activity, ActionItem item) {
            super(activity);
            this.item = item;
        }

        @Override
        void onSuccess() {
            // Cleared so the next tap calls like again.
            item.liked = false;
        }
    }

    /**
     * A deleted footprint leaves the list: its rows from header to footer are removed.
     */
    static class DeleteMoodCallback extends HttpStringCallback {
        private UserFootPrintActivity activity;
        private MoodDeleteEvent event;

        DeleteMoodCallback(UserFootPrintActivity activity, MoodDeleteEvent event) {
            this.activity = activity;
            this.event = event;
        }

        @Override
        public void onResponse(String response) {
            activity.hideLoading();
            if (isSuccess(response)) {
                // event.position is the adapter position used to find the footprint's HEADER and
                // FOOTER rows.
                activity.removeFootPrintItems(event.position);
            }
        }

        @Override
        public void onError(int errorCode) {
            activity.hideLoading();
        }
    }

    /**
     * Says whether the friend request went out; a refusal shows the server's reason.
     */
    static class AddFriendCallback extends HttpStringCallback {
        private UserFootPrintActivity activity;

        AddFriendCallback(UserFootPrintActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // Success shows a fixed message; a refusal shows the server's "msg" text.
            if (isSuccess(response)) {
                Toast.makeText(activity, R.string.friend_request_sent, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    Toast.makeText(activity, new JSONObject(response).optString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A refusal body that is not JSON shows the failure message.
                    onError(-1);
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            // Network failures and unreadable refusals both show the same failure toast.
            Toast.makeText(activity, R.string.friend_request_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
