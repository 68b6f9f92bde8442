/*
 * Hosts one of eight fragments chosen by the "content_type" intent extra, sets a matching title,
 * and passes the intent's extras to that fragment as its arguments.
 */
package com.alvoria.phone.activity;

import androidx.fragment.app.Fragment;

import com.alvoria.phone.fragment.AccountSelectorFragment;
import com.alvoria.phone.fragment.ContactSelectorFragment;
import com.alvoria.phone.fragment.PhoneContactSelectorFragment;
import com.alvoria.phone.fragment.RoomSelectorFragment;
import com.alvoria.phone.fragment.ScheduleFragment;
import com.alvoria.phone.fragment.UserSelectedFragment;
import com.alvoria.phone.fragment.UserStatusFragment;
import com.alvoria.phone.view.phonecode.CountryPickerFragment;
import com.mideto.ulink.poc.R;

public class ContainerActivity extends BaseHeadActivity {

  @Override
  public int getLayoutId() {
    return R.layout.activity_container;
  }

  @Override
  public void initData() {
    // "content_type" selects which fragment this activity hosts
    int contentType = getIntent().getIntExtra("content_type", -1);
    Fragment fragment;
    // Example: content_type 1 with no "account_type" extra reads 0, which gives the
    // company-account title and AccountSelectorFragment. Any non-zero account_type gives the
    // personal-conference-account title.
    if (contentType == 0) {
      setTitleText(getString(R.string.participants));
      fragment = new ContactSelectorFragment();
    } else if (contentType == 1) {
      setTitleText(
          getString(
              getIntent().getIntExtra("account_type", 0) == 0
                  ? R.string.company_account
                  : R.string.personal_conference_account));
      fragment = new AccountSelectorFragment();
    } else if (contentType == 2) {
      setTitleText(getString(R.string.room));
      fragment = new RoomSelectorFragment();
    } else if (contentType == 3) {
      setTitleText(getString(R.string.schedule));
      fragment = new ScheduleFragment();
    } else if (contentType == 4) {
      setTitleText(getString(R.string.selected_participants));
      fragment = new UserSelectedFragment();
    } else if (contentType == 5) {
      setTitleText("选择国家和地区");
      fragment = new CountryPickerFragment();
    } else if (contentType == 6) {
      setTitleText("我的状态");
      fragment = new UserStatusFragment();
    } else if (contentType == 7) {
      setTitleText(getString(R.string.participants));
      fragment = new PhoneContactSelectorFragment();
    } else {
      // An absent content_type reads -1. That value or any other unknown one returns here, before
      // any fragment is attached and with the title unchanged.
      return;
    }
    // Fragments receive the whole bundle, "content_type" included. It is non-null here because
    // reaching this line needs a content_type between 0 and 7 read from the extras.
    fragment.setArguments(getIntent().getExtras());
    switchFragment(fragment, R.id.fl_container);
  }
}
