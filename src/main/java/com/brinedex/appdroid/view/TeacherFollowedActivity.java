/*
 * Shows the teachers the current user follows. onCreate fires one GET, and on status 1 the JSON is
 * mapped by Gson into a TeacherFollowedResult and handed to populate, which hides the spinner,
 * fills the recycler view and adds an optional banner header. showActionSheet offers two actions
 * per teacher: opening their footprint page, or unfollowing after a confirmation dialog. An
 * unfollow posts to the server and removes the row only on success. The adapter field is set only
 * by populate, so the unfollow path depends on the list having loaded first.
 */
package com.brinedex.appdroid.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.teacherfollowed.TeacherFollowedData;
import com.brinedex.appdroid.model.teacherfollowed.TeacherFollowedResult;
import com.brinedex.appdroid.third.okhttp.HttpCallBack;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.tools.ActivityAnimator;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.view.adapter.FollowedTeacherAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class TeacherFollowedActivity extends TranslucentActivity {

  /**
   * Null until populate runs, and the unfollow callback dereferences it.
   */
  FollowedTeacherAdapter adapter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_teacher_followed);

    // Only the list request is made here; all view setup waits for the response.
    loadFollowedTeachers();
  }

  /**
   * Builds the whole list screen in one pass from a parsed result, so it is meant to run once per
   * load.
   */
  private void populate(final TeacherFollowedResult result) {
    View progressWheel = findViewById(R.id.teacher_followed_progress_wheel);
    progressWheel.setVisibility(View.GONE);
    UltimateRecyclerView recyclerView =
        (UltimateRecyclerView) findViewById(R.id.teacher_followed_recycler_view);
    recyclerView.setVisibility(View.VISIBLE);
    recyclerView.setHasFixedSize(false);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setClipToPadding(true);
    recyclerView.setDefaultSwipeToRefreshColorScheme(getResources().getIntArray(R.array.google_colors));
    // Copies into a fresh list so that a missing data array gives the adapter an empty list
    // instead of null.
    ArrayList<TeacherFollowedData> list = new ArrayList<>();
    if (result.data != null) {
      list.addAll(result.data);
    }
    adapter = new FollowedTeacherAdapter(list);
    recyclerView.setAdapter(adapter);
    Paint paint = new Paint();
    paint.setStrokeWidth(1);
    paint.setColor(getResources().getColor(R.color.divider_gray));
    paint.setAntiAlias(true);
    recyclerView.addItemDecoration(new com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration.Builder(
        TeacherFollowedActivity.this).paint(paint)
        .build());
    // The parallax banner header appears only when the response carries extra.
    if (result.extra != null) {
      SimpleDraweeView sdv = new SimpleDraweeView(this);
      int width = ScreenUtils.getScreenWidth(this);
      recyclerView.setParallaxHeader(sdv);
      // The banner height is 0.39 of the screen width; for example, a width of 1080 gives (int)
      // 421.2 = 421 px.
      sdv.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width * 0.39)));
      sdv.setImageURI(Uri.parse(result.extra.banner.img_dl));
      sdv.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent newIntent = new Intent(TeacherFollowedActivity.this, TeacherSquareActivity.class);
          // The banner id and title are passed under the keys bannerID and bannerTitle.
          newIntent.putExtra("bannerID", result.extra.banner.banner_id);
          newIntent.putExtra("bannerTitle", result.extra.banner.banner_title);
          startActivity(newIntent);
          new ActivityAnimator().playOpenAnimation(TeacherFollowedActivity.this);
        }
      });
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Only the positive button calls unfollowTeacher; the negative button just runs the default
   * handling.
   */
  private void showUnfollowDialog(final TeacherFollowedData data) {
    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
      @Override public void onPositiveActionClicked(DialogFragment dialogFragment) {
        super.onPositiveActionClicked(dialogFragment);
        unfollowTeacher(data);
      }

      @Override public void onNegativeActionClicked(DialogFragment dialogFragment) {
        super.onNegativeActionClicked(dialogFragment);
      }
    };
    builder.message("你确定要取消对该老师的关注么？");
    builder.title("取消关注").positiveAction("确定").negativeAction("返回");
    DialogFragment.newInstance(builder).show(getSupportFragmentManager(), null);
  }

  /**
   * Posts the teacher id with act=unfo to the shared follow endpoint.
   */
  final void unfollowTeacher(final TeacherFollowedData data) {
    String url = ApiUrls.buildUrl("teacher/follow");
    HashMap<String, String> map = new HashMap<>();
    map.put("id", data.id);
    map.put("act", "unfo");
    HttpClient.post(url, new HttpCallBack() {
      @Override public void onSuccess(JSONObject json) {
        // The row is removed only on status 1, passing the same object the list holds; any other
        // status leaves the list unchanged.
        if (json.optInt("status") == 1) {
          adapter.remove(data);
        }
      }
    }, map);
  }

  private void loadFollowedTeachers() {
    String url = ApiUrls.buildUrl("friends/followedteacher");
    HttpClient.get(url, new HttpCallBack() {
      @Override public void onSuccess(JSONObject json) {
        // With any other status the spinner stays visible and nothing is shown.
        if (json.optInt("status") == 1) {
          Gson gson = new Gson();
          Type type = new TypeToken<TeacherFollowedResult>() {
          }.getType();
          TeacherFollowedResult result = gson.fromJson(json.toString(), type);
          populate(result);
        }
      }
    });
  }

  final void toUserFootPrintActivity(String id) {
    Intent intent = new Intent(this, UserFootPrintActivity.class);
    intent.putExtra("userID", id);
    startActivity(intent);
    new ActivityAnimator().playOpenAnimation(this);
  }

  /**
   * which is the id of the tapped item from menu_teacher_followed; any other id does nothing.
   */
  public void showActionSheet(final TeacherFollowedData data) {
    new com.cocosw.bottomsheet.BottomSheet.Builder(this).title("操作").sheet(R.menu.menu_teacher_followed).listener(new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case R.id.action_unfollow:
            showUnfollowDialog(data);
            break;
          case R.id.action_footprint:
            toUserFootPrintActivity(data.id);
            break;
        }
      }
    }).show();
  }

  @Override protected void onResume() {
    super.onResume();
    // The page start and resume calls here pair with the end and pause calls in onPause under the
    // same page name.
    MobclickAgent.onPageStart("关注的老师");
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("关注的老师");
    MobclickAgent.onPause(this);
  }

}
