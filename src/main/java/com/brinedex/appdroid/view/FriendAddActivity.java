/*
 * Finds other users by keyword, opens a user's footprint page from a scanned QR code, and shows
 * the current user's own QR code. Search results arrive page by page. The search button resets
 * page to 1, each non-empty page moves it on, and an empty page sets it to -1, which turns further
 * end-of-list events into a toast. The search button and the load-more listener both go through
 * search(), which reads the keyword from the field at each call. Pull-to-refresh here sends no
 * request; it only ends its own animation after 300 ms.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.friend.FriendSearchItem;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.zxing.utils.QRCodeUtils;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.view.adapter.FriendSearchListAdapter;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查找好友
 */
public class FriendAddActivity extends TranslucentActivity {

    EditText searchEdit;
    CustomUltimateRecyclerview recyclerView;
    FriendSearchListAdapter adapter;
    public final int searchType = 0;
    /**
     * Next page to request for the current keyword; -1 means an empty page has come back and no
     * more pages are asked for.
     */
    int page = 1;

    /**
     * 搜索
     */
    final void search() {
        // The keyword is read from the field at every call, load-more included.
        String keyword = searchEdit.getText().toString();
        if (!TextUtils.isEmpty(keyword)) {
            HttpClient.OkCallback callback = new HttpClient.OkCallback() {
                @Override
                public void onFail() {
                    finishRefreshDelayed();
                }

                @Override
                public void onSuccess(Object data) {
                    // The untyped response is turned into FriendSearchItem[] through a JSON tree.
                    // showUsers updates page and the footer before the delayed finish redraws the
                    // list.
                    showUsers(new Gson().fromJson(new Gson().toJsonTree(data), FriendSearchItem[].class));
                    finishRefreshDelayed();
                }
            };
            // q carries the raw, untrimmed keyword and p the current page.
            HttpClient.request(ApiUrls.buildUrl("friends/search",
                            "q", keyword,
                            "p", String.valueOf(page)
                    ),
                    callback);
        } else {
            // An empty keyword only shows a toast; page is unchanged and no request goes out.
            Toast.makeText(this, "关键字不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从二维码内容中取出用户ID
     *
     * @param result 二维码内容
     */
    private String extractUid(String result) {
        // Returns an empty string when no uid is found, which onActivityResult treats as nothing
        // to open.
        String id = "";
        Pattern p = Pattern.compile("uid=(.+?)&");
        Matcher m = p.matcher(result);
        // The lazy group stops at the first "&". Example: in "...?uid=42&code=..." the match is
        // "uid=42&", and substring(4, length-1) cuts off "uid=" and the trailing "&", leaving
        // "42". A uid that is the last parameter, with no "&" after it, does not match.
        if (m.find()) {
            id = m.group();
            id = id.substring(4, id.length() - 1);
        } else {
            Toast.makeText(getApplicationContext(), "未能获取正确的ID", Toast.LENGTH_SHORT).show();
        }
        return id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处理扫描结果
        super.onActivityResult(requestCode, resultCode, data);
        //结果返回正常的时候
        if (requestCode == 0 && resultCode == RESULT_OK) {
            //从data里是获取返回的二维码信息
            String result = data.getStringExtra("result");
            // Request code 0 is the one the scan button passes to startActivityForResult. An empty
            // id from extractUid opens nothing.
            String userID = extractUid(result);
            if (!TextUtils.isEmpty(userID)) {
                toUserFootPrintActivity(userID);
            }
        }
    }

    private void toUserFootPrintActivity(String userID) {
        Intent intent = new Intent(this, UserFootPrintActivity.class);
        intent.putExtra("userID", userID);
        startActivity(intent);
        // The open animation is played right after the footprint screen is started.
        new ActivityAnimator().playOpenAnimation(FriendAddActivity.this);
    }

    /**
     * 初始化界面与点击事件
     */
    private void initViews() {
        // recyclerView is assigned before initRecyclerView, which uses it and creates the adapter.
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.friend_search_urc);
        initRecyclerView();

        searchEdit = (EditText) findViewById(R.id.friend_search_et);
        findViewById(R.id.friend_add_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1; // a new search starts at the first page
                FriendAddActivity.this.search();
            }
        });
        //二维码扫描
        findViewById(R.id.friend_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendAddActivity.this, QrScanActivityBase.class);
                // 0 is the request code that onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });
        //显示我的二维码
        findViewById(R.id.friend_myrq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrDialog(FriendAddActivity.this);
            }
        });
    }

    private void initRefreshHeader() {
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);

        recyclerView.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);

        // A pull does not rerun the search; onRefreshBegin only schedules the end of the
        // animation.
        PtrHandler ptrHandler = new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                finishRefreshDelayed();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        };
        recyclerView.mPtrFrameLayout.setPtrHandler(ptrHandler);
    }

    /**
     * After 300 ms this ends the refresh animation and redraws the list.
     */
    final void finishRefreshDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.mPtrFrameLayout.refreshComplete();
                adapter.notifyDataSetChanged();
            }
        }, 300);
    }

    final void finishLoadMoreDelayed() {
        recyclerView.mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 300);
    }

    /**
     * A page of found users: the first page replaces the list; an empty page is the end.
     */
    final void showUsers(FriendSearchItem[] users) {
        adapter.addUsers(users, page == 1);
        // Example: page 1 returns 10 users, so page becomes 2 and the footer says more can load.
        // If page 2 then comes back empty, page becomes -1 and the footer says there are no more.
        if (users.length == 0) {
            showNoMoreUsers();
        } else {
            page++;
            showLoadingMore();
        }
    }

    final void showLoadingMore() {
        View view = adapter.getCustomLoadMoreView();
        view.findViewById(R.id.bottom_progress_bar).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.bottom_tv)).setText(getString(R.string.tips_more_to_load));
    }

    final void showNoMoreUsers() {
        // -1 is the marker setLoadMoreListener checks; only the search button sets page back to 1.
        page = -1;
        View view = adapter.getCustomLoadMoreView();
        view.findViewById(R.id.bottom_progress_bar).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.bottom_tv)).setText("没有更多的用户了");
    }

    /**
     * initRefreshHeader needs the PtrFrameLayout of recyclerView. The footer must be on the
     * adapter before showLoadingMore or showNoMoreUsers look it up.
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        adapter = new FriendSearchListAdapter();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setCustomSwipeToRefresh();

        initRefreshHeader();
        recyclerView.enableLoadmore();
        View footerView = LayoutInflater.from(this).inflate(R.layout.base_recycleview_footer, null);
        adapter.setCustomLoadMoreView(footerView);

        //添加分割线
        recyclerView.setRecylerViewBackgroundColor(Color.parseColor("#ffffff"));
        addDivider();

        setLoadMoreListener();
    }

    private void setLoadMoreListener() {
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePostion) {
                // Once the last page has been reached, end-of-list events only show a toast.
                if (page == -1) {
                    Toast.makeText(FriendAddActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                } else {
                    FriendAddActivity.this.search();
                }
            }
        });
    }

    /**
     * 添加分割线
     */
    private void addDivider() {
        // The dividers between rows are drawn with this 1 px anti-aliased paint.
        Paint paint = new Paint();
        paint.setStrokeWidth(1.0F);
        paint.setColor(Color.parseColor("#ffe2e4e7"));
        paint.setAntiAlias(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .paint(paint)
                .build()
        );
    }

    /**
     * 调起二维码界面
     *
     * @param context 上下文
     */
    private void showQrDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_my_qrimage);


        String currentUserId = KApplication.getInstance().getCurrentUserId();
        // Without a logged-in user, the dialog is built but never shown.
        if (currentUserId == null) {
            Toast.makeText(this.getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // The current user id is filled into a fixed link template, and that text is what the QR
        // image encodes.
        final String content = String.format("https://qr.example/main/user?uid=%s&code=471757&qrtype=profile",
                currentUserId);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_qrcode_iv);
        // The bitmap is square, with qr_image_size pixels on each side.
        int widthHeight = this.getResources().getDimensionPixelSize(R.dimen.qr_image_size);
        final Bitmap result = QRCodeUtils.encodeAsBitmap(content, widthHeight, widthHeight);
        imageView.setImageBitmap(result);
        dialog.findViewById(R.id.dialog_rq_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The bitmap is recycled when the dialog goes away, releasing its pixel memory; a
                // null result from encoding is skipped.
                if (result != null) {
                    result.recycle();
                }
            }
        });
        dialog.show();
        // The dialog size is adjusted after it is shown.
        ScreenUtils.resizeDialog(this, dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_add);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("添加朋友");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("添加朋友");
        MobclickAgent.onResume(this);
    }
}
