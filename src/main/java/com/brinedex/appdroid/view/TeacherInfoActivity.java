/*
 * Teacher profile page for the id passed as the teacherID extra. onCreate sends two independent
 * requests: page info, which bindTeacherInfo turns into header, tags, promises, intro, courses and
 * summary blocks before the spinner is hidden, and follow state, which updateFollowState uses to
 * show and set the follow button. Following happens directly, while unfollowing needs a
 * confirmation. Both go through sendFollowAction, and the button then reflects the follow_state
 * the server returns. Summary images are downloaded and scaled on a five-thread pool, then handed
 * back to the UI thread; the pool is shut down in onDestroy and checked before each submit.
 */
package com.brinedex.appdroid.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.payinfo.BaseKV;
import com.brinedex.appdroid.model.teacherinfo.ShareInfo;
import com.brinedex.appdroid.model.teacherinfo.TeacherCourseItem;
import com.brinedex.appdroid.model.teacherinfo.TeacherInfoData;
import com.brinedex.appdroid.model.teacherinfo.TeacherInfoResult;
import com.brinedex.appdroid.model.teacherinfo.TeacherSummaryItem;
import com.brinedex.appdroid.third.okhttp.HttpCallBack;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ImageUtils;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoActivity extends TranslucentActivity {

  /**
   * Looked up in initViews and used by both response callbacks and the click handler.
   */
  CheckedTextView attentionView;
  private String teacherID;
  /**
   * Runs the summary image downloads; shut down in onDestroy.
   */
  private ExecutorService executor;
  Dialog dialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teacher_info);
    executor = Executors.newFixedThreadPool(5);
    Intent intent = getIntent();
    teacherID = intent.getStringExtra("teacherID");
    // Must come before the two requests, so attentionView exists when either callback arrives.
    initViews();
    loadTeacherPage();
    checkFollowState();
  }

  /**
   * Maps the tapped menu item id to a share platform, then shares the server-supplied text, link,
   * title and image.
   */
  private void showShareSheet(final ShareInfo shareInfo) {
    new com.cocosw.bottomsheet.BottomSheet.Builder(this).title("分享至").sheet(R.menu.menu_teacher_share)
        .listener(new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int which) {
            SHARE_MEDIA share_media = null;
            switch (which) {
              case R.id.action_share_moments:
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
              case R.id.action_share_wx:
                share_media = SHARE_MEDIA.WEIXIN;
                break;
              case R.id.action_share_qq:
                share_media = SHARE_MEDIA.QQ;
                break;
              case R.id.action_share_qzone:
                share_media = SHARE_MEDIA.QZONE;
                break;
              case R.id.action_share_weibo:
                share_media = SHARE_MEDIA.SINA;
                break;
            }
            new ShareAction(TeacherInfoActivity.this).withText(shareInfo.content)
                .withTargetUrl(shareInfo.url)
                .withTitle(shareInfo.title)
                .withMedia(new UMImage(TeacherInfoActivity.this, shareInfo.img))
                .setPlatform(share_media)
                .share();
          }
        })
        .show();
  }

  /**
   * Adds views to the layout containers without clearing them first, so a second call would
   * duplicate the tags, promises, intro rows, courses and summary blocks.
   */
  private void bindTeacherInfo(final TeacherInfoData data) {
    // header background
    SimpleDraweeView header_bg = (SimpleDraweeView) findViewById(R.id.teacher_info_bg);
    header_bg.setImageURI(Uri.parse(data.back_img));
    // 老师头像
    SimpleDraweeView headerImage =
        (SimpleDraweeView) findViewById(R.id.teacher_detail_header_sdv);
    headerImage.setImageURI(Uri.parse(data.base_info.headimg));
    headerImage.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        openUserFootPrint();
      }
    });

    // 老师姓名
    TextView name = (TextView) findViewById(R.id.teacher_detail_name);
    name.setText(data.base_info.realname);
    // 老师擅长领域
    TextView tags = (TextView) findViewById(R.id.teacher_detail_tags);
    tags.setText(data.base_info.subtitle);

    LinearLayout tag_layout = (LinearLayout) findViewById(R.id.teacher_detail_label_container);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // dp values are converted to pixels for the device density.
    int dp_8 = ScreenUtils.dp2px(this, 8);
    int dp_4 = ScreenUtils.dp2px(this, 4);

    int dp_6 = ScreenUtils.dp2px(this, 6);
    // One params object with 6 dp side margins is shared by every tag view.
    params.setMargins(dp_6, 0, dp_6, 0);
    for (String tag : data.base_info.tags) {
      TextView tag_view = new TextView(this);
      tag_view.setBackgroundResource(R.drawable.shape_block_orange);
      tag_view.setTextColor(getResources().getColor(R.color.white));
      tag_view.setText(String.format("• %s •", tag));
      tag_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
      tag_view.setSingleLine(true);
      tag_view.setEllipsize(TextUtils.TruncateAt.END);
      tag_layout.addView(tag_view);
      // Replaces the default layout params that addView gave the tag view.
      tag_view.setLayoutParams(params);
      tag_view.setPadding(dp_8, dp_4, dp_8, dp_4);
    }

    LayoutInflater inflater = LayoutInflater.from(this);

    // 老师服务保证
    LinearLayout authBar = (LinearLayout) findViewById(R.id.teacher_detail_promisebar);
    for (String authTag : data.base_info.auth_tags) {
      View v = inflater.inflate(R.layout.textview_detail_promise, null);
      TextView tv = (TextView) v.findViewById(R.id.teacher_info_auth_tag);
      tv.setText(authTag);
      // Zero width with weight 1 splits the bar evenly; three promise tags each get a third of the
      // width.
      LinearLayout.LayoutParams params2 =
          new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
      params2.weight = 1;
      authBar.addView(v, params2);
    }
    //老师详细信息介绍
    LinearLayout intro = (LinearLayout) findViewById(R.id.teacher_info_des_layout);
    for (BaseKV kv : data.base_info.extinfo) {
      View v = inflater.inflate(R.layout.view_teacher_intro_item, null);
      TextView key = (TextView) v.findViewById(R.id.teacher_info_intro_key);
      key.setText(kv.getK());
      TextView value = (TextView) v.findViewById(R.id.teacher_info_intro_value);
      value.setText(kv.getV());
      intro.addView(v);
    }
    // 课程入口的主界面
    View courseMainView = findViewById(R.id.teacher_info_course_main_layout);
    // The course section is hidden when there is no course info or the list is empty.
    if (data.course_info == null
        || data.course_info.course_list == null
        || data.course_info.course_list.size() == 0) {
      courseMainView.setVisibility(View.GONE);
    } else {
      // 课程总数量
      TextView courseMainTotal = (TextView) findViewById(R.id.teacher_info_course_main_total);
      // course_qty is a string, so it is set as text directly.
      courseMainTotal.setText(data.course_info.course_qty);
      //具体课程列表
      LinearLayout course_layout =
          (LinearLayout) findViewById(R.id.teacher_info_course_container);
      int total = data.course_info.course_list.size();
      // show_limit must be a decimal integer string, or parseInt throws. With 7 courses and a
      // limit of 3, three rows plus a "more" link are shown; with 2 courses and a limit of 3, two
      // rows and no link are shown.
      int showCount = Integer.parseInt(data.course_info.show_limit);
      for (int i = 0; i < Math.min(total, showCount); i++) {

        // Final so the click listener can pass this item as the courseItem extra.
        final TeacherCourseItem c = data.course_info.course_list.get(i);
        View course_item = inflater.inflate(R.layout.view_teacherinfo_course, null);

        TextView course_name = (TextView) course_item.findViewById(R.id.course_name);
        course_name.setText(c.course_name);
        TextView course_price = (TextView) course_item.findViewById(R.id.course_price);
        course_price.setText(c.price);
        course_layout.addView(course_item);
        SimpleDraweeView course_img = (SimpleDraweeView) course_item.findViewById(R.id.course_img);
        course_img.setImageURI(Uri.parse(c.coverimg));
        course_item.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent(TeacherInfoActivity.this, CourseDetailActivity.class);
            intent.putExtra("courseItem", c);
            startActivity(intent);
            new ActivityAnimator().playOpenAnimation(TeacherInfoActivity.this);
          }
        });
      }
      if (total > showCount) {
        TextView moreView = new TextView(this);
        moreView.setText("更多");
        LinearLayout.LayoutParams params3 =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        moreView.setPadding(dp_8, dp_8 * 2, dp_8, dp_8);
        course_layout.addView(moreView, params3);
        moreView.setGravity(Gravity.CENTER);
        // The whole course list goes to the list screen, not just the rows shown here.
        // putParcelableArrayListExtra requires TeacherCourseItem to be Parcelable.
        final ArrayList<TeacherCourseItem> course_list = data.course_info.course_list;
        moreView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            Intent intent = new Intent(TeacherInfoActivity.this, CourseListActivity.class);
            intent.putParcelableArrayListExtra("courseList", course_list);
            startActivity(intent);
            new ActivityAnimator().playOpenAnimation(TeacherInfoActivity.this);
          }
        });
      }
    }

    // 老师概述部分
    LinearLayout mainLayout = (LinearLayout) findViewById(R.id.teacher_info_bref_layout);
    int padding = ScreenUtils.dp2px(this, 16);
    LinearLayout.LayoutParams params5 =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    // Image width is the screen width minus 16 dp on each side; at density 3 on a 1080 px screen
    // that is 1080 − 48 − 48 = 984.
    final int maxSize = ScreenUtils.getScreenWidth(this) - padding - padding;
    for (TeacherSummaryItem item : data.detail_list) {

      // An entry with empty content is skipped entirely, with no title, block or divider.
      if (TextUtils.isEmpty(item.content)) {
        continue;
      }
      LinearLayout block = new LinearLayout(this);
      block.setOrientation(LinearLayout.VERTICAL);
      block.setPadding(padding, padding, padding, padding);
      TextView title = new TextView(this);
      title.setText(item.title);
      title.setTextColor(getResources().getColor(R.color.text_gray));
      LinearLayout.LayoutParams params4 =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      block.addView(title, params4);
      title.setGravity(Gravity.CENTER);
      title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      title.setPadding(0, 0, 0, dp_8);
      try {
        // content is itself a JSON array of {type, content} objects. text entries render as HTML
        // and image entries are URLs; any other type is ignored.
        JSONArray ja = new JSONArray(item.content);

        for (int i = 0; i < ja.length(); i++) {
          JSONObject contentItem = ja.getJSONObject(i);
          String type = contentItem.optString("type");
          final String content = contentItem.optString("content");
          if (type.equals("text")) {
            TextView tv =
                (TextView) inflater.inflate(R.layout.view_teacherinfo_content_tv, null);
            tv.setText(Html.fromHtml(content));
            block.addView(tv, params4);
            tv.setPadding(0, dp_8, 0, 0);
          } else if (type.equals("image")) {
            final ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params6 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params6.setMargins(0, dp_8, 0, 0);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            block.addView(imageView, params6);
            // A shut-down executor would reject the task, so after onDestroy images are not
            // requested and stay blank.
            if (!executor.isShutdown()) {
              // load and scale the image off the UI thread
              executor.execute(new Runnable() {
                @Override public void run() {
                  // A null bitmap means nothing is shown for that image.
                  Bitmap bitmap = ImageUtils.bitmapFromNetwork(content, maxSize);
                  if (bitmap != null) {
                    // Scales to maxSize wide and keeps the aspect ratio; a 500×300 source with
                    // maxSize 984 becomes 984 × (int)(300 × 1.968) = 984×590.
                    final Bitmap resized =
                        ThumbnailUtils.extractThumbnail(bitmap, maxSize,
                            (int) (bitmap.getHeight() * (maxSize * 1f / bitmap.getWidth())));
                    // The source is recycled only when extractThumbnail returned a different
                    // bitmap, so the one being displayed is never recycled.
                    if (resized != bitmap) {
                      bitmap.recycle();
                    }
                    // The view is touched only on the UI thread, because this code runs on a pool
                    // thread.
                    runOnUiThread(new Runnable() {
                      @Override public void run() {
                        imageView.setImageBitmap(
                            ImageUtils.bitmapFilter(TeacherInfoActivity.this, resized));
                        imageView.requestLayout();
                      }
                    });
                  }
                }
              });
            }
          }
        }
      } catch (JSONException e) {
        // A malformed entry stops parsing the rest of that block, but the block is still attached
        // with whatever it already holds.
        e.printStackTrace();
      }
      mainLayout.addView(block, params5);
      View divier = new View(this);
      divier.setBackgroundColor(getResources().getColor(R.color.gray_0));
      // A 16 dp gray spacer follows each block.
      mainLayout.addView(divier, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding));
    }

    // 老师关注部分
    attentionView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // This is the state the tap asks for: an unchecked button means follow now, and a checked
        // one asks to confirm the unfollow. The button itself changes only when the server
        // replies.
        boolean checked = !attentionView.isChecked();
        if (checked) {
          sendFollowAction("fo");
        } else {
          showUnfollowDialog();
        }
      }
    });

    // 分享
    final ShareInfo shareInfo = data.share_info;
    findViewById(R.id.teacher_detail_share).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showShareSheet(shareInfo);
      }
    });
    View videoIcon = findViewById(R.id.teacher_info_video);
    // The video icon is made visible only when has_video is true.
    if (data.base_info.video.has_video) {
      final String video_url = data.base_info.video.video_url;
      videoIcon.setVisibility(View.VISIBLE);
      videoIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(TeacherInfoActivity.this, KWebViewActivity.class);
          intent.putExtra("linkUrl", video_url);
          startActivity(intent);
          new ActivityAnimator().playOpenAnimation(TeacherInfoActivity.this);
        }
      });
    }
  }

  /**
   * act is "fo" or "unfo". Any open dialog is dismissed on every success callback, and the button
   * changes only on status 1, taking the server's follow_state as the result.
   */
  private void sendFollowAction(String action) {
    String url = ApiUrls.buildUrl("teacher/follow");
    HashMap<String, String> paramsMap = new HashMap<>();
    paramsMap.put("id", teacherID);
    paramsMap.put("act", action);
    HttpClient.post(url, new HttpCallBack() {
      @Override public void onSuccess(JSONObject jsonObject) {
        if (dialog != null) {
          dialog.dismiss();
        }
        if (jsonObject.optInt("status") == 1) {
          int followState = jsonObject.optInt("follow_state");
          updateFollowState(followState == 1);
        }
      }
    }, paramsMap);
  }

  private void updateFollowState(boolean followed) {
    // The button stays hidden until the first follow state is known.
    if (attentionView.getVisibility() != View.VISIBLE) {
      attentionView.setVisibility(View.VISIBLE);
    }
    attentionView.setChecked(followed);
    if (followed) {
      attentionView.setText("已关注");
    } else {
      attentionView.setText("关注");
    }
  }

  private void initViews() {
    attentionView = (CheckedTextView) findViewById(R.id.teacher_detail_attention);
  }

  /**
   * Sends the teacher id as the id parameter. On any status other than 1 the spinner stays and
   * nothing is bound.
   */
  private void loadTeacherPage() {
    HttpClient.get(ApiUrls.buildUrl("master/pageinfo", "id", teacherID),
        new HttpCallBack() {
          @Override public void onSuccess(JSONObject jsonObject) {
            if (jsonObject.optInt("status") == 1) {
              Gson gson = new Gson();
              Type type = new TypeToken<TeacherInfoResult>() {
              }.getType();
              TeacherInfoResult result =
                  gson.fromJson(jsonObject.toString(), type);
              bindTeacherInfo(result.data);
              hideProgressWheel();
            }
          }
        });
  }

  /**
   * Runs alongside loadTeacherPage, and either reply may arrive first.
   */
  private void checkFollowState() {
    HttpClient.get(ApiUrls.buildUrl("master/checkfollow", "tch_id", teacherID),
        new HttpCallBack() {
          @Override public void onSuccess(JSONObject jsonObject) {
            if (jsonObject.optInt("status") == 1) {
              int followState = jsonObject.optInt("follow_state");
              updateFollowState(followState == 1);
            }
          }
        });
  }

  final void hideProgressWheel() {
    findViewById(R.id.progress_wheel).setVisibility(View.GONE);
  }

  final void showUnfollowDialog() {
    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
      @Override
      public void onPositiveActionClicked(DialogFragment dialog) {
        super.onPositiveActionClicked(dialog);
        // Sends the unfollow request, then closes the dialog.
        sendFollowAction("unfo");
        dialog.dismiss();
      }

      @Override
      public void onNegativeActionClicked(DialogFragment dialog) {
        super.onNegativeActionClicked(dialog);
        dialog.dismiss();
      }
    };
    builder.message("你确定要取消对该老师的关注么？");
    builder.title("取消关注").positiveAction("确定").negativeAction("返回");
    DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
  }

  /**
   * Opens the footprint page for this teacher under the userID key, without the open animation the
   * other navigations here play.
   */
  final void openUserFootPrint() {
    Intent intent = new Intent(this, UserFootPrintActivity.class);
    intent.putExtra("userID", teacherID);
    startActivity(intent);
  }

  @Override protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("老师详情");
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("老师详情");
    MobclickAgent.onPause(this);
  }

  @Override protected void onDestroy() {
    // shutdown stops new submissions but lets queued and running image tasks finish.
    executor.shutdown();
    super.onDestroy();
  }

  @Override protected void onStop() {
    super.onStop();
    // Any dialog still stored is dismissed and cleared when the page stops.
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
