/*
 * Shows a questionnaire as a bottom dialog. It loads the questionnaire definition and any earlier
 * answers from the server, then builds one block of input widgets per question according to its
 * type: editable when no answers exist yet, read-only and pre-filled when they do. The shared
 * state is feedback, which holds one ResultDetail per question from buildFeedback, and itemViews,
 * which maps each question id to the widgets the add methods create. On submit, collectAnswers
 * joins the two by question id, copies widget state into the results and enforces required items.
 * The result is then posted, and any lottery awards in the reply go to AwardCallback.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;

import api.model.Result;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Feedback;
import com.alvoria.phone.model.LotteryAward;
import com.alvoria.phone.model.LotteryInitializeConfigRep;
import com.alvoria.phone.model.Satisfaction;
import com.alvoria.phone.model.SatisfactionResult;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.KeyboardUtil;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom-sheet dialog whose window height and award receiver come from the creator through the
 * constructor; the questionnaire and conference ids come from the fragment arguments.
 */
public class QuestionnaireFragment extends DialogFragment {
    /**
     * Log tag used by LogUtils and AppLogger calls in this class.
     */
    private static final String TAG = QuestionnaireFragment.class.getSimpleName();

    /**
     * Layout views bound in initViews; loadQuestionnaire toggles warningGroup and submitButton,
     * and the question blocks are appended to questionsLayout.
     */
    Group warningGroup;
    LinearLayout questionsLayout;
    ImageView closeButton;
    TextView titleView;
    Button submitButton;

    /**
     * Host activity captured in onAttach; every programmatic view, toast, dp conversion and
     * keyboard call uses it as the Context.
     */
    private Activity activity;
    /**
     * Both ids are read from the arguments in fetchQuestionnaire; confId also forms the storage
     * key "live_token_" + confId for the token.
     */
    private String confId, satisfactionId;
    /**
     * Pixel size of the sp_14 dimension; views apply it with COMPLEX_UNIT_PX so the value, already
     * resolved by getDimensionPixelSize, is not scaled again.
     */
    private int textSizePx;
    /**
     * Window height applied in onStart; width is always MATCH_PARENT.
     */
    private final int dialogHeight;

    /**
     * Receives one onAward call per award returned after a successful submission; may be null, in
     * which case awards are ignored.
     */
    private final AwardCallback callback;

    /**
     * Request body for answerLiveSatis: submitter info plus one ResultDetail per question, whose
     * results collectAnswers fills from the widgets.
     */
    private Feedback feedback;//被构建的反馈内容
    /**
     * Keyed by question id; each list holds that question's input widgets in creation order, and
     * their tags carry the value to submit.
     */
    private HashMap<String, List<View>> itemViews; //存放反馈内容子项对应的View

    /**
     * Only stores the arguments; all view work waits for onCreateView.
     */
    public QuestionnaireFragment(int dialogHeight, AwardCallback callback) {
        this.dialogHeight = dialogHeight;
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Views are bound before fetching because the load callback writes into them; fetching
        // here repeats the load, and resets feedback and itemViews, each time the view is
        // recreated.
        View view = inflater.inflate(R.layout.fragment_questionnaire, container, false);
        initViews(view);
        fetchQuestionnaire();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the load by the same tag set in loadQuestionnaire, so a late response does not
        // build views for a destroyed layout; the untagged submit request is not cancelled here.
        HttpClient2.cancel("getSatisDetailAndResult");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing happens in onStart, after the dialog's window exists, and overrides the
        // width set in initViews with an explicit height.
        if (getDialog() != null && getDialog().getWindow() != null) {
            //设置对话框的大小、背景与动画
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.shape_questionnaire_dialog_bg);
            getDialog().getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
            // Outside taps do not close the dialog; it closes through the close icon, the
            // close-questionnaire button or a successful submit.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Uses the deprecated Activity overload; the stored reference is what the dynamic views
        // and toasts rely on.
        this.activity = activity;
    }

    private void initViews(View view) {

        // Resolved once here so every dynamically built text uses the same size.
        textSizePx = getResources().getDimensionPixelSize(R.dimen.sp_14);

        warningGroup = view.findViewById(R.id.group_warning);
        questionsLayout = view.findViewById(R.id.questions);
        closeButton = view.findViewById(R.id.iv_close);
        titleView = view.findViewById(R.id.tv_title);
        submitButton = view.findViewById(R.id.btn_submit_answer);

        // The close icon dismisses without saving anything entered.
        closeButton.setOnClickListener(this::onCloseClick);

        Window window = null;
        // The window is assigned inside the condition; if the dialog or window is missing,
        // placement is left to onStart and the defaults.
        if (getDialog() != null && ((window = getDialog().getWindow()) != null)) {
            WindowManager.LayoutParams params = window.getAttributes();
            //使 Dialog 显示在底部
            params.gravity = Gravity.BOTTOM;
            //设置 Dialog 宽度
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

        }

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Public entry that resets the answer state and starts the load; without arguments the ids
     * keep their previous values, which are null on first use.
     */
    public void fetchQuestionnaire() {
        feedback = new Feedback();
        itemViews = new HashMap<>();
        if (getArguments() != null) {
            confId = getArguments().getString("ulink_confid");
            satisfactionId = getArguments().getString("satisfaction_id");
        }
        String fkSatisfaction = satisfactionId;
        // The user id defaults to "", while token and terminal name default to null;
        // JSONObject.put with a null value drops the key, so those fields are absent from the body
        // when nothing is stored.
        String createUserId = MmkvStore.getString("sp_userid", "");
        String token = MmkvStore.getString("live_token_" + confId, null);
        String terminalName = MmkvStore.getString("sp_ecm_terminal_name", null);
        loadQuestionnaire(fkSatisfaction, createUserId, token, terminalName);
    }

    private void loadQuestionnaire(final String fkSatisfaction, String createUserId,
                                   String token, String terminalName) {

        // Builds the request body; a JSONException is only logged, and the request still goes out
        // with whatever fields were put.
        JSONObject json = new JSONObject();
        try {
            json.put("fkSatisfaction", fkSatisfaction);
            json.put("createUserId", createUserId);
            json.put("token", token);
            json.put("terminalName", terminalName);
        } catch (JSONException e) {
            LogUtils.logError(TAG, e.getLocalizedMessage());
        }

        // The tag lets onDestroyView cancel this request; the response is handled as raw text and
        // parsed by hand below.
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getSatisDetailAndResult")
                .tag("getSatisDetailAndResult")
                .body(json.toString())
                .setLoading(true)
                .build()
                .enqueue(new StringListener() {
                    // Transport errors are ignored, so the dialog stays with only its inflated
                    // layout.
                    @Override
                    public void onError(int code, String msg) {
                    }

                    @Override
                    public void onSuccess(String jsonStr) {
                        try {
                            // Expected shape: {code, data: {satisfaction, satisfactionResult}}; a
                            // non-zero code or missing data leaves the dialog as inflated.
                            final JSONObject object = new JSONObject(jsonStr);
                            final JSONObject data = object.optJSONObject("data");
                            if (object.optInt("code") == 0 && data != null) {

                                final JSONObject satisfaction = data.optJSONObject("satisfaction");
                                final JSONObject satisfactionResult = data.optJSONObject("satisfactionResult");

                                // A deleted questionnaire (isDel == 1) hides the submit button,
                                // shows the warning and builds no questions.
                                boolean isDeleted = satisfaction.optInt("isDel") == 1;
                                if (isDeleted) {
                                    submitButton.setVisibility(View.GONE);
                                    warningGroup.setVisibility(View.VISIBLE);
                                } else {
                                    warningGroup.setVisibility(View.GONE);
                                    String subject = satisfaction.optString("subject");
                                    String description = satisfaction.optString("description");
                                    JSONArray satisfactionDetailList = satisfaction.optJSONArray("satisfactionDetailList");
                                    // An empty detail list builds nothing and leaves the submit
                                    // button as the layout defines it.
                                    if (satisfactionDetailList.length() > 0) {
                                        submitButton.setVisibility(View.VISIBLE);
                                        addDescription(subject, description);
                                        // Gson maps each detail object onto Satisfaction through
                                        // the TypeToken's generic list type.
                                        List<Satisfaction> items = JsonUtils.fromJson(satisfactionDetailList.toString(),
                                                new TypeToken<List<Satisfaction>>() {
                                                }.getType());
                                        // Must run before addItems, because collectAnswers only
                                        // fills questions that have a ResultDetail created here.
                                        buildFeedback(items);
                                        // An existing answer list switches to read-only mode: the
                                        // button becomes a close button, the widgets are disabled
                                        // and pre-filled from the saved results, and the return
                                        // skips the editable setup below.
                                        if (satisfactionResult != null) {
                                            JSONArray resultDetailList = satisfactionResult.optJSONArray("resultDetailList");
                                            if (resultDetailList != null) {
                                                submitButton.setText(R.string.close_questionnaire);
                                                submitButton.setOnClickListener(v -> onCloseClick(v));
                                                List<SatisfactionResult> results = JsonUtils.fromJson(resultDetailList.toString(),
                                                        new TypeToken<List<SatisfactionResult>>() {
                                                        }.getType());
                                                addItems(items, results, false);
                                                return;
                                            }
                                        }
                                        // No earlier answers: the button submits, and each widget
                                        // starts from the question's default value because no
                                        // results are passed.
                                        submitButton.setText(R.string.submit_questionnaire);
                                        submitButton.setOnClickListener(v -> onSubmitClick(v));
                                        addItems(items, null, true);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response is only printed; any views built before the
                            // failure stay on screen.
                            e.printStackTrace();
                        }
                    }

                    // Helpers for the button lambdas; the close helper only dismisses.
                    private void onCloseClick(View v) {
                        dismiss();
                    }

                    // Hides a keyboard a text question may have opened before validation toasts or
                    // dismissal.
                    private void onSubmitClick(View v) {
                        KeyboardUtil.hideKeyboard(activity);
                        submitAnswers();
                    }
                });
    }

    /**
     * 向后台提交反馈结果
     */
    private void submitAnswers() {
        // A null return means a required question is empty; collectAnswers has already shown the
        // toast, so nothing is sent and the dialog stays open.
        String feedbackJson = collectAnswers();
        if (feedbackJson == null) {
            return;
        }
        // The reply is parsed by TypedJsonParser into Result<LotteryInitializeConfigRep> using the
        // given TypeToken type; unlike the load, this request has no tag.
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/answerLiveSatis")
                .body(feedbackJson)
                .responseType(new TypeToken<Result<LotteryInitializeConfigRep>>() {
                }.getType())
                .parser(new TypedJsonParser<Result<LotteryInitializeConfigRep>>())
                .setLoading(true)
                .build()
                .enqueue(new ResultCallback<Result<LotteryInitializeConfigRep>>() {

                    @Override
                    public void onError(int code, String msg) {
                        // Transport errors show the library's message, and the dialog stays open
                        // for another attempt.
                        ToastUtils.show(activity, msg);
                    }

                    @Override
                    public void onSuccess(Result<LotteryInitializeConfigRep> result) {
                        // On code 0 the dialog thanks the user and dismisses before reporting
                        // awards; isFirst is true only on the first call, e.g. three awards give
                        // true, false, false.
                        if (result.getCode() == 0) {
                            ToastUtils.show(activity, getString(R.string.thank_for_submit_questionnaire));
                            dismiss();

                            LotteryInitializeConfigRep data = result.getData();
                            if (data != null && data.getInitialLotteryConfigList() != null && callback != null) {
                                boolean isFirst = true;
                                for (LotteryAward award : data.getInitialLotteryConfigList()) {
                                    callback.onAward(award.getLotteryAwardActivity().getId(), award.getLotteryAwardActivity().getName(), isFirst);
                                    isFirst = false;
                                }
                            }

                        } else {
                            // A server-side rejection shows the server message and keeps the
                            // dialog and its entries.
                            ToastUtils.show(activity, result.getMessage());
                        }
                    }

                });
    }

    /**
     * Picks the display name sent with the answers: the stored ulink_name for ECM-bound sessions,
     * else the stored temporary name, else "游客" plus the last four characters of the stored phone
     * number (a value ending in 1234 gives "游客1234"; fewer than four characters give "游客" alone).
     */
    private String getNickName() {
        if (UserSession.isEcmBound()) {
            return MmkvStore.getString("ulink_name", "");
        } else {
            String tmpName = MmkvStore.getString("live_tmp_user_name", "");
            if (TextUtils.isEmpty(tmpName)) {
                String phone = MmkvStore.getString("phone_number", "");
                return "游客" + (phone.length() >= 4 ? phone.substring(phone.length() - 4) : "");
            } else {
                // Re-reads the same key that tmpName came from, so it returns that non-empty name.
                return MmkvStore.getString("live_tmp_user_name", "");
            }
        }
    }

    /**
     * 标题及描述
     */
    private void addDescription(String subject, String description) {

        //标题
        if (!TextUtils.isEmpty(subject)) {
            // An empty subject keeps whatever title the layout defines.
            titleView.setText(subject);
        }

        //描述
        if (!TextUtils.isEmpty(description)) {
            // The description becomes the first child of questionsLayout, above all question
            // blocks, because addItems runs after this call.
            TextView descriptionView = new TextView(activity);
            descriptionView.setText(description);
            descriptionView.setTextColor(Color.BLACK);
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            questionsLayout.addView(descriptionView);
            // The margins are set after addView because the LayoutParams only exist once the
            // parent has generated them; they take effect on the next layout pass.
            LinearLayout.LayoutParams descriptionViewLayoutParams = (LinearLayout.LayoutParams)
                    descriptionView.getLayoutParams();
            descriptionViewLayoutParams.leftMargin = DensityUtils.dp2px(activity, 16);
            descriptionViewLayoutParams.rightMargin = DensityUtils.dp2px(activity, 16);
        }

    }

    /**
     * 更新反馈项的原始数据到feedback中，以便最后将feedback用于提交结果
     *
     * @param items 满意度反馈项的原始数据
     */
    private void buildFeedback(List<Satisfaction> items) {
        // Without items the feedback gets no details; addItems returns early on the same input, so
        // collectAnswers then finds no views.
        if (items == null || items.size() <= 0) {
            return;
        }
        // The questionnaire key comes from the first item, while destId is the id from the
        // arguments; stored values default to "" here, unlike the nulls used for the load request.
        feedback.setFkSatisfaction(items.get(0).getFkSatisfaction());
        feedback.setDestId(satisfactionId);
        feedback.setCreateUserId(MmkvStore.getString("sp_userid", ""));
        feedback.setCreateUserName(MmkvStore.getString("ulink_name", ""));
        feedback.setToken(MmkvStore.getString("live_token_" + confId, ""));
        feedback.setTerminalName(MmkvStore.getString("sp_ecm_terminal_name", ""));
        feedback.setNickName(getNickName());

        // One ResultDetail per item in server order, carrying the item's id, type, subject and
        // content; result stays unset until collectAnswers.
        List<Feedback.ResultDetail> resultDetailList = new ArrayList<>();
        for (Satisfaction item : items) {
            Feedback.ResultDetail resultDetail = new Feedback.ResultDetail();
            resultDetail.setId(item.getId());
            resultDetail.setQesType(item.getQesType());
            resultDetail.setSubject(item.getSubject());
            resultDetail.setContent(item.getContent());
            // Only isRequired == 1 marks a question required; any other value makes it optional.
            boolean require = item.getIsRequired() == 1;
            resultDetail.setRequire(require);
            resultDetailList.add(resultDetail);
        }
        feedback.setResultDetailList(resultDetailList);
    }

    /**
     * 构建所有反馈项视图
     *
     * @param items               反馈内容数据
     * @param feedbackResultItems 已提交的反馈结果数据
     * @param editable            反馈结果是否可编辑
     */
    private void addItems(List<Satisfaction> items, List<SatisfactionResult> feedbackResultItems,
                          boolean editable) {
        if (items == null || items.size() <= 0) {
            return;
        }
        // The button is enabled even in read-only mode, where it acts as the close button.
        submitButton.setEnabled(true);
        // The count advances for every item, including types addItem does not render, so a title's
        // number is its position in the server list.
        int count = 0;
        for (Satisfaction item : items) {
            count++;
            String itemSubmitResult = findResult(item.getId(), feedbackResultItems);
            addItem(count, item, itemSubmitResult, editable);
        }

    }

    /**
     * Returns the saved result of the first entry whose fkSatisfactionDetail equals the question
     * id; null when there are no results or no match, and the builders then fall back to the
     * default value.
     */
    private String findResult(String detailId, List<SatisfactionResult> feedbackResultItems) {
        if (feedbackResultItems == null || feedbackResultItems.isEmpty()) {
            return null;
        }
        for (SatisfactionResult resultItem : feedbackResultItems) {
            if (TextUtils.equals(resultItem.getFkSatisfactionDetail(), detailId)) {
                return resultItem.getResult();
            }
        }

        return null;
    }

    private void addItem(int count, Satisfaction item, String submitResult, boolean editable) {
        // Logs each question as JSON before building it.
        LogUtils.logDebug(TAG, "createSatisfcationItem： " + JsonUtils.toJson(item));

        // Dispatches on question type; type 6 and any other value build no view and no itemViews
        // entry, so collectAnswers leaves those results unset.
        switch (item.getQesType()) {
            case 1://Radio 单选
                addRadioItem(count, item, submitResult, editable);
                break;
            case 2://CheckBox 多选
                addCheckBoxItem(count, item, submitResult, editable);
                break;
            case 3://Slider 滑动条
                addSliderItem(count, item, submitResult, editable);
                break;
            case 4://EditText 文本输入
                addTextItem(count, item, submitResult, editable);
                break;
            case 5://Rating Bar 星级
                addStarItem(count, item, submitResult, editable);
                break;
            case 7://风格
                addStyleItem(count, item, submitResult, editable);
                break;
        }
    }

    /**
     * 按 styleType 构建选项题
     */
    private void addStyleItem(int count, Satisfaction item, String submitResult, boolean editable) {

        // Content is a JSON object {styleType, optionCount, optionDetailList}; a missing key or
        // bad JSON logs and returns before anything is added, so the question is neither shown nor
        // collected.
        int styleType;
        int optionNum;
        JSONArray optionDetailList;
        try {
            JSONObject jsonObject = new JSONObject(item.getContent());
            styleType = jsonObject.getInt("styleType");
            optionNum = jsonObject.getInt("optionCount");
            optionDetailList = jsonObject.getJSONArray("optionDetailList");
        } catch (JSONException e) {
            AppLogger.error(TAG, e.getLocalizedMessage());
            return;
        }

        // Each question gets its own vertical block with 16dp side and top padding, holding the
        // title and then the widgets.
        LinearLayout layout = new LinearLayout(activity);
        layout.setTag(item);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                0);

        addTitle(count, layout, item);


        // Saved answers take precedence over the question's default value.
        String value = submitResult != null ? submitResult : item.getDefaultValue();
        List<View> viewList = new ArrayList<>();
        int margin8 = DensityUtils.dp2px(activity, 8);
        int padding10 = DensityUtils.dp2px(activity, 10);

        // styleType 1 is a vertical score scale, 2 is a list of options labelled by description,
        // and 3 is a row of stars; any other value adds only the title and an empty widget list.
        switch (styleType) {
            case 1://竖向
                RadioGroup scoreGroup = new RadioGroup(activity);
                scoreGroup.setOrientation(LinearLayout.VERTICAL);

                for (int k = 0; k < optionDetailList.length(); k++) {
                    RadioButton radioButton = new RadioButton(activity);
                    // The button is labelled and tagged with the option's score as text, so the
                    // submitted result is that score.
                    String score = String.valueOf(optionDetailList.optJSONObject(k).opt("score"));
                    radioButton.setEnabled(editable);
                    radioButton.setTag(score);
                    radioButton.setText(score);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                    // The unique id lets RadioGroup keep a single checked button; a button checked
                    // before addView becomes the group's checked one.
                    radioButton.setId(View.generateViewId());
                    radioButton.setButtonDrawable(R.drawable.selector_questionnaire_radio_button);
                    radioButton.setPadding(padding10, 0, 0, 0);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonParams.bottomMargin = margin8;
                    if (value.equals(score)) {
                        radioButton.setChecked(true);
                    }
                    scoreGroup.addView(radioButton, buttonParams);
                    viewList.add(radioButton);
                }
                // The first and last options' descriptions label the ends of the scale: the first
                // is inserted at index 0 above the buttons, the last is appended below them.
                if (optionDetailList.length() > 0) {
                    TextView desStart = new TextView(activity);
                    desStart.setText(optionDetailList.optJSONObject(0).optString("description"));
                    desStart.setTextColor(Color.BLACK);
                    desStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                    desStart.setPadding(0, 0, 0, padding10);
                    scoreGroup.addView(desStart, 0);
                    TextView desEnd = new TextView(activity);
                    desEnd.setText(optionDetailList.optJSONObject(optionDetailList.length() - 1).optString("description"));
                    desEnd.setTextColor(Color.BLACK);
                    desEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                    scoreGroup.addView(desEnd);
                }

                layout.addView(scoreGroup);
                break;
            case 2:
                // Labels show the description, while the tag keeps the numeric score read with
                // optInt, which gives 0 when the score is missing.
                RadioGroup optionGroup = new RadioGroup(activity);
                for (int k = 0; k < optionDetailList.length(); k++) {
                    RadioButton radioButton = new RadioButton(activity);
                    JSONObject obj = optionDetailList.optJSONObject(k);
                    int score = obj.optInt("score");
                    radioButton.setEnabled(editable);
                    radioButton.setTag(String.valueOf(score));
                    radioButton.setText(obj.optString("description"));
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                    radioButton.setId(View.generateViewId());
                    radioButton.setButtonDrawable(R.drawable.selector_questionnaire_radio_button);
                    radioButton.setPadding(padding10, 0, 0, 0);
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    buttonParams.bottomMargin = margin8;
                    if (value.equals(String.valueOf(score))) {
                        radioButton.setChecked(true);
                    }
                    optionGroup.addView(radioButton, buttonParams);
                    viewList.add(radioButton);

                }
                layout.addView(optionGroup);
                break;
            case 3://星级
                LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.HORIZONTAL);

                // optionCount sets the number of stars; each star's tag is its 1-based position.
                int maxRadio = optionNum;
                // Only the saved result pre-selects stars: with "3", stars 1 to 3 are selected.
                int submitValue = NumberUtils.toInt(submitResult);

                for (int j = 0; j < maxRadio; j++) {
                    ImageView starIv = new ImageView(activity);
                    starIv.setTag(String.valueOf(j + 1));
                    int generateViewId = View.generateViewId();
                    starIv.setId(generateViewId);
                    starIv.setImageResource(R.drawable.selector_star);

                    LinearLayout.LayoutParams starParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    starParams.rightMargin = margin8;
                    // A tap clears the row, then selects each star up to and including the tapped
                    // one, e.g. tapping the fourth of five selects stars 1 to 4; read-only rows
                    // get no listener.
                    starIv.setOnClickListener(editable ? v -> {
                        ViewGroup parent = (ViewGroup) v.getParent();
                        for (int k = 0; k < parent.getChildCount(); k++) {
                            parent.getChildAt(k).setSelected(false);
                        }
                        for (int k = 0; k < parent.getChildCount(); k++) {
                            View childAt = parent.getChildAt(k);
                            if (childAt.getId() == v.getId()) {
                                childAt.setSelected(true);
                                break;
                            }
                            childAt.setSelected(true);
                        }
                    } : null);
                    if (j < submitValue) {
                        starIv.setSelected(true);
                    }
                    viewList.add(starIv);
                    ll.addView(starIv, starParams);
                }
                layout.addView(ll);
                break;
        }

        // Registered even when the style built no widgets, so collectAnswers finds an empty list
        // for this id.
        itemViews.put(item.getId(), viewList);
        // Blocks append in call order, so questions appear in server order below the description.
        questionsLayout.addView(layout);
    }

    /**
     * 文本输入框
     */
    private void addTextItem(int count, Satisfaction item, String submitResult, boolean editable) {
        // Free-text question: a title, then a five-line box whose hint is the question's
        // description.
        LinearLayout layout = new LinearLayout(activity);
        layout.setTag(item);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                0);

        addTitle(count, layout, item);

        EditText editText = new EditText(activity);
        editText.setHint(item.getDescription());
        int padding10 = DensityUtils.dp2px(activity, 10);
        editText.setPadding(padding10, padding10, padding10, padding10);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        editText.setGravity(Gravity.START);
        editText.setLines(5);
        editText.setBackgroundResource(R.drawable.shape_editext_feedback);
        layout.addView(editText);
        // Width and height are adjusted after addView, once the parent has supplied LayoutParams.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        questionsLayout.addView(layout);

        // Saved text wins over the default; read-only mode makes the box unfocusable instead of
        // disabling it, so the text keeps its normal look.
        String value = submitResult == null ? item.getDefaultValue() : submitResult;
        editText.setText(value);
        editText.setFocusable(editable);
        List<View> viewList = new ArrayList<>();
        viewList.add(editText);
        itemViews.put(item.getId(), viewList);
    }

    /**
     * Shows "n、subject" only when showSubject == 1 and the subject is non-empty; a required
     * question adds a red " *" and a required question without a visible subject shows a lone red
     * "*"; otherwise no title row is added.
     */
    private void addTitle(int count, LinearLayout layout, Satisfaction item) {
        if (item.getShowSubject() == 1 && !TextUtils.isEmpty(item.getSubject())) {
            LinearLayout nameLayout = new LinearLayout(activity);
            TextView nameTv = new TextView(activity);
            nameTv.setTextColor(Color.BLACK);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            // Locale.CHINESE fixes the digits used for %d; e.g. count 2 and subject "Service" give
            // "2、Service".
            String itemName = String.format(Locale.CHINESE, "%d、%s", count, item.getSubject());
            if (item.getIsRequired() == 1) {
                SpannableString spanString = new SpannableString(itemName + " *");
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                // The span covers only the two appended characters: for "2、Service" (9 characters)
                // it runs from index 9 to 11.
                spanString.setSpan(span, itemName.length(), itemName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameTv.setText(spanString);
            } else {
                nameTv.setText(itemName);
            }
            nameLayout.addView(nameTv);
            layout.addView(nameLayout);

            LinearLayout.LayoutParams nameTvLayoutParams = (LinearLayout.LayoutParams)
                    nameTv.getLayoutParams();
            nameTvLayoutParams.bottomMargin = DensityUtils.dp2px(activity, 16);
        } else if (item.getIsRequired() == 1) {
            LinearLayout nameLayout = new LinearLayout(activity);
            TextView nameTv = new TextView(activity);
            nameTv.setText("*");
            nameTv.setTextColor(Color.RED);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            nameLayout.addView(nameTv);
            layout.addView(nameLayout);

            LinearLayout.LayoutParams nameTvLayoutParams = (LinearLayout.LayoutParams)
                    nameTv.getLayoutParams();
            nameTvLayoutParams.bottomMargin = DensityUtils.dp2px(activity, 16);
        }

    }

    /**
     * 滑动条
     */
    private void addSliderItem(int count, Satisfaction item, String submitResult, boolean editable) {
        // Slider question rendered as a horizontal row of radio buttons, one per step.
        LinearLayout layout = new LinearLayout(activity);
        layout.setTag(item);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                0);

        addTitle(count, layout, item);

        try {
            JSONObject optionObj = new JSONObject(item.getContent());
            // Content gives max, min and interval, defaulting to 100, 20 and 20. Integer division
            // sets the step count: the defaults give (100 - 20) / 20 + 1 = 5 buttons (20, 40, 60,
            // 80, 100), while max 90 gives 4 buttons, ending at 80.
            int max = optionObj.optInt("max", 100);
            int min = optionObj.optInt("min", 20);
            int interval = optionObj.optInt("interval", 20);
            int chooseNum = (max - min) / interval + 1;

            List<View> viewList = new ArrayList<>();
            RadioGroup rg = new RadioGroup(activity);
            rg.setOrientation(LinearLayout.HORIZONTAL);

            String value = submitResult != null ? submitResult : item.getDefaultValue();

            for (int k = 0; k < chooseNum; k++) {
                int choose = k * interval + min;
                RadioButton rb = new RadioButton(activity);
                rb.setEnabled(editable);
                rb.setBackgroundResource(R.drawable.selector_questionnaire_radio_button);
                RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rp.setMargins(DensityUtils.dp2px(activity, 16), 0, 0, 0);
                rb.setPadding(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                // The label appends "分" to the value, while the tag holds the bare number that
                // becomes the result.
                rb.setText(choose + "分");
                rb.setTag(String.valueOf(choose));
                viewList.add(rb);
                rg.addView(rb);

                // Pre-checks the step whose value text equals the saved or default value.
                if (String.valueOf(choose).equals(value)) {
                    rb.setChecked(true);
                }
            }

            layout.addView(rg);
            itemViews.put(item.getId(), viewList);

        } catch (JSONException e) {
            // On bad content the block still shows its title but has no itemViews entry, so the
            // question is not collected.
            e.printStackTrace();
        }

        questionsLayout.addView(layout);
    }

    /**
     * 单选
     */
    private void addRadioItem(int count, Satisfaction item, String submitResult, boolean editable) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setTag(item);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                0);

        addTitle(count, layout, item);

        try {
            // Content is a JSON array of {key, value} objects; a repeated key keeps its last
            // value.
            JSONArray optionsArr = new JSONArray(item.getContent());
            HashMap<Integer, String> optionsMap = new HashMap<>();
            for (int k = 0; k < optionsArr.length(); k++) {
                JSONObject obj = (JSONObject) optionsArr.get(k);
                optionsMap.put(obj.optInt("key"), obj.optString("value"));
            }

            String value = submitResult != null ? submitResult : item.getDefaultValue();
            List<View> viewList = new ArrayList<>();
            RadioGroup rg = new RadioGroup(activity);
            int margin8 = DensityUtils.dp2px(activity, 8);
            // Buttons follow HashMap iteration order over the keys, not the array order; each
            // button's tag is the key as text, and that key is what gets submitted.
            for (Integer index : optionsMap.keySet()) {
                RadioButton rb = new RadioButton(activity);
                rb.setEnabled(editable);
                rb.setTag(index + "");
                rb.setText(optionsMap.get(index));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                rb.setId(View.generateViewId());
                rb.setButtonDrawable(R.drawable.selector_questionnaire_radio_button);
                rb.setPadding(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = margin8;
                rg.addView(rb, params);
                viewList.add(rb);
                // Checked when the saved or default value equals the key text.
                if (value.equals(index + "")) {
                    rb.setChecked(true);
                }
            }
            layout.addView(rg);
            itemViews.put(item.getId(), viewList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        questionsLayout.addView(layout);
    }

    /**
     * 多选
     */
    private void addCheckBoxItem(int count, Satisfaction item, String submitResult, boolean editable) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setTag(item);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                0);

        addTitle(count, layout, item);

        try {
            // Parsed like single-choice content: {key, value} objects collapsed into a map by key.
            JSONArray optionsArr = new JSONArray(item.getContent());
            HashMap<Integer, String> optionsMap = new HashMap<>();
            for (int k = 0; k < optionsArr.length(); k++) {
                JSONObject obj = (JSONObject) optionsArr.get(k);
                optionsMap.put(obj.optInt("key"), obj.optString("value"));
            }

            // Check boxes sit in a plain LinearLayout, so each can be checked independently.
            LinearLayout ll = new LinearLayout(activity);
            ll.setOrientation(LinearLayout.VERTICAL);
            int margin8 = DensityUtils.dp2px(activity, 8);
            List<View> viewList = new ArrayList<>();
            String value = submitResult == null ? item.getDefaultValue() : submitResult;
            // Saved or default answers are comma-separated keys: "1,3" checks the boxes for keys 1
            // and 3.
            String[] values = value.split(",");
            for (Integer index : optionsMap.keySet()) {
                CheckBox cb = new CheckBox(activity);
                cb.setEnabled(editable);
                cb.setTag(index + "");
                cb.setText(optionsMap.get(index));
                cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                cb.setId(View.generateViewId());
                cb.setButtonDrawable(R.drawable.selector_questionnaire_check_box);
                cb.setPadding(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                for (String val : values) {
                    if (val.equals(index + "")) {
                        cb.setChecked(true);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = margin8;
                ll.addView(cb, params);
                viewList.add(cb);
            }
            layout.addView(ll);
            itemViews.put(item.getId(), viewList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        questionsLayout.addView(layout);
    }

    /**
     * 星级
     */
    private void addStarItem(int count, Satisfaction item, String submitResult, boolean editable) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setTag(item);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                DensityUtils.dp2px(activity, 16),
                0);

        addTitle(count, layout, item);

        // Content is the star count; the saved or default value is the number of stars
        // pre-selected, e.g. content "5" and value "2" give five stars with the first two lit.
        int maxStar = NumberUtils.toInt(item.getContent());
        int value = NumberUtils.toInt(submitResult == null ? item.getDefaultValue() : submitResult);
        LinearLayout starContainer = new LinearLayout(activity);
        layout.addView(starContainer);
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < maxStar; i++) {
            ImageView starIv = new ImageView(activity);
            starIv.setTag(i + 1 + "");
            starIv.setId(View.generateViewId());
            starIv.setImageResource(R.drawable.selector_star);
            starContainer.addView(starIv);
            viewList.add(starIv);
            // LayoutParams exist only after the star was added to its container.
            LinearLayout.LayoutParams sp = (LinearLayout.LayoutParams) starIv.getLayoutParams();
            sp.rightMargin = DensityUtils.dp2px(activity, 10);
            // Same fill-up-to-tapped behaviour as the style-3 star row; read-only stars get no
            // listener.
            starIv.setOnClickListener(editable ? v -> {
                ViewGroup parent = (ViewGroup) v.getParent();
                for (int j = 0; j < parent.getChildCount(); j++) {
                    parent.getChildAt(j).setSelected(false);
                }
                for (int k = 0; k < parent.getChildCount(); k++) {
                    View childAt = parent.getChildAt(k);
                    if (childAt.getId() == v.getId()) {
                        childAt.setSelected(true);
                        break;
                    }
                    childAt.setSelected(true);
                }
            } : null);
            if (i < value) {
                starIv.setSelected(true);
            }
        }

        itemViews.put(item.getId(), viewList);
        questionsLayout.addView(layout);
    }

    /**
     * 提交反馈结果时，收集反馈结果
     */
    private String collectAnswers() {
        // Walks the questions in HashMap order, so when several required questions are empty the
        // one reported first depends on that order, not on screen order.
        Set<String> viewItems = itemViews.keySet();
        for (String itemId : viewItems) {
            List<View> views = itemViews.get(itemId);
            if (views == null) {
                continue;
            }
            Feedback.ResultDetail detail = null;
            // Finds the ResultDetail with the same id; the loop does not stop, so with duplicate
            // ids the last match is used.
            for (Feedback.ResultDetail candidate : feedback.getResultDetailList()) {
                if (candidate.getId().equals(itemId)) {
                    detail = candidate;
                }
            }
            // Questions that have views but no ResultDetail are skipped.
            if (detail == null) {
                continue;
            }

            switch (detail.getQesType()) {
                case 1:
                case 7:
                    // The first checked button's tag becomes the result; for star-style questions
                    // each selected star overwrites it, so the last selected tag, equal to the
                    // number of stars lit, is kept.
                    for (View cv : views) {
                        if (cv instanceof RadioButton) {
                            RadioButton rb = ((RadioButton) cv);
                            if (rb.isChecked()) {
                                detail.setResult(String.valueOf(cv.getTag()));
                                break;
                            }
                        } else if (cv instanceof ImageView && cv.isSelected()) {
                            detail.setResult(String.valueOf(cv.getTag()));
                        }
                    }
                    // A required question without a result shows "<subject>是必填项！" and aborts with
                    // null; results already set on earlier questions stay in feedback until the
                    // next attempt.
                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;
                case 2:
                    // Cleared first, because a failed earlier attempt may have left a value;
                    // checked keys are then joined with commas in widget order, e.g. keys 1 and 3
                    // give "1,3".
                    detail.setResult("");
                    for (View cv : views) {
                        // The cast relies on addCheckBoxItem putting only CheckBox widgets in this
                        // list.
                        CheckBox cb = (CheckBox) cv;
                        if (cb.isChecked()) {
                            String result = detail.getResult();
                            detail.setResult(TextUtils.isEmpty(result)
                                    ? String.valueOf(cv.getTag())
                                    : result + "," + cv.getTag());
                        }
                    }
                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;
                case 3:
                    // The result is the checked step's tag, e.g. "60".
                    for (View cv : views) {
                        if (cv instanceof RadioButton) {
                            RadioButton rb = ((RadioButton) cv);
                            if (rb.isChecked()) {
                                detail.setResult(String.valueOf(cv.getTag()));
                            }
                        }
                    }
                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }


                    break;
                case 4:
                    for (View cv : views) {
                        if (cv instanceof EditText) {
                            // The box's current text becomes the result; an empty box gives "" and
                            // fails the required check.
                            detail.setResult(((EditText) cv).getText().toString());
                            break;
                        }
                    }
                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }
                    break;
                case 5:
                    // Selected stars form a prefix of the row, so the last selected tag equals how
                    // many stars are lit.
                    for (View cv : views) {
                        if (cv.isSelected()) {
                            detail.setResult(String.valueOf(cv.getTag()));
                        }
                    }
                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }
                    break;
            }
        }


        // Every ResultDetail is serialized, including those of unrendered questions whose result
        // stayed unset.
        return JsonUtils.toJson(feedback);
    }

    /**
     * Implemented by the host; called after a successful submit once per returned award, with
     * isFirst true only on the first call.
     */
    public interface AwardCallback {
        void onAward(String activityId, String activityName, boolean isFirst);
    }

}
