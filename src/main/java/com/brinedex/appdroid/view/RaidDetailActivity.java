/*
 * Shows the detail screen of one group-purchase course. onCreate reads the group_id extra,
 * loadGroupDetail fetches it, and renderGroupDetail fills the notice, course, class info, order
 * lines, member grid, bottom action bar and countdown from the parsed GroupDetailData. Actions
 * that change the group (joining, inviting a friend or contact, or an OK result from the cancel
 * screen) end in reloadDetail, which hides the content and fetches the detail again. Sub-screens
 * are started for results with request codes 0 (cancel), 2 (class settings), 3 (contact picker)
 * and 4 (friend list), all handled in onActivityResult. The countdown timer sends each tick to the
 * views as RaidDetailHandler message 1, and groupId, share and raidData are set from responses for
 * later click handlers to read.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.creategroup.CreateConfirmData;
import com.brinedex.appdroid.model.creategroup.TeacherAddress;
import com.brinedex.appdroid.model.creategroup.UserAddress;
import com.brinedex.appdroid.model.groupclass.GroupClassData;
import com.brinedex.appdroid.model.groupdetail.Chat;
import com.brinedex.appdroid.model.groupdetail.ClassInfo;
import com.brinedex.appdroid.model.groupdetail.Course;
import com.brinedex.appdroid.model.groupdetail.Gift;
import com.brinedex.appdroid.model.groupdetail.GiftText;
import com.brinedex.appdroid.model.groupdetail.GroupDetailData;
import com.brinedex.appdroid.model.groupdetail.Member;
import com.brinedex.appdroid.model.groupdetail.OrderButton;
import com.brinedex.appdroid.model.groupdetail.Price;
import com.brinedex.appdroid.model.groupdetail.Share;
import com.brinedex.appdroid.model.payinfo.BaseKV;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.KAutoIncreaseLayout;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RaidDetailActivity extends TranslucentActivity {

	/**
	 * Group id taken from the last rendered detail and sent with friend, contact and class-info
	 * requests; joinGroup and reloads read the intent's group_id instead.
	 */
	private String groupId;
	/**
	 * Read and cleared in onResume: when true, the resumed screen reloads the detail once.
	 */
	boolean needRefresh = false;

	/**
	 * Delivers countdown texts to the activity on the thread the handler was created on. It holds
	 * the activity weakly and drops any message that arrives after the activity has been
	 * collected.
	 */
	public static class RaidDetailHandler extends Handler {

		private WeakReference<RaidDetailActivity> activityRef;

		public RaidDetailHandler(RaidDetailActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef.get() == null)
				return;
			switch (msg.what) {
			// Message 1 carries a String[3] of hour, minute and second texts built by
			// RaidCountDownTimer.post.
			case 1:
				activityRef.get().setCountdownTexts((String[]) msg.obj);
			default:
				break;
			}

		}
	}

	/**
	 * Created in onCreate before any load, so it exists before a rendered countdown can post
	 * through it.
	 */
	RaidDetailHandler handler;

	/**
	 * Ticks the group's remaining time into the countdown views through the handler, as hh, mm and
	 * ss; at the end it shows zeros.
	 */
	static class RaidCountDownTimer extends CountDownTimer {

		private final RaidDetailActivity activity;

		RaidCountDownTimer(RaidDetailActivity activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds, truncated: 3725999 ms gives 3725 s, posted as 1 h, 2 min and 5 s.
			// Hours are not capped at 24, so 90000 s shows 25 hours.
			long seconds = millisUntilFinished / 1000;
			post(seconds / 3600, seconds / 60 % 60, seconds % 60);
		}

		@Override
		public void onFinish() {
			post(0, 0, 0);
		}

		/**
		 * Pads each part to at least two digits (7 becomes 07, 125 stays 125) and sends them as
		 * message 1, so the handler rather than this callback sets the texts.
		 */
		private void post(long hour, long minute, long second) {
			String[] texts = { String.format("%02d", hour), String.format("%02d", minute), String.format("%02d", second) };
			activity.handler.obtainMessage(1, texts).sendToTarget();
		}
	}

	/**
	 * Sees the course image once it is loaded: keeps a copy in the cache folder and tags the view
	 * with its path, which shareToWeixin decodes into the share's thumbnail.
	 */
	static class CourseImageProcessor extends BasePostprocessor {

		private final RaidDetailActivity activity;
		private final SimpleDraweeView view;

		CourseImageProcessor(RaidDetailActivity activity, SimpleDraweeView view) {
			this.activity = activity;
			this.view = view;
		}

		@Override
		public void process(Bitmap bitmap) {
			// The cache file name is the same on every load, so each new image replaces the
			// previous copy.
			final File file = ImageUtils.saveImage(bitmap, new File(activity.getCacheDir(), "raid_detail_image.jpg").getPath());
			if (file != null) {
				// The tag is set through view.post so that the view is touched on its own UI
				// thread.
				view.post(new Runnable() {

					@Override
					public void run() {
						view.setTag(file.getPath());
					}
				});
			}
		}
	}

	/**
	 * Share target from the last rendered detail; shareToWeixin reads its URL, title and intro.
	 */
	private Share share;
	/**
	 * Type 0 sends to a WeChat chat session and any other value to the timeline; the same choice
	 * picks the platform for the analytics event logged first.
	 */
	private void shareToWeixin(int type) {
		MobclickAgent.onSocialEvent(this, new UMPlatformData(type == 0 ? UMPlatformData.UMedia.WEIXIN_FRIENDS : UMPlatformData.UMedia.WEIXIN_CIRCLE, KApplication.getInstance().getCurrentUserId()));
		IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = share.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = share.getTitle();
		msg.description = share.getIntro();
		// 获取已经显示的图片Bitmap
		String imageUrl_small = findViewById(R.id.raid_detail_drawee_view).getTag().toString();
		msg.setThumbImage(ImageUtils.createThumbnail(imageUrl_small, 150, 150, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		// 调用api接口，发送数据到微信
		wxApi.sendReq(req);
	}

	/**
	 * Built by fillRaidData from the class-info response and passed to the settings screen. A
	 * request-code-2 result copies the edited time and remark back into it.
	 */
	CreateConfirmData raidData;
	/**
	 * Replaces any earlier raidData with a fresh object holding the user and teacher addresses
	 * (text, lat and lng), the class time and the remark.
	 */
	private void fillRaidData(GroupClassData response) {
		raidData = new CreateConfirmData();

		UserAddress user_address = new UserAddress();
		user_address.address = response.user_address.address;
		user_address.lat = response.user_address.lat;
		user_address.lng = response.user_address.lng;
		raidData.user_address = user_address;

		TeacherAddress teacher_address = new TeacherAddress();
		teacher_address.address = response.teacher_address.address;
		teacher_address.lat = response.teacher_address.lat;
		teacher_address.lng = response.teacher_address.lng;
		raidData.teacher_address = teacher_address;

		raidData.classTimeStr = response.class_time;
		raidData.markStr = response.remark;
	}
	
	/**
	 * Countdown text views, bound in onCreate and written only by setCountdownTexts.
	 */
	private TextView hourView, minView, secView;
	/**
	 * The running timer; it is cancelled before a render starts another one and again in
	 * onDestroy.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * Joins the gift's text pieces into one string and colours each piece with its own color
	 * value, falling back to black when the value cannot be parsed. With a null gift, the text
	 * view keeps what the layout gave it.
	 */
	private void showGiftDialog(Gift gift) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_gift);
		TextView giftTv = (TextView) dialog.findViewById(R.id.gift_tv);
		if (gift != null) {
			StringBuilder targetStr = new StringBuilder();
			int count = gift.text.size();
			// Row i holds the colour, start offset and end offset of piece i.
			int[][] subMsg = new int[count][3];
			for (int i = 0; i < count; i++) {
				GiftText item = gift.text.get(i);
				try {
					subMsg[i][0] = Color.parseColor(item.color);
				} catch (IllegalArgumentException e) {
					subMsg[i][0] = Color.BLACK;
				}
				// Offsets come from the builder's length around each append: pieces "A" then "BC"
				// give ranges 0–1 and 1–3.
				subMsg[i][1] = targetStr.length();
				targetStr.append(item.text);
				subMsg[i][2] = targetStr.length();
			}
			SpannableStringBuilder style = new SpannableStringBuilder(targetStr.toString());
			for (int i = 0; i < count; i++) {
				style.setSpan(new ForegroundColorSpan(subMsg[i][0]), subMsg[i][1], subMsg[i][2], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			giftTv.setText(style);
		}

		dialog.findViewById(R.id.gift_dismiss_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucence);
		ScreenUtils.resizeDialog(this, dialog);
	}

	/**
	 * May run many times, once per reload, so each branch sets visibility both ways, the member
	 * grid is emptied first and the old timer is cancelled. It also stores groupId and share for
	 * later clicks.
	 */
	private void renderGroupDetail(final GroupDetailData data) {
		groupId = data.getGroup_id();
		share = data.getShare();

		// These were hidden by reloadDetail while the detail was loading.
		findViewById(R.id.raid_detail_pay).setVisibility(View.VISIBLE);
		findViewById(R.id.raid_detail_sv).setVisibility(View.VISIBLE);

		TextView notice = (TextView) findViewById(R.id.raid_detail_notice);
		View notice_divider = findViewById(R.id.raid_detail_notice_divider);
		String noticeEnable = data.getNotice().getEnable();
		// The notice shows only when enable is exactly "1"; any other value, null included, hides
		// it and its divider.
		if ("1".equals(noticeEnable)) { 
			notice.setVisibility(View.VISIBLE);
			notice.setText(data.getNotice().getTxt());
			notice_divider.setVisibility(View.VISIBLE);
		}
		else {
			notice.setVisibility(View.GONE);
			notice_divider.setVisibility(View.GONE);
		}

		//上部
		final SimpleDraweeView simpleDraweeView = (SimpleDraweeView) findViewById(R.id.raid_detail_drawee_view);
		final CourseImageProcessor imageProcessor = new CourseImageProcessor(this, simpleDraweeView);
		// The postprocessor saves the loaded bitmap for sharing, and passing the old controller
		// lets the drawee view reuse it.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.getCourse().getImg_dl())).setPostprocessor(imageProcessor).build();
		PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(request)
				.setOldController(simpleDraweeView.getController()).build();
		simpleDraweeView.setController(controller);

		TextView userName = (TextView) findViewById(R.id.raid_detail_teacher_name);
		StringBuilder msg = new StringBuilder();
		Course course = data.getCourse();
		msg.append("私教老师：").append(course.getTeacher_name()).append("\n");
		msg.append("课程：").append(course.getCourse_title()).append("\n");
		msg.append("课时数：").append(course.getLesson_qty());
		String selected_buy_num = course.getSelected_buy_num();
		// The group-size line is added only when selected_buy_num parses to a number other than 1;
		// a non-numeric value is logged and the line is left out.
		try {
			if (Integer.parseInt(selected_buy_num) != 1) {
				msg.append("\n");
				msg.append("拼团人数：").append(selected_buy_num);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		userName.setText(msg.toString());

		TextView groupPrice = (TextView) findViewById(R.id.raid_detail_group_price);
		Price price = data.getPrice();
		groupPrice.setText("全团总价：¥" + price.getGroup_price());
		TextView avgPrice = (TextView) findViewById(R.id.raid_detail_avg_price);
		// The per-person price fills the des_course_avgprice format string.
		avgPrice.setText(String.format(getString(R.string.des_course_avgprice), price.getAa_pay()));
		findViewById(R.id.raid_detail_container).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openCourseTeacher(data);
			}
		});

		//中部
		TextView time = (TextView) findViewById(R.id.raid_detail_time_tv);
		ClassInfo class_info = data.getClass_info();
		String canModify = class_info.getEditable();
		// An editable value of "0" (after trimming) hides the arrow and removes the tap. Any other
		// value lets a tap load class info, which then opens the settings screen.
		if (canModify.trim().equals("0")) {
			findViewById(R.id.raid_detail_setting_arrow).setVisibility(View.GONE);
			findViewById(R.id.raid_detail_info_layout).setOnClickListener(null);
		} else {
			findViewById(R.id.raid_detail_setting_arrow).setVisibility(View.VISIBLE);
			findViewById(R.id.raid_detail_info_layout).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadGroupClassInfo();
				}
			});
		}
		// An empty class time shows the notset text; otherwise its line breaks are removed.
		String classTime = class_info.getClass_time().trim();
		if (classTime.isEmpty()) {
			time.setText(getString(R.string.notset));
		} else {
			time.setText(classTime.replaceAll("\n", ""));
		}

		TextView address = (TextView) findViewById(R.id.raid_detail_address_tv);
		String addressInfo = class_info.getAddress().trim();
		if (addressInfo.isEmpty()) {
			address.setText(getString(R.string.notset));
		} else {
			address.setText(addressInfo);
		}

		//备注
		String remark = class_info.getRemark();
		// The remark view shows a non-empty remark and is hidden otherwise.
		TextView remark_view = (TextView) findViewById(R.id.raid_detail_remark_tv);
		if (!TextUtils.isEmpty(remark)) {
			remark_view.setVisibility(View.VISIBLE);
			remark_view.setText("备注：" + remark);
		} else {
			remark_view.setVisibility(View.GONE);
		}
		
		//private chat
		final Chat chat = data.getChat();
		// The chat entry shows only when chat data exists, chat is enabled and the user is in the
		// group, with each flag compared to "1".
		if (chat != null && "1".equals(chat.getChat_enable()) && "1".equals(data.getStatus().getIs_in_group())) {
			View message = findViewById(R.id.raid_detail_message);
			message.setVisibility(View.VISIBLE);
			message.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ChatHelper.openChat(groupId, chat.getUsername(), chat.getHeadimg(), chat.getTo_user_id());
				}
			});
		} else {
			findViewById(R.id.raid_detail_message).setVisibility(View.GONE);
		}
		//下部
		List<BaseKV> order = data.getOrder();
		// A null list counts as size 0, which hides the order section and its divider.
		int size = order == null ? 0 : order.size();
		if (order != null && size != 0) {
			findViewById(R.id.raid_detail_title_holder2).setVisibility(View.VISIBLE);
			findViewById(R.id.raid_detail_divider_holder).setVisibility(View.VISIBLE);
			
			TextView orderContent = (TextView) findViewById(R.id.raid_detail_main_content);
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < size; i++) {
				BaseKV item = order.get(i);
				String k = item.getK();
				// An empty key becomes four spaces so the line keeps an indent: key "" and value
				// "x" give six spaces then "x".
				if (k.isEmpty()) {
					k = "    ";
				}
				builder.append(k + "  " + item.getV());
				// No newline is added after the last line.
				if (i != size - 1)
					builder.append("\n");
			}
			orderContent.setText(builder.toString());

			//底部button
			final OrderButton order_button = data.getOrder_button();
			TextView button = (TextView) findViewById(R.id.raid_detail_order_btn);
			// When enabled, the button opens the cancel screen with request code 0, tells it
			// whether this user leads the group, and an OK result reloads this detail.
			if ("1".equals(order_button.enable)) {
				button.setVisibility(View.VISIBLE);
				button.setText(order_button.text);
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RaidDetailActivity.this, CancelGroupActivity.class);
						String order_id = data.getGroup_id();
						boolean isGroupLeader = "1".equals(data.getStatus().getIs_leader());
						intent.putExtra("groupID", order_id);
						intent.putExtra("fromGroup", true);
						intent.putExtra("isGroupLeader", isGroupLeader);
						startActivityForResult(intent, 0);
						new ActivityAnimator().playOpenAnimation(RaidDetailActivity.this);
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.raid_detail_title_holder2).setVisibility(View.GONE);
			findViewById(R.id.raid_detail_divider_holder).setVisibility(View.GONE);
		}

		//成员
		KAutoIncreaseLayout layout = (KAutoIncreaseLayout) findViewById(R.id.raid_detail_member_container);
		// Clears members from a previous render so a reload does not add a second set.
		if (layout.getChildCount() != 0)
			layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		List<Member> members = data.getMember();
		// Round placeholder hierarchy, used only for members that have no image URL.
		GenericDraweeHierarchy avatarHierachy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(300)
				.setPlaceholderImage(getResources().getDrawable(R.drawable.ic_add_photo))
				.setRoundingParams(new RoundingParams().setRoundAsCircle(true)).build();
		for (Member member : members) {
			View item = inflater.inflate(R.layout.view_raidmember, null);
			SimpleDraweeView photo = (SimpleDraweeView) item.findViewById(R.id.raid_member_sdv);
			if (member.getImg_dl() != null) {
				photo.setImageURI(Uri.parse(member.getImg_dl()));
			} else {
				photo.setHierarchy(avatarHierachy);
			}
			String pay_status = member.getStatus();
			if ("paid".equals(pay_status)) {
				item.findViewById(R.id.raid_member_paid).setVisibility(View.VISIBLE);
			}
			TextView text = (TextView) item.findViewById(R.id.raid_member_name);
			String name = member.getUsername();
			String type = member.getType(); //join、nothing空位、invite邀请好友、leader团长
			// Types "join" and "nothing" both show the empty-seat label, but only "join" opens the
			// join prompt. "invite" opens the invite sheet, and "leader" shows the leader label
			// while keeping the member's name.
			if ("join".equals(type)) {
				name = "虚位以待";
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showJoinHint();
					}
				});
			} else if ("nothing".equals(type)) {
				name = "虚位以待";
			} else if ("invite".equals(type)) {
				name = "邀请好友";
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showInviteSheet(data);
					}
				});
			} else if ("leader".equals(type)) {
				item.findViewById(R.id.raid_member_label).setVisibility(View.VISIBLE);
			}

			text.setText(name);

			String refund_status = member.getRefund_status();
			// A refund_status of "3" shows the status marker; any other value leaves it as
			// inflated.
			if ("3".equals(refund_status)) {
				item.findViewById(R.id.raid_member_status).setVisibility(View.VISIBLE);
			}
			layout.addView(item);
		}

		//底部button
		TextView payTxt = (TextView) findViewById(R.id.raid_detail_pay);
		// Resets the bar to its defaults (no icon, gift hidden, red, visible, join layout hidden)
		// before the action value picks one variant.
		payTxt.setCompoundDrawables(null, null, null, null);
		View giftTxt = findViewById(R.id.raid_detail_pay_gift);
		giftTxt.setVisibility(View.GONE);
		View payContainer = findViewById(R.id.raid_detail_pay_container);
		payContainer.setVisibility(View.VISIBLE);
		payContainer.setBackgroundColor(getResources().getColor(R.color.red_0));
		findViewById(R.id.raid_detail_pay_join_layout).setVisibility(View.GONE);
		String action = data.getAction().button;
		// The action values map as follows. "pay" opens payment; "new" and "recreate" open the
		// create screen and finish this one; "process" opens the schedule; "invite" adds the gift
		// link and the invite sheet; "join" swaps in the join-and-pay layout; "disable" greys the
		// bar with a no-op tap; anything else hides the bar.
		if ("pay".equals(action)) {
			payTxt.setText("立即支付");
			payContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openPayment(data.getGroup_id());
				}
			});
		} else if ("new".equals(action)) {
			payTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_newgroup, 0, 0, 0);
			payTxt.setText("我也开个团");
			payContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Carries the course name, lesson count, image and yen-prefixed prices only;
					// addresses, time and remark stay unset. The "recreate" branch builds the same
					// data.
					Intent intent = new Intent(RaidDetailActivity.this, CreateConfirmActivity.class);
					CreateConfirmData createConfirmData = new CreateConfirmData();
					createConfirmData.courseName = data.getCourse().getCourse_title();
					createConfirmData.lesson_qty = data.getCourse().getLesson_qty();
					createConfirmData.courseImg = data.getCourse().getImg_dl();
					createConfirmData.feeStr = "¥" + data.getPrice().getGroup_price();
					createConfirmData.perFeeStr = "¥" + data.getPrice().getAa_pay();
					intent.putExtra("raidData", createConfirmData);
					startActivity(intent);
					finish();
				}
			});
		} else if ("recreate".equals(action)) {
			payTxt.setText("重新开团");
			payContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RaidDetailActivity.this, CreateConfirmActivity.class);
					CreateConfirmData createConfirmData = new CreateConfirmData();
					createConfirmData.courseName = data.getCourse().getCourse_title();
					createConfirmData.lesson_qty = data.getCourse().getLesson_qty();
					createConfirmData.courseImg = data.getCourse().getImg_dl();
					createConfirmData.feeStr = "¥" + data.getPrice().getGroup_price();
					createConfirmData.perFeeStr = "¥" + data.getPrice().getAa_pay();
					intent.putExtra("raidData", createConfirmData);
					startActivity(intent);
					finish();
				}
			});
		} else if ("process".equals(action)) {
			payTxt.setText("查看课程表");
			payContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openMySchedule();
				}
			});
		} else if ("invite".equals(action)) {
			payTxt.setText("邀请好友有奖");
			payTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus_white, 0, 0, 0);
			giftTxt.setVisibility(View.VISIBLE);
			giftTxt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showGiftDialog(data.getGift_icon());
				}
			});
			payContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showInviteSheet(data);
				}
			});
		} else if ("join".equals(action)) {
			payTxt.setText("加入拼团");
			payContainer.setVisibility(View.GONE);
			findViewById(R.id.raid_detail_pay_join_layout).setVisibility(View.VISIBLE);
			TextView needPayTxt = (TextView) findViewById(R.id.raid_detail_need_pay);
			// The price after the two-line slogan is drawn red and 20 px larger than the view's
			// text size; the spans start at slogan.length(), so the slogan keeps the default
			// style.
			String needPayPrice = "￥" + data.getPrice().getNeed_pay();
			final String slogan = " 需要支付\n";
			SpannableString spanString = new SpannableString(slogan + needPayPrice);
			spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_0)), slogan.length(), spanString.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			float textSize = needPayTxt.getTextSize() + 20;
			spanString.setSpan(new AbsoluteSizeSpan((int) textSize), slogan.length(), spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			needPayTxt.setText(spanString);
			findViewById(R.id.raid_detail_join_and_pay).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showJoinHint();
				}
			});
		} else if ("disable".equals(action)) {
			payContainer.setBackgroundColor(getResources().getColor(R.color.gray_2));
			payTxt.setText("等待拼友支付...");
			payContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			payContainer.setVisibility(View.GONE);
			payTxt.setVisibility(View.GONE);
		}

		//倒计时
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		findViewById(R.id.raid_detail_time_countdown_layout).setVisibility(View.GONE);
		findViewById(R.id.raid_detail_time_countdown_layout_divider).setVisibility(View.GONE);
		// The countdown shows only when enabled (1), the user is in the group and remaining is
		// positive. Remaining is in seconds, so 90 becomes a 90000 ms timer that ticks every
		// second.
		if (1 == data.getCountdown().getEnable()) {
			if ("1".equals(data.getStatus().getIs_in_group())) {
				int remaining = data.getCountdown().getRemaining();
				if (remaining > 0) {
					findViewById(R.id.raid_detail_time_countdown_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.raid_detail_time_countdown_layout_divider).setVisibility(View.VISIBLE);
					countDownTimer = new RaidCountDownTimer(this, remaining * 1000, 1000);
					countDownTimer.start();
				}
			}
		} else {
			findViewById(R.id.raid_detail_time_countdown_layout).setVisibility(View.GONE);
			findViewById(R.id.raid_detail_time_countdown_layout_divider).setVisibility(View.GONE);
		}
	}

	private void openTeacher(String teacherId) {
		Intent intent = new Intent(this, TeacherInfoActivity.class);
		intent.putExtra("teacherID", teacherId);
		startActivity(intent);
		new ActivityAnimator().playOpenAnimation(this);
	}

	/**
	 * Opens the teacher screen for the course's teacher; it is bound to taps on the top course
	 * container.
	 */
	private void openCourseTeacher(GroupDetailData groupDetailData) {
		Intent intent = new Intent(RaidDetailActivity.this, TeacherInfoActivity.class);
		intent.putExtra("teacherID", groupDetailData.getCourse().getTeacher_id());
		startActivity(intent);
		new ActivityAnimator().playOpenAnimation(this);
	}

	/**
	 * Asks the user to confirm inviting a picked contact. The builder keeps the number, so
	 * confirming calls addContact with it.
	 */
	private void showInviteDialog(String userName, String phoneNum) {
		SimpleDialog.Builder builder = new ContactInviteDialogBuilder(this, R.style.SimpleDialogLight, phoneNum);
		builder.message("您确定要邀请通讯录好友 " + userName + " 吗？" + "手机号为：" + phoneNum);
		builder.title("邀请好友").positiveAction("确定").negativeAction("取消");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);

	}

	/**
	 * Expects three entries in hour, minute, second order, as RaidCountDownTimer.post builds them,
	 * and runs on the UI thread via RaidDetailHandler.
	 */
	private void setCountdownTexts(String[] string) {
		hourView.setText(string[0]);
		minView.setText(string[1]);
		secView.setText(string[2]);
	}

	/**
	 * The two WeChat entries call shareToWeixin with 0 (session) or 1 (timeline). The friend entry
	 * opens the friend list (result 4), and the contact entry opens the picker (result 3).
	 */
	private void showInviteSheet(final GroupDetailData data) {
		new BottomSheet.Builder(this).title("邀请朋友").sheet(R.menu.menu_invite_operation).listener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case R.id.item_weixin_share_session:
					shareToWeixin(0);
					break;
				case R.id.item_weixin_share_timeline:
					shareToWeixin(1);
					break;
				case R.id.item_invite_friend:
					openFriendList();
					break;
				case R.id.item_invite_contact:
					pickContact();
					break;
				default:
					break;
				}
			}
		}).show();
	}

	private void openPayment(String groupId) {
		Intent intent = new Intent(RaidDetailActivity.this, PaymentActivity.class);
		intent.putExtra("groupID", groupId);
		startActivity(intent);
		new ActivityAnimator().playOpenAnimation(RaidDetailActivity.this);
	}

	/**
	 * Sends raidData and groupId to the settings screen with request code 2. raidData must already
	 * be filled, which loadGroupClassInfo does just before calling this.
	 */
	final void openSetting() {
		Intent intent = new Intent(RaidDetailActivity.this, RaidDetailSettingActivity.class);
		intent.putExtra("detailInfoModify", true);
		intent.putExtra("raidData", raidData);
		intent.putExtra("groupID", groupId);
		startActivityForResult(intent, 2);
		new ActivityAnimator().playOpenAnimation(this);
	}

	/**
	 * Hides the progress wheel on both response and error. Only a JSON body with a data object is
	 * parsed with Gson and rendered; otherwise the screen stays as it was.
	 */
	private void loadGroupDetail(String groupId) {
		HttpClient.get(ApiUrls.buildUrl("group/detail", "group_id", groupId), new HttpStringCallback() {

			@Override
			public void onResponse(String response) {
				hideProgress();
				try {
					JSONObject object = new JSONObject(response).optJSONObject("data");
					if (object != null) {
						renderGroupDetail(new Gson().fromJson(object.toString(), GroupDetailData.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode) {
				hideProgress();
			}
		});
	}

	/**
	 * Sends the friend id and groupId in the map given to HttpClient.post, and any response,
	 * whatever its content, triggers a reload.
	 */
	private void addFriend(String friendID) {
		showLoading();
		String url = ApiUrls.buildUrl("group/addxbfriends");
		HashMap<String, String> headers = new HashMap<>();
		headers.put("friend_uid", friendID);
		headers.put("group_id", groupId);
		HttpClient.post(url, new HttpStringCallback() {

			@Override
			public void onResponse(String response) {
				hideLoading();
				reloadDetail();
			}

			@Override
			public void onError(int errorCode) {
				hideLoading();
			}
		}, headers);
	}

	/**
	 * Same request shape as addFriend but with the contact's phone number;
	 * ContactInviteDialogBuilder calls it after the user confirms.
	 */
	final void addContact(String cellphone) {
		showLoading();
		String url = ApiUrls.buildUrl("group/addcontacts");
		HashMap<String, String> headers = new HashMap<>();
		headers.put("cellphone", cellphone);
		headers.put("group_id", groupId);
		HttpClient.post(url, new HttpStringCallback() {

			@Override
			public void onResponse(String response) {
				hideLoading();
				reloadDetail();
			}

			@Override
			public void onError(int errorCode) {
				hideLoading();
			}
		}, headers);
	}

	/**
	 * Reads group_id from the launching intent each time, so every reload fetches the group the
	 * screen was opened with.
	 */
	private void loadGroupFromIntent() {
		String group_id = getIntent().getStringExtra("group_id");
		loadGroupDetail(group_id);
	}
	
	/**
	 * Opens a chat with the user in the response's data object, using the uid with every hyphen
	 * removed as the chat id ("ab-12" gives "ab12"). A response without data does nothing.
	 */
	final void onUserInfoLoaded(String response) {
		JSONObject obj;
		try {
			obj = new JSONObject(response);
			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				String user_id = data.optString("uid");
				String username = data.optString("username");
				String headimg = data.optString("headimg");
				ChatHelper.openChat(user_id.replaceAll("-", ""), username, headimg, user_id);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created by the first showLoading and reused after that.
	 */
	private Dialog loadingDialog;

	final void hideProgress() {
		findViewById(R.id.raid_detail_progress_wheel).setVisibility(View.GONE);
	}
	/**
	 * Shows the progress wheel and hides the pay bar and scroll content until the response renders
	 * them again.
	 */
	final void reloadDetail() { 
		findViewById(R.id.raid_detail_progress_wheel).setVisibility(View.VISIBLE);
		findViewById(R.id.raid_detail_pay).setVisibility(View.GONE);
		findViewById(R.id.raid_detail_sv).setVisibility(View.GONE);
		loadGroupFromIntent();
	}
	final void openPublishFootprint() {
		Intent intent = new Intent(this, PublishFootPrintActivity.class);
		intent.putExtra("group_id", groupId);
		startActivity(intent);
		new ActivityAnimator().playOpenAnimation(this);
	}
	final void openFriendList() {
		Intent intent = new Intent(this, FriendListActivity.class);
		startActivityForResult(intent, 4);
		new ActivityAnimator().playOpenAnimation(this);
	}
	/**
	 * Asks for a phone entry from the contacts app (request code 3); onActivityResult reads its
	 * number and display name.
	 */
	final void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, 3);
	}

	/**
	 * On a data object, fills raidData first and then opens the settings screen, because
	 * openSetting sends raidData.
	 */
	final void loadGroupClassInfo() {
		showLoading();
		HttpClient.get(ApiUrls.buildUrl("group/groupclassinfo2", "group_id", groupId), new HttpStringCallback() {

			@Override
			public void onResponse(String response) {
				hideLoading();
				try {
					JSONObject object = new JSONObject(response).optJSONObject("data");
					if (object != null) {
						fillRaidData(new Gson().fromJson(object.toString(), GroupClassData.class));
						openSetting();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int errorCode) {
				hideLoading();
			}
		});
	}

	final void openMySchedule() {
		Intent intent = new Intent(RaidDetailActivity.this, MyScheduleActivity.class);
		startActivity(intent);
		new ActivityAnimator().playOpenAnimation(RaidDetailActivity.this);
	}

	/**
	 * Confirming the prompt calls joinGroup through JoinGroupDialogBuilder.
	 */
	final void showJoinHint() {
		JoinGroupDialogBuilder builder = new JoinGroupDialogBuilder(this, R.style.SimpleDialogLight);
		builder.message("别看了，就差你了。快点加入我们吧！");
		builder.title("加入拼团").positiveAction("加入").negativeAction("返回");
		DialogFragment fragment = DialogFragment.newInstance(builder);
		fragment.show(getSupportFragmentManager(), null);
	}
	/**
	 * Uses the intent's group_id rather than the groupId field, and reloads on any response.
	 */
	final void joinGroup() {
		showLoading();
		String url = ApiUrls.buildUrl("group/joingroup");
		HashMap<String, String> headers = new HashMap<>();
		headers.put("group_id", getIntent().getStringExtra("group_id"));
		HttpClient.post(url, new HttpStringCallback() {

			@Override
			public void onResponse(String response) {
				hideLoading();
				reloadDetail();
			}

			@Override
			public void onError(int errorCode) {
				hideLoading();
			}
		}, headers);
	}

	/**
	 * Creates the dialog once and shows the same instance again on later calls.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialogs.show(this);
		} else {
			loadingDialog.show();
		}
	}

	/**
	 * Does nothing when no dialog exists yet or the dialog is already hidden.
	 */
	final void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Each branch requires RESULT_OK; any other result, such as a cancelled picker, is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) { 
			reloadDetail();
		}
		else if (resultCode == RESULT_OK && requestCode == 2) {
			// Updates only time and remark, in raidData and on screen, without refetching. The
			// remark follows renderGroupDetail's non-empty rule, but the time is shown as
			// returned, with no notset fallback or newline removal.
			CreateConfirmData dataPass = data.getParcelableExtra("raidData");
			raidData.classTimeStr = dataPass.classTimeStr;
			raidData.markStr = dataPass.markStr;
			
			TextView remark = (TextView) findViewById(R.id.raid_detail_remark_tv);
			if (!TextUtils.isEmpty(dataPass.markStr)) {
				remark.setVisibility(View.VISIBLE);
				remark.setText("备注：" + dataPass.markStr);
			} else {
				remark.setVisibility(View.GONE);
			}
			
			TextView time = (TextView) findViewById(R.id.raid_detail_time_tv);
			time.setText(dataPass.classTimeStr);

		} else if (resultCode == RESULT_OK && requestCode == 3) {
			Uri contactData = data.getData();
			String cursFiled[] = { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };
			// Reads the number and display name from the first row of the picked entry, then
			// closes the cursor after the dialog has been requested.
			Cursor c = getContentResolver().query(contactData, cursFiled, null, null, null);
			c.moveToFirst();
			String phoneNum = c.getString(c.getColumnIndex(cursFiled[0]));
			String userName = c.getString(c.getColumnIndex(cursFiled[1]));
			showInviteDialog(userName, phoneNum);
			c.close();
		} else if (resultCode == RESULT_OK && requestCode == 4) {
			// The friend list returns the chosen id as friendID, which is sent straight away.
			String friendID = data.getStringExtra("friendID");
			addFriend(friendID);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raid_detail);
		// The handler and countdown views are set before the first load, since a rendered
		// countdown writes to them.
		handler = new RaidDetailHandler(this);
		hourView = (TextView) findViewById(R.id.radidetail_time_hour);
		minView = (TextView) findViewById(R.id.radidetail_time_min);
		secView = (TextView) findViewById(R.id.radidetail_time_sec);
		loadGroupFromIntent();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling here stops further ticks from posting texts for a destroyed screen.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("拼团详情");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			reloadDetail();
			needRefresh = false;
		}
		// Page analytics are paired: the page starts here and ends in onPause under the same page
		// name.
		MobclickAgent.onPageStart("拼团详情");
		MobclickAgent.onResume(this);
	}
	
}
