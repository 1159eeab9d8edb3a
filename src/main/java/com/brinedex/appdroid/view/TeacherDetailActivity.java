/*
 * Shows one teacher's detail page and the actions it offers. onCreate takes the teacher id from
 * the launch intent, loadDetail requests teacter/detail, and TeacherDetailDataCallback passes the
 * parsed DetailData to populateDetail, which fills each section and attaches the static nested
 * listeners. Those listeners hold the activity and call back into its methods for following,
 * sharing, calling, chatting and opening other pages. Choosing a course works through two radio
 * groups: checking a course rebuilds the spec group, and checking a spec sets the shared
 * courseSpec field, which the member plus and minus buttons, the average price and the two bottom
 * buttons all read. The spec listener must be installed before the course group is first checked,
 * because the course listener fetches it and calls it to reset the spec choice.
 */
package com.brinedex.appdroid.view;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.Gson;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.TeacherInfo;
import com.brinedex.appdroid.model.teacherdetail.Courses;
import com.brinedex.appdroid.model.teacherdetail.CoursesSpec;
import com.brinedex.appdroid.model.teacherdetail.DescImage;
import com.brinedex.appdroid.model.teacherdetail.DetailData;
import com.brinedex.appdroid.model.teacherdetail.DetailDescImages;
import com.brinedex.appdroid.model.teacherdetail.DetailFWBZ;
import com.brinedex.appdroid.model.teacherdetail.FootPrintData;
import com.brinedex.appdroid.model.teacherdetail.FootPrintList;
import com.brinedex.appdroid.model.teacherdetail.GroupList;
import com.brinedex.appdroid.model.teacherdetail.RaidItem;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.AutoIncreaseRadioGroup;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.brinedex.appdroid.tools.custom.MutiplePicturesLayout;
import com.brinedex.appdroid.third.okhttp.HttpCallBack;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpStringCallback;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TeacherDetailActivity extends TranslucentActivity {
    /**
     * Created by showLoadingDialog on the first contact request and reused afterwards; null until
     * then.
     */
    private Dialog progressDialog;
    /**
     * Set once in onCreate; sent as id to teacher/detail and teacher/follow, as teacher_id to
     * teacher/requestcontact, and as userID to the footprint page.
     */
    private String teacherId;
    /**
     * Built while the activity is constructed on the main thread, so the runnables posted to it,
     * such as the delayed scroll, run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Follow toggle whose checked state is the page's record of whether the user follows the
     * teacher; updateFollowState sets it and TeacherDetailAttentionListener reads it.
     */
    CheckedTextView attentionView;
    /**
     * The spec checked in the spec group, or null while none is; written only by
     * TeacherDetailSpecCheckedListener and read for the prices, the member limit and the spec id
     * passed on to the group page.
     */
    CoursesSpec courseSpec;

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page span that onResume opens under the same page name.
        MobclickAgent.onPageEnd("老师详情");
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("老师详情");
        MobclickAgent.onResume(this);
    }

    /**
     * Posts a scroll to the bottom of the page 300 ms later; the runnable drops it if the activity
     * is finishing by then.
     */
    private void scrollDelayed(final ScrollView scrollView) {
        handler.postDelayed(new TeacherDetailScrollRunnable(this, scrollView), 300L);
    }

    /**
     * Average price per member: the spec's price string parsed as a float, divided by multiple and
     * shown with two decimals, e.g. price "300" and 4 members give "75.00". Needs courseSpec set
     * and multiple at least 1; every caller passes a count it keeps at 1 or more.
     */
    private void setAveragePrice(TextView priceAvgTv, int multiple) {
        float price = Float.parseFloat(courseSpec.getPrice());
        float avg = price / multiple;
        priceAvgTv.setText(String.format(getResources().getString(R.string.des_course_avgprice), String.format("%.02f",avg)));
    }

    /**
     * Sets one of three states for a time label and a button: 0 shows the button labelled as
     * starting a group, 1 shows the label and hides the button, 2 shows the button labelled as
     * all-in. Any other value leaves both views unchanged. showRaidButton passes the two
     * bottom-bar buttons here and uses the first argument as the view to hide.
     */
    final void setRaidState(TextView raidTimeTv, TextView raidBtn, int progress) {
        switch (progress) {
            case 0:
                raidTimeTv.setVisibility(View.GONE);
                raidBtn.setText(getString(R.string.des_start_raid));
                raidBtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                raidTimeTv.setVisibility(View.VISIBLE);
                raidBtn.setVisibility(View.GONE);
                break;
            case 2:
                raidTimeTv.setVisibility(View.GONE);
                raidBtn.setText(getString(R.string.des_all_in_me));
                raidBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the whole page from one DetailData and attaches every listener that needs it. It runs
     * once for each successful detail answer and works through the sections from top to bottom.
     */
    private void populateDetail(final DetailData detailData) {

        LayoutInflater inflater = LayoutInflater.from(this);
        ScrollView scrollView = (ScrollView) findViewById(R.id.teacher_detail_sv);
        View bottomDivider = findViewById(R.id.teacher_detail_bottom_bar_divider);
        View bottomBar = findViewById(R.id.teacher_detail_bottom_bar);
        // The scroll view and the bottom bar become visible only here, so the page stays empty
        // behind the progress view until data arrives.
        scrollView.setVisibility(View.VISIBLE);
        bottomDivider.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        attentionView = (CheckedTextView) findViewById(R.id.teacher_detail_attention);
        // Only the exact string "yes" counts as followed; getIs_followed is expected to be
        // non-null.
        updateFollowState(detailData.getIs_followed().equals("yes"));

        attentionView.setOnClickListener(new TeacherDetailAttentionListener(this));
        findViewById(R.id.teacher_detail_share).setOnClickListener(new TeacherDetailShareListener(this, detailData));
        LinearLayout promisesLayout = (LinearLayout) findViewById(R.id.teacher_detail_promisebar);
        // Only guarantee items whose enable is "yes" are shown, each as its own label in the
        // promise bar.
        for (DetailFWBZ fwbz : detailData.getFwbz()) {
            if (fwbz.getEnable().equals("yes")) {
                TextView fwbzTemp = (TextView) inflater.inflate(R.layout.textview_detail_promise, null);
                fwbzTemp.setText(fwbz.getText());
                // Margins are set after addView: a view inflated with a null parent has no layout
                // params until the LinearLayout gives it its default ones.
                promisesLayout.addView(fwbzTemp);
                ((LinearLayout.LayoutParams) fwbzTemp.getLayoutParams()).setMargins(ScreenUtils.dp2px(this, 16.0F), 0, 0, 0);
            }
        }
        ((TextView) findViewById(R.id.teacher_detail_address)).setText(detailData.getHs_address());
        ((TextView) findViewById(R.id.teacher_detail_distance)).setText(detailData.getDistance());
        ((TextView) findViewById(R.id.teacher_detail_scope)).setText(detailData.getHs_available_zone());
        ((TextView) findViewById(R.id.teacher_detail_time)).setText(detailData.getAvailable_time());
        ((TextView) findViewById(R.id.teacher_detail_intro)).setText(detailData.getIntro());

        MutiplePicturesLayout pictures = (MutiplePicturesLayout) findViewById(R.id.karl_mpl);

        SimpleDraweeView teacherImage = (SimpleDraweeView) findViewById(R.id.teacher_detail_header_sdv);
        // The postprocessor stores a copy of the loaded header on disk and puts its path into the
        // view's tag, which shareToWeChat later reads for the thumbnail.
        TeacherDetailHeaderProcessor headerProcessor = new TeacherDetailHeaderProcessor(this, teacherImage);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(detailData.getImg_dl()))
                .setPostprocessor(headerProcessor)
                .build();
        // setOldController lets Fresco reuse the view's current controller instead of building
        // everything anew.
        PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
                .setOldController(teacherImage.getController()).build();
        teacherImage.setController(controller);

        ((TextView) findViewById(R.id.teacher_detail_name)).setText(detailData.getRealname());
        ((TextView) findViewById(R.id.teacher_detail_tags)).setText(detailData.getTeachage() + "年" + "  " + "教龄 |  " + detailData.getScores() + "人气");

        LinearLayout labelLayout = (LinearLayout) findViewById(R.id.teacher_detail_label_container);
        String[] labels = detailData.getTags();
        // Tags may be absent; then no label is added.
        if (labels != null) {
            for (String label : labels) {
                TextView labelView = (TextView) inflater.inflate(R.layout.textview_label_yellow, null);
                labelView.setText(label);
                labelLayout.addView(labelView);
                ((LinearLayout.LayoutParams) labelView.getLayoutParams()).setMargins(ScreenUtils.dp2px(this, 12.0F), 0, 0, 0);
            }
        }
        DetailDescImages descs = detailData.getDesc_images();
        // Description pictures are set only when desc_images is present; if its images list is
        // null, setPicList receives null rather than an empty list.
        if (descs != null)  {
            ArrayList<DescImage> descImg=descs.getImages();
            ArrayList<String> imgurls=null;
            if( descImg!= null)  {
                imgurls=new ArrayList<String>();
                for(DescImage temp:descImg)  {
                    imgurls.add(temp.getImg_dl());
                }
            }
            pictures.setPicList(imgurls);
        }
        //更多信息
        findViewById(R.id.teacher_detail_more_info).setOnClickListener(new TeacherDetailMoreInfoListener(this, detailData));

        View videoLayout = findViewById(R.id.teacher_detail_video_layout);
        // The video row keeps its layout-defined state unless the video says show; only then is it
        // made visible and clickable.
        if (detailData.getVideo().show) {
            videoLayout.setVisibility(View.VISIBLE);
            videoLayout.setOnClickListener(new TeacherDetailVideoListener(this, detailData));
        }
        FootPrintList footPrints = detailData.getXy_list();
        // The whole footprint section is hidden when the list or its extension is missing or the
        // count is zero.
        if (footPrints == null || footPrints.getExtension() == null || footPrints.getExtension().getCount() == 0) {
            findViewById(R.id.teacher_detail_footprint_mainlayout).setVisibility(View.GONE);
        } else {
            TextView tipsView = (TextView) findViewById(R.id.teacher_detail_footprint_num);
            View emptyTv = findViewById(R.id.teacher_detail_footprint_empty_tv);
            if (footPrints != null && footPrints.getExtension() != null && footPrints.getExtension().getCount() != 0) {
                // The title carries the count, e.g. a count of 5 shows as 学员雪印 (5).
                tipsView.setText(String.format("学员雪印 (%s)", footPrints.getExtension().getCount() + ""));
                emptyTv.setVisibility(View.GONE);
                findViewById(R.id.teacher_detail_footprint_container_divider).setVisibility(View.VISIBLE);
                findViewById(R.id.teacher_detail_footprint_more_tv).setVisibility(View.VISIBLE);

                // When the count is non-zero, getData() is expected to hold at least one entry.
                FootPrintData footPrint = detailData.getXy_list().getData().get(0);  //0表示当前记录在第一个

                ((SimpleDraweeView) findViewById(R.id.snowprint_sdv)).setImageURI(Uri.parse(footPrint.getHeadimg().getImg_dl()));
                ((TextView) findViewById(R.id.snowprint_name)).setText(footPrint.getUsername());
                ((TextView) findViewById(R.id.teacher_detail_footprint_createtime)).setText(footPrint.getCreate_time());
                ((TextView) findViewById(R.id.teacher_detail_footprint_content)).setText(footPrint.getContent());
                ((SimpleDraweeView) findViewById(R.id.snowprint_record_sdv)).setImageURI(Uri.parse(footPrint.getImg().getImg_dl()));
                // The more link and the shown footprint both open the same footprint list page.
                findViewById(R.id.teacher_detail_footprint_more_tv).setOnClickListener(new TeacherDetailFootPrintMoreListener(this, detailData));
                findViewById(R.id.teacher_detail_footprint_container).setOnClickListener(new TeacherDetailFootPrintListener(this, detailData));
            } else {
                tipsView.setText(String.format("学员雪印 (%s)", 0 + ""));
                emptyTv.setVisibility(View.VISIBLE);
                findViewById(R.id.teacher_detail_footprint_more_tv).setVisibility(View.GONE);
            }
        }
        AutoIncreaseRadioGroup rg_course = (AutoIncreaseRadioGroup) findViewById(R.id.teacher_detail_course_radiogroup);
        TextView bottom_all = (TextView) findViewById(R.id.teacher_detail_bottom_bar_all);
        TextView bottom_start = (TextView) findViewById(R.id.teacher_detail_bottom_bar_start);
        final AutoIncreaseRadioGroup rg_spec = (AutoIncreaseRadioGroup) findViewById(R.id.teacher_detail_course_spec_radiogroup);
        TextView courseDurationTv = (TextView) findViewById(R.id.teacher_detail_course_duration_tv);
        // Member panel with the recommended-count text, the minus and plus buttons, the member
        // count, and the total and average price; it is hidden while no spec is chosen.
        final View openRaidNumberOperLayout = findViewById(R.id.teacher_detail_course_num_oper_layout);
        final TextView openRaidTitleNumTv = (TextView) openRaidNumberOperLayout.findViewById(R.id.teacher_detail_title_member_recommend);
        final ImageButton minus = (ImageButton) openRaidNumberOperLayout.findViewById(R.id.teacher_detail_title_member_minus);
        final ImageButton plus = (ImageButton) openRaidNumberOperLayout.findViewById(R.id.teacher_detail_title_member_plus);
        final TextView memberNumTv = (TextView) openRaidNumberOperLayout.findViewById(R.id.teacher_detail_member_num);
        final TextView priceTotalTv = (TextView) openRaidNumberOperLayout.findViewById(R.id.teacher_detail_price_total);
        final TextView priceAvgTv = (TextView) openRaidNumberOperLayout.findViewById(R.id.teacher_detail_price_avg);


        // Minus and plus share memberNumTv as the current member count, and each keeps the other's
        // enabled state in step.
        minus.setOnClickListener(new TeacherDetailMinusListener(this, memberNumTv, priceAvgTv, plus, bottom_all, bottom_start));

        plus.setOnClickListener(new TeacherDetailPlusListener(this, memberNumTv, rg_spec, priceAvgTv, minus, bottom_all, bottom_start));
        ArrayList<Courses> courses = detailData.getCourses();
        if (courses != null) {
            // The spec listener is installed before any course is checked, because
            // TeacherDetailCourseCheckedListener fetches it with getmOnCheckedChangeListener and
            // calls it; installed later, that call would find no listener.
            rg_spec.setOnCheckedChangeListener(new TeacherDetailSpecCheckedListener(this, openRaidNumberOperLayout, bottom_all,
                    bottom_start, openRaidTitleNumTv, memberNumTv, priceTotalTv, priceAvgTv, minus, plus, scrollView));
            int size = courses.size();
            for (int i = 0; i < size; i++) {
                // Each course button carries its Courses object as its tag, which the course
                // listener reads back; ids come from generateViewId so they do not clash within
                // the group.
                RadioButton rkc_rb = (RadioButton) inflater.inflate(R.layout.radiobutton_course, null);
                Courses course = courses.get(i);
                int id = ScreenUtils.generateViewId();
                rkc_rb.setId(id);
                rkc_rb.setTag(course);
                rkc_rb.setText(course.getCourse_name());
                rg_course.addView(rkc_rb);
            }
            rg_course.setOnCheckedChangeListener(new TeacherDetailCourseCheckedListener(this, courseDurationTv, rg_spec, inflater));
            if (size > 0) {
                // With at least one course, the first one is checked and the listener is called
                // directly with its id, which shows that course's duration and builds its spec
                // buttons.
                rg_course.check(rg_course.getChildAt(0).getId());
                rg_course.getmOnCheckedChangeListener().onCheckedChanged(rg_course, rg_course.getChildAt(0).getId());
                // The spec group is then cleared and its listener run with -1, so courseSpec is
                // null, the member panel is hidden and both bottom buttons show.
                rg_spec.clearCheck();
                rg_spec.getmOnCheckedChangeListener().onCheckedChanged(rg_spec, -1);

            }
        }
        View raidLayout = findViewById(R.id.teacher_detail_raid_layout);
        GroupList groupList = detailData.getGroup_list();
        Log.e("TAG", "~~raidList size is~~"+groupList.getCount());
        Log.e("TAG", "~~rlist size is~~"+groupList.getList().size());
        // The group section is hidden when the group count is zero; otherwise its rows open the
        // first group's detail and the full group list.
        if (groupList.getCount() == 0) {
            raidLayout.setVisibility(View.GONE);
        } else {
            raidLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.teacher_detail_current_raid_layout).setOnClickListener(new TeacherDetailCurrentRaidListener(this, detailData));

            findViewById(R.id.teacher_detail_raid_more_tv).setOnClickListener(new TeacherDetailRaidMoreListener(this, detailData));
            ArrayList<RaidItem> rList = groupList.getList();
            Log.e("TAG", "~~rlist size is~~"+rList);
            // Only the first group is displayed, and only when the list has entries; the count in
            // the title is the server's count, not the list size.
            if (rList != null && rList.size() != 0) {
                RaidItem raidInfo = rList.get(0);
                TextView raidNum = (TextView) raidLayout.findViewById(R.id.teacher_detail_raid_num);
                raidNum.setText(String.format(getString(R.string.des_currentraid), groupList.getCount()));
                SimpleDraweeView raidImg = (SimpleDraweeView) raidLayout.findViewById(R.id.raid_sdv);
                raidImg.setImageURI(Uri.parse(raidInfo.getImg_dl()));
                ((TextView) raidLayout.findViewById(R.id.teacher_detail_raid_username)).setText(raidInfo.getUsername());
                ((TextView) raidLayout.findViewById(R.id.teacher_detail_raid_course)).setText(raidInfo.getCourse());
                ((TextView) raidLayout.findViewById(R.id.teacher_detail_raid_course_spec)).setText(raidInfo.getNum());
                ((TextView) raidLayout.findViewById(R.id.teacher_detail_raid_price)).setText(raidInfo.getPrice());
                ((TextView) raidLayout.findViewById(R.id.teacher_detail_raid_distance)).setText(raidInfo.getDistance());
            }
        }
        // Both bottom buttons get the course layout and the scroll view so that, with no spec
        // chosen, they can bring the course choice into view.
        final View courseLayout = findViewById(R.id.teacher_detail_course_layout);
        bottom_start.setOnClickListener(new TeacherDetailStartRaidListener(this, rg_spec, scrollView, courseLayout, memberNumTv));
        bottom_all.setOnClickListener(new TeacherDetailAllInListener(this, rg_spec, scrollView, courseLayout, memberNumTv));

        // The call button first asks the server through requestContact and dials only after a
        // successful answer.
        findViewById(R.id.teacher_detail_call).setOnClickListener(new TeacherDetailCallListener(this));

        findViewById(R.id.teacher_detail_link_tv).setOnClickListener(new TeacherDetailLinkListener(this, detailData));

        findViewById(R.id.teacher_detail_chat).setOnClickListener(new TeacherDetailChatListener(this, detailData));
    }

    /**
     * Sends the teacher's web page to WeChat. The url, title and description come from DetailData,
     * and the 150x150 thumbnail comes from the header copy whose path the header processor put
     * into the view's tag. A shareToFriedNetFlag of 0 selects a chat session, 1 the timeline and 2
     * favourites; any other value shows a toast and returns before anything is sent.
     */
    private void shareToWeChat(DetailData detailData, int shareToFriedNetFlag) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = detailData.getWx_url();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = detailData.getWx_title();
        msg.description = detailData.getWx_desc();
        // The tag is set only once the header postprocessor has saved the image, so sharing relies
        // on the header having loaded.
        Bitmap thumbBmp = ImageUtils.createThumbnail(findViewById(R.id.teacher_detail_header_sdv).getTag().toString(), 150, 150, true);
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        switch (shareToFriedNetFlag) {
            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            case 2:
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
                break;
            default:
                Toast.makeText(this, "不支持该分享类型", Toast.LENGTH_SHORT).show();
                return;
        }
        api.sendReq(req);
    }

    /**
     * Posts the follow change for teacherId; act is "fo" to follow and "unfo" to unfollow. The
     * toggle is not changed here; TeacherDetailFollowCallback updates it from the answer.
     */
    final void requestFollow(String act) {
        String url = ApiUrls.buildUrl("teacher/follow");
        HashMap<String, String> params = new HashMap<>();
        params.put("id", teacherId);
        params.put("act", act);
        HttpClient.post(url, new TeacherDetailFollowCallback(this), params);
    }

    /**
     * Starts the group page with the member count, the isAll flag and the id of the chosen spec.
     * It reuses the intent that started this activity, so the new page also receives the launch
     * extras such as teacherInfo or teacherID. courseSpec must be non-null, which
     * openRaidOrChooseSpec checks before calling.
     */
    private void openRaidActivity(String memberNum, String isAll) {
        Intent intent = getIntent();
        intent.setClass(TeacherDetailActivity.this, OpenRaidActivity.class);
        intent.putExtra("memberNum", memberNum);
        intent.putExtra("isAll", isAll);
        intent.putExtra("specID", courseSpec.getId());
        startActivity(intent);
    }

    /**
     * Keeps the toggle's checked state and its label in step; the checked state decides whether a
     * tap follows the teacher or asks before unfollowing.
     */
    private void updateFollowState(boolean isFollowed) {
        attentionView.setChecked(isFollowed);
        if (isFollowed) {
            attentionView.setText("已关注");
        } else {
            attentionView.setText("关注");
        }
    }

    /**
     * Returns true when getLocalVisibleRect reports that some part of target is not clipped away.
     * It is used to skip the scroll when the course layout is already on screen.
     */
    private boolean isViewVisible(ScrollView scrollView, View target) {
        Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (target.getLocalVisibleRect(scrollBounds)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers the teacher with ChatHelper and opens a conversation. The chat id is the teacher
     * id with every hyphen removed, e.g. "ab-12-cd" becomes "ab12cd"; the unchanged id is passed
     * as the last argument to saveUser.
     */
    private void openConversation(DetailData detailData) {
        String teacherId = detailData.getTeacher_id();
        ChatHelper.saveUser(teacherId.replaceAll("-", ""), detailData.getRealname(), detailData.getImg_dl(), teacherId);
        Intent intent = new Intent(this, ConversationActivity.class);
        intent.putExtra("friendID", teacherId.replaceAll("-", ""));
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(TeacherDetailActivity.this);
    }

    /**
     * Opens the first group of group_list, the one shown in the current-group row. That row is
     * clickable only when the count is non-zero, and the list must then hold an entry.
     */
    final void openRaidDetail(DetailData detailData) {
        Intent intent = new Intent(this, RaidDetailActivity.class);
        intent.putExtra("group_id", detailData.getGroup_list().getList().get(0).getId());
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(TeacherDetailActivity.this);
    }

    /**
     * Opens the footprint list for this teacher, passing teacher_id from DetailData rather than
     * the teacherId field.
     */
    final void openFootPrintList(DetailData detailData) {
        Intent intent = new Intent(TeacherDetailActivity.this, HotFootPrintActivity.class);
        intent.putExtra("teacherID", detailData.getTeacher_id());
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(TeacherDetailActivity.this);
    }

    /**
     * Opens the list of all groups for this teacher.
     */
    final void openRaidList(DetailData detailData) {
        Intent intent = new Intent(this, RaidListActivity.class);
        intent.putExtra("teacherID", detailData.getTeacher_id());
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(TeacherDetailActivity.this);
    }

    // Wires the back button and the header image
    private void initViews() {
        findViewById(R.id.teacher_detail_nav_back).setOnClickListener(new TeacherDetailBackListener(this));
        findViewById(R.id.teacher_detail_header_sdv).setOnClickListener(new TeacherDetailHeaderClickListener(this));
    }

    /**
     * Bottom sheet built from menu_teacher_share; the id of the chosen item goes to
     * TeacherDetailShareSheetListener, which maps it to a WeChat scene.
     */
    final void showShareSheet(DetailData detailData) {
        new BottomSheet.Builder(this)
                .title("分享至")
                .sheet(R.menu.menu_teacher_share)
                .listener(new TeacherDetailShareSheetListener(this, detailData))
                .show();
    }

    /**
     * Shows the progress view and requests teacher/detail for teacherId; the answer arrives in
     * TeacherDetailDataCallback, which hides the progress again.
     */
    private void loadDetail() {
        showProgress();
        String url = ApiUrls.buildUrl("teacher/detail", "id", teacherId);
        Log.e("TAG", url);
        HttpClient.get(url, new TeacherDetailDataCallback(this));
    }

    private void showProgress() {
        View progressBarLayout = findViewById(R.id.teacher_detail_progressbar_container);
        // Visibility is changed only when it differs, so repeated calls change nothing.
        if (progressBarLayout.getVisibility() != View.VISIBLE) {
            progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    final void hideProgress() {
        View progressBarLayout = findViewById(R.id.teacher_detail_progressbar_container);
        if (progressBarLayout.getVisibility() != View.GONE) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to record a contact request for the teacher, with the loading dialog up
     * until TeacherDetailContactCallback answers.
     */
    final void requestContact() {
        showLoadingDialog();
        String url = ApiUrls.buildUrl("teacher/requestcontact");
        HashMap<String, String> params = new HashMap<>();
        params.put("teacher_id", teacherId);
        HttpClient.post(url, new TeacherDetailContactCallback(this), params);
    }
    /**
     * Shows the unfollow confirmation; its positive action in TeacherDetailUnfollowDialogBuilder
     * sends the "unfo" request.
     */
    final void showUnfollowDialog() {
        SimpleDialog.Builder builder = new TeacherDetailUnfollowDialogBuilder(this, R.style.SimpleDialogLight);
        builder.message("你确定要取消对该老师的关注么？");
        builder.title("取消关注").positiveAction("确定").negativeAction("返回");
        DialogFragment fragment = DialogFragment.newInstance(builder);

        fragment.show(getSupportFragmentManager(), null);

    }
    /**
     * The dialog is created on first use and shown again on later calls instead of being rebuilt.
     */
    private void showLoadingDialog() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.show(this);
        } else {
            progressDialog.show();
        }
    }

    final void dismissLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Dials the service number from the xueban_tel string resource, not a number of the teacher.
     * From Android M on, CALL_PHONE must already be granted; otherwise only a toast appears and no
     * call is placed, because the permission is not requested here.
     */
    final void callTeacher() {
        Intent tellPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.xueban_tel)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "请开放打电话权限", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(tellPhone);
            }
        } else {
            startActivity(tellPhone);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_payment);
        Intent intent = getIntent();
        // The teacher id comes from a TeacherInfo parcelable when one was passed and otherwise
        // from the teacherID string extra; with neither, teacherId stays null.
        TeacherInfo teacherInfo = intent.getParcelableExtra("teacherInfo");

        if (teacherInfo != null)
            teacherId = teacherInfo.getTeacher_id();
        else {
            teacherId = getIntent().getStringExtra("teacherID");
        }
        // Views are wired before the request so the back button works while the detail is loading.
        initViews();
        loadDetail();
    }

    /**
     * Opens the footprint page with teacherId passed as userID; the header image is wired to this
     * method.
     */
    public void toUserFootPrintActivity(View v) {
        Intent intent = new Intent(v.getContext(), UserFootPrintActivity.class);
        intent.putExtra("userID", teacherId);
        startActivity(intent);
        new ActivityAnimator().playOpenAnimation(TeacherDetailActivity.this);
    }

    /**
     * One member can only be paid in full (all-in button, "我全包"); more members start a group that
     * splits the price (start button, "发起拼团").
     */
    private static void showRaidButton(TeacherDetailActivity activity, int memberNum, TextView bottomAll, TextView bottomStart) {
        if (memberNum == 1) {
            // setRaidState hides its first view and labels its second. With one member the start
            // button hides and the all-in button shows; with more, e.g. 3, the all-in button hides
            // and the start button shows.
            activity.setRaidState(bottomStart, bottomAll, 2);
        } else {
            activity.setRaidState(bottomAll, bottomStart, 0);
        }
    }

    /**
     * Scrolls the page to its end, where the course choice sits.
     */
    static class TeacherDetailScrollRunnable implements Runnable {
        private final TeacherDetailActivity activity;
        private final ScrollView scrollView;

        TeacherDetailScrollRunnable(TeacherDetailActivity activity, ScrollView scrollView) {
            this.activity = activity;
            this.scrollView = scrollView;
        }

        @Override
        public void run() {
            // Skips the scroll if the activity started finishing during the 300 ms delay.
            if (!activity.isFinishing()) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    }

    /**
     * Follows the teacher at once; unfollowing asks first.
     */
    static class TeacherDetailAttentionListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;

        TeacherDetailAttentionListener(TeacherDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.attentionView.isChecked()) {
                activity.showUnfollowDialog();
            } else {
                activity.requestFollow("fo");
            }
        }
    }

    /**
     * Opens the share sheet with the DetailData of the current page.
     */
    static class TeacherDetailShareListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailShareListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            activity.showShareSheet(detailData);
        }
    }

    /**
     * WeChat friends share to a chat session (0) and moments to the timeline (1). The other
     * targets of the sheet get -1, which shareToWeChat answers with its "not supported" toast.
     */
    static class TeacherDetailShareSheetListener implements DialogInterface.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailShareSheetListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            int flag;
            switch (which) {
                case R.id.action_share_wx:
                    flag = 0;
                    break;
                case R.id.action_share_moments:
                    flag = 1;
                    break;
                default:
                    flag = -1;
            }
            activity.shareToWeChat(detailData, flag);
        }
    }

    /**
     * Opens url in the in-app web page.
     */
    private static void openWebPage(TeacherDetailActivity activity, String url) {
        Intent intent = new Intent(activity, KWebViewActivity.class);
        intent.putExtra("linkUrl", url);
        activity.startActivity(intent);
        new ActivityAnimator().playOpenAnimation(activity);
    }

    /**
     * "更多信息" opens the teacher's description page.
     */
    static class TeacherDetailMoreInfoListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailMoreInfoListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            openWebPage(activity, detailData.getDesc_url());
        }
    }

    /**
     * Plays the teacher's video from video.url in VideoPlayActivity.
     */
    static class TeacherDetailVideoListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailVideoListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, VideoPlayActivity.class);
            intent.putExtra("url", detailData.getVideo().url);
            activity.startActivity(intent);
            new ActivityAnimator().playOpenAnimation(activity);
        }
    }

    /**
     * Opens the teacher's footprint list; TeacherDetailFootPrintListener reuses this behaviour for
     * the displayed footprint.
     */
    static class TeacherDetailFootPrintMoreListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailFootPrintMoreListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            activity.openFootPrintList(detailData);
        }
    }

    /**
     * The footprint shown on the page opens the teacher's footprint list, where it stands first.
     */
    static class TeacherDetailFootPrintListener extends TeacherDetailFootPrintMoreListener {
        TeacherDetailFootPrintListener(TeacherDetailActivity activity, DetailData detailData) {
            super(activity, detailData);
        }
    }

    /**
     * One member fewer, down to 1; the average price and the bottom button follow.
     */
    static class TeacherDetailMinusListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final TextView memberNumTv;
        private final TextView priceAvgTv;
        private final ImageButton plus;
        private final TextView bottomAll;
        private final TextView bottomStart;

        TeacherDetailMinusListener(TeacherDetailActivity activity, TextView memberNumTv, TextView priceAvgTv,
                                   ImageButton plus, TextView bottomAll, TextView bottomStart) {
            this.activity = activity;
            this.memberNumTv = memberNumTv;
            this.priceAvgTv = priceAvgTv;
            this.plus = plus;
            this.bottomAll = bottomAll;
            this.bottomStart = bottomStart;
        }

        @Override
        public void onClick(View v) {
            // The count is kept only in the text view and is parsed back on every tap.
            int memberNum = Integer.parseInt(memberNumTv.getText().toString());
            if (memberNum > 1) {
                memberNum--;
                memberNumTv.setText(memberNum + "");
                activity.setAveragePrice(priceAvgTv, memberNum);
                showRaidButton(activity, memberNum, bottomAll, bottomStart);
            }
            // Minus is disabled once the count reaches 1, e.g. a tap at 2 sets 1 and disables it.
            // Plus is always re-enabled, because the count is now below its earlier value.
            v.setEnabled(memberNum > 1);
            plus.setEnabled(true);
        }
    }

    /**
     * One member more, up to the chosen spec's max_students; does nothing while no spec is chosen.
     */
    static class TeacherDetailPlusListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final TextView memberNumTv;
        private final AutoIncreaseRadioGroup rgSpec;
        private final TextView priceAvgTv;
        private final ImageButton minus;
        private final TextView bottomAll;
        private final TextView bottomStart;

        TeacherDetailPlusListener(TeacherDetailActivity activity, TextView memberNumTv, AutoIncreaseRadioGroup rgSpec,
                                  TextView priceAvgTv, ImageButton minus, TextView bottomAll, TextView bottomStart) {
            this.activity = activity;
            this.memberNumTv = memberNumTv;
            this.rgSpec = rgSpec;
            this.priceAvgTv = priceAvgTv;
            this.minus = minus;
            this.bottomAll = bottomAll;
            this.bottomStart = bottomStart;
        }

        @Override
        public void onClick(View v) {
            // Without a checked spec there is no member limit, so the tap is ignored.
            if (rgSpec.getCheckedRadioButtonId() == -1 || activity.courseSpec == null) {
                return;
            }
            int maxStudents = activity.courseSpec.getMax_students();
            int memberNum = Integer.parseInt(memberNumTv.getText().toString());
            // Example: with max_students 4 and a count of 3, the tap sets 4, the average becomes
            // price divided by 4, and plus is disabled.
            if (memberNum < maxStudents) {
                memberNum++;
                memberNumTv.setText(memberNum + "");
                activity.setAveragePrice(priceAvgTv, memberNum);
                showRaidButton(activity, memberNum, bottomAll, bottomStart);
            }
            v.setEnabled(memberNum < maxStudents);
            minus.setEnabled(memberNum > 1);
        }
    }

    /**
     * A checked spec becomes courseSpec and opens the member panel with its recommended member
     * count, total and average price. -1 (nothing checked) clears courseSpec and hides the panel.
     */
    static class TeacherDetailSpecCheckedListener implements AutoIncreaseRadioGroup.OnCheckedChangeListener {
        private final TeacherDetailActivity activity;
        private final View operLayout;
        private final TextView bottomAll;
        private final TextView bottomStart;
        private final TextView recommendTv;
        private final TextView memberNumTv;
        private final TextView priceTotalTv;
        private final TextView priceAvgTv;
        private final ImageButton minus;
        private final ImageButton plus;
        private final ScrollView scrollView;

        TeacherDetailSpecCheckedListener(TeacherDetailActivity activity, View operLayout, TextView bottomAll,
                                         TextView bottomStart, TextView recommendTv, TextView memberNumTv,
                                         TextView priceTotalTv, TextView priceAvgTv, ImageButton minus,
                                         ImageButton plus, ScrollView scrollView) {
            this.activity = activity;
            this.operLayout = operLayout;
            this.bottomAll = bottomAll;
            this.bottomStart = bottomStart;
            this.recommendTv = recommendTv;
            this.memberNumTv = memberNumTv;
            this.priceTotalTv = priceTotalTv;
            this.priceAvgTv = priceAvgTv;
            this.minus = minus;
            this.plus = plus;
            this.scrollView = scrollView;
        }

        @Override
        public void onCheckedChanged(AutoIncreaseRadioGroup group, int checkedId) {
            // With nothing checked the panel hides and both bottom buttons show, since no member
            // count decides between them.
            if (checkedId == -1) {
                activity.courseSpec = null;
                operLayout.setVisibility(View.GONE);
                bottomAll.setVisibility(View.VISIBLE);
                bottomStart.setVisibility(View.VISIBLE);
                return;
            }
            // The spec is read back from the tag the course listener put on each spec button.
            CoursesSpec spec = (CoursesSpec) group.findViewById(checkedId).getTag();
            activity.courseSpec = spec;
            operLayout.setVisibility(View.VISIBLE);
            recommendTv.setText(spec.getRecommend_txt());
            // The recommended count is raised to at least 1, which keeps the average-price
            // division away from zero; e.g. recommend_num 0 shows 1 member and the all-in button.
            int memberNum = Math.max(1, spec.getRecommend_num());
            memberNumTv.setText(memberNum + "");
            priceTotalTv.setText("课程总价：¥" + spec.getPrice());
            activity.setAveragePrice(priceAvgTv, memberNum);
            minus.setEnabled(memberNum > 1);
            // Plus starts disabled when the recommended count already reaches max_students.
            plus.setEnabled(memberNum < spec.getMax_students());
            showRaidButton(activity, memberNum, bottomAll, bottomStart);
            // Scrolls to the end of the page 300 ms later so that the opened panel comes into
            // view.
            activity.scrollDelayed(scrollView);
        }
    }

    /**
     * A checked course shows its duration and refills the spec group with one button per spec,
     * none of them checked.
     */
    static class TeacherDetailCourseCheckedListener implements AutoIncreaseRadioGroup.OnCheckedChangeListener {
        private final TeacherDetailActivity activity;
        private final TextView durationTv;
        private final AutoIncreaseRadioGroup rgSpec;
        private final LayoutInflater inflater;

        TeacherDetailCourseCheckedListener(TeacherDetailActivity activity, TextView durationTv,
                                           AutoIncreaseRadioGroup rgSpec, LayoutInflater inflater) {
            this.activity = activity;
            this.durationTv = durationTv;
            this.rgSpec = rgSpec;
            this.inflater = inflater;
        }

        @Override
        public void onCheckedChanged(AutoIncreaseRadioGroup group, int checkedId) {
            // The course is read from the tag set on each course button in populateDetail.
            Courses course = (Courses) group.findViewById(checkedId).getTag();
            durationTv.setText(course.getNew_duration());
            // The check is cleared before the old buttons are removed, and the spec listener is
            // called with -1 at the end, so courseSpec never points at a spec of the previous
            // course.
            rgSpec.clearCheck();
            rgSpec.removeAllViews();
            ArrayList<CoursesSpec> specs = course.getSpec();
            if (specs != null) {
                for (CoursesSpec spec : specs) {
                    RadioButton specButton = (RadioButton) inflater.inflate(R.layout.radiobutton_course, null);
                    specButton.setId(ScreenUtils.generateViewId());
                    specButton.setTag(spec);
                    // The label is the spec_num string filled with the spec's lesson count.
                    specButton.setText(activity.getString(R.string.spec_num, spec.getLesson_qty()));
                    rgSpec.addView(specButton);
                }
            }
            rgSpec.getmOnCheckedChangeListener().onCheckedChanged(rgSpec, -1);
        }
    }

    /**
     * Opens the detail of the first group, the one shown in the current-group row.
     */
    static class TeacherDetailCurrentRaidListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailCurrentRaidListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            activity.openRaidDetail(detailData);
        }
    }

    /**
     * Opens the full list of the teacher's groups.
     */
    static class TeacherDetailRaidMoreListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailRaidMoreListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            activity.openRaidList(detailData);
        }
    }

    /**
     * With a spec chosen, opens the group for the chosen member count with isAll (the is_aa flag)
     * given; without one, brings the course choice into view.
     */
    private static void openRaidOrChooseSpec(TeacherDetailActivity activity, AutoIncreaseRadioGroup rgSpec,
                                             ScrollView scrollView, View courseLayout, TextView memberNumTv, String isAll) {
        // Both the checked id and courseSpec are tested, so either a cleared group or a reset
        // courseSpec counts as no choice.
        if (rgSpec.getCheckedRadioButtonId() == -1 || activity.courseSpec == null) {
            Toast.makeText(activity, "请选择课程规格", Toast.LENGTH_SHORT).show();
            // The scroll to the course choice is skipped when the course layout is already partly
            // on screen.
            if (!activity.isViewVisible(scrollView, courseLayout)) {
                activity.scrollDelayed(scrollView);
            }
            return;
        }
        activity.openRaidActivity(memberNumTv.getText().toString(), isAll);
    }

    /**
     * "发起拼团": the members split the price (is_aa "yes").
     */
    static class TeacherDetailStartRaidListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final AutoIncreaseRadioGroup rgSpec;
        private final ScrollView scrollView;
        private final View courseLayout;
        private final TextView memberNumTv;

        TeacherDetailStartRaidListener(TeacherDetailActivity activity, AutoIncreaseRadioGroup rgSpec,
                                       ScrollView scrollView, View courseLayout, TextView memberNumTv) {
            this.activity = activity;
            this.rgSpec = rgSpec;
            this.scrollView = scrollView;
            this.courseLayout = courseLayout;
            this.memberNumTv = memberNumTv;
        }

        /** The is_aa value sent with the group. */
        String isAll() {
            return "yes";
        }

        @Override
        public void onClick(View v) {
            openRaidOrChooseSpec(activity, rgSpec, scrollView, courseLayout, memberNumTv, isAll());
        }
    }

    /**
     * "我全包": the user pays the whole price (is_aa "no").
     */
    static class TeacherDetailAllInListener extends TeacherDetailStartRaidListener {
        TeacherDetailAllInListener(TeacherDetailActivity activity, AutoIncreaseRadioGroup rgSpec,
                                   ScrollView scrollView, View courseLayout, TextView memberNumTv) {
            super(activity, rgSpec, scrollView, courseLayout, memberNumTv);
        }

        @Override
        String isAll() {
            return "no";
        }
    }

    /**
     * The call button goes through requestContact; the phone call follows only a successful
     * answer.
     */
    static class TeacherDetailCallListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;

        TeacherDetailCallListener(TeacherDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.requestContact();
        }
    }

    /**
     * Opens the page that explains how the teacher's group lessons work.
     */
    static class TeacherDetailLinkListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailLinkListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            openWebPage(activity, detailData.getWanfa_link());
        }
    }

    /**
     * Starts a chat with the teacher through openConversation.
     */
    static class TeacherDetailChatListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;
        private final DetailData detailData;

        TeacherDetailChatListener(TeacherDetailActivity activity, DetailData detailData) {
            this.activity = activity;
            this.detailData = detailData;
        }

        @Override
        public void onClick(View v) {
            activity.openConversation(detailData);
        }
    }

    /**
     * The back arrow behaves like the system back key.
     */
    static class TeacherDetailBackListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;

        TeacherDetailBackListener(TeacherDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    /**
     * Tapping the header picture opens the footprint page for this teacher id.
     */
    static class TeacherDetailHeaderClickListener implements View.OnClickListener {
        private final TeacherDetailActivity activity;

        TeacherDetailHeaderClickListener(TeacherDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.toUserFootPrintActivity(v);
        }
    }

    /**
     * Leaves the header picture as it is and keeps a copy of it in the cache folder; the view's
     * tag gets that file's path, which the WeChat share reads for its thumbnail.
     */
    static class TeacherDetailHeaderProcessor extends BasePostprocessor {
        private final TeacherDetailActivity activity;
        private final SimpleDraweeView headerView;

        TeacherDetailHeaderProcessor(TeacherDetailActivity activity, SimpleDraweeView headerView) {
            this.activity = activity;
            this.headerView = headerView;
        }

        @Override
        public void process(Bitmap bitmap) {
            // Each load overwrites the same file in the cache folder, so only the latest header is
            // kept; the bitmap itself is left unchanged.
            File file = ImageUtils.saveImage(bitmap, new File(activity.getCacheDir(), "teacher_header.jpg").getAbsolutePath());
            if (file != null) {
                // If saving fails, the tag keeps its earlier value.
                headerView.setTag(file.getAbsolutePath());
            }
        }
    }

    /**
     * Answer of teacher/detail: {"error":"0","data":DetailData}. The progress is hidden on any
     * answer; the page fills only on success.
     */
    static class TeacherDetailDataCallback extends HttpStringCallback {
        private final TeacherDetailActivity activity;

        TeacherDetailDataCallback(TeacherDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The progress is hidden first so it goes away even when the answer cannot be parsed.
            activity.hideProgress();
            try {
                JSONObject obj = new JSONObject(response);
                JSONObject data = obj.optJSONObject("data");
                // Any other error value or a missing data object leaves the page empty; JSON that
                // fails to parse is only printed.
                if ("0".equals(obj.optString("error")) && data != null) {
                    // Gson maps the data object onto DetailData by field name.
                    activity.populateDetail(new Gson().fromJson(data.toString(), DetailData.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            // A network error only hides the progress; this code shows the user nothing.
            activity.hideProgress();
        }
    }

    /**
     * Answer of teacher/follow: status 1 carries the new follow_state (1 = followed).
     */
    static class TeacherDetailFollowCallback extends HttpCallBack {
        private final TeacherDetailActivity activity;

        TeacherDetailFollowCallback(TeacherDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject json) {
            // Any other status leaves the toggle unchanged; a follow_state of 1 means followed,
            // and any other value means not followed.
            if (json.optInt("status") == 1) {
                activity.updateFollowState(json.optInt("follow_state") == 1);
            }
        }
    }

    /**
     * Answer of teacher/requestcontact: the loading dialog goes away on any answer, and once the
     * request is accepted (error "0") the service line is dialled.
     */
    static class TeacherDetailContactCallback extends HttpStringCallback {
        private final TeacherDetailActivity activity;

        TeacherDetailContactCallback(TeacherDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String response) {
            // The dialog is dismissed before parsing so it closes whatever the answer holds.
            activity.dismissLoadingDialog();
            try {
                if ("0".equals(new JSONObject(response).optString("error"))) {
                    activity.callTeacher();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode) {
            // On failure the dialog closes and no call is made.
            activity.dismissLoadingDialog();
        }
    }
}
