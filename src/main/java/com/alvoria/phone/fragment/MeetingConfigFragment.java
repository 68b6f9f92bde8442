/*
 * Shows a meeting template's settings as a list of editable rows and writes the edited values back
 * into the template. The fragment arguments supply the template, the option descriptions and a
 * read-only flag. initData parses the template's JSON config string and builds a text, number,
 * dropdown or switch row in llConfigList for each option, in sorted order, whose name is a key in
 * that JSON. Each row keeps its JSON key in tags on its value widget. buildTemplate later walks
 * the rows in order, reads each widget back through those tags and replaces the template's config
 * string. Three flags read from the JSON before any row is built tie rows together: they hide the
 * sign-in time rows and lock the needLogin switch, and the switch listeners keep them in step
 * while the user edits.
 */
package com.alvoria.phone.fragment;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.HelpBottomDialog;
import com.alvoria.phone.view.MultiItemBottomDialog;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingConfigFragment extends BaseFragment {
    private static final String TAG = MeetingConfigFragment.class.getSimpleName();
    private Template template;
    private List<ConfigOption> configOptions;
    @BindView(R.id.ll_config_list)
    LinearLayout llConfigList;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    /**
     * When true, rows are built with their inputs disabled or replaced by plain text, but
     * buildTemplate still reads them back.
     */
    private boolean onlyRead;

    /**
     * Copies of three JSON flags, set by applyConfig before any row is built because the row
     * builders read them. needLogin also tracks the user's own last choice on its switch, so
     * syncNeedLoginSwitch can restore it.
     */
    private boolean openSignIn;
    private boolean designatedParticipants;
    private boolean needLogin;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_meeting_config;
    }

    @Override
    public void initViews() {
        // applyConfig dereferences template and configOptions, so the arguments must carry
        // MEETING_TEMPLATE and CONFIG_OPTIONS before initData runs.
        if (getArguments() != null) {
            template = getArguments().getParcelable("MEETING_TEMPLATE");
            configOptions = getArguments().getParcelableArrayList("CONFIG_OPTIONS");
            onlyRead = getArguments().getBoolean("ONLY_READ");
        }
    }

    @Override
    public void initData() {
        // keyboardEnable makes the layout adjust for the soft keyboard, so a focused input row is
        // not covered by it.
        ImmersionBar.with(this).keyboardEnable(true).init();
        try {
            applyConfig();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 新增布尔字段
     */
    private void addSwitchItem(String key, boolean value, ConfigOption option) {
        // Rows are added even when hidden (isShow other than "1"), so buildTemplate still writes
        // their values back.
        View view = View.inflate(activity, R.layout.layout_switch_config_item, null);
        //是否隐藏，由后台返回的数据决定
        boolean show = "1".equals(option.getIsShow());
        view.setVisibility(show?View.VISIBLE:View.GONE);
        //添加配置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(view, params);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        SwitchCompat scValue = view.findViewById(R.id.sc_value);
        TextView textView = view.findViewById(R.id.tv_switch_desc);
        //设置帮助说明
        if (!TextUtils.isEmpty(option.getRemarks())) {
            // setCompoundDrawables uses the drawable's own bounds, which loadBoundsDrawable sets
            // to a square of the title's line height, so the help icon matches the text size.
            tvTitle.setCompoundDrawables(null, null, loadBoundsDrawable(R.drawable.ic_help, tvTitle.getLineHeight(), tvTitle.getLineHeight()), null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelp(option.getRemarks());
                }
            });
        }
        //设置标题
        tvTitle.setText(option.getDescription());
        scValue.setChecked(value);
        // This plain tag is the JSON key that buildTemplate writes, and it is what findViewWithTag
        // in syncNeedLoginSwitch looks up.
        scValue.setTag(key);
        // In read-only mode the switch is hidden and its state is shown as text instead, but the
        // switch keeps its checked state, so buildTemplate still reads the value.
        if (onlyRead) {
            view.setClickable(false);
            view.setOnClickListener(null);
            scValue.setVisibility(View.GONE);
            textView.setText(value ? "是" : "否");
            textView.setVisibility(View.VISIBLE);
            scValue.setClickable(false);
        }
        // designatedParticipants was read from the JSON beforehand, so when it is on, the
        // needLogin switch starts checked and locked even if the JSON held false. The needLogin
        // field keeps the JSON value, and syncNeedLoginSwitch restores it when
        // designatedParticipants is turned off.
        if ("needLogin".equalsIgnoreCase(key)) {
            if (designatedParticipants) {
                scValue.setChecked(true);
                scValue.setClickable(false);
            }
        }

        // The listener is attached after the initial setChecked calls, so building the row fires
        // no callback. The tag, not the captured key, chooses the action.
        scValue.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if ("openSignIn".equalsIgnoreCase((String)buttonView.getTag())) {
                toggleSignInTimes(isChecked);
            } else if ("designatedParticipants".equalsIgnoreCase((String)buttonView.getTag())) {
                syncNeedLoginSwitch(isChecked);
            } else if ("needLogin".equalsIgnoreCase((String)buttonView.getTag())) {
                needLogin = isChecked;
            }
        });
    }

    /**
     * Value types other than 0, 2 and 4 get no row, so their keys are missing from the config that
     * buildTemplate writes.
     */
    private void addConfigItem(String key, Object value, ConfigOption option) {
        if (option == null) return;
        switch (option.getValuetype()) {
            case 0://普通输入框
                addInputItem(key, value, option);
                break;
            case 2://下拉选择
                // A dropdown whose default is "true" or "false", in any case, becomes a switch.
                // The value must be a Boolean or a String, and for a String only exact "true"
                // counts as on, so "TRUE" gives an off switch. Any other value type, such as a
                // number, produces no row.
                if (isBooleanOption(option)) {
                    boolean boolValue = false;
                    if (value instanceof Boolean) {
                        boolValue = (boolean)value;
                    } else if (value instanceof String) {
                        boolValue = "true".equals(value);
                    } else {
                        break;
                    }
                    addSwitchItem(key, boolValue, option);
                    break;
                }
                addDropdownItem(key, value, option);
                break;
            case 4://整数
                addNumberItem(key, value, option);
                break;
        }
    }

    private void applyConfig() throws JSONException {
        JSONObject jsonObject = new JSONObject(template.getConfigstr());
        // Sorting fixes the row order: rows follow the options' compareTo order, not the order of
        // the JSON keys.
        Collections.sort(configOptions);
        Iterator<String> iterator = jsonObject.keys();
        // This first pass sets the flags before any row is built, because addSwitchItem and
        // addDropdownItem read them and the JSON keys can come in any order. The flag names match
        // here ignoring case, while rows below match names exactly.
        while(iterator.hasNext()){
            String key = iterator.next();
            if ("openSignIn".equalsIgnoreCase(key)) {
                openSignIn = jsonObject.optBoolean(key, false);
            } else if ("designatedParticipants".equalsIgnoreCase(key)) {
                designatedParticipants = jsonObject.optBoolean(key, false);
            } else if ("needLogin".equalsIgnoreCase(key)) {
                needLogin = jsonObject.optBoolean(key, false);
            }
        }

        // Each option scans every key and matches its name exactly. An option missing from the
        // JSON gets no row, and a JSON key with no option is neither shown nor written back.
        for (ConfigOption option : configOptions) {
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()){
                String key = keys.next();
                Object value = jsonObject.opt(key);
                if( TextUtils.equals(option.getName(),key)) {
                    addConfigItem(key, value, option);
                }
            }
        }
    }

    /**
     * Example: a defaultvalue of "False" counts as boolean, while "0" or null does not.
     */
    private boolean isBooleanOption(ConfigOption option) {
        return "true".equalsIgnoreCase(option.getDefaultvalue()) || "false".equalsIgnoreCase(option.getDefaultvalue());
    }
    /**
     * 新增整形输入框
     */
    private void addNumberItem(String key, Object value, ConfigOption option) {
        View view = View.inflate(activity, R.layout.layout_input_config_item, null);
        boolean show = "1".equals(option.getIsShow());
        view.setVisibility(show?View.VISIBLE:View.GONE);
        //添加配置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(view, params);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        EditText editText = view.findViewById(R.id.et_value);
        if (!TextUtils.isEmpty(option.getRemarks())) {
            tvTitle.setCompoundDrawables(null, null, loadBoundsDrawable(R.drawable.ic_help,tvTitle.getLineHeight(), tvTitle.getLineHeight()), null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelp(option.getRemarks());
                }
            });
        }
        tvTitle.setText(option.getDescription());
        editText.setText(String.valueOf(value));
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTag(key);
        // The original value is kept in a tag so that buildTemplate can write it back unchanged
        // when the field is left empty.
        editText.setTag(R.id.tag_qes_key,key);
        editText.setTag(R.id.tag_qes_value,value);

        editText.addTextChangedListener(new TextWatcher() {
            // The last accepted text, which is what an out-of-range entry is reverted to.
            String previousText = String.valueOf(value);
            final String valueOption = option.getValueoption();
            // valueoption holds the range as "min-max", e.g. "1-100". Anything that does not split
            // into exactly two parts, such as "-5-10", which splits into three, disables the check
            // and only logs a warning.
            final String[] range = valueOption.split("-");
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (range.length == 2) {
                    int number = NumberUtils.parseIntOrDefault(s.toString(), 0);
                    if (number < NumberUtils.parseIntOrDefault(range[0], 0)) {
                        // Below the minimum is allowed while typing; it is checked once the field
                        // loses focus.
                        if (!editText.hasFocus()) {
                            editText.removeTextChangedListener(this);
                            editText.setText(previousText);
                            editText.addTextChangedListener(this);
                            ToastUtils.show(getContext(), "不能小于" + range[0]);
                        }
                    } else if (number > NumberUtils.parseIntOrDefault(range[1], 0)) {
                        // The listener is removed around setText so that the restore does not
                        // re-enter this check. Trace with range 1-100 and previous text "20":
                        // typing a third digit gives "200", which exceeds 100, so the text returns
                        // to "20" with a toast.
                        editText.removeTextChangedListener(this);
                        editText.setText(previousText);
                        editText.addTextChangedListener(this);
                        ToastUtils.show(getContext(), "不能大于" + range[1]);
                    } else {
                        // Only accepted text becomes previousText. Text below the minimum typed
                        // while focused stays in the field but is not remembered, so losing focus
                        // reverts it to the last valid value.
                        previousText = s.toString();
                    }
                } else {
                    previousText = s.toString();
                    LogUtils.logWarn(TAG, "number input range: " + option.getValueoption());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Re-runs the range check without focus, so a value below the minimum is restored then.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // An empty field is not set again, so it stays empty and buildTemplate writes the
            // original tagged value instead.
            if (!hasFocus && editText.length() > 0) editText.setText(editText.getText().toString());
        });

        // Read-only rows keep their text but cannot be edited; buildTemplate still reads them.
        if (onlyRead) {
            view.setClickable(false);
            view.setOnClickListener(null);
            editText.setEnabled(false);
            editText.setOnClickListener(null);
        }
    }

    /**
     * 新增输入框
     */
    private void addInputItem(String key, Object value, ConfigOption option) {
        View view = View.inflate(activity, R.layout.layout_input_config_item, null);
        boolean show = "1".equals(option.getIsShow());
        view.setVisibility(show?View.VISIBLE:View.GONE);
        //添加配置
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(view, params);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        EditText editText = view.findViewById(R.id.et_value);
        if (!TextUtils.isEmpty(option.getRemarks())) {
            tvTitle.setCompoundDrawables(null, null, loadBoundsDrawable(R.drawable.ic_help,tvTitle.getLineHeight(), tvTitle.getLineHeight()), null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelp(option.getRemarks());
                }
            });
        }
        tvTitle.setText(option.getDescription());
        editText.setTag(key);
        editText.setTag(R.id.tag_qes_key,key);
        editText.setTag(R.id.tag_qes_value,value);
        // Only Integer, Float, Double and String values are shown; any other type, such as Long or
        // Boolean, leaves the field empty. Shown numbers are written back as the field's text, so
        // 30 becomes the string "30".
        if (value instanceof Integer) {
            editText.setText(String.valueOf((int)value));
        } else if (value instanceof Float) {
            editText.setText(String.valueOf((float)value));
        } else if (value instanceof Double) {
            editText.setText(String.valueOf((double)value));
        } else if (value instanceof String) {
            editText.setText((String)value);
        }
        if (onlyRead) {
            view.setClickable(false);
            view.setOnClickListener(null);
            editText.setEnabled(false);
            editText.setOnClickListener(null);
        }
    }

    /**
     * 新增下拉选择框
     */
    private void addDropdownItem(String key, Object value, ConfigOption option) {
        View view = View.inflate(activity, R.layout.layout_dropdown_config_item, null);
        boolean show = "1".equals(option.getIsShow());
        view.setVisibility(show?View.VISIBLE:View.GONE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(view, params);
        //签到开始时间/资源清理时间
        if ("signInStartTime".equalsIgnoreCase(key) || "releaseResourceTime".equalsIgnoreCase(key)) {
            if (openSignIn) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvValue = view.findViewById(R.id.tv_value);
        TextView textView = view.findViewById(R.id.tv_selected_value);
        //设置帮助说明
        if (!TextUtils.isEmpty(option.getRemarks())) {
            tvTitle.setCompoundDrawables(null, null, loadBoundsDrawable(R.drawable.ic_help,tvTitle.getLineHeight(), tvTitle.getLineHeight()), null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showHelp(option.getRemarks());
                }
            });
        }
        //设置点击下拉事件
        view.setOnClickListener((v) -> showOptionPicker(option, tvValue, v));
        // Example: valueoption "0:Off;1:On" with value 1 shows "On"; a value with no matching
        // entry shows an empty string.
        String displayValue = getDisplayValue(option, value.toString());
        //设置标题
        tvTitle.setText(option.getDescription());
        //设置选择的值
        tvValue.setText(displayValue);
        tvValue.setTag(key);
        tvValue.setTag(R.id.tag_qes_key,key);
        // qes_value starts as the raw JSON value and is replaced by the picked key. So
        // buildTemplate writes a String key after a pick, but the original value, e.g. an Integer,
        // when nothing was picked.
        tvValue.setTag(R.id.tag_qes_value,value);
        if (onlyRead) {
            view.setClickable(false);
            view.setOnClickListener(null);
            tvValue.setVisibility(View.GONE);
            textView.setText(displayValue);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private String getDisplayValue(ConfigOption configOption, String key) {
        // Entries without a colon are skipped, and the first matching entry wins. With more than
        // one colon, only the text between the first and second colon is the label, e.g. "a:b:c"
        // maps a to b.
        String[] option = configOption.getValueoption().split(";");
        for (String s : option) {
            String[] kv = s.split(":");
            if (kv.length > 1) {
                if(TextUtils.equals(kv[0],key))
                    return kv[1];
            }
        }
        return "";
    }

    private void showOptionPicker(ConfigOption temp, TextView tvValue, View v) {
        String[] option = temp.getValueoption().split(";");
        // A repeated key keeps its last label, and a HashMap has no order of its own, so the
        // entries given to the dialog are not in valueoption order.
        HashMap<String, String> map = new HashMap<>();
        for (String s : option) {
            String[] kv = s.split(":");
            if (kv.length > 1) {
                map.put(kv[0], kv[1]);
            }
        }
        MultiItemBottomDialog dialog = new MultiItemBottomDialog(activity, map);
        // The visible text gets the label, while the tag that buildTemplate writes out gets the
        // key.
        dialog.setOnItemClickListener((item, key) -> {
            tvValue.setText(item.getText());
            tvValue.setTag(R.id.tag_qes_value,key);
        });
        dialog.show();
    }

    private void showHelp(String content) {
        new HelpBottomDialog(activity, content).show();
    }


    private Drawable loadBoundsDrawable(int id, int w, int h) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, activity.getTheme());
        // A null drawable is passed through, which leaves the title without an icon.
        if (drawable != null) drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    /**
     * 同步是否登录选项
     */
    private void syncNeedLoginSwitch(boolean isChecked) {
        // Expects a row tagged needLogin. When designatedParticipants is on, the switch is forced
        // on and locked; when it is off, the switch is unlocked and set back to needLogin.
        SwitchCompat scValue = llConfigList.findViewWithTag("needLogin");
        scValue.setClickable(!isChecked);
        // setChecked fires the needLogin switch's listener, which would overwrite needLogin with
        // the forced value, so it is saved and restored. Example: with needLogin false, turning
        // designatedParticipants on shows the switch on but keeps needLogin false, and turning it
        // off sets the switch back off.
        boolean savedNeedLogin = needLogin;
        scValue.setChecked(isChecked ? isChecked : needLogin);
        needLogin = savedNeedLogin;
    }

    private void toggleSignInTimes(boolean isChecked) {
        int maxScrollY = 0;
        // The tag sits on a dropdown's value view, so the row that is shown or hidden is that
        // view's parent.
        View signInStartTime = llConfigList.findViewWithTag("signInStartTime");
        if (signInStartTime != null && signInStartTime.getParent() != null) {
            ((View) signInStartTime.getParent()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            maxScrollY = ((View) signInStartTime.getParent()).getBottom();
        } else {
            LogUtils.logError(TAG, "找不到signInStartTime： " + signInStartTime);
        }

        View releaseResourceTime = llConfigList.findViewWithTag("releaseResourceTime");
        if (releaseResourceTime != null && releaseResourceTime.getParent() != null) {
            ((View) releaseResourceTime.getParent()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            maxScrollY = Math.max(maxScrollY, ((View) releaseResourceTime.getParent()).getBottom());
        } else {
            LogUtils.logError(TAG, "找不到releaseResourceTime： " + releaseResourceTime);
        }

        // maxScrollY stays 0 when neither row was found, so nothing scrolls. Otherwise the scroll
        // is posted to run after this callback and moves to the larger bottom edge of the two
        // rows.
        if (isChecked && maxScrollY != 0) {
            final int maxBottom = maxScrollY;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, maxBottom);
                }
            });
        }
    }

    public Template buildTemplate() throws JSONException {
        // Returns the template unchanged when the list view is not bound.
        if (llConfigList != null) {
            // Losing focus runs the number rows' minimum check before the values are read.
            View focused = llConfigList.findFocus();
            if (focused != null) focused.clearFocus();
            JSONObject jsonObject = new JSONObject();

            for (int index = 0; index < llConfigList.getChildCount(); index++) {
                View view = llConfigList.getChildAt(index);
                // Index 1 of each row is taken as its value widget, so the row layouts must keep
                // it at that position.
                View child = ((ViewGroup) view).getChildAt(1);
                // SwitchCompat and EditText are both TextView subclasses, so they must be tested
                // before the TextView branch.
                if (child instanceof SwitchCompat) {
                    CompoundButton switchCompat = (SwitchCompat) child;
                    jsonObject.put((String)switchCompat.getTag(), switchCompat.isChecked());
                } else if (child instanceof EditText) {
                    EditText editText = (EditText) child;
                    if (editText.getInputType() == InputType.TYPE_CLASS_NUMBER && TextUtils.isEmpty(editText.getText().toString())) {
                        //整数输入为空时保留原值
                        jsonObject.put((String)child.getTag(R.id.tag_qes_key), child.getTag(R.id.tag_qes_value));
                        continue;
                    }
                    jsonObject.put((String)child.getTag(R.id.tag_qes_key), editText.getText().toString());
                } else if(child instanceof TextView) {
                    LogUtils.logDebug("test", child.getTag(R.id.tag_qes_key) + "---" + child.getTag(R.id.tag_qes_value));
                    jsonObject.put((String)child.getTag(R.id.tag_qes_key), child.getTag(R.id.tag_qes_value));
                }
            }
            // Every row is written, hidden ones included, and the result replaces the whole config
            // string, so JSON keys that got no row are dropped.
            template.setConfigstr(jsonObject.toString());
        }
        return this.template;
    }
}
