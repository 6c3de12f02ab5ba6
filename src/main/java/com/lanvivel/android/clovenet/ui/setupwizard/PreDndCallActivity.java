/*
 * Shows a confirmation screen before a call, with a picture and a message chosen by whether the
 * contact is a guardian or a safety contact. The calling activity reads the result: the continue
 * button finishes with RESULT_OK, and pressing back sets RESULT_CANCELED.
 */
package com.lanvivel.android.clovenet.ui.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvaria.android.covenet.R;

import unnamed.CloveHelper;

public class PreDndCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_dnd_call);

        TextView msgTv = (TextView) findViewById(R.id.pre_dnd_call_screen_msg_tv);
        ImageView img = (ImageView) findViewById(R.id.pre_dnd_iv);

        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("name");
            // When the extra is missing, the default of true picks the guardian picture and
            // wording.
            boolean isGuardian = intent.getBooleanExtra("isGuardian", true);

            if (isGuardian) {
                img.setImageResource(R.drawable.group_33);
                // Formats the resource string with the name, then appends the role word; the name
                // and the full message both go to the helper.
                String msg = String.format(getString(R.string.pre_dnd_call_screen_msg), name);
                msgTv.setText(CloveHelper.highlightText(name, msg + "Guardian."));
            } else {
                img.setImageResource(R.drawable.group_34);
                String msg = String.format(getString(R.string.pre_dnd_call_screen_msg), name);
                msgTv.setText(CloveHelper.highlightText(name, msg + "Safety Contact."));
            }
        }

        TextView continueBtn = (TextView) findViewById(R.id.pre_dnd_call_confirm_btn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press reports a cancel instead of a confirmation.
        setResult(Activity.RESULT_CANCELED);
    }
}
