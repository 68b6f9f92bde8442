/*
 * Lets the user pick a meeting type before booking. When its views are set up it fetches the
 * configured conference types from the VMS server, then fetches the user's permissions and keeps
 * only the types whose key appears as an "AppConfTypeControl:" permission. The second request
 * starts from the first one's success callback, so the two always run in that order. If one type
 * survives and maps to a booking screen, that screen replaces this fragment at once; otherwise the
 * types are drawn as rows with one selected, and nextStep reads the selected row's key. A failed
 * request shows the refresh link, which restarts the whole chain.
 */
package com.alvoria.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.MeetingType;
import com.alvoria.phone.model.MenuPermission;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the rows built at runtime, while the bound refresh and next-step
 * views use their own annotated handlers.
 */
public class MeetingTypeFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.ll_meeting_type_list)
    LinearLayout llMeetingTypeList;
    @BindView(R.id.tv_refresh)
    TextView tvRefresh;
    @BindView(R.id.btn_next_step)
    Button btnNextStep;
    /**
     * Read from the "ulink_confid" argument in initViews: an empty string when the key is absent,
     * and null when there are no arguments. It is forwarded to every booking fragment this class
     * creates.
     */
    private String confId;

    /**
     * Filters the non-empty list from loadMeetingTypes against the user's permissions. A type is
     * kept when a permission equals "AppConfTypeControl:" followed by its dkey. For example,
     * "AppConfTypeControl:3-8" keeps the type whose dkey is "3-8", while "Other:3-8" or an empty
     * permission is skipped.
     */
    private void checkPermissions(List<MeetingType> meetingTypes) {
        String url = Config.getVmsUrl() + "/admin/api/v2/auth/getUserPermission";
        HttpClient2.get()
                .url(url)
                .header("Authorization", Config.getVmsToken())
                .retry(true)
                .tag("getUserPermission")
                .parser(new TypedJsonParser<>())
                .type(new TypeToken<Result<List<MenuPermission>>>() {
                }.getType())
                .build()
                .enqueue(new ResultCallback<Result<List<MenuPermission>>>() {
                    @Override
                    public void onSuccess(Result<List<MenuPermission>> result) {
                        // Code 0 is the only success; any other code just shows the server message
                        // and leaves the list as it was.
                        if (result.getCode() == 0) {
                            List<MeetingType> canUse = new ArrayList<>();
                            List<MenuPermission> permissions = result.getData();
                            // The outer loop runs over the types, so canUse keeps the order the
                            // server returned them in.
                            for (MeetingType meetingType : meetingTypes) {
                                for (MenuPermission permission : permissions) {
                                    String permissionStr = permission.getPermission();
                                    if (TextUtils.isEmpty(permissionStr)) continue;
                                    if (!permissionStr.startsWith("AppConfTypeControl:")) continue;
                                    if (TextUtils.equals(meetingType.getDkey(), permissionStr.replace("AppConfTypeControl:", ""))) {
                                        canUse.add(meetingType);
                                    }
                                }

                            }
                            // With no permitted type, only a toast appears; the list and both
                            // buttons are left unchanged.
                            if (canUse.isEmpty()) {
                                ToastUtils.show(activity, "未配置用户权限，暂时无法提供会议预约功能，请联系管理员。");
                            } else if (canUse.size() == 1) {
                                // A single permitted type skips the chooser. Its fragment replaces
                                // this one with no back-stack entry, so pressing back does not
                                // return here, and commitAllowingStateLoss lets the change through
                                // even if the response arrives after state was saved.
                                BaseBookingFragment newFragment = createBookingFragment(canUse.get(0).getDkey());
                                if (newFragment != null) {
                                    getParentFragmentManager().beginTransaction().
                                            replace(R.id.fl_booking_container, newFragment).commitAllowingStateLoss();
                                } else {
                                    // The key has no booking screen, so the single row is shown
                                    // instead; pressing next then finds no fragment for it and
                                    // asks the user to choose a type.
                                    btnNextStep.setVisibility(View.VISIBLE);
                                    showMeetingTypes(canUse);
                                }
                            } else {
                                btnNextStep.setVisibility(View.VISIBLE);
                                showMeetingTypes(canUse);
                            }

                        } else {
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading dialog is shown for this request from onStart until
                        // onFinish.
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "getUserPermission");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        // Next-step is hidden and refresh is offered; refresh restarts from
                        // loadMeetingTypes rather than repeating only this call.
                        btnNextStep.setVisibility(View.GONE);
                        tvRefresh.setVisibility(View.VISIBLE);
                        ToastUtils.show(activity, errorString);
                    }
                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_meeting_type;
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            confId = getArguments().getString("ulink_confid", "");
        }
        // Starts the chain of type request, then permission request, each time the views are set
        // up.
        loadMeetingTypes();

    }

    @Override
    public void initData() {

    }

    /**
     * Maps a type key to a new booking fragment. It returns null for any key not in the switch,
     * including the empty string that nextStep passes when no row is selected. The caller's
     * "Participants" argument, if present, is copied into the new bundle along with confId.
     */
    private BaseBookingFragment createBookingFragment(String confType) {
        BaseBookingFragment newFragment = null;
        Bundle bundle = new Bundle();

        if (getArguments() != null) {
            //获取被邀请人信息
            LogUtils.logDebug("MeetingTypeFragment", "getBookingFragment: " + getArguments().getString("Participants"));
            bundle.putString("Participants", getArguments().getString("Participants"));
        }
        // Keys are matched as exact strings, so "3", "3-3", "3-8" and "3-12" each pick a different
        // fragment.
        switch (confType) {
            case "6": // 传统
                newFragment = new TraditionalBookingFragment();
                break;
            case "3":
                newFragment = new ULinkBookingFragment();
                break;
            case "3-8":
                newFragment = new UTBookingFragment();
                break;
            case "3-12":
                newFragment = new UZBookingFragment();
                break;
            case "1-8":
                newFragment = new CTBookingFragment();
                break;
            case "3-3":
                newFragment = new ULinkMixBookingFragment();
                break;
            case "8": // 腾讯会议
                newFragment = new TecentBookingFragment();
                break;
            case "1":
                newFragment = new CMSBookingFragment();
                break;
            default:
                // Returns before the bundle is attached; callers must check for null.
                return null;
        }
        bundle.putString("ulink_confid", confId);

        newFragment.setArguments(bundle);
        return newFragment;
    }

    /**
     * Rebuilds the list from scratch, so calling it again after a refresh does not stack rows.
     * Each row shows dvalue and stores dkey as its tag for nextStep, and the first row starts
     * selected so next-step has a choice whenever the list is non-empty.
     */
    private void showMeetingTypes(List<MeetingType> meetingTypes) {
        if (meetingTypes == null) return;
        llMeetingTypeList.removeAllViews();
        for (MeetingType meetingType : meetingTypes) {
            TextView textView = new TextView(activity);
            textView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_meeting_type, activity.getTheme()));
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black, activity.getTheme()));
            int padding = getResources().getDimensionPixelSize(R.dimen.dp_25);
            textView.setPadding(padding, padding, padding, padding);
            // getDimension already returns pixels, so the unit must be PX; any other unit would
            // scale the size a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_13));
            textView.setText(meetingType.getDvalue());
            textView.setTag(meetingType.getDkey());
            // Row clicks go to onClick, which keeps exactly one row selected.
            textView.setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_16);
            llMeetingTypeList.addView(textView, params);
        }
        if (llMeetingTypeList.getChildCount() > 0) {
            llMeetingTypeList.getChildAt(0).setSelected(true);
        }
    }

    private void loadMeetingTypes() {
        String url = Config.getVmsUrl() + "/admin/api/v2/conference/getConfTypes";
        HttpClient2.get()
                .url(url)
                .header("Authorization", Config.getVmsToken())
                .retry(true)
                .tag("getConfTypes")
                .parser(new TypedJsonParser<>())
                .type(new TypeToken<Result<List<MeetingType>>>() {
                }.getType())
                .build()
                .enqueue(new ResultCallback<Result<List<MeetingType>>>() {
                    @Override
                    public void onSuccess(Result<List<MeetingType>> result) {
                        // A success code with a null or empty list is treated as "no types
                        // configured"; only a non-empty list goes on to the permission check.
                        if (result.getCode() == 0) {
                            if (result.getData() != null && !result.getData().isEmpty()) {
                                checkPermissions(result.getData());
                            } else {
                                ToastUtils.show(activity, "未配置会议类型，暂时无法提供会议预约功能，请联系管理员。");
                            }
                        } else {
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getStringSafely(R.string.loading), "getConfTypes");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        LogUtils.logError("MeetingTypeFragment", errorString);
                        btnNextStep.setVisibility(View.GONE);
                        // The refresh link is the only way to retry after a failure.
                        tvRefresh.setVisibility(View.VISIBLE);
                        ToastUtils.show(activity, errorString);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Gives single selection: the clicked row is selected and every other row is cleared, so
        // nextStep finds at most one selected child.
        for (int i = 0; i < llMeetingTypeList.getChildCount(); i++) {
            View view = llMeetingTypeList.getChildAt(i);
            if (view.equals(v)) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    @OnClick(R.id.tv_refresh)
    public void refreshMeetingType() {
        // The link is hidden before reloading and shows again only if a request fails again.
        tvRefresh.setVisibility(View.GONE);
        loadMeetingTypes();
    }

    @OnClick(R.id.btn_next_step)
    public void nextStep() {
        // Stays empty when no row is selected; createBookingFragment maps the empty string to
        // null.
        String currentMeetingType = "";
        for (int i = 0; i < llMeetingTypeList.getChildCount(); i++) {
            View view = llMeetingTypeList.getChildAt(i);
            if (view.isSelected()) {
                currentMeetingType = (String) view.getTag();
                break;
            }
        }

        BaseBookingFragment newFragment = createBookingFragment(currentMeetingType);
        if (newFragment == null) {
            ToastUtils.show(activity, "请选择一个会议类型");
        } else {
            // Unlike the single-type path, this adds the booking fragment on top and records it in
            // the back stack under its class name, so pressing back returns to this chooser.
            getParentFragmentManager().beginTransaction().
                    add(R.id.fl_booking_container, newFragment).addToBackStack(newFragment.getClass().getSimpleName()).commit();
        }
    }
}
