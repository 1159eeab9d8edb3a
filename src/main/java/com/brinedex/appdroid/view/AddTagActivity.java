/*
 * Prefills a text field with the tag it was given. When confirmTag runs, the trimmed text goes
 * back as a RESULT_OK result and the screen closes.
 */
package com.brinedex.appdroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brinedex.appdroid.R;
import com.brinedex.appdroid.tools.ActivityAnimator;

/**
 * Edits the tag of a footprint: starts with the "tagName" extra and returns the typed tag under
 * the same key.
 */
public class AddTagActivity extends TranslucentActivity {
    private EditText tagEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);
        tagEdit = (EditText) findViewById(R.id.add_tag_et);
        String tagName = getIntent().getStringExtra("tagName");
        if (tagName != null) {
            tagEdit.setText(tagName);
            // Puts the cursor after the prefilled text.
            tagEdit.setSelection(tagName.length());
        }
    }

    public void confirmTag(View view) {
        Intent data = new Intent();
        // Trimmed, so input made only of spaces comes back as an empty string, never null.
        data.putExtra("tagName", tagEdit.getText().toString().trim());
        setResult(RESULT_OK, data);
        this.finish();
        // Runs after finish, so this animation is used for leaving the screen.
        new ActivityAnimator().playBackAnimation(this);
    }
}
