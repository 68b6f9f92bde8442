/*
 * Builds a survey form from a server template and posts the answers back; when the type is not 1
 * it also shows a contact hotline that can be dialled. initData reads the survey type and id from
 * the launching intent and requests the template. On success, buildResultDetails fills the shared
 * Feedback model with one ResultDetail per question, and showSatisfactionItems adds one view block
 * per question, recording its answer views in answerViews under the question id. On submit,
 * collectAnswers copies the on-screen state into the matching ResultDetail entries, checks
 * required questions, and serializes Feedback for the POST. Type 1 (conference) returns to
 * ConfInfoActivity on back or after a successful submit.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Feedback;
import com.alvoria.phone.model.Satisfaction;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.AppLocaleUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.FlowLayout;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.listener.ResultCallback;
import com.mideto.base.http.listener.StringListener;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.poc.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseHeadActivity {
    @BindView(R.id.satisfaction)
    LinearLayout parent;
    @BindView(R.id.btn_submit_satisfaction)
    Button btnSubmitSatisfaction;
    @BindView(R.id.tv_consumer_hotline)
    TextView tvHotline;
    @BindView(R.id.group_consumer_hotline)
    Group groupConsumerHotline;
    /**
     * Request model shared by buildResultDetails, which fills its header and one detail per
     * question, and collectAnswers, which writes each detail's result before the whole object is
     * serialized.
     */
    private Feedback feedback;
    /**
     * 1 selects the conference survey; any other value, including the default 2 when the extra is
     * missing, selects the tenant contact-us form.
     */
    private int feedbackType;
    /**
     * Sent as conferenceId or tenantId depending on feedbackType, and stored as the feedback
     * destination.
     */
    private String destId;
    /**
     * Question id to the views that hold its answer. collectAnswers matches each key against
     * ResultDetail ids, so a question with no entry here is never read.
     */
    private HashMap<String, ArrayList<View>> answerViews;


    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        // This reads feedbackType, which initData sets from the intent, so the title and hotline
        // choice depend on initData having run first.
        super.initView();
        {
            setTitleText(getString(feedbackType == 1 ? R.string.satisfaction_survey : R.string.contact_us));
            if (feedbackType == 1) {
                groupConsumerHotline.setVisibility(View.GONE);
            } else {
                loadHotline();
                groupConsumerHotline.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {
        feedback = new Feedback();
        answerViews = new HashMap<>();
        // Missing extra defaults to 2, the contact-us path.
        feedbackType = getIntent().getIntExtra("FeedbackType", 2);
        destId = getIntent().getStringExtra("ID");
        // The request is asynchronous; the form is built later in its success callback, not here.
        loadSatisfactionTemplate(feedbackType);
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        // For type 1, back leads to the conference info screen instead of only closing.
        if (feedbackType == 1) {
            openConfInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Only the template request carries a tag, so the hotline and submit requests are not
        // cancelled here.
        HttpClient2.cancelByTag("querySatisfactionTemplate");
        super.onDestroy();
    }

    @OnClick(R.id.tv_consumer_hotline)
    public void callConsumerHotline(TextView view) {
        // Strips any extension or second number from the displayed text. For "400-123转8" the part
        // before 转 is dialled ("400-123"); for "111/222" it is "111". Split drops trailing empty
        // strings, so "400-123转" has one part and the whole text is dialled.
        String phone = view.getText().toString();
        String[] extensionParts = phone.split("转");
        String[] slashParts = phone.split("/");
        String phoneNumber = "";
        if (extensionParts.length >= 2) {
            phoneNumber = extensionParts[0];
        } else if (slashParts.length >= 2) {
            phoneNumber = slashParts[0];
        } else {
            phoneNumber = phone;
        }

        // ACTION_DIAL only opens the dialer with the number filled in; the user still starts the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openConfInfo() {
        // setClass retargets the activity's own intent, so its extras (FeedbackType, ID) go along
        // to ConfInfoActivity.
        Intent intent = getIntent().setClass(FeedbackActivity.this, ConfInfoActivity.class);
        startActivity(intent);
    }

    private void loadSatisfactionTemplate(int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            // The same id is sent under a different key for conference and tenant surveys.
            if (type == 1)
                jsonObject.put("conferenceId", destId);
            else
                jsonObject.put("tenantId", destId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient2.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/associated/getSatisfaction")
                .header("Authorization", Config.getVmsToken()).body(jsonObject.toString())
                .setAsync(true).tag("querySatisfactionTemplate").build().execute(new StringListener() {
            // Failures are ignored: no questions are added and the form stays empty.
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Only a response with code 0 and a non-empty data array builds the form, and
                    // only the first template in that array is used.
                    if (0 == jsonObject.optInt("code")) {
                        if (jsonObject.optJSONArray("data") != null) {
                            JSONArray templateArray = jsonObject.optJSONArray("data");
                            if (templateArray.length() > 0) {
                                JSONObject template = (JSONObject) templateArray.get(0);
                                String satisfactionDetailsJson = template.optJSONArray("satisfactionDetailList").toString();
                                ArrayList<Satisfaction> satisfactions = JsonUtils.fromJson(satisfactionDetailsJson, new TypeToken<ArrayList<Satisfaction>>() {
                                }.getType());
                                // Must run before the views are built, because collectAnswers
                                // looks up details created here by question id.
                                buildResultDetails(satisfactions);
                                showSatisfactionItems(satisfactions);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void buildResultDetails(ArrayList<Satisfaction> satisfactions) {
        // An empty or null list leaves feedback without details and sends nothing else.
        if (satisfactions != null && satisfactions.size() > 0) {
            // The template reference is taken from the first question only, so all questions are
            // treated as belonging to one template.
            feedback.setFkSatisfaction(satisfactions.get(0).getFkSatisfaction());
            feedback.setDestId(destId);
            // Both user fields fall back to an empty string when nothing is stored.
            feedback.setCreateUserId(MmkvStore.getString("sp_userid", ""));
            feedback.setCreateUserName(MmkvStore.getString("ulink_name", ""));

            ArrayList<Feedback.ResultDetail> details = new ArrayList<>();
            for (Satisfaction s : satisfactions) {
                Feedback.ResultDetail detail = new Feedback.ResultDetail();
                detail.setId(s.getId());
                detail.setQesType(s.getQesType());
                detail.setSubject(s.getSubject());
                detail.setContent(s.getContent());
                // isRequired is a numeric flag; only the value 1 counts as required.
                detail.setRequire(s.getIsRequired() == 1);
                details.add(detail);
            }

            feedback.setResultDetailList(details);
        }
    }

    private void showSatisfactionItems(ArrayList<Satisfaction> satisfactions) {
        if (satisfactions != null && satisfactions.size() > 0) {
            // Submission is enabled only after at least one question arrived.
            btnSubmitSatisfaction.setEnabled(true);
            if (feedbackType != 1) {
                // The contact-us form gets a bold thank-you heading above the questions; the
                // conference survey does not.
                TextView tvTip = new TextView(this);
                tvTip.setText(R.string.satisfaction_thanks);
                tvTip.setTextSize(16);
                tvTip.setTextColor(Color.BLACK);
                tvTip.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                parent.addView(tvTip);
                // The cast holds because a view added to a LinearLayout without params gets
                // LinearLayout params; the margins change on the next layout pass.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvTip.getLayoutParams();
                layoutParams.leftMargin = DensityUtils.dpToPx(FeedbackActivity.this, 16);
                layoutParams.topMargin = DensityUtils.dpToPx(FeedbackActivity.this, 16);
            }
            for (Satisfaction satisfaction : satisfactions) {
                addQuestion(satisfaction);
            }
        }
    }

    private void addQuestion(Satisfaction satisfaction) {
        // Question types: 1 single choice, 2 multi-select tags, 3 score radios, 4 free text, 5
        // stars. Any other type gets no view and no answerViews entry, so its detail is submitted
        // without a result.
        switch (satisfaction.getQesType()) {
            case 1:
                addSingleChoice(satisfaction);
                break;
            case 2:
                addTagAnswer(satisfaction);
                break;
            case 3:
                addRatingRadios(satisfaction);
                break;
            case 4:
                addTextAnswer(satisfaction);
                break;
            case 5:
                addStarRating(satisfaction);
                break;
        }
    }

    private void addStarRating(Satisfaction satisfaction) {
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setTag(satisfaction);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(DensityUtils.dpToPx(FeedbackActivity.this, 16), DensityUtils.dpToPx(FeedbackActivity.this, 16),
                DensityUtils.dpToPx(FeedbackActivity.this, 16), 0);

        addSubjectLabel(verticalLayout, satisfaction);

        // For stars, content holds the number of stars and defaultValue how many start selected.
        // With content "5" and default "3", stars 1 to 3 start selected.
        final int count = NumberUtils.parseInt(satisfaction.getContent());
        final int defaultVal = NumberUtils.parseInt(satisfaction.getDefaultValue());
        LinearLayout starLayout = new LinearLayout(this);
        verticalLayout.addView(starLayout);
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(this);
            // The tag is the 1-based star number, which collectAnswers returns as the answer.
            image.setTag("" + (i + 1));
            // A unique id lets the click handler find the clicked star among its siblings.
            image.setId(View.generateViewId());
            image.setImageResource(R.drawable.selector_star);
            starLayout.addView(image);
            views.add(image);

            LinearLayout.LayoutParams btnLayoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
            btnLayoutParams.rightMargin = DensityUtils.dpToPx(FeedbackActivity.this, 10);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every star, then selects from the first up to the clicked one.
                    // Clicking the fourth of five leaves stars 1 to 4 selected, so at least one
                    // star stays selected after any click.
                    ViewGroup viewGroup = ((ViewGroup) v.getParent());
                    for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
                        viewGroup.getChildAt(childIndex).setSelected(false);
                    }
                    // select every star up to and including the clicked one
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View star = viewGroup.getChildAt(i);
                        star.setSelected(true);
                        if (star.getId() == v.getId()) {
                            break;
                        }
                    }
                }
            });

            if (i < defaultVal) {
                image.setSelected(true);
            }

        }

        // All stars of the question are stored in order, so the last selected one carries the
        // highest number.
        answerViews.put(satisfaction.getId(), views);
        parent.addView(verticalLayout);
    }

    private void addSubjectLabel(LinearLayout verticalLayout, Satisfaction satisfaction) {
        // The heading appears only when showSubject is 1 and the subject is not empty; required
        // questions get a red asterisk in front.
        if (satisfaction.getShowSubject() == 1 && !TextUtils.isEmpty(satisfaction.getSubject())) {
            LinearLayout labelLayout = new LinearLayout(this);
            labelLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (satisfaction.getIsRequired() == 1) {
                TextView requiredMark = new TextView(this);
                requiredMark.setText("*");
                requiredMark.setTextColor(Color.RED);
                labelLayout.addView(requiredMark);
            }
            TextView label = new TextView(this);
            label.setText(satisfaction.getSubject());
            label.setTextColor(Color.BLACK);
            labelLayout.addView(label);
            verticalLayout.addView(labelLayout);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) label.getLayoutParams();
            layoutParams.bottomMargin = DensityUtils.dpToPx(FeedbackActivity.this, 16);

        }
    }

    private void addSingleChoice(Satisfaction satisfaction) {
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setTag(satisfaction);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(DensityUtils.dpToPx(FeedbackActivity.this, 16), DensityUtils.dpToPx(FeedbackActivity.this, 16),
                DensityUtils.dpToPx(FeedbackActivity.this, 16), 0);

        addSubjectLabel(verticalLayout, satisfaction);

        try {
            // Content is a JSON array of objects with an integer "key" and a text "value". Options
            // go into a HashMap, so a repeated key keeps its last text and the display order
            // follows the map's key order, not the array order.
            JSONArray contentArray = new JSONArray(satisfaction.getContent());
            HashMap<Integer, String> radioAnswers = new HashMap<>();
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject obj = (JSONObject) contentArray.get(i);
                radioAnswers.put(obj.optInt("key"), obj.optString("value"));
            }

            FlowLayout flowLayout = new FlowLayout(this);
            verticalLayout.addView(flowLayout);
            LinearLayout.LayoutParams tagLayoutParams = (LinearLayout.LayoutParams) flowLayout.getLayoutParams();
            tagLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tagLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ArrayList<View> views = new ArrayList<>();
            String defValues = satisfaction.getDefaultValue();
            // Each option's tag is its key as text; that string becomes the answer when the option
            // is selected.
            for (Integer integer : radioAnswers.keySet()) {
                TextView tv = new TextView(this);
                tv.setTag("" + integer);
                tv.setText(radioAnswers.get(integer));
                tv.setBackgroundResource(R.drawable.selector_feedback_item_bg);
                tv.setId(View.generateViewId());
                tv.setTextSize(13);
                flowLayout.addView(tv);
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnLayoutParams.rightMargin = DensityUtils.dpToPx(FeedbackActivity.this, 10);
                btnLayoutParams.bottomMargin = DensityUtils.dpToPx(FeedbackActivity.this, 10);
                tv.setLayoutParams(btnLayoutParams);
                views.add(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the tapped option and deselects the others when it turns on, so
                        // at most one option is selected and tapping the selected one clears it.
                        v.setSelected(!v.isSelected());
                        // only one option may be selected at a time
                        if (v.isSelected()) {
                            ViewGroup viewParent = (ViewGroup) v.getParent();
                            for (int j = 0; j < viewParent.getChildCount(); j++) {
                                if (v.getId() != viewParent.getChildAt(j).getId())
                                    viewParent.getChildAt(j).setSelected(false);
                            }
                        }
                    }
                });
                // Preselects the option whose key equals defaultValue, compared as text, e.g.
                // default "2" selects the option with key 2.
                if (defValues.equals("" + integer))
                    tv.setSelected(true);
            }

            answerViews.put(satisfaction.getId(), views);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        parent.addView(verticalLayout);
    }

    private void addTextAnswer(Satisfaction satisfaction) {
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setTag(satisfaction);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(DensityUtils.dpToPx(FeedbackActivity.this, 16), DensityUtils.dpToPx(FeedbackActivity.this, 16),
                DensityUtils.dpToPx(FeedbackActivity.this, 16), 0);

        addSubjectLabel(verticalLayout, satisfaction);

        EditText editText = new EditText(this);
        // The question description serves as the placeholder, and defaultValue fills the box
        // before any input.
        editText.setHint(satisfaction.getDescription());
        int padding = DensityUtils.dpToPx(FeedbackActivity.this, 10);
        editText.setPadding(padding, padding, padding, padding);
        editText.setTextSize(15);
        editText.setGravity(Gravity.START);
        editText.setLines(5);
        editText.setBackgroundResource(R.drawable.shape_editext_feedback);
        verticalLayout.addView(editText);
        LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
        editLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        editLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        parent.addView(verticalLayout);
        editText.setText(satisfaction.getDefaultValue());

        // The single EditText is the only answer view; collectAnswers reads its text as the
        // result.
        ArrayList<View> views = new ArrayList<>();
        views.add(editText);
        answerViews.put(satisfaction.getId(), views);

    }

    private void addTagAnswer(Satisfaction satisfaction) {
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setTag(satisfaction);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(DensityUtils.dpToPx(FeedbackActivity.this, 16), DensityUtils.dpToPx(FeedbackActivity.this, 16),
                DensityUtils.dpToPx(FeedbackActivity.this, 16), 0);

        addSubjectLabel(verticalLayout, satisfaction);

        try {
            JSONArray contentArray = new JSONArray(satisfaction.getContent());
            HashMap<Integer, String> radioAnswers = new HashMap<>();
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject obj = (JSONObject) contentArray.get(i);
                radioAnswers.put(obj.optInt("key"), obj.optString("value"));
            }

            FlowLayout flowLayout = new FlowLayout(this);
            verticalLayout.addView(flowLayout);
            LinearLayout.LayoutParams tagLayoutParams = (LinearLayout.LayoutParams) flowLayout.getLayoutParams();
            tagLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tagLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            ArrayList<View> views = new ArrayList<>();
            // defaultValue is a comma-separated list of keys; each option whose key appears in it
            // starts selected, e.g. "1,3" preselects keys 1 and 3.
            String[] defValuesArray = satisfaction.getDefaultValue().split(",");
            for (Integer integer : radioAnswers.keySet()) {
                TextView tv = new TextView(this);
                tv.setTag("" + integer);
                tv.setText(radioAnswers.get(integer));
                tv.setBackgroundResource(R.drawable.selector_feedback_item_bg);
                tv.setId(View.generateViewId());
                tv.setTextSize(13);
                flowLayout.addView(tv);
                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnLayoutParams.rightMargin = DensityUtils.dpToPx(FeedbackActivity.this, 10);
                btnLayoutParams.bottomMargin = DensityUtils.dpToPx(FeedbackActivity.this, 10);
                tv.setLayoutParams(btnLayoutParams);
                views.add(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Options toggle independently, so any number can be selected.
                        v.setSelected(!v.isSelected());
                    }
                });
                for (String def : defValuesArray) {
                    if (def.equals("" + integer))
                        tv.setSelected(true);
                }
            }

            answerViews.put(satisfaction.getId(), views);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        parent.addView(verticalLayout);
    }

    private void addRatingRadios(Satisfaction satisfaction) {
        LinearLayout verticalLayout = new LinearLayout(this);
        verticalLayout.setTag(satisfaction);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setPadding(DensityUtils.dpToPx(FeedbackActivity.this, 16), DensityUtils.dpToPx(FeedbackActivity.this, 16),
                DensityUtils.dpToPx(FeedbackActivity.this, 16), 0);

        addSubjectLabel(verticalLayout, satisfaction);

        try {
            // Content gives max, min and interval, defaulting to 100, 20 and 20. count = (100 -
            // 20) / 20 + 1 = 5 buttons, scored 20, 40, 60, 80 and 100.
            JSONObject content = new JSONObject(satisfaction.getContent());
            int max = content.optInt("max", 100);
            int min = content.optInt("min", 20);
            int interval = content.optInt("interval", 20);
            int count = (max - min) / interval + 1;
            ArrayList<View> views = new ArrayList<>();
            // The RadioGroup keeps at most one button checked.
            RadioGroup group = new RadioGroup(this);
            group.setOrientation(RadioGroup.HORIZONTAL);
            for (int i = 0; i < count; i++) {
                int score = i * interval + min;
                RadioButton radioButton = new RadioButton(this);
                RadioGroup.LayoutParams btnLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnLayoutParams.setMargins(DensityUtils.dpToPx(FeedbackActivity.this, 16), 0, 0, 0);
                radioButton.setPadding(0, 0, 0, 0);
                // The label shows the score that the tag holds.
                radioButton.setText(score + "分");
                radioButton.setTag("" + score);
                group.addView(radioButton);
                views.add(radioButton);
                // The button whose score equals defaultValue, compared as text, starts checked.
                if (("" + score).equals("" + satisfaction.getDefaultValue()))
                    radioButton.setChecked(true);
            }
            verticalLayout.addView(group);
            answerViews.put(satisfaction.getId(), views);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parent.addView(verticalLayout);
    }

    @OnClick(R.id.btn_submit_satisfaction)
    public void submitSatisfactionClick() {
        submitAnswers();
    }

    private void submitAnswers() {
        // collectAnswers returns null once a required question is unanswered; it has already shown
        // a toast, so this just stops.
        String result = collectAnswers();
        LogUtils.logDebug("feedbackResult", result);

        if (TextUtils.isEmpty(result))
            return;

        String url = Config.getVmsUrl() + "/admin/api/v2/associated/answerSatisfaction";
        // Conference surveys post to their own endpoint; all other types share one.
        if (feedbackType == 1) {
            url = Config.getVmsUrl() + "/admin/api/v2/associated/answerConfSatisfaction";
        }
        HttpClient2.getInstance().url(url)
                .header("Authorization", Config.getVmsToken()).body(result).responseType(Result.class)
                .parser(new TypedJsonParser<>()).setAsync(true).build().execute(new ResultCallback<Result>() {


                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(FeedbackActivity.this, message);
                    }

                    @Override
                    public void onSuccess(Result data) {
                        // Only code 0 counts as success. The activity closes after success, after
                        // first opening the conference info screen for type 1; otherwise the
                        // server message is shown and the form stays open.
                        if (data.getCode() == 0) {
                            ToastUtils.showToast(FeedbackActivity.this, "感谢您的反馈");
                            if (feedbackType == 1) {
                                openConfInfo();
                            }
                            finish();
                        } else {
                            ToastUtils.showToast(FeedbackActivity.this, data.getMessage());
                        }
                    }
                });
    }

    /**
     * Walks answerViews, not the question list, so questions are checked in the map's key order
     * and the first missing required one, in that order, is reported.
     */
    private String collectAnswers() {
        for (String key : answerViews.keySet()) {
            ArrayList<View> values = answerViews.get(key);
            if (null == values)
                continue;

            Feedback.ResultDetail detail = null;
            // Finds the detail with the same id; if several match, the last one is used.
            for (Feedback.ResultDetail resultDetail : feedback.getResultDetailList()) {
                if (resultDetail.getId().equals(key))
                    detail = resultDetail;
            }
            if (null == detail)
                continue;

            switch (detail.getQesType()) {
                case 1:
                    //setResult from single-choice tags
                    detail.setResult("");
                    for (View v : values) {
                        if (v.isSelected()) {
                            detail.setResult((String) v.getTag());
                            break;
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.showToast(this, detail.getSubject() + "是必填项！");
                        return null;
                    }
                    break;
                case 2:
                    //setResult from tag group
                    detail.setResult("");
                    for (View v : values) {
                        if (v.isSelected()) {
                            String oldResult = detail.getResult();
                            detail.setResult(TextUtils.isEmpty(oldResult) ? (String) v.getTag() : (oldResult + "," + v.getTag()));
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.showToast(this, detail.getSubject() + "是必填项！");
                        return null;
                    }
                    break;
                case 3:
                    //setResult from radio buttons
                    for (View v : values) {
                        if (v instanceof RadioButton && ((RadioButton) v).isChecked()) {
                            detail.setResult((String) v.getTag());
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.showToast(this, detail.getSubject() + "是必填项！");
                        return null;
                    }
                    break;
                case 4:
                    //setResult from edit text
                    for (View v : values) {
                        if (v instanceof EditText) {
                            detail.setResult(((EditText) v).getText().toString());
                            break;
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.showToast(this, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;
                case 5:
                    //setResult from star rating
                    for (View v : values) {
                        if (v.isSelected()) {
                            detail.setResult((String) v.getTag());
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.showToast(this, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;
            }
        }
        // The whole model is serialized, including details whose questions had no views.
        return JsonUtils.toJson(feedback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For type 1 the hardware back key opens the conference info screen and closes this one
        // before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (feedbackType == 1) {
                openConfInfo();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadHotline() {
        final JSONObject params = new JSONObject();
        LogUtils.logDebug("test", "LanguageUtil.getAppLocale(this)=" + AppLocaleUtils.getLocale(this));
        LogUtils.logDebug("test", "LanguageUtil.getAppLocale(this)=" + Locale.CHINA);
        // The dictionary entry is chosen by app locale: exactly Locale.CHINA asks for CONTACT_US,
        // any other locale for CONTACT_US_EN.
        boolean isChinese = Locale.CHINA.equals(AppLocaleUtils.getLocale(this));
        try {
            if (isChinese) {
                params.put("type", "CONTACT_US");
                params.put("dkey", "CONTACT_US");
            } else {
                params.put("type", "CONTACT_US");
                params.put("dkey", "CONTACT_US_EN");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failures are ignored, leaving the hotline text as the layout sets it.
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .header("Authorization", Config.getVmsToken())
                .setAsync(true)
                .body(params)
                .build()
                .execute(new StringListener() {

                    @Override
                    public void onSuccess(String data) {
                        parseHotlineResponse(data);
                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });
    }

    private void parseHotlineResponse(String data) {
        try {
            JSONObject response = new JSONObject(data);
            JSONObject obj = response.optJSONObject("data");
            // Only a data object whose key is one of the two contact entries is used.
            if (null != obj  && ("CONTACT_US".equals(obj.optString("key"))
                    || "CONTACT_US_EN".equals(obj.optString("key")))) {
                final String phone = obj.optString("value", "");
                // A value with no colon is shown whole; otherwise only the text after the first
                // colon is shown, e.g. "Hotline:400-1234" shows "400-1234" and "a:b:c" shows "b".
                // An empty value sets empty text.
                final String[] split = phone.split(":");
                if (split.length == 1) {
                    tvHotline.setText(split[0]);
                } else if (split.length > 1) {
                    tvHotline.setText(split[1]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
