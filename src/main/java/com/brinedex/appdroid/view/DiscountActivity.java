/*
 * Shows the coupons a payment can use, lets the user pick one and reports the pick through
 * EventBus when leaving the screen. The list starts from the "discountList" Parcelable extra. A
 * pull on the list calls loadAvailableCoupons, which asks the server for the coupons of the
 * Intent's "group_id" and replaces the rows. onCreate must run initViews first, because
 * recyclerView and adapter are assigned there and the later methods use them. A separate dialog
 * sends a typed exchange code to the server and shows the outcome in its tips line, and a tap on
 * the list header opens the usage-rule dialog.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.payinfo.PayInfoDiscountList;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.view.adapter.DiscountListAdapter;
import com.brinedex.appdroid.view.event.CouponPriceEvent;
import com.google.gson.Gson;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠券选择列表。
 * 通过Intent接收优惠券列表
 */
public class DiscountActivity extends TranslucentActivity {

    CustomUltimateRecyclerview recyclerView;  //单行优惠券列表
    /**
     * Holds the rows as PayInfoDiscountList items; onBackPressed reads its list and
     * loadAvailableCoupons clears and refills it.
     */
    DiscountListAdapter adapter;

    /**
     * These point at the views of the exchange dialog built last. exchangeCoupon's callbacks read
     * exchangeTipsView when they run, so a result is written into whichever dialog is current at
     * that moment.
     */
    TextView exchangeTipsView, exchangeConfirmView;
    Dialog exchangeDialog;
    /**
     * Builds a new dialog on every call, so the fields above are reassigned each time the exchange
     * entry is tapped.
     */
    final void showExchangeDialog() {
        exchangeDialog = new Dialog(this);
        // A window feature has to be requested before setContentView, or Android throws.
        exchangeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exchangeDialog.setContentView(R.layout.dialog_exchange);
        exchangeDialog.findViewById(R.id.dialog_exchange_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchangeDialog.dismiss();
            }
        });
        // Final so the confirm listener can read the field's text at the moment of the tap.
        final EditText exchangeCodeEdit = (EditText) exchangeDialog.findViewById(R.id.dialog_exchange_edit);
        exchangeTipsView = (TextView) exchangeDialog.findViewById(R.id.dialog_exchange_tips);

        exchangeConfirmView = (TextView) exchangeDialog.findViewById(R.id.dialog_exchange_confirm);
        exchangeConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed and untrimmed, and an empty field is sent as an empty
                // code.
                exchangeCoupon(exchangeCodeEdit.getText().toString());
            }
        });
        exchangeDialog.show();
        exchangeDialog.getWindow().setBackgroundDrawableResource(R.color.translucence);
        ScreenUtils.resizeDialog(this, exchangeDialog);
    }

    /**
     * Loads available coupons for the group_id taken from the Intent. The answer's coupons take the
     * place of those listed; a failure only ends the refresh.
     */
    final void loadAvailableCoupons() {
        HttpClient.OkCallback callback = new HttpClient.OkCallback() {
            @Override
            public void onFail() {
                finishRefreshDelayed();
            }

            @Override
            public void onSuccess(Object data) {
                Gson gson = new Gson();
                // Round-trips the untyped value from HttpClient through a Gson JSON tree to get
                // typed PayInfoDiscountList objects out of it.
                PayInfoDiscountList[] discounts = gson.fromJson(gson.toJsonTree(data), PayInfoDiscountList[].class);
                // Old rows are dropped before the new ones go in, and a null result leaves the
                // list empty. The adapter learns of the change only when finishRefreshDelayed
                // calls notifyDataSetChanged 300 ms later.
                adapter.getDiscounts().clear();
                if (discounts != null) {
                    for (PayInfoDiscountList discount : discounts) {
                        adapter.addDiscount(discount);
                    }
                }
                finishRefreshDelayed();
            }
        };
        // group_id is read from the Intent again on each refresh.
        HttpClient.request(ApiUrls.buildUrl("group/availablecoupons",
                        "group_id", getIntent().getStringExtra("group_id")
                ),
                callback);
    }

    /**
     * Posts the code as the "code" form field to promotion/coupon. Only the tips line reports the
     * outcome; the coupon list is not reloaded afterwards.
     */
    private void exchangeCoupon(final String couponId) {
        //隐藏提示
        exchangeTipsView.setVisibility(View.INVISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("code", couponId);
        HttpClient.OkCallback callback = new HttpClient.OkCallback() {
            @Override
            public void onFail() {
                exchangeTipsView.setText("兑换失败，换一个试试");
                exchangeTipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Object data) {
                exchangeTipsView.setText("成功兑换一张优惠券");
                exchangeTipsView.setVisibility(View.VISIBLE);
            }
        };
        HttpClient.request(ApiUrls.buildUrl("promotion/coupon"), callback, params);
    }


    /**
     * Opens a full-screen dialog with the usage rules, which its back view closes.
     */
    private void showRuleDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        //加载XML布局
        dialog.setContentView(R.layout.dialog_discount_use_rule);
        //为加载后的布局View设置点击事件
        dialog.findViewById(R.id.discount_rule_dialog_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        //去掉全屏标志，让状态栏显示
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Clears only the FLAG_FULLSCREEN bit and leaves the other window flags as the dialog
        // style set them; the change is applied after show().
        p.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        dialog.getWindow().setAttributes(p);

    }

    /**
     * The adapter is attached before the Intent's rows are added, and a single
     * notifyDataSetChanged after the loop draws them together.
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(false);
        adapter = new DiscountListAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);


        //添加优惠券使用帮助文字
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_discount, recyclerView.mRecyclerView,false);
        recyclerView.setNormalHeader(headerView);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRuleDialog(DiscountActivity.this);
            }
        });

        // Intent去取数据的时候一定要注意是否为空，if过滤
        ArrayList<PayInfoDiscountList> discounts = getIntent().getParcelableArrayListExtra("discountList");
        if (discounts != null) {
            for (PayInfoDiscountList discount : discounts) {
                adapter.addDiscount(discount);
            }
        }
        adapter.notifyDataSetChanged();
        recyclerView.setCustomSwipeToRefresh();
        // This layout is shown when the adapter has no rows.
        recyclerView.setEmptyView(R.layout.view_empty_no_result);

        // Installs the pull-to-refresh header and handler. It must run after recyclerView is
        // assigned.
        initRefreshHeader();
    }

    @Override
    public void onBackPressed() {
        // Reports the first checked coupon, if there is one, and then leaves the screen.
        ArrayList<PayInfoDiscountList> discounts = adapter.getDiscounts();
        int size = discounts.size();
        // An empty list posts no event at all. A non-empty list with no checked row posts the
        // "没有选中" id with a price of "0". Example: with rows A (unchecked) and B (checked, id 7),
        // the event carries "7" and B's deductible.
        if (size != 0) {
            for (int i = 0; i < size; i++) {
                PayInfoDiscountList discountList = discounts.get(i);
                if (discountList.isChecked()) {
                    EventBus.getDefault().post(new CouponPriceEvent(String.valueOf(discountList.getId()),
                            discountList.getInfo().getDeductible())
                    );
                    // Returns here so the fallback event below is not posted as well.
                    super.onBackPressed();
                    return;
                }
            }
            EventBus.getDefault().post(new CouponPriceEvent("没有选中", "0"));
        }
        super.onBackPressed();
    }

    /**
     * After 300 ms on the refresh layout's message queue, this ends the pull-to-refresh animation
     * and redraws the list.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);
        initViews();

        // With no coupons from the Intent, the delayed finish still runs, which calls
        // refreshComplete and notifies the adapter.
        if (adapter.getDiscounts().size() == 0) {
            finishRefreshDelayed();
        }
    }


    private void initViews() {
        // recyclerView must be set before initRecyclerView, which uses it throughout.
        recyclerView = (CustomUltimateRecyclerview) findViewById(R.id.discount_recycler_view);
        initRecyclerView();
        findViewById(R.id.discount_exchange_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExchangeDialog();
            }
        });
        findViewById(R.id.discount_nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nav back view goes through onBackPressed, so the selected coupon is reported
                // the same way as with the system back key.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name matches the one passed in onResume, so the analytics page start and end
        // for this screen come in pairs.
        MobclickAgent.onPageEnd("优惠券选择");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("优惠券选择");
        MobclickAgent.onResume(this);
    }

    /**
     * PtrFrameLayout calls both handler methods. checkCanDoRefresh decides whether a pull may
     * start, and onRefreshBegin runs once the refresh is triggered.
     */
    public void initRefreshHeader() {
        MaterialHeader header = new MaterialHeader(this);
        /*需要如果需要改变的话，在colors里面修改，
        * 没有变化的的话采用默认的即可
        * */
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        // Adds 24 px of padding above and below the spinning header.
        header.setPadding(0, 24, 0, 24);
        header.setPtrFrameLayout(recyclerView.mPtrFrameLayout);

        recyclerView.mPtrFrameLayout.setBackgroundColor(getResources().getColor(R.color.gray_1));
        recyclerView.mPtrFrameLayout.setHeaderView(header);
        recyclerView.mPtrFrameLayout.addPtrUIHandler(header);

        PtrHandler ptrHandler = new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //加载可用的优惠券
                loadAvailableCoupons();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // Allows a pull only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        };
        recyclerView.mPtrFrameLayout.setPtrHandler(ptrHandler);
    }
}
