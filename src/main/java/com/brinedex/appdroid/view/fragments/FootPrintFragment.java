/*
 * Shows five tabs of footprint feeds in a view pager, each page a pull-to-refresh list whose rows
 * are built from server answers. A tab's loader sends a GET for its page counter, and the callback
 * parses the JSON with Gson. For each footprint with exactly one picture, a task on an
 * eight-thread pool reads the picture's real size and posts it to the UiHandler; the list is built
 * only once every size for that answer has arrived, and the counter then moves on. Discover (tab
 * 0) and tabs 1 to 4 follow this path with separate state; a counter of -1 marks a tab with no
 * more pages. EventBus events, received between onStart and onStop, open confirm and reply dialogs
 * and post likes, comments and deletions; a successful change reloads the current tab.
 */
package com.brinedex.appdroid.view.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brinedex.appdroid.model.footprint.DiscoverData;
import com.brinedex.appdroid.model.footprint.DiscoverResult;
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
import com.brinedex.appdroid.tools.custom.KViewPager;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.PublishFootPrintActivity;
import com.brinedex.appdroid.view.adapter.FootPrintMultiViewTypeAdapter;
import com.brinedex.appdroid.view.adapter.FootPrintMultiViewTypeAdapter.FootPrintViewType;
import com.brinedex.appdroid.view.adapter.item.ActionItem;
import com.brinedex.appdroid.view.adapter.item.FootPrintHeader;
import com.brinedex.appdroid.view.adapter.item.FootPrintItem;
import com.brinedex.appdroid.view.adapter.item.ImageItem;
import com.brinedex.appdroid.view.adapter.item.LoadMoreItem;
import com.brinedex.appdroid.view.adapter.item.MultiImageItem;
import com.brinedex.appdroid.view.adapter.item.PlaceItem;
import com.brinedex.appdroid.view.event.CommentEvent;
import com.brinedex.appdroid.view.event.LoadEvent;
import com.brinedex.appdroid.view.event.MoodActionEvent;
import com.brinedex.appdroid.view.event.MoodDeleteEvent;
import com.brinedex.appdroid.view.event.RefreshEvent;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.TabPageIndicator;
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

public class FootPrintFragment extends Fragment {
    /**
     * Holds five entries, which set the number of tabs, lists and page counters. Each entry is
     * also its list's view tag, its pager title and the page name given to MobclickAgent in
     * onPause and onResume.
     */
    public static final String[] TAB_KEYS = {"", "",
            "", "", "",};
    /**
     * Created in onCreate; worker tasks post picture sizes to it so the rows are built on the main
     * thread.
     */
    UiHandler uiHandler;
    /**
     * Its current item is used as an index into recyclerViews, so pager position and list index
     * must stay the same.
     */
    KViewPager viewPager;
    ButtonFloat fab;
    private Dialog replyDialog;
    private Dialog progressDialog;
    /**
     * One list per tab, in TAB_KEYS order, filled by initViews: index 0 is discover, then 1
     * follow, 2 friends, 3 near and 4 latest, matching the load methods.
     */
    ArrayList<CustomUltimateRecyclerview> recyclerViews = new ArrayList<>();
    private String argParam;
    /**
     * Next page to request for each tab, starting at 1. It moves forward only after a page is
     * shown, is set back to 1 by a pull-to-refresh, and is set to -1 by finishLoading when the
     * server has nothing more, after which the tab's loader only ends the refresh animation.
     */
    int followPage = 1;
    int friendsPage = 1;
    int nearPage = 1;
    int latestPage = 1;
    int discoverPage = 1;

    /**
     * Number of discover sizing tasks still to report; when it falls to 0 the discover rows are
     * built from sizingDiscover.
     */
    private int pendingDiscoverImages = 0;
    /**
     * The discover answer whose pictures are being sized; the UiHandler drops what-0 messages that
     * carry any other answer.
     */
    private DiscoverData sizingDiscover;
    /**
     * Same countdown as pendingDiscoverImages, one per tab 1 to 4, for the answer held in
     * resultCache under that tab.
     */
    private int pendingFollowImages = 0;
    private int pendingFriendsImages = 0;
    private int pendingNearImages = 0;
    private int pendingLatestImages = 0;

    /**
     * Fixed pool made in onCreate and shut down in onDestroy; work is submitted only while
     * isShutdown() is false, so no task is started after destruction.
     */
    private ExecutorService executor;
    /**
     * Tab index (1 to 4) to the answer whose single pictures are still being sized. A new answer
     * replaces the entry, and applyCachedResult removes it once shown; the UiHandler uses it to
     * tell current size messages from stale ones.
     */
    private HashMap<Integer, FootPrintResult> resultCache = new HashMap<>();

    /**
     * onResume reads a refreshNear flag from the arguments without a null check, so the fragment
     * relies on the arguments bundle this factory always sets.
     */
    public static FootPrintFragment newInstance(String param1) {
        FootPrintFragment fragment = new FootPrintFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps a discover footprint's sizing in a DiscoverImageTask, which reports back with what 0
     * and the whole discover answer.
     */
    private Runnable createImageLoadTask(final DiscoverData data, final FootPrintData footdata) {
        return new DiscoverImageTask(this, footdata, data);
    }

    /**
     * 创建图片下载任务
     */
    private Runnable createImageDownloadTask(final String url, final int tabIndex, final int itemPos, final FootPrintResult result) {
        // The task carries the answer and the item index so handleImageLoaded can write the size
        // into the right footprint and the UiHandler can check the answer is still current.
        return new ImageDownloadTask(this, itemPos, tabIndex, url, result);
    }

    /**
     * 移除header-footer之间的内容项
     */
    private void removeFootGroup(int itemPos) {
        // Removes one footprint's rows in the current tab's adapter, from the HEADER at or above
        // itemPos through the FOOTER at or after it. For example, with a header at 4, itemPos 6
        // and a footer at 9, rows 9 down to 4 go, six in all. Removing from the end downward keeps
        // the indices of the rows still to remove valid.
        int startPos = 0, endPos = 0;
        FootPrintMultiViewTypeAdapter adapter = FootPrintMultiViewTypeAdapter.class.cast(recyclerViews.get(viewPager.getCurrentItem()).getAdapter());
        ArrayList<FootPrintItem> items = adapter.getItems();
        int size = items.size();
        // 向前查找所属的header
        for (int i = itemPos; i < size; i--) {
            FootPrintItem item = items.get(i);
            if (FootPrintViewType.HEADER == item.viewType) {
                startPos = i;
                break;
            }
        }
        // Walks forward from itemPos to the first FOOTER, which closes the same group.
        for (int i = itemPos; i < size; i++) {
            FootPrintItem item = items.get(i);
            if (FootPrintViewType.FOOTER == item.viewType) {
                endPos = i;
                break;
            }
        }
        for (int i = endPos, j = startPos; i >= j; i--) {
            items.remove(i);
        }
        // A single full refresh is sent, since several rows have gone at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread for each size message the UiHandler accepts, so result is the answer
     * still kept for the tab. The size goes into the first picture of the footprint at
     * itemPosition, so renderResults can give its single-image row real dimensions. For example,
     * an answer with three single-picture footprints starts with a count of 3, and only the third
     * message builds the rows and moves the page counter on. Tab 0 never arrives here; discover
     * has its own countdown.
     */
    private void handleImageLoaded(Bundle bundle, int tabIndex) {
        int imageWidth = bundle.getInt("imageWidth");
        int imageHeight = bundle.getInt("imageHeight");
        int itemPosition = bundle.getInt("itemPosition");
        FootPrintResult result = resultCache.get(tabIndex);
        if (result != null) {
            Images images = result.data.get(itemPosition).images.get(0);
            images.width = imageWidth;
            images.height = imageHeight;
        }
        switch (tabIndex) {
            case 1:
                pendingFollowImages--;
                if (pendingFollowImages == 0) {
                    // The rows are built with the page number that was requested, and the counter
                    // is increased only afterwards, so page 1 still clears the old rows.
                    applyCachedResult(result, tabIndex, followPage);
                    followPage++;
                }
                break;
            case 2:
                pendingFriendsImages--;
                if (pendingFriendsImages == 0) {
                    applyCachedResult(result, tabIndex, friendsPage);
                    friendsPage++;
                }
                break;
            case 3:
                pendingNearImages--;
                if (pendingNearImages == 0) {
                    applyCachedResult(result, tabIndex, nearPage);
                    nearPage++;
                }
                break;
            case 4:
                pendingLatestImages--;
                if (pendingLatestImages == 0) {
                    applyCachedResult(result, tabIndex, latestPage);
                    latestPage++;
                }
                break;
        }
    }

    /**
     * Starts a sizing task for each discover footprint with exactly one picture and counts them,
     * so onDiscoverImageDone can build the list when the last one reports. Tasks post to the
     * main-thread handler, and this method also runs on the main thread, so no report is handled
     * before the count is complete.
     */
    private void startImageLoads(DiscoverData data) {
        if (data.footprint != null) {
            // Resetting the count and replacing sizingDiscover makes any reports still in flight
            // for an earlier discover answer be dropped by the UiHandler.
            pendingDiscoverImages = 0;
            sizingDiscover = data;
            int extent = data.footprint.size();
            for (int i = 0; i < extent; i++) {
                FootPrintData footdata = null;
                if (data.footprint != null) {
                    footdata = data.footprint.get(i);
                    if (footdata.images != null && footdata.images.size() == 1) {//发现页面，只有一张图片
                        pendingDiscoverImages++;
                        if (!executor.isShutdown()) {
                            executor.execute(createImageLoadTask(data, footdata));
                        }
                    }
                }
            }
            // With no single-picture footprint there is nothing to wait for, so the rows are built
            // at once.
            if (pendingDiscoverImages == 0) {
                fillDiscoverList(data, recyclerViews.get(0));
            }
        }
    }

    /**
     * Called once for each accepted discover size report; only the report that brings the count to
     * 0 builds the rows.
     */
    private void onDiscoverImageDone(DiscoverData data) {
        pendingDiscoverImages--;
        if (pendingDiscoverImages == 0) {
            fillDiscoverList(data, recyclerViews.get(0));
        }
    }

    /**
     * Turns one discover page into adapter rows and appends them. Each footprint gives a HEADER,
     * one body row chosen by its picture count, an optional TAG, BODY_ACTION, BODY_LIKE when it
     * has likes, one BODY_MESSAGE per comment and a FOOTER, which is the group removeFootGroup
     * relies on. Unlike renderResults, it always ends with a LOADMORE row, and it moves
     * discoverPage on by itself.
     */
    private void fillDiscoverList(DiscoverData data, UltimateRecyclerView recyclerView) {
        // Ends the pull-to-refresh animation 300 ms later, whether the rows came from a refresh or
        // a load-more.
        scheduleReload((CustomUltimateRecyclerview) recyclerView);
        FootPrintMultiViewTypeAdapter adapter = (FootPrintMultiViewTypeAdapter) recyclerView.getAdapter();
        // Page 1 replaces the list, so a refresh does not stack a new first page on the old rows.
        if (discoverPage == 1 && adapter.getAdapterItemCount() != 0) {
            adapter.clearItems();
        }
        // The trailing load-more row of the previous page is dropped before new rows go after it,
        // so only one ever sits at the end.
        adapter.removeLoadMore();
        // Only the first page carries the banner and hot-tag rows at the top.
        if (discoverPage == 1) {
            FootPrintItem bannerItem = new FootPrintItem();
            bannerItem.viewType = FootPrintViewType.BANNER;
            bannerItem.banner = data.banner;
            adapter.addItem(bannerItem);
            FootPrintItem tagItem = new FootPrintItem();
            tagItem.viewType = FootPrintViewType.HOTTAG;
            tagItem.hotTags = new ArrayList<>();
            // The tag row lists the first tag ahead of the others, in the server's order.
            tagItem.hotTags.add(data.tag.first);
            tagItem.hotTags.addAll(data.tag.other);
            adapter.addItem(tagItem);
        }
        int extent = data.footprint.size();
        for (int i = 0; i < extent; i++) {
            FootPrintData footdata = data.footprint.get(i);
            FootPrintItem itemHolder = new FootPrintItem();
            FootPrintHeader header = new FootPrintHeader();
            itemHolder.header = header;
            itemHolder.viewType = FootPrintViewType.HEADER;
            header.teacherId = footdata.teacher_id;//老师id
            header.uid = footdata.uid;//uid
            header.content=footdata.content;//动态内容
            header.courseName = footdata.course_name;//课程名称
            header.distance = footdata.distance;//距离
            header.username = footdata.username;//名称
            header.createTime = footdata.create_time;//发表时间
            header.headUrl = footdata.head_url;//头像url
            header.footType = ApiUrls.footTypeNames.get(footdata.foot_type);//动态分类
            adapter.addItem(itemHolder);

            // Picture count picks the body row: 0 gives a place row with course details, 1 a
            // single picture whose measured size was stored by a DiscoverImageTask, and 2 or more
            // a grid row.
            int nLen = footdata.images == null ? 0 : footdata.images.size();
            if (footdata.images == null || nLen == 0) {
                FootPrintItem bodyImage0 = new FootPrintItem();
                PlaceItem placeItem = new PlaceItem();
                bodyImage0.placeItem = placeItem;
                bodyImage0.viewType = FootPrintViewType.BODY_IMAGE_0;
                // Concatenation with an empty string turns each value into text; a null field
                // becomes the text "null".
                placeItem.address = "" + footdata.address;//地址
                placeItem.classTime = "" + footdata.class_time;//上课时间
                placeItem.courseName = footdata.course_name;//课程标题
                placeItem.price = footdata.price+"";//课程价格
                placeItem.selectByNum = footdata.select_by_num+"";//人数
                placeItem.teacherHeadImg = footdata.teacher_headimg;//老师头像
                placeItem.groupId = footdata.group_id;//群id
                adapter.addItem(bodyImage0);
            } else if (nLen == 1) {
                FootPrintItem bodyImage1 = new FootPrintItem();
                bodyImage1.viewType = FootPrintViewType.BODY_IMAGE_1;
                //动态图片
                ImageItem imageitem = new ImageItem();
                imageitem.downloadUrl = footdata.images.get(0).img_dl;
                imageitem.imageUrl = footdata.images.get(0).img_url;
                imageitem.width = footdata.images.get(0).width;
                imageitem.height = footdata.images.get(0).height;
                bodyImage1.imageItem = imageitem;
                adapter.addItem(bodyImage1);
            } else if (nLen > 1) {
                FootPrintItem bodyMultiImage = new FootPrintItem();
                // Counts from 2 to 9 each have their own grid type; any count above 9 is shown
                // with the nine-picture type.
                if (nLen == 2) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_2;
                } else if (nLen == 3) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_3;
                } else if (nLen == 4) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_4;
                } else if (nLen == 5) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_5;
                } else if (nLen == 6) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_6;
                } else if (nLen == 7) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_7;
                } else if (nLen == 8) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_8;
                } else if (nLen == 9) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_9;
                } else {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_9;
                }

                MultiImageItem miitem = new MultiImageItem();
                bodyMultiImage.multiImageItem = miitem;

                // Arrays are capped at nine entries, so a footprint with 12 pictures gets arrays
                // of 9 and only its first nine pictures are shown.
                String[] dls = new String[nLen > 9 ? 9 : nLen];
                String[] urls = new String[nLen > 9 ? 9 : nLen];
                for (int j = 0, len = dls.length; j < len; j++) {
                    Images img = footdata.images.get(j);
                    dls[j] = img.img_dl;
                    urls[j] = img.img_url;
                }
                miitem.downloadUrls = dls;
                miitem.imageUrls = urls;
                adapter.addItem(bodyMultiImage);
            }

            // A tag row is added only for non-empty text that is not the literal "(null)".
            if (!TextUtils.isEmpty(footdata.tag) && !"(null)".equals(footdata.tag)) {
                FootPrintItem bodyTag = new FootPrintItem();
                bodyTag.tag = footdata.tag;
                bodyTag.viewType = FootPrintViewType.TAG;
                adapter.addItem(bodyTag);
            }
            //点赞、评论
            FootPrintItem bodyAction = new FootPrintItem();
            bodyAction.viewType = FootPrintViewType.BODY_ACTION;
            bodyAction.actionItem = new ActionItem();
            bodyAction.actionItem.isSelf = "yes".equals(footdata.is_self);//是否本人
            bodyAction.actionItem.footId = footdata.id;//动态id
            bodyAction.actionItem.liked = "yes".equals(footdata.likes.liked);//是否已赞
            adapter.addItem(bodyAction);
            Likes likesHolder = footdata.likes;
            // The like row appears only when the like count text is anything other than "0".
            if (!"0".equals(likesHolder.count)) {
                FootPrintItem bodyLike = new FootPrintItem();
                bodyLike.viewType = FootPrintViewType.BODY_LIKE;
                bodyLike.likeUsers = likesHolder.user;
                adapter.addItem(bodyLike);
            }
            ArrayList<Comments> messages = footdata.comments;
            int itemCount = messages.size();
            for (int j = 0; j < itemCount; j++) {
                Comments msg = messages.get(j);
                FootPrintItem bodyMessage = new FootPrintItem();
                // Every comment but the last draws a divider, so three comments get true, true,
                // false.
                msg.showDivider = j != itemCount - 1;
                bodyMessage.comment = msg;
                // Each comment carries its footprint id, so a reply or delete started from it
                // knows the footprint.
                bodyMessage.comment.footID = footdata.id;
                bodyMessage.viewType = FootPrintViewType.BODY_MESSAGE;
                adapter.addItem(bodyMessage);
            }

            FootPrintItem footer = new FootPrintItem();
            footer.viewType = FootPrintViewType.FOOTER;
            adapter.addItem(footer);
        }
        //loadmore
        FootPrintItem loadMore = new FootPrintItem();
        loadMore.viewType = FootPrintViewType.LOADMORE;
        LoadMoreItem loadMoreGroup = new LoadMoreItem();
        // The load-more row starts in its loading state; finishLoading or setLoadMoreRetry change
        // it later.
        loadMoreGroup.loading = true;
        loadMoreGroup.text = "正在加载更多内容";
        loadMore.loadMoreItem = loadMoreGroup;
        adapter.addItem(loadMore);
        adapter.notifyDataSetChanged();
        discoverPage++;
    }

    /**
     * Takes a parsed answer for tab 1 to 4 and shows it either at once or after its single
     * pictures are sized. For example, five footprints with one picture at indices 1 and 3 set the
     * count to 2 and start tasks for items 1 and 3; handleImageLoaded then builds the rows when
     * the second size arrives.
     */
    private void handleResult(FootPrintResult result, int tabIndex) {
        int pages = 0;
        //1.foot printer数据更新
        resultCache.put(tabIndex, result);

        //2.取出页数，图片计数
        switch (tabIndex) {
            case 1:
                pages = followPage;
                pendingFollowImages = 0;
                break;
            case 2:
                pages = friendsPage;
                pendingFriendsImages = 0;
                break;
            case 3:
                pages = nearPage;
                pendingNearImages = 0;
                break;
            case 4:
                pages = latestPage;
                pendingLatestImages = 0;
                break;
        }
        //3.数据处理，图片下载，组装
        int dataSize = 0;
        int totalTaskCount = result.data.size();
        for (int i = 0; i < totalTaskCount; i++) {
            FootPrintData footdata = result.data.get(i);
            // Footprints with no picture or with several are shown without a measured size, so
            // only single-picture ones are counted and sized.
            if (footdata.images == null || footdata.images.size() != 1)
                continue;
            dataSize++;
            switch (tabIndex) {
                case 1:
                    // The count is raised before each task starts; since reports are handled on
                    // the main thread after this method returns, it always reaches its final value
                    // first.
                    pendingFollowImages = dataSize;
                    break;
                case 2:
                    pendingFriendsImages = dataSize;
                    break;
                case 3:
                    pendingNearImages = dataSize;
                    break;
                case 4:
                    pendingLatestImages = dataSize;
                    break;
            }
            if (!executor.isShutdown()) {
                // The task gets the index i in result.data, which is the position
                // handleImageLoaded writes the size into.
                executor.execute(createImageDownloadTask(footdata.images.get(0).img_dl, tabIndex, i, result));
            }
        }
        //4.直接显示数据(没有单张图片需要下载)
        if (dataSize == 0) {
            renderResults(result, recyclerViews.get(tabIndex), pages);
            switch (tabIndex) {
                case 1:
                    followPage++;
                    break;
                case 2:
                    friendsPage++;
                    break;
                case 3:
                    nearPage++;
                    break;
                case 4:
                    latestPage++;
                    break;
            }
        }
    }

    /**
     * The cache entry is removed before the rows are built, so a late size report for the same
     * answer finds no match and is dropped.
     */
    private void applyCachedResult(FootPrintResult result, int tabIndex, int page) {
        resultCache.remove(tabIndex);
        renderResults(result, recyclerViews.get(tabIndex), page);
    }

    /**
     * Turns one page of a tab 1 to 4 answer into rows with the same per-footprint layout as
     * fillDiscoverList, without the banner and hot-tag rows. It does not move the page counter;
     * its callers do that after it returns.
     */
    private void renderResults(FootPrintResult result, UltimateRecyclerView recyclerView, int page) {
        scheduleReload((CustomUltimateRecyclerview) recyclerView);
        FootPrintMultiViewTypeAdapter adapter = (FootPrintMultiViewTypeAdapter) recyclerView.getAdapter();
        int dataSize = result.data.size();

        // Page 1 replaces the whole list; later pages are appended after the old load-more row is
        // removed.
        if (page == 1 && adapter.getAdapterItemCount() != 0) {
            adapter.clearItems();
        }
        adapter.removeLoadMore();
        for (int i = 0; i < dataSize; i++) {
            FootPrintData footdata = result.data.get(i);
            FootPrintItem itemHolder = new FootPrintItem();
            FootPrintHeader header = new FootPrintHeader();
            itemHolder.header = header;
            itemHolder.viewType = FootPrintViewType.HEADER;
            header.teacherId = footdata.teacher_id;//老师id
            header.uid = footdata.uid;//uid
            header.content=footdata.content;//动态内容
            header.courseName = footdata.course_name;//课程名称
            header.distance = footdata.distance;//距离
            header.username = footdata.username;//名称
            header.createTime = footdata.create_time;//发表时间
            header.headUrl = footdata.head_url;//头像url
            header.footType = ApiUrls.footTypeNames.get(footdata.foot_type);//动态分类
            adapter.addItem(itemHolder);

            int nLen = footdata.images == null ? 0 : footdata.images.size();
            if (footdata.images == null || nLen == 0) {
                FootPrintItem bodyImage0 = new FootPrintItem();
                PlaceItem placeItem = new PlaceItem();
                bodyImage0.placeItem = placeItem;
                bodyImage0.viewType = FootPrintViewType.BODY_IMAGE_0;
                placeItem.address = "" + footdata.address;//地址
                placeItem.classTime = "" + footdata.class_time;//上课时间
                placeItem.courseName = footdata.course_name;//课程标题
                placeItem.price = footdata.price+"";//课程价格
                placeItem.selectByNum = footdata.select_by_num+"";//人数
                placeItem.teacherHeadImg = footdata.teacher_headimg;//老师头像
                placeItem.groupId = footdata.group_id;//群id
                adapter.addItem(bodyImage0);
            } else if (nLen == 1) {
                FootPrintItem bodyImage1 = new FootPrintItem();
                bodyImage1.viewType = FootPrintViewType.BODY_IMAGE_1;
                //动态图片
                ImageItem imageitem = new ImageItem();
                Images img = footdata.images.get(0);
                imageitem.downloadUrl = img.img_dl;
                imageitem.imageUrl = img.img_url;
                imageitem.width = img.width;
                imageitem.height = img.height;
                bodyImage1.imageItem = imageitem;
                adapter.addItem(bodyImage1);
            } else if (nLen > 1) {
                FootPrintItem bodyMultiImage = new FootPrintItem();
                if (nLen == 2) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_2;
                } else if (nLen == 3) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_3;
                } else if (nLen == 4) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_4;
                } else if (nLen == 5) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_5;
                } else if (nLen == 6) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_6;
                } else if (nLen == 7) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_7;
                } else if (nLen == 8) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_8;
                } else if (nLen == 9) {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_9;
                }else {
                    bodyMultiImage.viewType = FootPrintViewType.BODY_IMAGE_9;
                }

                MultiImageItem miitem = new MultiImageItem();
                bodyMultiImage.multiImageItem = miitem;

                String[] dls = new String[nLen > 9 ? 9 : nLen];
                String[] urls = new String[nLen > 9 ? 9 : nLen];
                for (int j = 0, len = dls.length; j < len; j++) {
                    Images img = footdata.images.get(j);
                    dls[j] = img.img_dl;
                    urls[j] = img.img_url;
                }
                miitem.downloadUrls = dls;
                miitem.imageUrls = urls;
                adapter.addItem(bodyMultiImage);
            }

            if (!TextUtils.isEmpty(footdata.tag) && !"(null)".equals(footdata.tag)) {
                FootPrintItem bodyTag = new FootPrintItem();
                bodyTag.tag = footdata.tag;
                bodyTag.viewType = FootPrintViewType.TAG;
                adapter.addItem(bodyTag);
            }
            //点赞、评论
            FootPrintItem bodyAction = new FootPrintItem();
            bodyAction.viewType = FootPrintViewType.BODY_ACTION;
            bodyAction.actionItem = new ActionItem();
            bodyAction.actionItem.isSelf = "yes".equals(footdata.is_self);//是否本人
            bodyAction.actionItem.footId = footdata.id;//动态id
            bodyAction.actionItem.liked = "yes".equals(footdata.likes.liked);//是否已赞
            adapter.addItem(bodyAction);
            Likes likesHolder = footdata.likes;
            if (!"0".equals(likesHolder.count)) {
                FootPrintItem bodyLike = new FootPrintItem();
                bodyLike.viewType = FootPrintViewType.BODY_LIKE;
                bodyLike.likeUsers = likesHolder.user;
                adapter.addItem(bodyLike);
            }
            ArrayList<Comments> messages = footdata.comments;
            int itemCount = messages.size();
            for (int j = 0; j < itemCount; j++) {
                Comments msg = messages.get(j);
                FootPrintItem bodyMessage = new FootPrintItem();
                msg.showDivider = j != itemCount - 1;
                bodyMessage.comment = msg;
                bodyMessage.comment.footID = footdata.id;
                bodyMessage.viewType = FootPrintViewType.BODY_MESSAGE;
                adapter.addItem(bodyMessage);
            }

            FootPrintItem footer = new FootPrintItem();
            footer.viewType = FootPrintViewType.FOOTER;
            adapter.addItem(footer);
        }
        // 首页不足5条时不显示加载更多
        if (result.data.size() >= 5 || page != 1) {
            //loadmore
            FootPrintItem loadMore = new FootPrintItem();
            loadMore.viewType = FootPrintViewType.LOADMORE;
            LoadMoreItem loadMoreGroup = new LoadMoreItem();
            loadMoreGroup.loading = true;
            loadMoreGroup.text = "正在加载更多内容";
            loadMore.loadMoreItem = loadMoreGroup;
            adapter.addItem(loadMore);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks before deleting a footprint; only the positive button calls deleteMood, and the
     * negative one just lets the dialog close.
     */
    private void showDeleteMoodDialog(final MoodDeleteEvent event) {
        SimpleDialog.Builder deleteBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
                deleteMood(event);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
            }
        };
        deleteBuilder.message("确定要删除该雪印么？");
        // Title and button texts are set through the builder together; the message above is the
        // only body text.
        deleteBuilder.title("").positiveAction("").negativeAction("");
        // Shown through the fragment manager without a tag.
        DialogFragment.newInstance(deleteBuilder).show(getFragmentManager(), null);
    }

    /**
     * Same confirm flow as showDeleteMoodDialog, for a comment the current user wrote; confirming
     * calls deleteComment.
     */
    private void showDeleteCommentDialog(final CommentEvent commentEvent) {
        SimpleDialog.Builder deleteBuilder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            public void onPositiveActionClicked(DialogFragment dialogFragment) {
                super.onPositiveActionClicked(dialogFragment);
                deleteComment(commentEvent);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment dialogFragment) {
                super.onNegativeActionClicked(dialogFragment);
            }
        };
        deleteBuilder.message("确定要删除该条回复么？");
        deleteBuilder.title("").positiveAction("").negativeAction("");
        DialogFragment.newInstance(deleteBuilder).show(getFragmentManager(), null);
    }

    /**
     * Posts a ReloadTask on the list's pull-to-refresh frame, which ends the refresh animation 300
     * ms later.
     */
    private void scheduleReload(final CustomUltimateRecyclerview recyclerView) {
        recyclerView.mPtrFrameLayout.postDelayed(new ReloadTask(this, recyclerView), 300);
    }

    /**
     * Wires the list's load-more trigger to a LoadMoreListener, which loads the next page of the
     * tab this list belongs to.
     */
    private void enableLoadMore(final UltimateRecyclerView recyclerView) {
        recyclerView.setOnLoadMoreListener(new LoadMoreListener(this, recyclerView));
    }

    /**
     * initViews uses getView(), which exists only after onCreateView has returned, so views are
     * set up here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads param1 from the arguments when there are any; argParam is kept in a field.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam = getArguments().getString("param1");
        }
        uiHandler = new UiHandler(this);
        // Eight threads let up to eight picture sizes be read at once; more tasks wait in the
        // pool's queue.
        executor = Executors.newFixedThreadPool(8);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_footprint, container, false);
    }

    @Override
    public void onDestroy() {
        // shutdown stops new tasks from being accepted; tasks already queued still run and post
        // their reports.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * EventBus delivers these on the main thread, and only while the fragment is registered
     * between onStart and onStop.
     */
    public void onEventMainThread(MoodDeleteEvent deleteEvent) {
        showDeleteMoodDialog(deleteEvent);
    }

    /**
     * Toggles the like: an already-liked footprint gets a dislike request, any other a like
     * request.
     */
    public void onEventMainThread(MoodActionEvent moodEvent) {
        if (moodEvent.actionItem.liked) {
            sendDislike(moodEvent.actionItem);
        } else {
            likeComment(moodEvent.actionItem);
        }
    }

    /**
     * Loads the next page of whichever tab is showing.
     */
    public void onEventMainThread(RefreshEvent event) {
        loadCurrentPage();
    }

    public void onEventMainThread(LoadEvent loadEvent) {
        // An event of type 1 loads the discover tab only when its list is still empty.
        if (loadEvent.getType() == 1 && recyclerViews.get(0).getAdapter().getItemCount() == 0) {
            scheduleRefresh(recyclerViews.get(0));
        }
    }

    /**
     * A comment event with no comment attached replies to the footprint; one on a comment of the
     * current user offers to delete it, and one on another user's comment opens a reply to it.
     * Without a current user id nothing happens.
     */
    public void onEventMainThread(CommentEvent commentEvent) {
        if (commentEvent.replyComment == null) {
            showReplyDialog(commentEvent);
        } else {
            String userId = KApplication.getInstance().getCurrentUserId();
            if (userId != null) {
                if (userId.equals(commentEvent.replyComment.user_id)) {
                    showDeleteCommentDialog(commentEvent);
                } else {
                    // The current tab is stamped on the event before the reply dialog opens.
                    commentEvent.tabIndex = viewPager.getCurrentItem();
                    showReplyDialog(commentEvent);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume for the tab that is showing.
        MobclickAgent.onPageEnd(TAB_KEYS[viewPager.getCurrentItem()]);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A static flag on MainActivity asks for one refresh; it is cleared after use so the next
        // resume does not refresh again.
        if (MainActivity.hasPendingUpdate) {
            refreshCurrentPage();
            MainActivity.hasPendingUpdate = false;
        }
        // The refreshNear flag is taken out of the arguments so it acts once: the near tab (3) is
        // selected, scrolled to the top and refreshed.
        if (getArguments().getBoolean("refreshNear")) {
            getArguments().remove("refreshNear");
            int currentIndex = viewPager.getCurrentItem();
            if (currentIndex != 3)
                viewPager.setCurrentItem(3);
            recyclerViews.get(3).getLayoutManager().scrollToPosition(0);
            scheduleRefresh(recyclerViews.get(3));
        }
        // Starts the analytics page for the tab showing now, which may have just changed to tab 3.
        MobclickAgent.onPageStart(TAB_KEYS[viewPager.getCurrentItem()]);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering on start and unregistering on stop keeps event handling to while the
        // fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests the next discover page; a counter of -1 means the end was reached, so only the
     * refresh animation is ended.
     */
    final void loadDiscover() {
        final CustomUltimateRecyclerview recyclerView = recyclerViews.get(0);
        if (discoverPage == -1) {
            scheduleReload(recyclerView);
        } else {
            HttpClient.get(ApiUrls.buildUrl("mood/discover", "", String.valueOf(discoverPage)), new DiscoverCallback(this, recyclerView));
        }
    }

    /**
     * Brings size reports from the worker threads back to the main thread. The fragment is held
     * weakly so queued messages do not keep it alive; a cleared reference drops the message. what
     * 0 is discover, and what 1 to 4 are the other tabs.
     */
    public static class UiHandler extends Handler {
        private WeakReference<FootPrintFragment> fragmentRef;

        public UiHandler(FootPrintFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A size for an earlier answer than the one kept (a newer load, or one shown) is dropped:
            // the discover page keeps the answer being sized, the other tabs theirs in resultCache.
            if (fragmentRef.get() != null && msg.obj == (msg.what == 0 ? fragmentRef.get().sizingDiscover
                    : fragmentRef.get().resultCache.get(msg.what))) {
                switch (msg.what) {
                    case 0:
                        fragmentRef.get().onDiscoverImageDone((DiscoverData) msg.obj);
                        break;
                    case 1:
                        fragmentRef.get().handleImageLoaded(msg.getData(), 1);
                        break;
                    case 2:
                        fragmentRef.get().handleImageLoaded(msg.getData(), 2);
                        break;
                    case 3:
                        fragmentRef.get().handleImageLoaded(msg.getData(), 3);
                        break;
                    case 4:
                        fragmentRef.get().handleImageLoaded(msg.getData(), 4);
                        break;
                }
            }
        }
    }

    /**
     * Same pattern as loadDiscover for tab 1, with its own page counter and callback.
     */
    final void loadFollowTeacher() {
        final CustomUltimateRecyclerview recyclerView = recyclerViews.get(1);
        if (followPage == -1) {
            scheduleReload(recyclerView);
        } else {
            HttpClient.get(ApiUrls.buildUrl("mood/followteacher", "", String.valueOf(followPage)), new FollowTeacherCallback(this, recyclerView));
        }
    }

    /**
     * Same pattern for tab 2.
     */
    final void loadFriends() {
        final CustomUltimateRecyclerview recyclerView = recyclerViews.get(2);
        if (friendsPage == -1) {
            scheduleReload(recyclerView);
        } else {
            HttpClient.get(ApiUrls.buildUrl("mood/friendsv2", "", String.valueOf(friendsPage)), new FriendsCallback(this, recyclerView));
        }
    }

    /**
     * Same pattern for tab 3.
     */
    final void loadNear() {
        final CustomUltimateRecyclerview recyclerView = recyclerViews.get(3);
        if (nearPage == -1) {
            scheduleReload(recyclerView);
        } else {
            HttpClient.get(ApiUrls.buildUrl("mood/near", "", String.valueOf(nearPage)), new NearCallback(this, recyclerView));
        }
    }

    /**
     * Same pattern for tab 4.
     */
    final void loadLatest() {
        final CustomUltimateRecyclerview recyclerView = recyclerViews.get(4);
        if (latestPage == -1) {
            scheduleReload(recyclerView);
        } else {
            HttpClient.get(ApiUrls.buildUrl("", "", String.valueOf(latestPage)), new LatestCallback(this, recyclerView));
        }
    }

    /**
     * Starts the refresh animation 300 ms later. Its RefreshHandler then sets the tab's counter
     * back to 1 and loads, so this is how a tab is loaded from the start.
     */
    private void scheduleRefresh(final CustomUltimateRecyclerview recyclerView) {
        recyclerView.mPtrFrameLayout.postDelayed(new RefreshTask(this, recyclerView), 300);
    }

    /**
     * Loads the next page of the showing tab, chosen by comparing its list's tag, one of the
     * TAB_KEYS entries, with each branch in turn. The first branch that matches runs; a tag
     * matching none loads nothing.
     */
    public void loadCurrentPage() {
        int currentIndex = viewPager.getCurrentItem();
        CustomUltimateRecyclerview recyclerView = recyclerViews.get(currentIndex);
        String tag = recyclerView.getTag().toString();
        if ("".equals(tag)) {
            loadFollowTeacher();
        } else if ("".equals(tag)) {
            loadFriends();
        } else if ("".equals(tag)) {
            loadNear();
        } else if ("".equals(tag)) {
            loadLatest();
        } else if ("".equals(tag)) {
            loadDiscover();
        }
    }

    /**
     * Shows the refresh animation on the current tab, then chooses a branch by tag the way
     * loadCurrentPage does, setting that tab's counter back to 1 and loading it.
     */
    private void refreshCurrentPage() {
        int currentIndex = viewPager.getCurrentItem();
        final CustomUltimateRecyclerview recyclerView = recyclerViews.get(currentIndex);
        scheduleRefresh(recyclerView);
        String tag = recyclerView.getTag().toString();
        if ("".equals(tag)) {
            followPage = 1;
            loadFollowTeacher();
        } else if ("".equals(tag)) {
            friendsPage = 1;
            loadFriends();
        } else if ("".equals(tag)) {
            nearPage = 1;
            loadNear();
        } else if ("".equals(tag)) {
            latestPage = 1;
            loadLatest();
        } else if ("".equals(tag)) {
            discoverPage = 1;
            loadDiscover();
        }
    }

    /**
     * One loading dialog is made on first use and shown again afterwards.
     */
    private void showProgress() {
        if (progressDialog == null)
            progressDialog = LoadingDialogs.show(getContext());
        else
            progressDialog.show();
    }

    /**
     * Closes the loading dialog only if it exists and is showing, so callbacks may call it at any
     * time.
     */
    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes the reply dialog only when it is open; SubmitCommentCallback calls this after a
     * successful send.
     */
    final void dismissReplyDialog() {
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.dismiss();
        }
    }

    /**
     * Posts the comment text for the event's footprint; reply_comment_id is sent only when
     * replying to a particular comment.
     */
    private void submitComment(final String text, final CommentEvent commentEvent) {
        showProgress();
        String url = ApiUrls.buildUrl("comment/submit");
        HashMap<String, String> params = new HashMap<>();
        params.put("content", text);
        params.put("foot_id", commentEvent.footId);
        if (commentEvent.replyComment != null)
            params.put("reply_comment_id", commentEvent.replyComment.id);
        HttpClient.post(url, new SubmitCommentCallback(this, commentEvent, text), params);
    }

    /**
     * Builds a fresh reply dialog for each event and keeps it in replyDialog, so
     * dismissReplyDialog always closes the newest one.
     */
    private void showReplyDialog(final CommentEvent commentEvent) {
        replyDialog = new Dialog(getActivity(), R.style.MyTheme);
        replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        replyDialog.setContentView(R.layout.dialog_footprint_reply);
        // Asks for the soft keyboard to be shown when the dialog opens, so the user can type
        // straight away.
        replyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager.LayoutParams wl = replyDialog.getWindow().getAttributes();
        LinearLayout replyLayout = (LinearLayout) replyDialog.findViewById(R.id.footprint_reply_layout);
        View tabBottomLayout = getActivity().findViewById(R.id.main_bottom_bar_layout);
        // The input bar takes the height of the main bottom bar, and the window is the full screen
        // width at the bottom, so the dialog sits over that bar.
        replyLayout.getLayoutParams().height = tabBottomLayout.getHeight();
        wl.width = ScreenUtils.getScreenWidth(getContext());
        wl.gravity = Gravity.BOTTOM;
        replyDialog.getWindow().setAttributes(wl);
        EditText replyEt = (EditText) replyDialog.findViewById(R.id.footprint_reply_et);
        // When replying to a comment, the hint shows the name of the user being replied to.
        if (commentEvent.replyComment != null)
            replyEt.setHint("" + commentEvent.replyComment.username);
        replyDialog.findViewById(R.id.reply_send).setOnClickListener(new ReplySendListener(this, replyEt, commentEvent));
        replyDialog.show();
    }

    /**
     * Reached only from the delete confirm, which is shown only for an event carrying a reply
     * comment, so replyComment is set here.
     */
    private void deleteComment(CommentEvent commentEvent) {
        showProgress();
        String url = ApiUrls.buildUrl("comment/del");
        HashMap<String, String> params = new HashMap<>();
        params.put("", commentEvent.replyComment.id);
        HttpClient.post(url, new DeleteCommentCallback(this, commentEvent), params);
    }

    /**
     * Posts a like for the footprint; LikeCallback marks the item liked when the server accepts
     * it.
     */
    private void likeComment(ActionItem item) {
        showProgress();
        String url = ApiUrls.buildUrl("comment/like");
        HashMap<String, String> params = new HashMap<>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new LikeCallback(this, item), params);
    }

    /**
     * Posts a dislike; DislikeCallback clears the item's liked flag on success.
     */
    private void sendDislike(ActionItem item) {
        showProgress();
        String url = ApiUrls.buildUrl("comment/dislike");
        HashMap<String, String> params = new HashMap<>();
        params.put("foot_id", item.footId);
        HttpClient.post(url, new DislikeCallback(this, item), params);
    }

    /**
     * Posts the footprint deletion; DeleteMoodCallback removes its rows locally on success instead
     * of reloading.
     */
    private void deleteMood(MoodDeleteEvent deleteEvent) {
        showProgress();
        String url = ApiUrls.buildUrl("mood/del");
        HashMap<String, String> params = new HashMap<>();
        params.put("", deleteEvent.moodId);
        HttpClient.post(url, new DeleteMoodCallback(this, deleteEvent), params);
    }

    /**
     * Wires the publish button, the pager with its tabs and page listener, and one list per
     * TAB_KEYS entry, in tab order so list index equals pager position.
     */
    private void initViews() {
        View view = getView();

        fab = (ButtonFloat) view.findViewById(R.id.footprint_fab);
        fab.setOnClickListener(new FabClickListener(this));
        
        viewPager = (KViewPager) view.findViewById(R.id.footprint_viewpager);

        FootPrintPagerAdapter mFootPrintPagerAdapter = new FootPrintPagerAdapter();
        viewPager.setAdapter(mFootPrintPagerAdapter);
        // The margin between pages is 8 dp converted to pixels for this screen.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        final PageChangeListener pl = new PageChangeListener();

        TabPageIndicator tabs = (TabPageIndicator) view.findViewById(R.id.footprint_tabs_new);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(pl);
        
        for (int i = 0; i < TAB_KEYS.length; i++) {
            CustomUltimateRecyclerview recyclerView = new CustomUltimateRecyclerview(getContext());
            recyclerView.setTag(TAB_KEYS[i]);
            setupRecyclerView(recyclerView, i);
            recyclerViews.add(recyclerView);
        }
    }

    /**
     * Gives a list a material pull-down header coloured from the google_colors array and a
     * RefreshHandler bound to this tab.
     */
    public void setupRefresh(CustomUltimateRecyclerview recyclerView, int tabIndex) {
        recyclerView.setCustomSwipeToRefresh();

        final MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);

        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);

        recyclerView.mPtrFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);
        // A horizontal move does not start a pull, so sideways swipes still reach the pager.
        recyclerView.mPtrFrameLayout.disableWhenHorizontalMove(true);

        recyclerView.mPtrFrameLayout.setPtrHandler(new RefreshHandler(this, tabIndex));
    }

    /**
     * Marks a tab as having no more pages. The load-more footer shows with its spinner hidden and
     * its text cleared, and the adapter is told loading is finished. If this happened on page 1,
     * the rows are cleared too, so a tab with no data shows the empty view. The counter becomes
     * -1, which makes the loaders stop asking the server.
     */
    private void finishLoading(CustomUltimateRecyclerview recyclerView) {
        View loadMoreView = ((UltimateViewAdapter) recyclerView.getAdapter()).getCustomLoadMoreView();
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        ((TextView) loadMoreView.findViewById(R.id.bottom_tv)).setText("");
        // The tab is found by the list's position in recyclerViews.
        int tabIndex = recyclerViews.indexOf(recyclerView);
        ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).setLoadMoreFinished();
        if (tabIndex == 1) {
            if (followPage == 1)
                ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).clearItems();
            followPage = -1;
        } else if (tabIndex == 2) {
            if (friendsPage == 1)
                ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).clearItems();
            friendsPage = -1;
        } else if (tabIndex == 3) {
            if (nearPage == 1)
                ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).clearItems();
            nearPage = -1;
        } else if (tabIndex == 4) {
            if (latestPage == 1)
                ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).clearItems();
            latestPage = -1;
        } else if (tabIndex == 0) {
            if (discoverPage == 1)
                ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).clearItems();
            discoverPage = -1;
        }
        // The empty view is set only when the list does not already contain one, so repeated ends
        // do not add it twice.
        if (recyclerView.findViewById(R.id.footprint_empty) == null) {
            recyclerView.setEmptyView(R.layout.view_empty_no_footprint);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Configures one tab's list: a vertical layout, a multi-type adapter that knows its tab index,
     * pull-to-refresh, a custom load-more footer, load-more handling and the scroll listener that
     * hides the publish button.
     */
    private void setupRecyclerView(CustomUltimateRecyclerview recyclerView, int tabIndex) {
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setClipToPadding(true);
        FootPrintMultiViewTypeAdapter adapter = new FootPrintMultiViewTypeAdapter(tabIndex);
        recyclerView.setAdapter(adapter);

        setupRefresh(recyclerView, tabIndex);

        View loadingMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.base_recycleview_footer, null);
        adapter.setCustomLoadMoreView(loadingMoreView);

        recyclerView.enableLoadmore();

        try {
            recyclerView.setRecylerViewBackgroundColor(Color.parseColor(""));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // The colour's text is empty, which parseColor rejects: the list keeps its own background.
        }
        enableLoadMore(recyclerView);

        recyclerView.addOnScrollListener(new ListScrollListener(this));
    }

    /**
     * Loads a tab lazily: selecting a page whose adapter has no rows starts a refresh on it, while
     * a tab that already has rows is left as it is.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public int previousPage = 0;
        public int currentPage = 0;

        private boolean isListEmpty(UltimateRecyclerView recyclerView) {
            return recyclerView.getAdapter().getItemCount() == 0;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Remembers the page left and the page chosen.
            previousPage = currentPage;
            currentPage = position;
            switch (position) {
                case 0:
                    if (isListEmpty(recyclerViews.get(0)))
                        scheduleRefresh(recyclerViews.get(0));
                    break;
                case 1:
                    if (isListEmpty(recyclerViews.get(1)))
                        scheduleRefresh(recyclerViews.get(1));
                    break;
                case 2:
                    if (isListEmpty(recyclerViews.get(2)))
                        scheduleRefresh(recyclerViews.get(2));
                    break;
                case 3:
                    if (isListEmpty(recyclerViews.get(3)))
                        scheduleRefresh(recyclerViews.get(3));
                    break;
                case 4:
                    if (isListEmpty(recyclerViews.get(4)))
                        scheduleRefresh(recyclerViews.get(4));
                    break;
            }
        }
    }

    /**
     * Serves the prebuilt lists as the pager's pages; each page object is the list view itself, so
     * isViewFromObject compares by identity.
     */
    public class FootPrintPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the list and its rows stay in recyclerViews and return when
            // the page is added again.
            container.removeView(recyclerViews.get(position));
        }

        @Override
        public int getCount() {
            return TAB_KEYS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_KEYS[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(recyclerViews.get(position));
            return recyclerViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Reads the size of the picture at url, or 0 x 0 when it can't be had.
     */
    static int[] readImageSize(String url) {
        // Runs on a worker thread, since it reads over the network; only the pixel size is kept,
        // and the bitmap is recycled at once to free its memory.
        Bitmap bitmap = ImageUtils.bitmapFromNetwork(url, 480);
        if (bitmap == null) {
            return new int[]{0, 0};
        }
        int[] size = {bitmap.getWidth(), bitmap.getHeight()};
        bitmap.recycle();
        return size;
    }

    /**
     * Whether the answer is the envelope of a success, {"error":"0",...}.
     */
    static boolean isSuccess(String body) {
        // Bad JSON counts as failure, and so does a missing error field, because optString then
        // gives an empty text rather than "0".
        try {
            return "0".equals(new JSONObject(body).optString("error"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Loads the current tab again from its first page, so a change made on the server shows.
     */
    final void reloadCurrentTab() {
        // Works by starting the pull-to-refresh animation, whose RefreshHandler resets the page
        // counter and loads.
        scheduleRefresh(recyclerViews.get(viewPager.getCurrentItem()));
    }

    /**
     * Loads the next page of a tab (by its index).
     */
    final void loadTab(int tabIndex) {
        // Maps a list's index to its loader; any other index, such as -1 from a lookup that
        // failed, loads nothing.
        switch (tabIndex) {
            case 0:
                loadDiscover();
                break;
            case 1:
                loadFollowTeacher();
                break;
            case 2:
                loadFriends();
                break;
            case 3:
                loadNear();
                break;
            case 4:
                loadLatest();
                break;
        }
    }

    /**
     * Sizes the single picture of a discover footprint, then tells the UiHandler (what 0).
     */
    static class DiscoverImageTask implements Runnable {
        /**
         * Keeps the whole discover answer so the UiHandler can tell whether it is still the one
         * being sized.
         */
        private FootPrintFragment fragment;
        private FootPrintData footdata;
        private DiscoverData data;

        DiscoverImageTask(FootPrintFragment fragment, FootPrintData footdata, DiscoverData data) {
            this.fragment = fragment;
            this.footdata = footdata;
            this.data = data;
        }

        @Override
        public void run() {
            // The size is written into the shared picture object from the worker thread, before
            // the message is sent, so fillDiscoverList reads it afterwards on the main thread.
            Images image = footdata.images.get(0);
            int[] size = readImageSize(image.img_dl);
            image.width = size[0];
            image.height = size[1];
            // A size that could not be read is stored as 0 by 0, and the report is still sent, so
            // the countdown always reaches zero.
            fragment.uiHandler.sendMessage(fragment.uiHandler.obtainMessage(0, data));
        }
    }

    /**
     * Sizes the single picture of the footprint at itemPos of a tab's answer, then tells the
     * UiHandler (what is the tab, obj the answer).
     */
    static class ImageDownloadTask implements Runnable {
        private FootPrintFragment fragment;
        private int itemPos;
        private int tabIndex;
        private String url;
        private FootPrintResult result;

        ImageDownloadTask(FootPrintFragment fragment, int itemPos, int tabIndex, String url, FootPrintResult result) {
            this.fragment = fragment;
            this.itemPos = itemPos;
            this.tabIndex = tabIndex;
            this.url = url;
            this.result = result;
        }

        @Override
        public void run() {
            // The size travels in the message bundle, not in the answer; handleImageLoaded writes
            // it into the answer on the main thread.
            int[] size = readImageSize(url);
            Bundle bundle = new Bundle();
            bundle.putInt("imageWidth", size[0]);
            bundle.putInt("imageHeight", size[1]);
            bundle.putInt("itemPosition", itemPos);
            // what is the tab index and obj the answer, which the UiHandler compares with
            // resultCache before passing the size on.
            Message msg = fragment.uiHandler.obtainMessage(tabIndex, result);
            msg.setData(bundle);
            fragment.uiHandler.sendMessage(msg);
        }
    }

    /**
     * Ends the pull-to-refresh of a tab.
     */
    static class ReloadTask implements Runnable {
        private FootPrintFragment fragment;
        private CustomUltimateRecyclerview recyclerView;

        ReloadTask(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
        }

        @Override
        public void run() {
            // Closes the pull-down header; scheduleReload runs this after every load attempt, with
            // or without data.
            recyclerView.mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * Starts the pull-to-refresh of a tab, which loads its first page.
     */
    static class RefreshTask implements Runnable {
        private FootPrintFragment fragment;
        private CustomUltimateRecyclerview recyclerView;

        RefreshTask(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
        }

        @Override
        public void run() {
            // Opens the pull-down header as if the user had pulled, which calls
            // RefreshHandler.onRefreshBegin.
            recyclerView.mPtrFrameLayout.autoRefresh();
        }
    }

    /**
     * Loads the next page of the tab the list belongs to.
     */
    static class LoadMoreListener implements UltimateRecyclerView.OnLoadMoreListener {
        private FootPrintFragment fragment;
        private UltimateRecyclerView recyclerView;

        LoadMoreListener(FootPrintFragment fragment, UltimateRecyclerView recyclerView) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
        }

        @Override
        public void loadMore(int itemsCount, int maxLastVisiblePosition) {
            // The tab is the list's index in recyclerViews, so the listener serves whichever list
            // it was set on.
            fragment.loadTab(fragment.recyclerViews.indexOf(recyclerView));
        }
    }

    /**
     * A pull on a tab loads its first page again.
     */
    static class RefreshHandler implements PtrHandler {
        private FootPrintFragment fragment;
        private int tabIndex;

        RefreshHandler(FootPrintFragment fragment, int tabIndex) {
            this.fragment = fragment;
            this.tabIndex = tabIndex;
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A pull starts only when the list's content is at its top and can be pulled down.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Setting the counter to 1 first makes the loader ask for the first page and brings
            // back a tab that finishLoading had ended at -1.
            switch (tabIndex) {
                case 0:
                    fragment.discoverPage = 1;
                    break;
                case 1:
                    fragment.followPage = 1;
                    break;
                case 2:
                    fragment.friendsPage = 1;
                    break;
                case 3:
                    fragment.nearPage = 1;
                    break;
                case 4:
                    fragment.latestPage = 1;
                    break;
            }
            fragment.loadTab(tabIndex);
        }
    }

    /**
     * Hides the publish button while the list scrolls down and shows it again on the way up.
     */
    static class ListScrollListener extends RecyclerView.OnScrollListener {
        private FootPrintFragment fragment;

        ListScrollListener(FootPrintFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Scrolling down hides the button and scrolling up shows it; a move with dy 0 leaves
            // it as it is.
            if (dy > 0) {
                fragment.fab.setVisibility(View.GONE);
            } else if (dy < 0) {
                fragment.fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the screen that publishes a footprint.
     */
    static class FabClickListener implements View.OnClickListener {
        private FootPrintFragment fragment;

        FabClickListener(FootPrintFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Opens the publish screen, then plays the app's opening transition on the current
            // activity.
            fragment.startActivity(new Intent(fragment.getActivity(), PublishFootPrintActivity.class));
            new ActivityAnimator().playOpenAnimation(fragment.getActivity());
        }
    }

    /**
     * Sends the text of the reply dialog as a comment; an empty text sends nothing.
     */
    static class ReplySendListener implements View.OnClickListener {
        private FootPrintFragment fragment;
        private EditText editText;
        private CommentEvent commentEvent;

        ReplySendListener(FootPrintFragment fragment, EditText editText, CommentEvent commentEvent) {
            this.fragment = fragment;
            this.editText = editText;
            this.commentEvent = commentEvent;
        }

        @Override
        public void onClick(View v) {
            // Text is trimmed first, so a reply of only spaces is not sent either.
            String text = editText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                fragment.submitComment(text, commentEvent);
            }
        }
    }

    /**
     * The discover tab's answer (DiscoverResult): its footprints are sized and shown; none ends the
     * list. A failure offers to load again.
     */
    static class DiscoverCallback extends HttpStringCallback {
        /**
         * Handles the discover answer: a body Gson cannot parse is treated as a failed request.
         * Success needs error "0" and at least one footprint; anything else ends the list through
         * finishLoading.
         */
        private FootPrintFragment fragment;
        private CustomUltimateRecyclerview recyclerView;

        DiscoverCallback(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
        }

        @Override
        public void onResponse(String response) {
            DiscoverResult result;
            try {
                result = new Gson().fromJson(response, DiscoverResult.class);
            } catch (JsonParseException e) {
                onError(-1);
                return;
            }
            if (result != null && "0".equals(result.error) && result.data != null
                    && result.data.footprint != null && !result.data.footprint.isEmpty()) {
                // The rows are not built here; startImageLoads builds them at once or after the
                // sizing tasks report.
                fragment.startImageLoads(result.data);
            } else {
                fragment.finishLoading(recyclerView);
                fragment.scheduleReload(recyclerView);
            }
        }

        @Override
        public void onError(int errorCode) {
            // On failure the refresh animation is closed and the load-more row is put into its
            // retry state, so the page counter is unchanged and the same page is asked for again.
            fragment.scheduleReload(recyclerView);
            ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).setLoadMoreRetry();
        }
    }

    /**
     * The answer (FootPrintResult) of one of the other tabs: its footprints are shown; none ends
     * the list. A failure offers to load again.
     */
    static class FootPrintListCallback extends HttpStringCallback {
        /**
         * Shared callback for tabs 1 to 4, which differ only in tabIndex; the parsing and the
         * end-of-list rule are the same as in DiscoverCallback.
         */
        private FootPrintFragment fragment;
        private CustomUltimateRecyclerview recyclerView;
        private int tabIndex;

        FootPrintListCallback(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView, int tabIndex) {
            this.fragment = fragment;
            this.recyclerView = recyclerView;
            this.tabIndex = tabIndex;
        }

        @Override
        public void onResponse(String response) {
            FootPrintResult result;
            try {
                result = new Gson().fromJson(response, FootPrintResult.class);
            } catch (JsonParseException e) {
                onError(-1);
                return;
            }
            if (result != null && "0".equals(result.error) && result.data != null && !result.data.isEmpty()) {
                // handleResult shows the rows now or after sizing, and moves the page counter on
                // in both cases.
                fragment.handleResult(result, tabIndex);
            } else {
                fragment.finishLoading(recyclerView);
                fragment.scheduleReload(recyclerView);
            }
        }

        @Override
        public void onError(int errorCode) {
            fragment.scheduleReload(recyclerView);
            ((FootPrintMultiViewTypeAdapter) recyclerView.getAdapter()).setLoadMoreRetry();
        }
    }

    /**
     * Each subclass fixes the tab index, which must match the list's position in recyclerViews.
     */
    static class FollowTeacherCallback extends FootPrintListCallback {
        FollowTeacherCallback(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView) {
            super(fragment, recyclerView, 1);
        }
    }

    static class FriendsCallback extends FootPrintListCallback {
        FriendsCallback(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView) {
            super(fragment, recyclerView, 2);
        }
    }

    static class NearCallback extends FootPrintListCallback {
        NearCallback(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView) {
            super(fragment, recyclerView, 3);
        }
    }

    static class LatestCallback extends FootPrintListCallback {
        LatestCallback(FootPrintFragment fragment, CustomUltimateRecyclerview recyclerView) {
            super(fragment, recyclerView, 4);
        }
    }

    /**
     * A change to a footprint (comment, reply, like...): on success the tab shows it from the
     * server again.
     */
    static class ChangeCallback extends HttpStringCallback {
        /**
         * Base for change requests: the loading dialog is closed on any answer or error. Only an
         * answer that isSuccess accepts runs onSuccess and then reloads the tab showing now from
         * its first page, which shows the change as the server has it.
         */
        final FootPrintFragment fragment;

        ChangeCallback(FootPrintFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(String response) {
            fragment.hideProgress();
            if (isSuccess(response)) {
                onSuccess();
                fragment.reloadCurrentTab();
            }
        }

        /**
         * Hook for subclasses, run before the reload; does nothing by default.
         */
        void onSuccess() {
        }

        @Override
        public void onError(int errorCode) {
            fragment.hideProgress();
        }
    }

    static class SubmitCommentCallback extends ChangeCallback {
        SubmitCommentCallback(FootPrintFragment fragment, CommentEvent commentEvent, String text) {
            super(fragment);
        }

        @Override
        void onSuccess() {
            // The reply dialog closes only after a successful send; on failure it stays open with
            // the text still in it.
            fragment.dismissReplyDialog();
        }
    }

    /**
     * Adds nothing to ChangeCallback: a successful deletion closes the loading dialog and reloads
     * the current tab.
     */
    static class DeleteCommentCallback extends ChangeCallback {
        DeleteCommentCallback(FootPrintFragment fragment, CommentEvent commentEvent) {
            super(fragment);
        }
    }

    static class LikeCallback extends ChangeCallback {
        private ActionItem item;

        LikeCallback(FootPrintFragment fragment, ActionItem item) {
            super(fragment);
            this.item = item;
        }

        @Override
        void onSuccess() {
            // Marking the item liked at once makes the next tap send a dislike, even before the
            // reload brings fresh rows.
            item.liked = true;
        }
    }

    static class DislikeCallback extends ChangeCallback {
        private ActionItem item;

        DislikeCallback(FootPrintFragment fragment, ActionItem item) {
            super(fragment);
            this.item = item;
        }

        @Override
        void onSuccess() {
            // Clearing the flag makes the next tap send a like again.
            item.liked = false;
        }
    }

    /**
     * A deleted footprint leaves the list: its rows from header to footer are removed.
     */
    static class DeleteMoodCallback extends HttpStringCallback {
        /**
         * Handles a footprint deletion without reloading: on success the rows around the event's
         * position are removed from the current tab's adapter.
         */
        private FootPrintFragment fragment;
        private MoodDeleteEvent event;

        DeleteMoodCallback(FootPrintFragment fragment, MoodDeleteEvent event) {
            this.fragment = fragment;
            this.event = event;
        }

        @Override
        public void onResponse(String response) {
            fragment.hideProgress();
            if (isSuccess(response)) {
                // The event's position is an adapter row of the footprint being removed;
                // removeFootGroup finds the group's header and footer from there.
                fragment.removeFootGroup(event.position);
            }
        }

        @Override
        public void onError(int errorCode) {
            // A failed request only closes the loading dialog; the rows stay.
            fragment.hideProgress();
        }
    }
}
