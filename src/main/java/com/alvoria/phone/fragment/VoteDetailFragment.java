/*
 * Shows one vote passed in the fragment arguments as a stack of question cards, lets the user
 * answer them, and posts the answers as JSON. initViews reads the Vote and builds a VoteSubmit
 * form with one empty ResultDetail per question. initData then renders the header and cards
 * through showVote, addQuestions and createVoteItem, whose per-type builders append a card to
 * votesLayout and record its input views in detailViews under the question id. On submit,
 * collectResult reads those views back into the matching ResultDetail entries, stops at the first
 * empty required answer, and submitVote posts the serialized form. onVoteMessage updates the
 * status for this vote and may close the screen.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import api.model.Result;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.Vote;
import com.alvoria.phone.model.VoteDetail;
import com.alvoria.phone.model.VoteSubmit;
import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.utils.LogUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.NormalDialog;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.j.TypedJsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.AppLogger;
import com.mideto.ulink.poc.R;

import ecm.model.VoteMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a parcelable Vote under the argument key "Vote"; everything shown on screen and the form
 * sent to the server come from that one object.
 */
public class VoteDetailFragment extends BaseFragment {

    private static final String TAG = VoteDetailFragment.class.getSimpleName();

    /**
     * Container that receives every question card in question order; it is looked up in initData
     * before showVote runs, because each builder appends to it.
     */
    private LinearLayout votesLayout;
    private Vote vote;
    /**
     * Answer form sent to the server. Its ResultDetail list is created in initViews with one entry
     * per question, and collectResult writes each answer into the entry whose id matches the
     * question id used in detailViews.
     */
    private VoteSubmit voteSubmit;
    /**
     * These sizes are pixels read from dimension resources in initViews. The builders pass them to
     * setTextSize with COMPLEX_UNIT_PX and to AbsoluteSizeSpan, which also takes pixels, so no
     * further scaling is applied.
     */
    private int textSizeSmall;
    private int textSizeNormal;
    private int textSizeLarge;
    /**
     * Maps question id to the input views built for it: radio buttons, check boxes, one EditText
     * or star images. Insertion order follows card order. A choice question whose content fails to
     * parse gets no entry, and a second put for the same id replaces the earlier list.
     */
    private final Map<String, List<View>> detailViews = new LinkedHashMap<>();

    /**
     * Builds the card heading as a single styled TextView: number and subject in dark bold large
     * text, then a grey type marker for single or multiple choice, then a red asterisk when the
     * question is required.
     */
    private void addQuestionTitle(int i, LinearLayout linearLayout, VoteDetail voteDetail) {
        String qesType = "";

        if (voteDetail.getQesType() == 1) {
            qesType = "（单选）";
        } else if (voteDetail.getQesType() == 2) {
            qesType = "（多选）";
        }

        // Example: i = 2 and subject "Color" give the title "2、Color", seven characters, so the
        // title spans below cover indexes 0 to 7.
        String title = String.format(Locale.CHINA, "%d、%s", i, voteDetail.getSubject());
        String text = String.format(Locale.CHINA, "%s%s%s", title, qesType, (voteDetail.getIsRequired() == 1) ? "*" : "");

        SpannableString styledText = new SpannableString(text);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(textSizeLarge), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The marker spans start at the end of the title and run for the marker's length; for
        // question types other than 1 and 2 the marker is empty, so these spans cover no
        // characters.
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), title.length(), title.length() + qesType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(textSizeSmall), title.length(), title.length() + qesType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new StyleSpan(Typeface.BOLD), title.length(), title.length() + qesType.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (voteDetail.getIsRequired() == 1) {
            // When required, the asterisk is always the last character of text, so it is addressed
            // as text.length() - 1 to text.length().
            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#F44336")), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new AbsoluteSizeSpan(textSizeLarge), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new StyleSpan(Typeface.BOLD), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView textView = new TextView(activity);
        textView.setText(styledText);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin of 2 is raw pixels, while the bottom margin is converted from dp.
        layoutParams.leftMargin = 2;
        layoutParams.bottomMargin = DensityUtils.dp2px(activity, 10);
        linearLayout.addView(textView, layoutParams);
    }


    /**
     * @return Json 字符串
     */
    private String collectResult() {
        // Walks the questions in card order and copies each answer into its ResultDetail. At the
        // first required question left empty it shows a toast and returns null; otherwise it
        // returns the JSON of the whole form. Answers already written for earlier questions stay
        // in voteSubmit, so the next attempt starts from them.
        for (String questionId : detailViews.keySet()) {
            List<View> views = detailViews.get(questionId);
            // Questions without recorded views, such as unsupported types or choice content that
            // failed to parse, keep whatever result their entry already has and are never checked
            // for being required.
            if (views == null) {
                continue;
            }

            VoteSubmit.ResultDetail detail = null;
            // Linear search without a break: if two entries shared an id, the last one would
            // receive the answer.
            for (VoteSubmit.ResultDetail result : voteSubmit.getResultDetailList()) {
                if (result.getId().equals(questionId)) {
                    detail = result;
                }
            }

            if (detail == null) {
                continue;
            }

            // The type comes from the ResultDetail copied in initViews, so it matches the type
            // createVoteItem dispatched on; for type 7 the kind of view depends on the scale
            // style, which the case below handles.
            switch (detail.getQesType()) {
                case 5:
                    // Star selection is always contiguous from the first star, so the tag of the
                    // last selected star is the star count. Example: clicking the third of five
                    // stars selects stars 1 to 3 and the result becomes "3".
                    for (View view : views) {
                        if (view.isSelected()) {
                            detail.setResult(String.valueOf(view.getTag()));
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;

                case 4:
                    // The text card records a single EditText; its current text, even when empty,
                    // replaces any earlier result.
                    for (View view : views) {
                        if (view instanceof EditText) {
                            detail.setResult(((EditText) view).getText().toString());
                            break;
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;

                case 3:
                    // Score-range buttons carry their score as tag, for example "60"; a RadioGroup
                    // allows one checked button, so at most one tag is written.
                    for (View view : views) {
                        if (!(view instanceof RadioButton)) {
                            continue;
                        }

                        if (((RadioButton) view).isChecked()) {
                            detail.setResult(String.valueOf(view.getTag()));
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;

                // Type 7 may be built either as star ImageViews or as radio buttons depending on
                // its styleType, so both are handled here; type 1 only has radio buttons. The
                // first checked button ends the loop, while for stars the last selected one wins,
                // giving the count as in type 5. An empty view list leaves the result unset.
                case 7:
                case 1:
                    for (View view : views) {
                        if (!(view instanceof RadioButton)) {
                            if ((view instanceof ImageView) && view.isSelected()) {
                                detail.setResult(String.valueOf(view.getTag()));
                            }
                            continue;
                        }

                        if (((RadioButton) view).isChecked()) {
                            detail.setResult(String.valueOf(view.getTag()));
                            break;
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;

                case 2:
                    // Cleared first so that boxes unchecked since an earlier attempt are dropped.
                    // Checked tags are then joined in card order, e.g. keys 1 and 3 give "1,3",
                    // the same comma format addCheckBoxQuestion splits when it prefills boxes.
                    detail.setResult("");

                    for (View view : views) {
                        // Each view is cast to CheckBox, which holds because addCheckBoxQuestion
                        // records nothing but check boxes for this type.
                        if (((CheckBox) view).isChecked()) {
                            String result = detail.getResult();

                            detail.setResult(
                                    TextUtils.isEmpty(result) ?
                                            String.valueOf(view.getTag())
                                            :
                                            result + "," + view.getTag()
                            );
                        }
                    }

                    if (detail.isRequire() && TextUtils.isEmpty(detail.getResult())) {
                        ToastUtils.show(activity, detail.getSubject() + "是必填项！");
                        return null;
                    }

                    break;

                // Any other type gets no result written and no required check.
                default:
                    break;
            }
        }

        // The entire form is serialized, including entries that were skipped above or have no
        // answer.
        return JsonUtils.toJson(voteSubmit);
    }

    /**
     * Builds a free-text card: the title plus a five-line EditText that shows the question's
     * description as hint and is prefilled with the previous answer or, when there is none, the
     * default value. In read-only mode the field is made non-focusable so it cannot be typed into.
     */
    private void addTextQuestion(int i, VoteDetail voteDetail, String previousResult, boolean isEditable) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout.setTag(voteDetail);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), 0);
        addQuestionTitle(i, linearLayout, voteDetail);

        EditText editText = new EditText(activity);
        editText.setHint(voteDetail.getDescription());
        int padding = DensityUtils.dp2px(activity, 10);
        editText.setPadding(padding, padding, padding, padding);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
        editText.setGravity(Gravity.START | Gravity.LEFT);
        editText.setLines(5);
        editText.setBackgroundResource(R.drawable.shape_editext_feedback);
        linearLayout.addView(editText);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(activity, 10);
        votesLayout.addView(linearLayout, layoutParams);

        // A null previousResult means the user has not answered yet, so the default applies; an
        // empty previous answer is shown as empty rather than replaced.
        editText.setText(previousResult == null ? voteDetail.getDefaultValue() : previousResult);
        editText.setFocusable(isEditable);

        // A one-element list, which the type 4 branch of collectResult reads by looking for the
        // EditText.
        List<View> views = new ArrayList<>();
        views.add(editText);
        detailViews.put(voteDetail.getId(), views);
    }

    /**
     * Builds a multiple-choice card from content, a JSON array of objects with "key" and "value":
     * one CheckBox per option, with the key text as tag and the value as label. If the content
     * cannot be parsed, the card is still added with only its title and no entry in detailViews.
     */
    private void addCheckBoxQuestion(int i, VoteDetail voteDetail, String previousResult, boolean isEditable) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout.setTag(voteDetail);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), 0);
        addQuestionTitle(i, linearLayout, voteDetail);

        try {

            JSONArray jsonArray = new JSONArray(voteDetail.getContent());

            // The LinkedHashMap keeps array order. A repeated key keeps its first position but
            // takes the later label, and a missing "key" reads as 0 through optInt.
            Map<Integer, String> map = new LinkedHashMap<>();
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = (JSONObject) jsonArray.get(j);
                map.put(object.optInt("key"), object.optString("value"));
            }

            LinearLayout viewGroup = new LinearLayout(activity);
            viewGroup.setOrientation(LinearLayout.VERTICAL);

            int margin = DensityUtils.dp2px(activity, 8);

            List<View> views = new ArrayList<>();
            // The previous or default answer is a comma-separated list of keys, e.g. "1,3" checks
            // the boxes tagged "1" and "3".
            String[] defaultResult = (previousResult == null ? voteDetail.getDefaultValue() : previousResult).split(",");
            for (Integer key : map.keySet()) {

                CheckBox checkBox = new CheckBox(activity);
                checkBox.setEnabled(isEditable);
                checkBox.setTag(key + "");
                checkBox.setText(map.get(key));
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
                checkBox.setTextColor(Color.parseColor("#333333"));
                checkBox.setId(View.generateViewId());

                if (isEditable) {
                    checkBox.setPadding(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                    checkBox.setButtonDrawable(R.drawable.selector_questionnaire_check_box);
                } else {
                    checkBox.setPadding(0, 0, DensityUtils.dp2px(activity, 10), 0);
                    checkBox.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    checkBox.setTextDirection(View.TEXT_DIRECTION_INHERIT);

                    checkBox.setButtonDrawable(R.drawable.selector_vote_result_radio_button);
                }

                for (String aDefaultResult : defaultResult) {
                    if (aDefaultResult.equals(key + "")) {
                        checkBox.setChecked(true);
                    }
                }
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.bottomMargin = margin;
                viewGroup.addView(checkBox, p);
                views.add(checkBox);
            }
            linearLayout.addView(viewGroup);

            // Registered only after every box is built, so a parse failure leaves no entry for
            // this question.
            detailViews.put(voteDetail.getId(), views);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(activity, 10);
        votesLayout.addView(linearLayout, layoutParams);
    }

    /**
     * 添加评分范围题
     *
     * @param i             问题顺序标识
     * @param voteDetail    问题详情
     * @param previousResult 之前填写的内容
     * @param isEditable    是否编辑
     */
    private void addScoreRangeQuestion(int i, VoteDetail voteDetail, String previousResult, boolean isEditable) {
        // Builds a horizontal row of score buttons from content, a JSON object with "min", "max"
        // and "interval"; missing values fall back to 20, 100 and 20.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout.setTag(voteDetail);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), 0);
        addQuestionTitle(i, linearLayout, voteDetail);
        try {
            JSONObject jsonObject = new JSONObject(voteDetail.getContent());
            int max = jsonObject.optInt("max", 100);
            int min = jsonObject.optInt("min", 20);
            int gap = jsonObject.optInt("interval", 20);
            // Example: min 20, max 100, interval 20 give (100 - 20) / 20 + 1 = 5 buttons scored
            // 20, 40, 60, 80 and 100. Integer division drops a remainder, so min 10, max 100,
            // interval 20 also give 5 buttons, ending at 90.
            int num = (max - min) / gap + 1;
            List<View> views = new ArrayList<>();
            RadioGroup radioGroup = new RadioGroup(activity);

            radioGroup.setOrientation(LinearLayout.HORIZONTAL);

            // A null previousResult means not yet answered, so the question's default value picks
            // the initial button.
            String defaultOption = previousResult != null ? previousResult : voteDetail.getDefaultValue();

            for (int j = 0; j < num; j++) {

                int key = j * gap + min;

                RadioButton radioButton = new RadioButton(activity);
                radioButton.setEnabled(isEditable);
                radioButton.setBackgroundResource(R.drawable.selector_questionnaire_radio_button);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DensityUtils.dp2px(activity, 16), 0, 0, 0);
                radioButton.setPadding(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                // The label shows the same value as the tag.
                radioButton.setText(key + "分");
                radioButton.setTag(String.valueOf(key));
                radioGroup.addView(radioButton);
                views.add(radioButton);

                // A button is checked only when the default's text equals the score's decimal
                // form, such as "60".
                if (String.valueOf(key).equals(defaultOption)) {
                    radioButton.setChecked(true);
                }
            }
            linearLayout.addView(radioGroup);

            detailViews.put(voteDetail.getId(), views);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(activity, 10);
        votesLayout.addView(linearLayout, layoutParams);
    }

    /**
     * Builds a scale card from content, a JSON object with "styleType", "optionCount" and
     * "optionDetailList". Unlike the other builders, a parse failure logs and returns before any
     * view exists, so neither a card nor a detailViews entry appears. Style 3 shows optionCount
     * stars, style 2 a radio list labelled by description, and style 1 a radio list labelled by
     * score framed by the first and last descriptions.
     */
    private void addScaleQuestion(int i, VoteDetail voteDetail, String previousResult, boolean isEditable) {
        int styleType;
        int optionCount;
        JSONArray jsonArray;

        try {
            JSONObject jsonObject = new JSONObject(voteDetail.getContent());
            // getInt and getJSONArray throw when a key is missing, so all three fields must be
            // present even though each style uses only some of them.
            styleType = jsonObject.getInt("styleType");
            optionCount = jsonObject.getInt("optionCount");
            jsonArray = jsonObject.getJSONArray("optionDetailList");
        } catch (JSONException e) {
            AppLogger.error(TAG, e.getLocalizedMessage());
            return;
        }

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout.setTag(voteDetail);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), 0);
        addQuestionTitle(i, linearLayout, voteDetail);

        // Used by styles 1 and 2 to decide which radio button starts checked.
        String result = previousResult != null ? previousResult : voteDetail.getDefaultValue();
        List<View> views = new ArrayList<>();
        int margin = DensityUtils.dp2px(activity, 8);
        int padding = DensityUtils.dp2px(activity, 10);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(activity, 10);
        // Any other styleType still adds the card with its title but records an empty view list,
        // so collectResult finds no answer for it.
        switch (styleType) {
            case 3:
                // The initial star count is parsed from previousResult alone; the first num stars
                // start selected, e.g. "4" selects stars 1 to 4.
                int num = NumberUtils.parseInt(previousResult);
                LinearLayout starLayout = new LinearLayout(activity);
                starLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < optionCount; j++) {
                    final ImageView imageView = new ImageView(activity);
                    imageView.setTag(String.valueOf(j + 1));
                    imageView.setId(View.generateViewId());
                    imageView.setImageResource(R.drawable.selector_star);
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.rightMargin = margin;
                    // 选中被点击的星及其之前的所有星
                    imageView.setOnClickListener(isEditable ? v -> {
                        ViewGroup viewGroup = (ViewGroup) v.getParent();
                        for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
                            viewGroup.getChildAt(childIndex).setSelected(false);
                        }
                        for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
                            View star = viewGroup.getChildAt(childIndex);
                            star.setSelected(true);
                            if (star.getId() == v.getId()) {
                                break;
                            }
                        }
                    } : null);
                    if (j < num) {
                        imageView.setSelected(true);
                    }
                    views.add(imageView);
                    starLayout.addView(imageView, p);
                }

                linearLayout.addView(starLayout);
                break;

            case 2:
                RadioGroup radioGroup = new RadioGroup(activity);
                for (int k = 0; k < jsonArray.length(); k++) {
                    RadioButton radioButton = new RadioButton(activity);
                    JSONObject scale = jsonArray.optJSONObject(k);
                    // Style 2 tags each button with the numeric score, which reads as 0 when
                    // missing, and labels it with the description; the initial check compares
                    // score text.
                    int score = scale.optInt("score");
                    radioButton.setEnabled(isEditable);
                    radioButton.setTag(String.valueOf(score));
                    radioButton.setText(scale.optString("description"));
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
                    radioButton.setId(View.generateViewId());
                    radioButton.setButtonDrawable(R.drawable.selector_questionnaire_radio_button);
                    radioButton.setPadding(padding, 0, 0, 0);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.bottomMargin = margin;

                    if (result.equals(String.valueOf(score))) {
                        radioButton.setChecked(true);
                    }

                    radioGroup.addView(radioButton, p);
                    views.add(radioButton);
                }
                linearLayout.addView(radioGroup);
                break;

            case 1:
                RadioGroup rg = new RadioGroup(activity);
                rg.setOrientation(LinearLayout.VERTICAL);
                for (int j1 = 0; j1 < jsonArray.length(); j1++) {
                    RadioButton rb = new RadioButton(activity);
                    JSONObject scale = jsonArray.optJSONObject(j1);
                    // Style 1 turns the raw "score" value into text and uses it as both tag and
                    // label.
                    String score = String.valueOf(scale.opt("score"));
                    rb.setEnabled(isEditable);
                    rb.setTag(score);
                    rb.setText(score);
                    rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
                    rb.setId(View.generateViewId());
                    rb.setButtonDrawable(R.drawable.selector_questionnaire_radio_button);
                    rb.setPadding(padding, 0, 0, 0);

                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    p.bottomMargin = margin;

                    if (result.equals(score)) {
                        rb.setChecked(true);
                    }

                    rg.addView(rb, p);
                    views.add(rb);
                }

                // The first option's description is inserted above the buttons at index 0 and the
                // last one's appended below them; these labels live inside the RadioGroup but are
                // not added to views, so collectResult never reads them.
                if (jsonArray.length() > 0) {
                    TextView start = new TextView(activity);
                    start.setText(jsonArray.optJSONObject(0).optString("description"));
                    start.setTextColor(Color.BLACK);
                    start.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
                    start.setPadding(0, 0, 0, padding);

                    rg.addView(start, 0);

                    TextView end = new TextView(activity);
                    end.setText(jsonArray.optJSONObject(jsonArray.length() - 1).optString("description"));
                    end.setTextColor(Color.BLACK);
                    end.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);

                    rg.addView(end);
                }

                linearLayout.addView(rg);
                break;

            default:
                break;
        }

        // Recorded even when the list is empty, so the question is still visited by collectResult.
        detailViews.put(voteDetail.getId(), views);
        votesLayout.addView(linearLayout, layoutParams);
    }

    /**
     * 添加单选题
     *
     * @param i             问题顺序标识
     * @param voteDetail    问题详情
     * @param previousResult 之前的填写内容
     * @param isEditable    是否编辑
     */
    private void addSingleChoiceQuestion(int i, VoteDetail voteDetail, String previousResult, boolean isEditable) {
        // Builds a single-choice card from content, a JSON array of objects with "key" and
        // "value": one RadioButton per option in a RadioGroup, so at most one can be checked. On a
        // parse failure the card shows only its title and records no views.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout.setTag(voteDetail);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), 0);
        addQuestionTitle(i, linearLayout, voteDetail);

        try {

            JSONArray jsonArray = new JSONArray(voteDetail.getContent());

            Map<Integer, String> map = new LinkedHashMap<>();

            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject object = (JSONObject) jsonArray.get(j);
                map.put(object.optInt("key"), object.optString("value"));
            }

            // The initial selection is the previous answer, else the default; it must equal a
            // key's text, e.g. "2", to check that button.
            String defaultOption = previousResult != null ? previousResult : voteDetail.getDefaultValue();

            List<View> views = new ArrayList<>();
            RadioGroup radioGroup = new RadioGroup(activity);

            int margin = DensityUtils.dp2px(activity, 8);

            for (Integer key : map.keySet()) {

                RadioButton radioButton = new RadioButton(activity);
                radioButton.setEnabled(isEditable);
                radioButton.setTag(key + "");
                radioButton.setText(map.get(key));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeNormal);
                radioButton.setTextColor(Color.parseColor("#333333"));
                radioButton.setId(View.generateViewId());

                if (isEditable) {
                    radioButton.setPadding(DensityUtils.dp2px(activity, 10), 0, 0, 0);
                    radioButton.setButtonDrawable(R.drawable.selector_questionnaire_radio_button);
                } else {
                    radioButton.setPadding(0, 0, DensityUtils.dp2px(activity, 10), 0);
                    radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    radioButton.setTextDirection(View.TEXT_DIRECTION_INHERIT);

                    radioButton.setButtonDrawable(R.drawable.selector_vote_result_radio_button);
                }

                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                p.bottomMargin = margin;

                radioGroup.addView(radioButton, p);
                views.add(radioButton);

                if (defaultOption.equals(key + "")) {
                    radioButton.setChecked(true);
                }
            }

            linearLayout.addView(radioGroup);

            detailViews.put(voteDetail.getId(), views);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(activity, 10);
        votesLayout.addView(linearLayout, layoutParams);
    }

    /**
     * Builds a star row whose star count is content parsed as an integer and whose initial
     * selection comes from the previous answer or the default. Example: content "5" and default
     * "3" show five stars with the first three selected. Star tags run from "1" up to the count,
     * which collectResult reads back.
     */
    private void addStarRatingQuestion(int i, VoteDetail voteDetail, String previousResult, boolean isEditable) {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout.setTag(voteDetail);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), DensityUtils.dp2px(activity, 16), 0);
        addQuestionTitle(i, linearLayout, voteDetail);
        int num = NumberUtils.parseInt(voteDetail.getContent());
        int defaultOption = NumberUtils.parseInt(previousResult == null ? voteDetail.getDefaultValue() : previousResult);
        LinearLayout starLayout = new LinearLayout(activity);
        linearLayout.addView(starLayout);
        List<View> views = new ArrayList<>();
        for (int j = 0; j < num; j++) {
            final ImageView imageView = new ImageView(activity);
            imageView.setTag(j + 1 + "");
            imageView.setId(View.generateViewId());
            imageView.setImageResource(R.drawable.selector_star);
            starLayout.addView(imageView);
            views.add(imageView);
            // getLayoutParams is not null here because the star has just been added to a
            // LinearLayout, which gives it default LinearLayout.LayoutParams; changing the margin
            // on that object takes effect at the next layout pass.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            p.rightMargin = DensityUtils.dp2px(activity, 10);
            // 选中被点击的星及其之前的所有星
            imageView.setOnClickListener(isEditable ? v -> {
                ViewGroup viewGroup = (ViewGroup) v.getParent();
                for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
                    viewGroup.getChildAt(childIndex).setSelected(false);
                }
                for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
                    View star = viewGroup.getChildAt(childIndex);
                    star.setSelected(true);
                    if (star.getId() == v.getId()) {
                        break;
                    }
                }
            } : null);
            if (j < defaultOption) {
                imageView.setSelected(true);
            }
        }


        detailViews.put(voteDetail.getId(), views);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(activity, 10);
        votesLayout.addView(linearLayout, layoutParams);
    }

    /**
     * 创建投票问题
     *
     * @param index     问题顺序标识
     * @param voteDetail 问题内容实体
     * @param previousResult 之前的填写内容
     * @param isEditable   是否能编辑
     */
    private void createVoteItem(int index, VoteDetail voteDetail, String previousResult, boolean isEditable) {
        // Logs the full question as JSON before its card is built.
        LogUtils.logDebug(TAG, "createVoteItem： " + JsonUtils.toJson(voteDetail));

        // Dispatches on question type. Any other type produces no card and no detailViews entry,
        // and collectResult then skips its ResultDetail.
        switch (voteDetail.getQesType()) {
            case 1: // 单选
                addSingleChoiceQuestion(index, voteDetail, previousResult, isEditable);
                break;
            case 2: // 多选
                addCheckBoxQuestion(index, voteDetail, previousResult, isEditable);
                break;
            case 3: // 范围评分
                addScoreRangeQuestion(index, voteDetail, previousResult, isEditable);
                break;
            case 4: // 文本问题
                addTextQuestion(index, voteDetail, previousResult, isEditable);
                break;
            case 5: // 星级评分
                addStarRatingQuestion(index, voteDetail, previousResult, isEditable);
                break;
            case 7: // 量表问题
                addScaleQuestion(index, voteDetail, previousResult, isEditable);
                break;
            default:
                break;
        }
    }

    /**
     * 查找该条问题的上次填写内容
     *
     * @param questionId 问题ID
     * @param results    填写的内容集合
     * @return 该条问题的填写内容
     */
    private String findPreviousResult(String questionId, List<VoteDetail> results) {
        // Returns the result of the first earlier answer whose fkSatisfactionDetail equals the
        // question id. Null, for a null or empty list or no match, tells the builders to fall back
        // to the question's default value. TextUtils.equals also counts two nulls as equal.
        if (results == null || results.isEmpty()) {
            return null;
        }

        for (VoteDetail result : results) {
            if (TextUtils.equals(result.getFkSatisfactionDetail(), questionId)) {
                return result.getResult();
            }
        }

        return null;
    }

    /**
     * 显示投票内容
     *
     * @param vote 投票实体
     */
    private void showVote(Vote vote) {
        // Without a vote nothing is rendered; the user sees a toast and the screen is popped.
        if (vote == null) {
            ToastUtils.show(activity, "投票信息为空");
            back();
            return;
        }
        TextView tvVoteTitle = rootView.findViewById(R.id.tv_vote_title);
        TextView tvVoteDesc = rootView.findViewById(R.id.tv_vote_desc);
        TextView tvAnonymous = rootView.findViewById(R.id.tv_anonymous);
        tvVoteTitle.setText(vote.getSubject());
        tvVoteDesc.setText(vote.getDescription());
        tvAnonymous.setText(vote.getIsanon() == 1 ? "匿名" : "非匿名");
        showVoteStatus(vote.getStatus());

        // The form is editable only when the user has no earlier answers; once the user's own
        // result list exists, every card is read-only and filled from it.
        boolean isEditable = vote.getMineResult() == null || vote.getMineResult().getResultDetailList() == null;
        boolean isChecking = vote.getStatus() == 0 || vote.getStatus() == 1;

        // The submit bar appears only when the form is editable and the status is 0 or 1, the two
        // states labelled as not started and in progress.
        rootView.findViewById(R.id.fl_submit_vote).setVisibility(isEditable && isChecking ? View.VISIBLE : View.GONE);
        // Earlier answers are passed only in read-only mode, so editable cards always start from
        // default values.
        addQuestions(vote.getVoteDetailList(), isEditable ? null : vote.getMineResult().getResultDetailList(), isEditable);
    }

    /**
     * 添加问题
     *
     * @param voteDetails   问题详情集合
     * @param previousResults 之前的填写内容
     * @param isEditable    是否能编辑
     */
    private void addQuestions(List<VoteDetail> voteDetails, List<VoteDetail> previousResults, boolean isEditable) {

        // A null or empty question list adds no cards.
        if (voteDetails == null || voteDetails.size() <= 0) {
            return;
        }

        int i = 0;
        for (VoteDetail vote : voteDetails) {
            // Numbering starts at 1, so the first card's title begins with "1、".
            createVoteItem(i + 1, vote, findPreviousResult(vote.getId(), previousResults), isEditable);
            i++;
        }
    }

    /**
     * 显示投票状态
     *
     * @param status 投票状态
     */
    private void showVoteStatus(int status) {
        TextView tvVoteStatus = rootView.findViewById(R.id.tv_vote_status);
        String text;
        int color;
        // An unknown status, including -1 sent by onVoteMessage, returns before any change, so the
        // label keeps its earlier text and color.
        switch (status) {
            case 0:
                text = "未开始";
                tvVoteStatus.setText(text);
                color = Color.parseColor("#999999");
                break;
            case 1:
                text = "进行中";
                tvVoteStatus.setText(text);
                color = Color.parseColor("#52C41A");
                break;
            case 2:
                text = "结果公布中";
                tvVoteStatus.setText(text);
                color = Color.parseColor("#52C41A");
                break;
            case 3:
                text = "已结束";
                tvVoteStatus.setText(text);
                color = Color.parseColor("#999999");
                break;

            default:
                return;
        }
        tvVoteStatus.setTextColor(color);
    }

    /**
     * 提交问题答案
     *
     * @param json     Json 字符串
     * @param callback http 回调
     */
    private void submitVote(String json, ResultCallback<Result> callback) {
        // Posts the JSON form to the admin vote path under the configured VMS base URL, with the
        // VMS token as Authorization header, and parses the reply into Result before handing the
        // outcome to the callback.
        HttpClient2.getInstance()
                .url(Config.getVmsUrl() + "/admin/vote/vote")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(json)
                .responseClass(Result.class)
                .parser(new TypedJsonParser<>())
                .async(true)
                .post()
                .enqueue(callback);
    }

    /**
     * 界面回退
     */
    private void back() {
        // Pops this fragment manager's back stack, which closes the screen when it was added
        // through a back-stack transaction.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vote_detail;
    }

    @Override
    public void initViews() {
        // Sizes must be in place before any card is built, since every builder reads them.
        textSizeSmall = getResources().getDimensionPixelSize(R.dimen.sp_12);
        textSizeNormal = getResources().getDimensionPixelSize(R.dimen.sp_14);
        textSizeLarge = getResources().getDimensionPixelSize(R.dimen.sp_15);

        String nickName = "";
        // nickName is filled from the parent's getVoteModelId() only when the parent is a
        // VoteFragment; otherwise it stays empty.
        if (getParentFragment() instanceof VoteFragment) {
            nickName = ((VoteFragment) getParentFragment()).getVoteModelId();
        }

        // Without arguments, vote and voteSubmit stay null and showVote later reports the empty
        // vote.
        if (getArguments() != null) {
            vote = getArguments().getParcelable("Vote");
            // 初始化表单
            voteSubmit = new VoteSubmit();
            voteSubmit.setFkSatisfaction(vote.getId());
            voteSubmit.setTerminalName(UserSession.getTerminalName());
            voteSubmit.setResultDetailList(new ArrayList<>());
            voteSubmit.setNickName(nickName);
            voteSubmit.setCreateUserId(UserSession.getTerminalName());

            // One entry per question, in card order and with the same id as the cards, so
            // collectResult can match recorded views to entries; the integer required flag becomes
            // a boolean here.
            for (VoteDetail detail : vote.getVoteDetailList()) {
                VoteSubmit.ResultDetail resultDetail = new VoteSubmit.ResultDetail();
                resultDetail.setId(detail.getId());
                resultDetail.setSubject(detail.getSubject());
                resultDetail.setQesType(detail.getQesType());
                resultDetail.setIsRequire(detail.getIsRequired() == 1);
                voteSubmit.getResultDetailList().add(resultDetail);
            }
        }
    }

    @Override
    public void initData() {
        // Found before showVote, because the builders append cards to it.
        votesLayout = rootView.findViewById(R.id.votes);
        showVote(vote);

        rootView.findViewById(R.id.btn_submit_vote).setOnClickListener(v -> {
            // Null means a required answer was missing; collectResult has already shown the toast,
            // so nothing is sent.
            String json = collectResult();

            if (json == null) {
                return;
            }

            submitVote(json, new ResultCallback<Result>() {
                @Override
                public void onFailure(int code, String message) {
                    ToastUtils.show(activity, message);
                }

                @Override
                public void onSuccess(Result result) {
                    // Only code 0 counts as success and closes the screen; any other code shows
                    // the server's message and keeps the form open for another try.
                    if (result.getCode() == 0) {
                        ToastUtils.show(activity, "投票成功");
                        back();
                    } else {
                        ToastUtils.show(activity, result.getMessage());
                    }
                }
            });
        });
    }

    public void onVoteMessage(VoteMessage message) {
        // Messages for other votes are ignored.
        if (vote != null && TextUtils.equals(vote.getId(), message.getId())) {
            showVoteStatus(message.getStatus());
            // Statuses 2, 3 and -1 hide the submit bar; a later message with status 0 or 1 does
            // not show it again.
            if (message.getStatus() == 2 || message.getStatus() == 3 || message.getStatus() == -1) {
                rootView.findViewById(R.id.fl_submit_vote).setVisibility(View.GONE);
            }

            // Both dialogs cannot be cancelled and have a single button, which dismisses the
            // dialog and leaves the screen.
            if (message.getStatus() == 3) {
                new NormalDialog(activity)
                        .titleHide(true)
                        .noButtonHide(true)
                        .setContent("当前投票已结束")
                        .setDialogCancelable(false)
                        .setYesOnclickListener("我知道了", new NormalDialog.YesClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                dialog.dismiss();
                                back();
                            }
                        })
                        .show();
            } else if (message.getStatus() == -1) {
                new NormalDialog(activity)
                        .titleHide(true)
                        .noButtonHide(true)
                        .setContent("当前投票已删除")
                        .setDialogCancelable(false)
                        .setYesOnclickListener("我知道了", new NormalDialog.YesClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                dialog.dismiss();
                                back();
                            }
                        })
                        .show();
            }
        }
    }
}
