/*
 * Shows one course's detail screen: onCreate reads a parcelled course item, sets the title and
 * fetches full course data, which bindCourseData turns into views and click handlers. Buying opens
 * a bottom-sheet spec dialog whose radio choice sets the shared fields selectedSpec,
 * selectedSpecIndex and memberNum. The dialog's minus and plus buttons step memberNum and refresh
 * the per-member price, the spec tip and the pay label. Paying forwards this activity's own intent
 * with those values to OpenRaidActivity. The call button fetches a contact URL and offers it in a
 * sheet, and content images load on a thread pool that onDestroy shuts down.
 */
package com.brinedex.appdroid.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.course.CourseData;
import com.brinedex.appdroid.model.course.CourseSpec;
import com.brinedex.appdroid.model.course.CourseTeacherInfo;
import com.brinedex.appdroid.model.payinfo.BaseKV;
import com.brinedex.appdroid.model.teacherinfo.TeacherCourseItem;
import com.brinedex.appdroid.model.teacherinfo.TeacherSummaryItem;
import com.brinedex.appdroid.third.okhttp.HttpClient;
import com.brinedex.appdroid.third.okhttp.HttpRequester;
import com.brinedex.appdroid.tools.ApiUrls;
import com.brinedex.appdroid.tools.ChatHelper;
import com.brinedex.appdroid.tools.KApplication;
import com.brinedex.appdroid.tools.ScreenUtils;
import com.brinedex.appdroid.tools.custom.AutoIncreaseRadioGroup;
import com.brinedex.appdroid.tools.custom.LoadingDialogs;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends TranslucentActivity {


    /**
     * Rebuilt on every showSpecDialog call; the delayed pay task and the exit and guide buttons
     * dismiss whichever instance this field holds when they run.
     */
    com.rey.material.app.BottomSheetDialog specDialog;
    /**
     * Null until a spec is chosen; updateSpecTip, the price helpers' callers and goToOpenRaid read
     * it. It is kept across dialog openings so a reopened dialog can restore the previous choice.
     */
    CourseSpec selectedSpec;
    /**
     * Group size chosen in the spec dialog; reset to 1 on each spec change and kept within
     * 1..max_students by increaseMember. Sent to OpenRaidActivity as a string extra.
     */
    int memberNum = 0;
    /**
     * Created in onCreate with five threads for content image downloads and shut down in
     * onDestroy.
     */
    private ExecutorService threadPool;
    /**
     * Position of selectedSpec in spec_list, which is also that spec's radio button view id, so
     * the dialog can find and re-check it; -1 means nothing chosen.
     */
    int selectedSpecIndex = -1;

    /**
     * Parcelled from the launching intent under "courseItem"; supplies the course id for the
     * request and the title.
     */
    private TeacherCourseItem courseItem;
    private String courseId;
    private Dialog loadingDialog;
    /**
     * Guide link from the loaded data, opened by the dialog's play button; null until
     * bindCourseData runs.
     */
    String guideUrl;

    // Average price per member, adjusted by the third decimal digit of the raw average
    private String formatAvgPrice(String price, int memberCount) {
        // Example: price "100" with 3 members gives 33.333..., formatted "33.333". The last digit
        // is 3, so 3 × (3 − 1) / 1000 = 0.006 is added, giving 33.339, shown as "33.34". With 1
        // member the multiplier is zero and the result is "100.00". memberCount must be at least 1,
        // because 0 makes the average Infinity and the digit parse throws. price must parse as a
        // decimal number.
        double avg = Float.parseFloat(price) / memberCount;
        String avgString = String.format("%.03f", avg);
        int rawInt = Integer.parseInt(avgString.charAt(avgString.length() - 1)+"");
        // The multiplier reads the memberNum field, not memberCount; both callers pass memberNum,
        // so the two agree.
        avg += rawInt * (memberNum - 1) * 1.0f / 1000;
        return String.format("%.02f", avg);
    }


    /**
     * Offers the contact URL from requestContact in a bottom sheet built from menu_payment, and
     * any item chosen opens that URL in the in-app web page. The weak reference lets the click
     * skip opening once the activity has been collected.
     */
    private void showPaymentSheet(final Activity context, final String url) {
        final WeakReference<Activity> contextWeakReference =
                new WeakReference<Activity>(context);
        new com.cocosw.bottomsheet.BottomSheet.Builder(this).title("联系方式")
                .sheet(R.menu.menu_payment)
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (contextWeakReference.get() != null) {
                            openWebPage(url);
                        }
                    }
                }).show();
    }

    /**
     * Appends the parenthesised maximum to the base label and styles only the appended part gray
     * and small; tipLength marks where that part starts, so the spans run from it to the end of
     * the string.
     */
    private void setMaxMembersHint(TextView textView, int maxMember) {
        String tip = "设置拼团人数";
        int tipLength = tip.length();
        tip += String.format("(最多%s人)", maxMember + "");
        SpannableStringBuilder builder = new SpannableStringBuilder(tip);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                .text_gray)), tipLength, tip.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen
                .standard_small_text)), tipLength, tip.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(builder);
    }

    /**
     * Steps the member count by span (-1 or +1) from the number shown in memberNumTV, so that text
     * must always hold an integer. Results outside 1..maxMemberNum are ignored, but the buttons
     * are still re-enabled from the current count.
     */
    final void increaseMember(TextView memberNumTV, int span, int maxMemberNum, View minusButton, View plusButton, TextView avgPriceTV, TextView payTV) {
        int initNum = Integer.parseInt(memberNumTV.getText().toString()) + span;
        if (initNum > 0 && initNum <= maxMemberNum) {
            memberNum = initNum;
            updateMemberAndButton(memberNumTV, memberNum, payTV);
            String priceString = formatAvgPrice(selectedSpec.price, memberNum);
            setAvgPriceText(avgPriceTV, priceString);
        }

        minusButton.setEnabled(memberNum != 1);
        plusButton.setEnabled(memberNum != maxMemberNum);
    }

    /**
     * Returns the count to 1 on each spec change. Minus is disabled because 1 is the floor, and
     * plus stays enabled unless the spec allows only one member. The average price is not
     * refreshed here, so callers set it afterwards.
     */
    final void resetMember(TextView memberNumTV, int maxMemberNum, View minusButton, View plusButton, TextView payTV) {
        memberNum = 1;
        updateMemberAndButton(memberNumTV, memberNum, payTV);
        minusButton.setEnabled(false);
        plusButton.setEnabled(maxMemberNum != 1);
    }

    /**
     * Shows the count, refreshes the spec tip on the main screen, and labels the pay button as a
     * plain payment for 1 and as an AA group for more. Needs a non-null selectedSpec because
     * updateSpecTip reads it.
     */
    private void updateMemberAndButton(TextView memberNumTV, int memberNum, TextView payTV) {
        memberNumTV.setText(memberNum + "");
        updateSpecTip();
        payTV.setText(memberNum == 1 ? "去付款" : "AA拼团");
    }

    /**
     * Shows the server's price string after a yuan sign, unformatted.
     */
    private void setCoursePrice(TextView textView, String price) {
        String tip = "课程总价：";
        textView.setText(tip + "¥" + price);
    }


    /**
     * Fills the screen in order: cover and teacher images and text, auth tags, key/value intro
     * rows, the optional group block, the rich detail sections, then the bottom bar and its
     * handlers. Views are only appended to the containers, which are never cleared here.
     */
    private void bindCourseData(final CourseData courseData) {
        guideUrl = courseData.guide_url;
        final SimpleDraweeView bgPic = (SimpleDraweeView) findViewById(R.id.course_info_bg);
        bgPic.setImageURI(Uri.parse(courseData.course.cover_img));

        final SimpleDraweeView headPic = (SimpleDraweeView) findViewById(R.id.teacher_head);
        headPic.setImageURI(Uri.parse(courseData.tch_info.headimg));

        final TextView nameTV = (TextView) findViewById(R.id.course_teacher_name);
        nameTV.setText(courseData.tch_info.realname);

        final TextView tagTV = (TextView) findViewById(R.id.course_teacher_tag);
        tagTV.setText(courseData.tch_info.subtitle);

        LayoutInflater layoutInflater;
        layoutInflater = LayoutInflater.from(this);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.teacher_detail_promisebar);

        for (String tag : courseData.tch_info.auth_tags) {
            View view = layoutInflater.inflate(R.layout.textview_detail_promise, null);

            TextView textView = (TextView) view.findViewById(R.id.teacher_info_auth_tag);
            textView.setText(tag);

            // Width 0 with weight 1 makes every tag cell share the bar's width equally.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            layout.addView(view, params);
        }

        final LinearLayout introLayout = (LinearLayout) findViewById(R.id.course_info_des_layout);
        for (BaseKV baseKV : courseData.course.base_info) {
            final View introView = layoutInflater.inflate(R.layout.view_teacher_intro_item, null);
            TextView keyTV = (TextView) introView.findViewById(R.id.teacher_info_intro_key);
            keyTV.setText(baseKV.getK());
            TextView valueTV = (TextView) introView.findViewById(R.id.teacher_info_intro_value);
            valueTV.setText(baseKV.getV());
            introLayout.addView(introView);
        }

        // The group block stays hidden unless group_info exists and its show flag is set; when
        // shown, tapping its header opens the list of groups for this course.
        if (courseData.course.group_info != null && courseData.course.group_info.show) {
            findViewById(R.id.divider_group).setVisibility(View.VISIBLE);
            findViewById(R.id.course_group_layout).setVisibility(View.VISIBLE);
            View groupHeader = findViewById(R.id.course_group_header_layout);
            groupHeader.setVisibility(View.VISIBLE);
            groupHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToRaidList();
                }
            });
            findViewById(R.id.course_group_divider).setVisibility(View.VISIBLE);
            TextView group_text = (TextView) findViewById(R.id.course_group_total);
            group_text.setText(courseData.course.group_info.title);
            SimpleDraweeView group_head = (SimpleDraweeView) findViewById(R.id.course_group_head);
            group_head.setImageURI(Uri.parse(courseData.course.group_info.group.headimg));

            TextView group_name = (TextView) findViewById(R.id.course_group_head_name);
            group_name.setText(courseData.course.group_info.group.leader_name);
            group_name = (TextView) findViewById(R.id.course_group_name);
            group_name.setText(courseData.course.group_info.group.course);
            TextView group_course_name = (TextView) findViewById(R.id.course_group_price);
            group_course_name.setText(courseData.course.group_info.group.price);
            TextView group_person = (TextView) findViewById(R.id.course_group_person);
            group_person.setText(courseData.course.group_info.group.process);
        }
        LinearLayout layoutbref = (LinearLayout) findViewById(R.id.course_info_bref_layout);
        int padding = getResources().getDimensionPixelOffset(R.dimen.standard_space);
        // Content images are scaled to this width: the screen width minus the standard padding on
        // both sides.
        final int width = ScreenUtils.getScreenWidth(this) - 2 * padding;
        int paddingContent = ScreenUtils.dp2px(this, 8.0F);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One-pixel-high params for the thin divider under each section title.
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, 1);

        // Each detail item becomes a title, a thin divider, a vertical block of content and a gray
        // separator as tall as the standard padding.
        if (courseData.course.detail_list != null && courseData.course.detail_list.size() != 0) {
            for (TeacherSummaryItem item : courseData.course.detail_list) {
                TextView tv = new TextView(this);
                tv.setPadding(padding, padding, padding, padding);
                tv.setText(item.title);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                layoutbref.addView(tv, p);
                View divider = new View(this);
                divider.setBackgroundColor(getResources().getColor(R.color.divider_gray));
                layoutbref.addView(divider, p2);

                LinearLayout contentLayout = new LinearLayout(this);
                contentLayout.setOrientation(LinearLayout.VERTICAL);
                contentLayout.setPadding(padding, paddingContent, padding, padding);
                try {
                    // item.content holds a JSON array of blocks, each with a type and a content
                    // string. "text" blocks render their content as HTML, "image" blocks treat it
                    // as an image URL, and other types are skipped. On a parse error the blocks
                    // added so far stay, and the content block and separator are still appended.
                    JSONArray jsonArray = new JSONArray(item.content);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String type = object.optString("type");
                        final String content = object.optString("content");
                        if (type.equals("text")) {
                            TextView child = (TextView) layoutInflater.inflate(R.layout.view_teacherinfo_content_tv, null);
                            child.setText(Html.fromHtml(content));
                            contentLayout.addView(child, p);
                            child.setPadding(0, paddingContent, 0, 0);
                        } else if (type.equals("image")) {
                            final ImageView imageView = new ImageView(this);
                            LinearLayout.LayoutParams pImage = new LinearLayout.LayoutParams
                                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                                            .WRAP_CONTENT);
                            pImage.setMargins(0, paddingContent, 0, 0);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The image view is added at once with wrap-content height so blocks
                            // keep their order; its real height is set when the bitmap arrives.
                            contentLayout.addView(imageView, pImage);
                            // Loads the image off the main thread and scales it to the content width
                            threadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        InputStream inputStream = new URL(content).openStream();
                                        final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                        inputStream.close();
                                        if (bitmap == null || bitmap.getWidth() == 0) {
                                            return;
                                        }
                                        // Keeps the aspect ratio at the target width. Example:
                                        // width 1000 and a 400×300 bitmap give 1000 × 300 / 400 =
                                        // 750. The zero-width check above prevents dividing by
                                        // zero.
                                        final int height = width * bitmap.getHeight() / bitmap.getWidth();
                                        // Height and bitmap are applied on the main thread because
                                        // views may only be changed there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                imageView.getLayoutParams().height = height;
                                                imageView.setImageBitmap(bitmap);
                                            }
                                        });
                                    } catch (Exception e) {
                                        // A network or decode failure leaves that image view
                                        // empty.
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                layoutbref.addView(contentLayout, p);
                View divider2 = new View(this);
                divider2.setBackgroundColor(getResources().getColor(R.color.gray_0));
                layoutbref.addView(divider2, new LinearLayout.LayoutParams(LinearLayout
                        .LayoutParams.MATCH_PARENT, padding));
            }
        }

        findViewById(R.id.course_bottom_bar).setVisibility(View.VISIBLE);
        //底部各个按钮
        final TextView buyTV = (TextView) findViewById(R.id.teacher_detail_bottom_bar_start);
        // When available is "no", the buy button turns gray with an unavailable label, and neither
        // it nor the spec row gets a click handler.
        if ("no".equals(courseData.tch_info.available)) {
            buyTV.setBackgroundColor(getResources().getColor(R.color.gray_2));
            buyTV.setText("暂时不能购买");
        } else {
            buyTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a single spec, the spec is recorded as chosen before the dialog
                    // opens, so the dialog's restore step checks it and sets the count to 1.
                    if (courseData.course.spec_list.size() == 1) {
                        selectedSpecIndex = 0;
                        selectedSpec = courseData.course.spec_list.get(0);
                        updateSpecTip();
                        showSpecDialog(courseData.course.spec_list);
                    } else {
                        showSpecDialog(courseData.course.spec_list);
                    }
                }
            });
            // The spec row on the main screen opens the same dialog without preselecting a spec.
            findViewById(R.id.course_select_course_number_layout).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSpecDialog(courseData.course.spec_list);
                }
            });
        }
        findViewById(R.id.teacher_detail_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChat(courseData.tch_info);
            }
        });
        findViewById(R.id.teacher_detail_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContact(courseData.tch_info.tch_id);
            }
        });


    }

    /**
     * Needs a logged-in user; otherwise only a toast is shown. The teacher id with dashes removed
     * is the chat friend id, for example "ab-12" becomes "ab12". ChatHelper stores the name,
     * avatar and original id under it before ConversationActivity opens.
     */
    private void startChat(CourseTeacherInfo teacherInfo) {
        if (KApplication.getInstance().getCurrentUserInfo() != null) {
            String teacherID = teacherInfo.tch_id;
            ChatHelper.saveUser(teacherID.replaceAll("-", ""), teacherInfo.realname,
                    teacherInfo.headimg, teacherID);
            Intent intent = new Intent(this, ConversationActivity.class);
            intent.putExtra("friendID", teacherID.replaceAll("-", ""));
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    private void setCourseTitle(String text) {
        final TextView textView = (TextView) findViewById(R.id.course_title);
        textView.setText(text);
    }

    /**
     * Builds a new sheet each time with one radio button per spec, then the count controls and
     * buttons. The checked-change listener is the only place that updates the shared selection,
     * resets the count to 1 and refreshes the hint, average and total. Its order matters:
     * selectedSpec must be set before updateSpecTip and formatAvgPrice read it.
     */
    private void showSpecDialog(ArrayList<CourseSpec> specs) {
        specDialog = new com.rey.material.app.BottomSheetDialog(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.view_course_spec, null);
        final TextView priceTV = (TextView) view.findViewById(R.id.course_total_price);
        final TextView avgpriceTV = (TextView) view.findViewById(R.id.course_avg);
        final AutoIncreaseRadioGroup group = (AutoIncreaseRadioGroup) view.findViewById(R.id
                .course_spec_radiogroup);
        int i = 0;
        for (CourseSpec spec : specs) {
            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout
                    .radiobutton_course, null);
            radioButton.setTag(spec);
            // Ids start at 0 and follow list order, so selectedSpecIndex serves as both the list
            // index and the view id.
            radioButton.setId(i++);
            radioButton.setText(getResources().getString(R.string.spec_num, spec.lesson_qty));
            group.addView(radioButton);
        }

        final TextView memberNumTV = (TextView) view.findViewById(R.id.teacher_detail_member_num);
        final ImageButton minusButton = (ImageButton) view.findViewById(R.id
                .teacher_detail_title_member_minus);
        final ImageButton plusButton = (ImageButton) view.findViewById(R.id
                .teacher_detail_title_member_plus);
        final TextView infoTV = (TextView) view.findViewById(R.id.course_member);
        final TextView payTV = (TextView) view.findViewById(R.id.course_pay_in_dialog);
        group.setOnCheckedChangeListener(new AutoIncreaseRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(AutoIncreaseRadioGroup radioGroup, int id) {
                selectedSpecIndex = id;
                // The checked id is the spec's position, and the button's tag holds the spec
                // itself.
                selectedSpec = (CourseSpec) radioGroup.findViewById(id).getTag();
                updateSpecTip();
                setMaxMembersHint(infoTV, selectedSpec.max_students);
                resetMember(memberNumTV, selectedSpec.max_students, minusButton, plusButton, payTV);
                setAvgPriceText(avgpriceTV, formatAvgPrice(selectedSpec.price, memberNum));
                setCoursePrice(priceTV, selectedSpec.price);
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseMember(memberNumTV, -1, selectedSpec.max_students, minusButton, plusButton, avgpriceTV, payTV);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseMember(memberNumTV, 1, selectedSpec.max_students, minusButton, plusButton, avgpriceTV, payTV);
            }
        });
        // The count buttons read selectedSpec, which is still null here, so both start disabled
        // until a spec is checked.
        if (selectedSpec == null) {
            minusButton.setEnabled(false);
            plusButton.setEnabled(false);
        }
        // Back or a tap outside closes the sheet, and each transition takes 300 ms.
        specDialog.contentView(view).heightParam(WindowManager.LayoutParams.WRAP_CONTENT).cancelable(true);
        specDialog.inDuration(300);
        specDialog.outDuration(300);
        specDialog.canceledOnTouchOutside(true);
        specDialog.show();
        // On reopening with a prior choice, the kept count is shown first. Then the old radio
        // button is checked and the listener is called directly, which resets the count to 1 and
        // refreshes the prices.
        if (selectedSpec != null) {
            updateMemberState(memberNumTV, selectedSpec.max_students, minusButton, plusButton, payTV);
            RadioButton radioButton = (RadioButton) group.findViewById(selectedSpecIndex);
            radioButton.setChecked(true);
            group.getmOnCheckedChangeListener().onCheckedChanged(group, selectedSpecIndex);
        }
        view.findViewById(R.id.course_dialog_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specDialog.dismiss();
            }
        });

        specDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // Pay button. The dialog closes only after the 500 ms delay in goToOpenRaidDelayed.
        view.findViewById(R.id.course_pay_in_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying requires a chosen spec; otherwise a toast asks for one and the sheet
                // stays open.
                if (selectedSpec == null) {
                    Toast.makeText(getApplicationContext(), "请选择课程规格", Toast.LENGTH_SHORT).show();
                    return;
                }
                goToOpenRaidDelayed();
            }
        });
        // Opens the guide link from the course data, then closes the sheet.
        view.findViewById(R.id.course_dialog_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage(guideUrl);
                specDialog.dismiss();
            }
        });
    }


    /**
     * Shows the kept memberNum without resetting it, enabling minus above 1 and plus below the
     * spec's maximum. Example: count 3 of max 3 enables minus and disables plus.
     */
    private void updateMemberState(TextView memberNumTV, int maxMemberNum, View minusButton, View plusButton, TextView payTV) {
        updateMemberAndButton(memberNumTV, memberNum, payTV);
        minusButton.setEnabled(memberNum != 1);
        plusButton.setEnabled(maxMemberNum > memberNum);
    }

    /**
     * Fills the average-price string resource with the already formatted price.
     */
    final void setAvgPriceText(TextView textView, String price) {
        textView.setText(getResources().getString(R.string.des_course_avgprice, price));
    }

    /**
     * In-app links open in KWebViewActivity, which receives the URL as the "linkUrl" extra.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(this, KWebViewActivity.class);
        intent.putExtra("linkUrl", url);
        startActivity(intent);
    }


    /**
     * Shows the loading dialog and posts the teacher id to the contact endpoint. On the main
     * thread the dialog is hidden, and only return code 0 shows the payment sheet, with data cast
     * to the URL string; other codes end with no message.
     */
    final void requestContact(String teacherID) {
        showLoading();
        String url = ApiUrls.buildUrl("teacher/requestcontact");
        HashMap<String, String> para = new HashMap<String, String>();

        para.put("teacher_id", teacherID);
        HttpClient.requestWithParams(url, new HttpRequester() {
            @Override
            public void onResponse(final int retCode, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (0 == retCode) {
                            showPaymentSheet(CourseDetailActivity.this, (String) data);
                        }
                    }
                });
            }
        }, para);
    }

    /**
     * Fetches the course by id, parsed into CourseData. The callback moves to the main thread
     * before binding because bindCourseData changes views; a nonzero code leaves the screen with
     * only the title set.
     */
    private void loadCourseInfo() {
        String url = ApiUrls.buildUrl("master/courseinfo", "id", courseId);
        Log.e("TAG", url);
        HttpClient.request(url, new HttpRequester(CourseData.class) {
            @Override
            public void onResponse(final int retCode, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (0 == retCode) {
                            bindCourseData((CourseData) data);
                        }
                    }
                });
            }
        });

    }

    /**
     * Summarises lesson count and group size on the main screen's spec row. It reads selectedSpec,
     * so it runs only after a spec is chosen.
     */
    final void updateSpecTip() {
        TextView tv = (TextView) findViewById(R.id.course_spec_tip);
        tv.setText(String.format("%s节课 %s人团", selectedSpec.lesson_qty, memberNum));
    }

    /**
     * The 500 ms wait uses a handler created on the calling thread. hideLoading does nothing
     * unless the loading dialog is showing, and the sheet is dismissed after the next screen is
     * started.
     */
    final void goToOpenRaidDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                goToOpenRaid();
                specDialog.dismiss();
            }
        }, 500);
    }

    /**
     * Reuses the intent that started this screen, so its extras such as courseItem travel along.
     * It adds the count, an isAll flag ("no" for one member, "yes" otherwise) and the spec id.
     */
    final void goToOpenRaid() {
        Intent intent = getIntent();
        intent.setClass(CourseDetailActivity.this, OpenRaidActivity.class);
        intent.putExtra("memberNum", memberNum + "");
        intent.putExtra("isAll", memberNum == 1 ? "no" : "yes");
        intent.putExtra("specID", selectedSpec.id);
        startActivity(intent);
    }

    final void goToRaidList() {
        Intent intent = new Intent(CourseDetailActivity.this, RaidListActivity.class);
        //可以知道拼团课程的ID
        intent.putExtra("courseID", courseId);
        startActivity(intent);
    }

    /**
     * Creates the loading dialog once through LoadingDialogs and reshows the same instance on
     * later calls.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogs.show(this);
        } else {
            loadingDialog.show();
        }
    }

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Needs a "courseItem" parcel in the launching intent, whose course id drives the request. The
     * pool is created before loadCourseInfo because binding the loaded data queues image downloads
     * on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        threadPool = Executors.newFixedThreadPool(5);

        courseItem = getIntent().getParcelableExtra("courseItem");
        courseId = courseItem.course_id;

        setCourseTitle(courseItem.course_name);
        loadCourseInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued image downloads and interrupts running ones once the screen is destroyed.
        threadPool.shutdownNow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page and session opened in onResume, so the two calls stay paired.
        MobclickAgent.onPageEnd("课程详情");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("课程详情");
        MobclickAgent.onResume(this);
    }
}
