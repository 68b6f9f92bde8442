/*
 * Language screen offering Chinese (China) and English (US). Tapping a row compares that locale
 * with the language and country stored under "sp_language" and "sp_country". If they differ, it
 * saves the new locale through AppLocaleUtils and asks whether to restart. Confirming relaunches
 * through SplashActivity and ends the process; cancelling keeps the saved locale and only redraws
 * the check icons from AppLocaleUtils.getLocale.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.SplashActivity;
import com.alvoria.phone.utils.AppLocaleUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.ulink.poc.R;

import java.util.Locale;

public class MultiLangFragment extends BaseFragment {
    @BindView(R.id.iv_cn)
    ImageView ivCn;
    @BindView(R.id.iv_en)
    ImageView ivEn;
    /**
     * Created on first use and then reused. showRestartDialog returns early while it is already
     * showing, so repeated taps do not stack it.
     */
    private NormalDialog restartDialog;

    private void onConfirmRestart(View v, Dialog dialog) {
        dialog.dismiss();
        restartApp(getContext());
    }

    private void onCancelRestart(View v, Dialog dialog) {
        dialog.dismiss();
        updateLanguageIcons();
    }

    /**
     * Any locale other than exactly Locale.US shows the Chinese mark; for example, en_GB counts as
     * Chinese here.
     */
    private void updateLanguageIcons(){
        Locale currentLanguage = AppLocaleUtils.getLocale(getContext());
        Log.d("test","locale:"+currentLanguage);
        if (Locale.US.equals(currentLanguage)) {
            ivCn.setVisibility(View.GONE);
            ivEn.setVisibility(View.VISIBLE);
        } else {
            ivCn.setVisibility(View.VISIBLE);
            ivEn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multi_lang;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        updateLanguageIcons();
    }

    /**
     * Finishes the main activity through its static instance, starts SplashActivity in a new task,
     * finishes the host activity and then exits the process, so the app comes back up through
     * SplashActivity in a fresh process.
     */
    public void restartApp(Context context) {
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        Intent startIntent = new Intent(context, SplashActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startIntent);

        if (activity != null) {
            activity.finish();
        }
        Runtime.getRuntime().exit(0);
    }

    public void showRestartDialog() {
        if (restartDialog == null) {
            restartDialog = new NormalDialog(activity)
                    .setTitle(getString(R.string.prompt))
                    .setContent(getString(R.string.prompt_restart_app))
                    .setYesOnclickListener(getString(R.string.dialog_confirm), this::onConfirmRestart)
                    .setNoOnclickListener(getString(R.string.dialog_cancel), this::onCancelRestart);
        } else if (restartDialog.isShowing()) {
            return;
        }
        restartDialog.show();
    }

    @OnClick({R.id.cl_cn, R.id.cl_en})
    public void selectLang(View v) {
        // With empty defaults, a first choice never matches the stored values, so it is always
        // saved and the restart prompt appears.
        String language = MmkvStore.getString("sp_language", "");
        String country = MmkvStore.getString("sp_country", "");
        Locale currentLocale;
        switch (v.getId()) {
            case (R.id.cl_cn):
                currentLocale = Locale.CHINA;
                if (currentLocale.getLanguage().equals(language) && currentLocale.getCountry().equals(country)) {
                    Log.d("test", "onCheckedChanged: same");
                    return;
                }
                break;
            case (R.id.cl_en):
                currentLocale = Locale.US;
                if (currentLocale.getLanguage().equals(language) && currentLocale.getCountry().equals(country)) {
                    Log.d("test", "onCheckedChanged: same");
                    return;
                }
                break;
            default:
                return;

        }
        // The locale is saved before the dialog appears, so it stays saved even if the user
        // cancels the restart.
        AppLocaleUtils.setLocale(getContext(), currentLocale.getLanguage(), currentLocale.getCountry());
        showRestartDialog();
    }
}
