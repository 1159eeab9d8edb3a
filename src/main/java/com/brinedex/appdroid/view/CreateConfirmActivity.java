/*
 * Reads one CreateConfirmData parcel and fills an image and a single multi-line text view from it.
 * The screen only displays these values and returns no result.
 */
package com.brinedex.appdroid.view;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.model.creategroup.CreateConfirmData;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Confirms the group to be opened again for a course: its image, name and lesson count, the
 * group's total price and the price per member, as the group detail screen hands them over in
 * "raidData".
 */
public class CreateConfirmActivity extends TranslucentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_confirm);
        // The caller must supply raidData; the image URI and every text label below are read from
        // it without a check.
        CreateConfirmData raidData = getIntent().getParcelableExtra("raidData");
        ((SimpleDraweeView) findViewById(R.id.create_confirm_img)).setImageURI(Uri.parse(raidData.courseImg));
        ((TextView) findViewById(R.id.create_confirm_info)).setText("课程：" + raidData.courseName + "\n课时数：" + raidData.lesson_qty
                + "\n全团总价：" + raidData.feeStr + "\n人均：" + raidData.perFeeStr);
    }
}
