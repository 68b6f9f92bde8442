/*
 * Shows one editable settings page per meeting template in a tabbed pager and returns the edited
 * templates when the user leaves. initData reads the template map, the option lists for each type
 * and a read-only flag from the launching intent, and initView then builds one
 * MeetingConfigFragment per template key. On back, from either the toolbar or the hardware key,
 * collectTemplates asks each page to rebuild its template, and the map is returned with result
 * code 999.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.fragment.MeetingConfigFragment;
import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.utils.ConferenceTypeUtil;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class MeetingConfigActivity extends BaseHeadActivity {
    @BindView(R.id.tl_meeting_type)
    TabLayout tlMeetingType;
    @BindView(R.id.vp_meeting_config)
    ViewPager2 vpMeetingConfig;
    /**
     * Keyed by template type code. It is filled from the intent and updated in place by
     * collectTemplates.
     */
    private HashMap<String, Template> templateMap;
    private HashMap<String, ArrayList<ConfigOption>> configOptionsMap;
    /**
     * Holds the values of templateMap as a list, indexed by tab position to title each tab.
     */
    private List<Template> templates;
    private boolean onlyRead;

    /**
     * Rebuilds each page's template and writes it back under its type code, overwriting the entry
     * received from the intent. A page whose buildTemplate throws JSONException keeps its old
     * entry. If no adapter is set, the map is returned unchanged.
     */
    private HashMap<String, Template> collectTemplates() {
        FragmentTabAdapter pagerAdapter = (FragmentTabAdapter) vpMeetingConfig.getAdapter();
        if (null != pagerAdapter) {
            List<Fragment> fragments = pagerAdapter.getFragments();
            for (Fragment fragment : fragments) {
                try {
                    MeetingConfigFragment tabFragment = (MeetingConfigFragment) fragment;
                    Template template = tabFragment.buildTemplate();
                    templateMap.put(template.getTypecode(), template);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return templateMap;
    }

    /**
     * Each fragment receives its template, the option list stored under the same key (null when
     * the options map lacks that key) and the read-only flag as arguments. Requires initData to
     * have run first.
     */
    private void setupPager() {
        FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), getLifecycle());
        Iterator<String> keys = templateMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            Fragment fragment = new MeetingConfigFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("MEETING_TEMPLATE", templateMap.get(key));
            bundle.putParcelableArrayList("CONFIG_OPTIONS", configOptionsMap.get(key));
            bundle.putBoolean("ONLY_READ", onlyRead);
            fragment.setArguments(bundle);
            pagerAdapter.addFragment(fragment);
        }
        vpMeetingConfig.setOffscreenPageLimit(1);
        vpMeetingConfig.setAdapter(pagerAdapter);
        AppLogger.debug("MeetingConfigActivity", "typeCode: " + templates.get(0).getTypecode());
        // The mediator creates one tab per page and titles it from the template at the same
        // position in templates.
        new TabLayoutMediator(tlMeetingType, vpMeetingConfig, (tab, position) -> setupTabTitle(tab, position)).attach();
        // With one template or none, the tab strip is hidden and only the page is shown.
        if (templateMap.size() <= 1) {
            tlMeetingType.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the template's type code into a display name through ConferenceTypeUtil.
     */
    private void setupTabTitle(TabLayout.Tab tab, int position) {
        tab.setText(ConferenceTypeUtil.getTypeName(templates.get(position).getTypecode()));
    }

    @Override
    protected void onBackClick() {
        // The result is set before delegating to the parent's back handling, so it is already in
        // place when that handling runs.
        Intent result = new Intent();
        result.putExtra("MEETING_TEMPLATE", collectTemplates());
        setResult(999, result);
        super.onBackClick();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText("高级设置");
        setupPager();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets the result. Every key, including back, is still passed to the
        // parent so normal handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result = new Intent();
            result.putExtra("MEETING_TEMPLATE", collectTemplates());
            setResult(999, result);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_meeting_config;
    }

    @Override
    public void initData() {
        // These are unchecked casts of serialized extras. onlyRead defaults to false when its
        // extra is absent.
        templateMap = (HashMap<String, Template>) getIntent().getSerializableExtra("MEETING_TEMPLATE");
        configOptionsMap = (HashMap<String, ArrayList<ConfigOption>>) getIntent().getSerializableExtra("CONFIG_OPTIONS");
        onlyRead = getIntent().getBooleanExtra("ONLY_READ", false);
        // The list copies the map's values in the map's iteration order at this moment.
        templates = new ArrayList<>(templateMap.values());
    }
}
