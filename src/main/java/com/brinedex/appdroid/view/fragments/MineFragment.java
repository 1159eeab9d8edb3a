/*
 * Shows the user's profile page: avatar, name and default class address, with rows that each open
 * another screen. bindClicks wires the rows once the activity exists and then fills the profile,
 * and onResume and a return from settings fill it again. The address comes from a shared list in
 * ApiUrls that an address request replaces when a LoadEvent of type 3 arrives while the user is
 * not logged out. The reply is stored there and the profile is redrawn. The fragment registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package com.brinedex.appdroid.view.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.addressinfo.AddressItem;
import com.brinedex.appdroid.third.greendao.AppUserInfo;
import com.brinedex.appdroid.model.addressinfo.AddressResult;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.view.AboutUsActivity;
import com.brinedex.appdroid.view.AddressManageActivity;
import com.brinedex.appdroid.view.DiscountDetailActivity;
import com.brinedex.appdroid.view.MainActivity;
import com.brinedex.appdroid.view.MyOrderActivity;
import com.brinedex.appdroid.view.MyScheduleActivity;
import com.brinedex.appdroid.view.PersonalSettingActivity;
import com.brinedex.appdroid.view.InviteActivity;
import com.brinedex.appdroid.view.RefundActivity;
import com.brinedex.appdroid.view.SuperWebViewActivity;
import com.brinedex.appdroid.view.event.LoadEvent;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

public class MineFragment extends Fragment {
    /**
     * Holds the param1 argument, copied in onCreate.
     */
    private String paramValue;


    public MineFragment() {
    }

    public static MineFragment newInstance(String param1) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each listener holds the fragment and calls one of its open methods. The view must exist,
     * since findViewById is called on it directly.
     */
    private void bindClicks() {
        View fragView = this.getView();

        fragView.findViewById(R.id.mine_myorder).setOnClickListener(new MyOrderClickListener(this));
        fragView.findViewById(R.id.mine_mycourse).setOnClickListener(new MyCourseClickListener(this));
        fragView.findViewById(R.id.mine_discount).setOnClickListener(new DiscountClickListener(this));
        fragView.findViewById(R.id.mine_reward_layout).setOnClickListener(new RewardClickListener(this));
        fragView.findViewById(R.id.mine_aboutus_layout).setOnClickListener(new AboutUsClickListener(this));
        fragView.findViewById(R.id.mine_contactus_layout).setOnClickListener(new ContactUsClickListener(this));

        fragView.findViewById(R.id.mine_person_layout).setOnClickListener(new PersonalClickListener(this));
        fragView.findViewById(R.id.mine_address_layout).setOnClickListener(new AddressClickListener(this));
        fragView.findViewById(R.id.mine_refund_layout).setOnClickListener(new RefundClickListener(this));
        fragView.findViewById(R.id.mine_teacher_apply_layout).setOnClickListener(new TeacherApplyClickListener(this));
        this.refreshUserInfo();
    }

    /**
     * Passes a fixed start address to the web view screen as startUrl.
     */
    final void openTeacherApply() {
        Intent intent = new Intent(this.getActivity(), SuperWebViewActivity.class);
        intent.putExtra("startUrl", "https://service.example/app/teacher");
        this.startActivity(intent);
        new ActivityAnimator().playOpenAnimation(this.getActivity());
    }

    final void openRefund() {
        Intent intent = new Intent(getActivity(), RefundActivity.class);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(this.getActivity());
    }

    /**
     * Returns early while detached. With a current user, it sets the avatar from its URI, the
     * nickname and the default address; otherwise it shows only the not-logged-in label. It reads
     * getView, so the view must exist.
     */
    final void refreshUserInfo() {
        if (getActivity() == null) {
            return;
        }

        AppUserInfo appUserInfo = KApplication.getInstance().getCurrentUserInfo();
        TextView nameTextView = (TextView) this.getView().findViewById(R.id.frag_min_name);
        if (appUserInfo != null) {
            ((SimpleDraweeView) this.getView().findViewById(R.id.frag_min_sdv)).setImageURI(Uri.parse(appUserInfo.getAvatar()));
            nameTextView.setText(appUserInfo.getNickname());
            TextView addressTextView = (TextView) this.getView().findViewById(R.id.mine_class_address);
            addressTextView.setText(this.getDefaultAddress());
        } else {
            nameTextView.setText("未登录");
        }
    }

    /**
     * Uses request 0 so that onActivityResult redraws the profile when settings close.
     */
    final void openPersonalSettings() {
        Intent intent = new Intent(this.getActivity(), PersonalSettingActivity.class);
        this.startActivityForResult(intent, 0);
        new ActivityAnimator().playOpenAnimation(this.getActivity());
    }

    final void openRecommendReward() {
        startActivity(new Intent(getActivity(), InviteActivity.class));
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    final void openSchedule() {

        startActivity(new Intent(getActivity(), MyScheduleActivity.class));
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    final void openMyOrders() {
        Intent intent = new Intent(getActivity(), MyOrderActivity.class);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    final void openDiscountDetail() {
        Intent intent = new Intent(getActivity(), DiscountDetailActivity.class);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    final void openAboutUs() {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    final void openAddressManage() {
        Intent intent = new Intent(getActivity(), AddressManageActivity.class);
        intent.putExtra("fromWhere", 10021);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(getActivity());
    }

    private void requestAddresses() {
        HttpClient.get(ApiUrls.buildUrl("user/addresslist"), new AddressListCallback(this));
    }

    /**
     * Returns the address of the first item in list order whose is_default is "1", e.g. items
     * marked "0", "1", "1" give the second item's address. With no list, or no item marked
     * default, it returns the not-set label.
     */
    public String getDefaultAddress() {
        if (ApiUrls.addressList != null) {
            Iterator<AddressItem> iterator = ApiUrls.addressList.iterator();
            while (iterator.hasNext()) {
                AddressItem item = iterator.next();
                if ("1".equals(item.is_default)) {
                    return item.address;
                }
            }

            return "未设置";
        }
        return "未设置";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.bindClicks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from settings triggers the redraw, including a cancel.
        if (requestCode == 0) {
            this.refreshUserInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramValue = getArguments().getString("param1");
        }

        // Paired with the unregister in onDestroy, so events reach only a live fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {  // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only events of type 3, and only while not logged out, fetch the address list.
     */
    public void onEventMainThread(LoadEvent loadEvent) {
        if (loadEvent.getType() == 3 && !MainActivity.isLoggedOutFlag) {
            this.requestAddresses();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的");
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshUserInfo();
        MobclickAgent.onPageStart("我的");
    }

    /**
     * Opens the user's orders.
     */
    static class MyOrderClickListener implements View.OnClickListener {
        private MineFragment fragment;

        MyOrderClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openMyOrders();
        }
    }

    /**
     * Opens the user's lesson schedule.
     */
    static class MyCourseClickListener implements View.OnClickListener {
        private MineFragment fragment;

        MyCourseClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openSchedule();
        }
    }

    /**
     * Opens the coupons and balance.
     */
    static class DiscountClickListener implements View.OnClickListener {
        private MineFragment fragment;

        DiscountClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openDiscountDetail();
        }
    }

    /**
     * Opens the invite-for-reward page.
     */
    static class RewardClickListener implements View.OnClickListener {
        private MineFragment fragment;

        RewardClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openRecommendReward();
        }
    }

    /**
     * Opens the about page.
     */
    static class AboutUsClickListener implements View.OnClickListener {
        private MineFragment fragment;

        AboutUsClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openAboutUs();
        }
    }

    /**
     * Opens the personal settings.
     */
    static class PersonalClickListener implements View.OnClickListener {
        private MineFragment fragment;

        PersonalClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openPersonalSettings();
        }
    }

    /**
     * Opens the class addresses.
     */
    static class AddressClickListener implements View.OnClickListener {
        private MineFragment fragment;

        AddressClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openAddressManage();
        }
    }

    /**
     * Opens the user's refunds.
     */
    static class RefundClickListener implements View.OnClickListener {
        private MineFragment fragment;

        RefundClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openRefund();
        }
    }

    /**
     * Opens the teacher application page.
     */
    static class TeacherApplyClickListener implements View.OnClickListener {
        private MineFragment fragment;

        TeacherApplyClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.openTeacherApply();
        }
    }

    /**
     * Opens the dialer with the service number.
     */
    static class ContactUsClickListener implements View.OnClickListener {
        private MineFragment fragment;

        ContactUsClickListener(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Dials the number stored in a string resource.
            ScreenUtils.callPhone(fragment.getActivity(), fragment.getString(R.string.xueban_tel));
        }
    }

    /**
     * Keeps the user's addresses, then shows the default one.
     */
    static class AddressListCallback extends HttpStringCallback {
        private MineFragment fragment;

        AddressListCallback(MineFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResponse(String response) {
            AddressResult result = new Gson().fromJson(response, AddressResult.class);
            // The list is replaced only when error is "0" and data is non-null; any other reply
            // leaves the old list and the profile unchanged.
            if (result != null && "0".equals(result.error) && result.data != null) {
                ApiUrls.addressList = result.data;
                fragment.refreshUserInfo();
            }
        }
    }
}
