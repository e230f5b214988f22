/*
 * A single-step screen: onCreate inflates activity_privacy, whose privacy_text view holds the
 * privacy_policy string, and no other logic runs.
 */
package com.daltevo.talkingsms.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daltevo.talkingsms.R;

/** Shows the app's privacy policy, opened from the main screen's menu. */
public class PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
    }
}
