/*
 * Sets the sub-conversation layout as its content and adds no behaviour of its own.
 */
package com.brinedex.appdroid.view;

import android.os.Bundle;

import com.brinedex.appdroid.R;

public class SubConversationActivity extends TranslucentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sub_conversation);
    }
}
