/*
 * Shows the privacy policy. onCreate inflates the layout, renders the HTML string from
 * VideoPopup_Const into the text view, and sets a link movement method so the links in it respond
 * to taps.
 */
package com.video.pplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Shows the privacy policy HTML from VideoPopup_Const with clickable links.
 */
public class Privacy_Policy_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);

        TextView policy = findViewById(R.id.privacy_policy_text);
        policy.setText(Html.fromHtml(VideoPopup_Const.PRIVACY_POLICY));
        policy.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
