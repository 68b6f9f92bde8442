/*
 * Hosts the settings screens. initData places a SettingsRootFragment in fl_settings_container and
 * passes along the launching intent's register_user flag, which is false when absent. The header
 * back button pops one fragment while more than one back-stack entry exists and closes the
 * activity otherwise.
 */
package com.alvoria.phone.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alvoria.phone.fragment.SettingsRootFragment;
import com.mideto.ulink.poc.R;

public class SettingsActivity extends BaseHeadActivity {

    @Override
    public void onBackClick() {
        // Example: with a count of 2, one entry is popped and the previous screen returns; with 1
        // or 0, the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initData() {
        Fragment fragment = new SettingsRootFragment();
        Bundle bundle = new Bundle();
        // Copies the flag into the fragment's arguments so the root screen can read it.
        bundle.putBoolean("register_user", getIntent().getBooleanExtra("register_user", false));
        fragment.setArguments(bundle);
        switchFragment(fragment, R.id.fl_settings_container);
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.settings));
    }
}
