/*
 * Shows a CheckInView for conference c1 and pushes sign-in events through the EcmClient singleton
 * to check its countdown text, status text and sign-in button. Events are parsed by Gson from
 * lenient JSON into SignInEvent. The dialog reacts only while shown, and only to events carrying
 * its own conference id.
 */
package com.alvoria.phone.view.checkinview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mideto.base.BaseContentProvider;
import com.mideto.ulink.poc.R;

import ecm.EcmClient;
import ecm.model.SignInEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInViewTest {

    /**
     * Hands a parsed event to onSignIn on the shared EcmClient instance, which passes it to every
     * listening dialog.
     */
    private static void push(String json) {
        EcmClient.getInstance().onSignIn(new Gson().fromJson(json, SignInEvent.class));
    }

    /** Sign-in pushes for this conference move the dialog between counting down and ended. */
    @Test
    public void signInPushesSwitchTheCountdown() {
        Robolectric.setupContentProvider(BaseContentProvider.class); // app context for the logger
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 125900 ms is 2 min 5.9 s, which formats as 02:05 before any drift.
        CheckInView dialog = new CheckInView(activity).setConferenceId("c1")
                .setCountdownTime(125900).setTotalTime(300000);
        dialog.show();
        // Runs the posted work so the first countdown tick has written the time text.
        shadowOf(Looper.getMainLooper()).idle();
        TextView time = dialog.findViewById(R.id.tv_countdown_time);
        TextView status = dialog.findViewById(R.id.tv_sign_status);
        View button = dialog.findViewById(R.id.btn_signin);
        // other tests' threads may move the shared clock on by a second or so
        assertTrue(time.getText().toString().matches("02:0\\d"));
        assertEquals(View.VISIBLE, button.getVisibility());

        // another conference's end is ignored; this one's ends the sign-in
        push("{confId:'c2',action:'updateSignInTimeInfo',status:'2'}");
        assertEquals(View.VISIBLE, button.getVisibility());
        push("{confId:'c1',action:'updateSignInTimeInfo',status:'2'}");
        // Status "2" ends sign-in: the button becomes INVISIBLE (still taking space) and the
        // status text changes.
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals("签到已结束", status.getText().toString());

        // a new sign-in window restarts the countdown from its remainder
        push("{confId:'c1',action:'signInStart',startTime:'2026-01-01 10:00:00',"
                + "endTime:'2026-01-01 10:05:00',remainder:3725900}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(time.getText().toString().matches("01:02:0\\d"));
        assertEquals(View.VISIBLE, button.getVisibility());

        // once closed, pushes no longer reach it
        dialog.dismiss();
        // After dismiss the end event has no effect, and the button stays as the new window left
        // it.
        push("{confId:'c1',action:'updateSignInTimeInfo',status:'2'}");
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
