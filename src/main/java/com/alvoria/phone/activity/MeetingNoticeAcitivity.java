/*
 * Shows the description of the meeting passed in the intent as a full-screen notice anchored at
 * the top, which closes only through its cancel text. Without a ConfInfo extra, the activity
 * finishes right away.
 */
package com.alvoria.phone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mideto.ulink.poc.R;

import ecm.model.ConfInfo;

public class MeetingNoticeAcitivity extends Activity {
    private ConfInfo confInfo;

    private TextView tvMeetingName;
    private TextView tvCancel;

    private void cancel(View view){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_notice);
        // Touches outside the window do not close it. With FLAG_NOT_TOUCH_MODAL set below, those
        // touches go to the windows behind instead.
        this.setFinishOnTouchOutside(false);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Sizes the window to the display's full height and width and anchors it at the top.
        wl.height = getWindowManager().getDefaultDisplay().getHeight();
        wl.width  = getWindowManager().getDefaultDisplay().getWidth();
        wl.gravity = Gravity.TOP;
        getWindow().setAttributes(wl);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,  WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);


        tvMeetingName = findViewById(R.id.tv_meeting_name);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(view -> cancel(view));

        // The text views are found before this point, so finishing here when confInfo is null
        // still lets onCreate return normally.
        confInfo = (ConfInfo) getIntent().getParcelableExtra("ConfInfo");
        if (confInfo !=null) {
            tvMeetingName.setText(confInfo.getDescription());
        }else {
            finish();
        }
    }
}
