/*
 * Shows a live event's registration form and decides first whether the form is needed at all.
 * initData reads the LiveInfo extra and asks the server whether this user is already registered.
 * If so, it goes straight to LivingAcitivity; otherwise it loads the question list and adds one
 * input row per question into llItems. Each row is a text field, a single-choice picker or a
 * three-level area picker, and it keeps its question id, required flag, type and chosen value as
 * view tags. Joining reads those tags back to build and check the answer JSON, posts it, and on
 * success opens the live screen.
 */
package com.alvoria.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ProvinceModel;
import com.alvoria.phone.model.Satisfaction;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.LoadingProgressDialog;
import com.alvoria.phone.view.widget.pickerview.builder.OptionsPickerBuilder;
import com.alvoria.phone.view.widget.pickerview.view.OptionsPickerView;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import ecm.model.LiveInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreRegisterActivity extends BaseActivity {
    @BindView(R.id.tv_live_name)
    TextView tvLiveName;
    @BindView(R.id.ll_items)
    LinearLayout llItems;
    /**
     * Set from the intent in initData, which finishes the screen instead of making any request
     * when it is null.
     */
    private LiveInfo liveInfo;
    /**
     * Id of the question set from getLiveRegister's data, sent back as fkSatisfaction. It stays
     * null until the questions load.
     */
    private String fkSatisfaction;
    /**
     * Null until the questions load. While this or fkSatisfaction is missing, buildAnswerJson
     * returns "", so pressing join does nothing.
     */
    private List<Satisfaction> satisfactions;

    /**
     * The server message is saved as the temporary user name whatever the code. Code 1 skips the
     * form; any other code shows it. A network error shows the message and closes the screen, and
     * a loading dialog covers the request.
     */
    private void checkLiveRegister() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The token is stored per live under a key suffixed with the live id, so id 42 reads
            // live_token_42; a missing token gives "".
            jsonObject.put("token", MmkvStore.getString("live_token_" + liveInfo.getId(), ""));
            jsonObject.put("destId", liveInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/checkLiveRegister").body(jsonObject.toString()).withToken(true).resultType(Result.class).converter(new TypedJsonParser<>()).build().enqueue(new ResultCallback<Result>() {
            @Override
            public void onResult(Result result) {
                MmkvStore.putString("live_tmp_user_name", result.getMessage());
                if (result.getCode() == 1) {
                    goToLiving();
                } else {
                    showLiveInfo();
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.show(PreRegisterActivity.this, message);
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                LoadingProgressDialog.showLoading(PreRegisterActivity.this, PreRegisterActivity.this.getString(R.string.loading));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingProgressDialog.stopLoading();
            }
        });
    }

    /**
     * Builds one question row and sets it up by type. Type 1 becomes a read-only field that opens
     * an option picker. Type 4 stays editable and gets email checking when caseType is email. Type
     * 6 becomes a read-only field that opens the area picker. Any other type gets a plain editable
     * field.
     */
    private View createQuestionView(String questionKey, Satisfaction satisfaction) {
        // Inflated with no parent because addQuestions attaches the row later; layout params from
        // the XML root are therefore not applied.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_pre_register_editext, null, false);
        TextView titleTv = view.findViewById(R.id.tv_title);
        EditText contentEt = view.findViewById(R.id.et_value);
        // Keeps the text on one line, scrolling sideways instead of wrapping.
        contentEt.setHorizontallyScrolling(true);
        titleTv.setText(satisfaction.getSubject());
        // These tags are the row's only state, and buildAnswerJson reads them back. It unboxes
        // tag_qes_require and tag_qes_type to int, so both getters must give non-null integers.
        contentEt.setTag(R.id.tag_qes_key, questionKey);
        contentEt.setTag(R.id.tag_qes_require, satisfaction.getIsRequired()); //是否是必填的
        contentEt.setTag(R.id.tag_qes_type, satisfaction.getQesType()); //表面问题类型
        contentEt.setTag(R.id.tag_case_type, satisfaction.getCaseType()); //用来校验用的
        contentEt.setHint(satisfaction.getSubject());
        switch (satisfaction.getQesType()) {
            case 1: //配置选项
                contentEt.setClickable(false);
                contentEt.setFocusable(false);
                contentEt.setFocusableInTouchMode(false);
                // With the key listener removed, typing is impossible, so the picker, which writes
                // tag_qes_value, is the only way to set a value.
                contentEt.setKeyListener(null);
                setupOptionPicker(contentEt, satisfaction);
                break;
            case 4: //普通文本输入框
                if ("email".equalsIgnoreCase(satisfaction.getCaseType())) {
                    contentEt.addTextChangedListener(new TextWatcher() {
                        private final Pattern emailPattern = Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Runs on every keystroke. The error set here is what buildAnswerJson
                            // later reads through getError, so for a required field it also blocks
                            // submission.
                            String email = s.toString().trim();
                            if (TextUtils.isEmpty(email)) {
                                contentEt.setError("请输入电子邮件地址");
                            } else if (!emailPattern.matcher(email).matches()) {
                                contentEt.setError("请输入有效的电子邮件地址");
                            } else {
                                contentEt.setError(null);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                }
                break;
            case 6: //省市区选择
                contentEt.setClickable(false);
                contentEt.setFocusable(false);
                contentEt.setFocusableInTouchMode(false);
                contentEt.setKeyListener(null);
                // ",," means the province, city and district codes are all empty; buildAnswerJson
                // counts it as unanswered until the picker replaces it.
                contentEt.setTag(R.id.tag_qes_value, ",,"); //省市区
                setupAreaPicker(contentEt);
                break;
        }
        return view;
    }

    /**
     * Walks llItems in order, producing one answer per row. It returns "" when the questions have
     * not loaded, and null after focusing a required row that is empty or shows an error;
     * otherwise it returns the JSON string. Both "" and null make submitAnswers stop.
     */
    private String buildAnswerJson() throws JSONException {
        if (satisfactions == null || TextUtils.isEmpty(fkSatisfaction)) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        jsonObject.put("loginType", 2);
        jsonObject.put("fkSatisfaction", fkSatisfaction);
        jsonObject.put("token", MmkvStore.getString("live_token_" + liveInfo.getId(), ""));
        for (int i = 0; i < llItems.getChildCount(); i++) {
            // Assumes each child is an inflated question row whose second child is the EditText;
            // any other row layout breaks this cast or index.
            ViewGroup viewGroup = (ViewGroup) llItems.getChildAt(i);
            EditText et = (EditText) viewGroup.getChildAt(1);
            JSONObject answer = new JSONObject();
            answer.put("id", et.getTag(R.id.tag_qes_key));
            // This "" stays when the value is null, because putOpt skips null values; an option
            // question with nothing picked is therefore sent as "".
            answer.put("result", "");
            int qesType = (int) et.getTag(R.id.tag_qes_type);
            // For types 6 and 1 the shown text is only a label, so the answer comes from the tag;
            // other types send the typed text.
            answer.putOpt("result", qesType == 6 || qesType == 1 ? et.getTag(R.id.tag_qes_value) : et.getText().toString());
            //检查必填项
            if ((int) et.getTag(R.id.tag_qes_require) == 1) { //必填
                if (qesType == 6 || qesType == 1) {  //值是tag
                    Object qesValue = et.getTag(R.id.tag_qes_value);
                    // null means an option was never picked, and ",," means an area was never
                    // picked.
                    if (qesValue == null || ",,".equals(qesValue) || "".equals(qesValue)) {
                        et.requestFocus();
                        ToastUtils.show(PreRegisterActivity.this, et.getHint() + "不能为空");
                        return null;
                    }
                } else {
                    if (et.getText().toString().isEmpty()) {
                        et.requestFocus();
                        ToastUtils.show(PreRegisterActivity.this, et.getHint() + "不能为空");
                        return null;
                    } else if (et.getError() != null) {
                        et.requestFocus();
                        return null;
                    }
                }
            }
            jsonArray.put(answer);
        }
        jsonObject.put("resultDetailList", jsonArray);
        return jsonObject.toString();
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds; without setBounds the arrow would
     * have zero size and not show.
     */
    private Drawable getArrowDrawable(int drawable) {
        Drawable arrowDrawable = ResourcesCompat.getDrawable(getResources(), drawable, getTheme());
        if (arrowDrawable != null)
            arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
        return arrowDrawable;
    }

    private void showLiveInfo() {
        tvLiveName.setText(liveInfo.getSubject());
        // The title shows at once; the rows appear only when the question request answers.
        loadQuestions(liveInfo.getId());
    }

    /**
     * Rows are added in the server's order, which is also the order in which answers are sent.
     */
    private void addQuestions(List<Satisfaction> satisfactions) {
        for (Satisfaction satisfaction : satisfactions) {
            llItems.addView(createQuestionView(satisfaction.getId(), satisfaction));
        }
    }

    /**
     * Builds a three-column cascading picker. On selection it writes the joined names as the text,
     * and "province,city,district" codes to tag_qes_value.
     */
    private OptionsPickerView<ProvinceModel> createAreaPicker(EditText editText, List<ProvinceModel> provinces) {
        OptionsPickerView<ProvinceModel> provincePickerView = new OptionsPickerBuilder(PreRegisterActivity.this, (options1, options2, options3, v) -> {
            String tx = "";
            String txVal = "";
            if (options1 >= 0) {
                //返回的分别是三个级别的选中位置
                tx = provinces.get(options1).getName();
                txVal = provinces.get(options1).getCode() + ",";
                // Tests the real children rather than the padded lists built below, so picking a
                // placeholder adds no code. For example, province 11 with no cities gives "11,,",
                // and city 1101 with no districts gives "11,1101,".
                if (options2 >= 0 && provinces.get(options1).getChildren() != null && provinces.get(options1).getChildren().size() > options2) {
                    // Names are joined with a NUL character.
                    tx += "\0" + provinces.get(options1).getChildren().get(options2).getName();
                    txVal += provinces.get(options1).getChildren().get(options2).getCode() + ",";
                    if (options3 >= 0 && provinces.get(options1).getChildren().get(options2).getChildren() != null && provinces.get(options1).getChildren().get(options2).getChildren().size() > options3) {
                        tx += "\0" + provinces.get(options1).getChildren().get(options2).getChildren().get(options3).getName();
                        txVal += provinces.get(options1).getChildren().get(options2).getChildren().get(options3).getCode();
                    }
                } else {
                    txVal += ",";
                }
            }
            editText.setText(tx);
            editText.setTag(R.id.tag_qes_value, txVal);
        }).setTitleText("地区选择").isRestoreItem(true).build();
        // Provinces or cities with no children get a one-item placeholder list, so every column
        // has an entry for each parent index. All three lists must stay parallel to provinces.
        List<List<ProvinceModel>> cityChildren = new ArrayList<>();
        for (ProvinceModel province : provinces) {
            List<ProvinceModel> cities;
            if (province.getChildren() != null && province.getChildren().size() != 0) {
                cities = province.getChildren();
            } else {
                cities = new ArrayList<>();
                cities.add(new ProvinceModel("-1", ""));
            }
            cityChildren.add(cities);
        }
        List<List<List<ProvinceModel>>> options3Items = new ArrayList<>();
        for (List<ProvinceModel> cities : cityChildren) {
            List<List<ProvinceModel>> cityDistricts = new ArrayList<>();
            for (ProvinceModel city : cities) {
                List<ProvinceModel> districts;
                if (city.getChildren() != null && city.getChildren().size() != 0) {
                    districts = city.getChildren();
                } else {
                    districts = new ArrayList<>();
                    districts.add(new ProvinceModel("-1", ""));
                }
                cityDistricts.add(districts);
            }
            options3Items.add(cityDistricts);
        }
        /*三级联动效果*/
        provincePickerView.setPicker(provinces, cityChildren, options3Items);
        return provincePickerView;
    }

    /**
     * The question content is parsed as a JSON array of key/value objects. Labels feed the picker,
     * and keys sit in a parallel list at the same positions: picking position 2 of
     * [{5,A},{7,B},{9,C}] shows C and stores "9". A parse failure keeps whatever was read before
     * it.
     */
    private void setupOptionPicker(EditText editText, Satisfaction satisfaction) {
        List<Integer> optionKeys = new ArrayList<>();
        List<String> optionLabels = new ArrayList<>();
        OptionsPickerView<String> optionsPicker = new OptionsPickerBuilder(PreRegisterActivity.this, (options1, options2, options3, v) -> {
            int key = optionKeys.get(options1);
            String value = optionLabels.get(options1);
            editText.setText(value);
            editText.setTag(R.id.tag_qes_value, key + "");
        }).build();
        try {
            JSONArray options = new JSONArray(satisfaction.getContent());
            int count = options.length();
            for (int i = 0; i < count; i++) {
                JSONObject option = (JSONObject) options.get(i);
                optionKeys.add(option.optInt("key"));
                optionLabels.add(option.optString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        optionsPicker.setPicker(optionLabels);
        // Hides the keyboard before the picker opens, since another field may still hold it.
        editText.setOnClickListener(v -> {
            InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
            optionsPicker.show();
        });
        editText.setCompoundDrawables(null, null, getArrowDrawable(R.drawable.ic_arrow_down_gray), null);
    }

    /**
     * Replies with a non-zero code or no data.satisfactionDetailList are ignored, and so are
     * errors. Either way the form stays empty and pressing join does nothing.
     */
    private void loadQuestions(String liveId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", liveId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveRegister")
                .body(jsonObject.toString())
                .withToken(true)
                .build()
                .enqueue(new StringListener() {
                    @Override
                    public void onResponse(String string) {
                        try {
                            JSONObject jsonObject = new JSONObject(string);
                            if (jsonObject.optInt("code") != 0 || jsonObject.optJSONObject("data") == null || jsonObject.optJSONObject("data").optJSONArray("satisfactionDetailList") == null) {
                                return;
                            }
                            JSONArray satisfactionDetailListArray = jsonObject.optJSONObject("data").optJSONArray("satisfactionDetailList");
                            Type satisfactionListType = new TypeToken<List<Satisfaction>>() {
                            }.getType();
                            // Both this and satisfactions must be set for buildAnswerJson to go
                            // ahead.
                            fkSatisfaction = jsonObject.optJSONObject("data").optString("id");
                            satisfactions = JsonUtils.fromJson(satisfactionDetailListArray.toString(), satisfactionListType);
                            addQuestions(satisfactions);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });

    }

    /**
     * Requests the province tree once per area question. The click listener is attached only when
     * the list arrives, so until then, or after an error, tapping the field opens nothing. The
     * arrow shows at once.
     */
    private void setupAreaPicker(EditText editText) {
        HttpClient2.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getProvinceList")
                .withToken(true)
                .resultType(new TypeToken<Result<List<ProvinceModel>>>() {
                }.getType())
                .parser(new TypedJsonParser<>())
                .build()
                .enqueue(new ResultCallback<Result<List<ProvinceModel>>>() {
                    @Override
                    public void onResult(Result<List<ProvinceModel>> listResult) {
                        // A reply with no data leaves the field without a picker.
                        if (editText == null || listResult.getData() == null) return;

                        OptionsPickerView<ProvinceModel> provincePickerView = createAreaPicker(editText, listResult.getData());
                        editText.setOnClickListener(v -> {
                            //选择省份城市前隐藏键盘
                            InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            }
                            provincePickerView.show();
                        });
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
        editText.setCompoundDrawables(null, null, getArrowDrawable(R.drawable.ic_arrow_down_gray), null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pre_register;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public void initData() {
        // Without the live_info extra nothing can be requested, so the screen shows a toast and
        // closes.
        liveInfo = getIntent().getParcelableExtra("live_info");
        if (liveInfo != null) {
            checkLiveRegister();
        } else {
            ToastUtils.show(this, "数据异常");
            finish();
        }
    }

    /**
     * Reuses the incoming intent so its extras, including live_info, carry into LivingAcitivity,
     * then adds two more. This screen finishes so that going back does not return to the form.
     */
    private void goToLiving() {
        Intent intent = getIntent();
        intent.setClass(PreRegisterActivity.this, LivingAcitivity.class);
        intent.putExtra("finishedPreRegister", true);
        intent.putExtra("ulink_confid", liveInfo != null ? liveInfo.getId() : "");
        PreRegisterActivity.this.startActivity(intent);
        PreRegisterActivity.this.finish();
    }

    /**
     * buildAnswerJson does the checking and shows its own toasts; a JSONException here gets only a
     * general error toast.
     */
    private void submitAnswers() {
        String answerJson;
        try {
            answerJson = buildAnswerJson();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.show(PreRegisterActivity.this, "数据错误！");
            return;
        }
        if (TextUtils.isEmpty(answerJson)) return;
        HttpClient2.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/answerLiveRegister")
                .tag("answerLiveRegister")
                .body(answerJson)
                .resultType(Result.class)
                .converter(new TypedJsonParser<>())
                .withToken(true)
                .build()
                .enqueue(new ResultCallback<Result>() {
                    @Override
                    public void onResult(Result result) {
                        // Here success is code 0, unlike code 1 in checkLiveRegister; any other
                        // code shows the server message and keeps the form open.
                        if (result.getCode() == 0) {
                            goToLiving();
                        } else {
                            ToastUtils.show(PreRegisterActivity.this, result.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.show(PreRegisterActivity.this, message);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(PreRegisterActivity.this, PreRegisterActivity.this.getString(R.string.loading), "answerLiveRegister");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
    }

    @OnClick(R.id.btn_join_live)
    public void joinLive() {
        submitAnswers();
    }

    @OnClick(R.id.iv_back)
    public void onBack() {
        finish();
    }
}
