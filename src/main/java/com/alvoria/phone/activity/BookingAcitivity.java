/*
 * Shows either a meeting-type picker or a booking form for one conference type, depending on
 * whether the launching intent carries a conference id. BaseActivity calls initData before
 * initView, so the intent extras are read before a fragment is chosen. The title follows whichever
 * fragment is attached. Both the back button and the back key pop the fragment back stack when
 * more than two fragments are attached.
 */
package com.alvoria.phone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alvoria.phone.fragment.BaseBookingFragment;
import com.alvoria.phone.fragment.CMSBookingFragment;
import com.alvoria.phone.fragment.CTBookingFragment;
import com.alvoria.phone.fragment.MeetingTypeFragment;
import com.alvoria.phone.fragment.TecentBookingFragment;
import com.alvoria.phone.fragment.TraditionalBookingFragment;
import com.alvoria.phone.fragment.ULinkBookingFragment;
import com.alvoria.phone.fragment.ULinkMixBookingFragment;
import com.alvoria.phone.fragment.UTBookingFragment;
import com.alvoria.phone.fragment.UZBookingFragment;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.ulink.poc.R;

public class BookingAcitivity extends BaseHeadActivity {

    private String confId;
    private BaseBookingFragment bookingFragment;
    private MeetingTypeFragment meetingTypeFragment;
    private String meetingType;

    @Override
    public void initData() {
        // Either extra may be null, and initView handles each case.
        meetingType = getIntent().getStringExtra("meetingType");
        confId = getIntent().getStringExtra("confId");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_booking;
    }

    private void showMeetingTypeFragment() {
        // Created once and reused; only the Participants extra is passed to it.
        if (meetingTypeFragment == null) {
            meetingTypeFragment = new MeetingTypeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Participants", getIntent().getStringExtra("Participants"));
            meetingTypeFragment.setArguments(bundle);
        }
        // Shown if already added, otherwise added to the container; commitNow runs the transaction
        // before returning.
        FragmentTransaction fragmentTransaction = meetingTypeFragment.isAdded() ? getSupportFragmentManager().beginTransaction().show(meetingTypeFragment) : getSupportFragmentManager().beginTransaction().add(R.id.fl_booking_container, meetingTypeFragment);
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    @Override
    protected void onBackClick() {
        LogUtils.logDebug("BookingAcitivity", "onBackClick: " + getSupportFragmentManager().getFragments().size());
        // With two or fewer attached fragments, the back button finishes the activity through
        // BaseHeadActivity.
        if (getSupportFragmentManager().getFragments().size() > 2) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackClick();
        }
    }

    @Override
    public void initView() {
        super.initView();
        hideSplitLine();
        // An empty or null confId means a new booking, which starts at the type picker; otherwise
        // an existing meeting is edited directly.
        if (TextUtils.isEmpty(confId)) {
            showMeetingTypeFragment();
        } else {
            if (meetingType != null) {
                // Reset so that the default branch leaves no fragment to show.
                bookingFragment = null;
                // Each meetingType string maps to one form; an unknown value shows a toast and no
                // fragment, and a null meetingType shows nothing at all.
                switch (meetingType) {
                    case "1":
                        bookingFragment = new CMSBookingFragment();
                        break;
                    case "3":
                        bookingFragment = new ULinkBookingFragment();
                        break;
                    case "6":
                        bookingFragment = new TraditionalBookingFragment();
                        break;
                    case "8":
                        bookingFragment = new TecentBookingFragment();
                        break;
                    case "1-8":
                        bookingFragment = new CTBookingFragment();
                        break;
                    case "3-3":
                        bookingFragment = new ULinkMixBookingFragment();
                        break;
                    case "3-8":
                        bookingFragment = new UTBookingFragment();
                        break;
                    case "3-12":
                        bookingFragment = new UZBookingFragment();
                        break;
                    default:
                        ToastUtils.showToast(BookingAcitivity.this, "未知会议类型");
                        break;
                }
                if (bookingFragment != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ulink_confid", confId);
                    bundle.putString("Participants", getIntent().getStringExtra("Participants"));
                    bookingFragment.setArguments(bundle);
                    // bookingFragment was just created, so isAdded is false and the add branch
                    // runs.
                    FragmentTransaction fragmentTransaction = bookingFragment.isAdded() ? getSupportFragmentManager().beginTransaction().show(bookingFragment) : getSupportFragmentManager().beginTransaction().add(R.id.fl_booking_container, bookingFragment);
                    fragmentTransaction.commitNowAllowingStateLoss();
                }

            }
        }

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        LogUtils.logDebug("BookingAcitivity", "onAttachFragment：" + fragment.getClass().getName());
        if (fragment instanceof BaseBookingFragment) {
            // Booking forms are titled as a reservation when there is no conference id, and as an
            // edit otherwise.
            String title = TextUtils.isEmpty(confId) ? getString(R.string.reservation) : getString(R.string.edit_meeting);
            setTitleText(title);
        } else if (fragment instanceof MeetingTypeFragment) {
            setTitleText(getString(R.string.choose_meeting_type));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The pop happens before BaseHeadActivity's listener and finish handling are reached.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && getSupportFragmentManager().getFragments().size() > 2) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
