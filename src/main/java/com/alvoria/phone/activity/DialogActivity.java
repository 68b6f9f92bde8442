/*
 * Shows a dialog-styled activity whose title, button texts, body and button visibility come from
 * Intent extras, and reports its lifecycle and button clicks to a listener registered under the
 * same event key. A caller registers a DialogListener with addListener and then starts the
 * activity with that key in dialog_event_key. onCreate reads the extras, builds the views and
 * fires onDialogCreate. Later lifecycle steps and clicks look the listener up again in the static
 * map, which is the only state shared across instances.
 */
package com.alvoria.phone.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoria.phone.utils.LogUtils;
import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.HashMap;

/**
 * Neither button closes the activity by itself and the back key is swallowed, so a listener has to
 * call dismiss to close it.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

    private String title;
    private boolean hideNoButton, hideTitle;
    private String yesText, noText, content;
    /**
     * Holds -1 when no layout id was passed, and only values above zero are inflated.
     */
    private int contentLayoutId;
    /**
     * May be null, and TextUtils.equals treats two nulls as equal, so a listener added under a
     * null key also serves dialogs started without a key.
     */
    private String eventKey;

    private TextView yesButton, noButton;

    private ScrollView contentScroll;

    private TextView titleView;

    private View splitLine, divider;

    /**
     * Shared by every instance. There is one listener per key, and an entry lives until the dialog
     * holding that key is destroyed, other than to be recreated.
     */
    public static HashMap<String, DialogListener> listeners = new HashMap<>();

    /**
     * 通过Intent传递的可以参考的字段
     * dialog_event_key String类型：表示本次event事件的key值，不传递时也可以正常显示
     * dialog_title String类型，表示标题
     * dialog_yes String类型，表示确定按钮上面的文字
     * dialog_no String类型，表示取消按钮上面的文字
     * dialog_content String类型，表示要显示的文字
     * dialog_content int类型，表示要显示的布局id
     * dialog_hide_no_button boolean类型，表示是否隐藏不显示取消按钮，默认显示
     * dialog_hide_title boolean类型，表示是否隐藏不显示标题，默认显示
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_dialog);
        readIntentExtras();
        initViews();
        // 通知监听：创建
        for(String key : listeners.keySet()){
            if(TextUtils.equals(key, eventKey)){
                DialogListener listener = listeners.get(key);
                if(listener != null){
                    listener.onDialogCreate(DialogActivity.this);
                }
            }
        }
    }

    /**
     * A second call with the same key replaces the earlier listener, because a HashMap keeps one
     * value per key.
     */
    public static void addListener(String eventKey, DialogListener listener) {
        listeners.put(eventKey, listener);
        LogUtils.logDebug("DialogAcitivity", "addListene: size=" + listeners.size() + ", class=" + listeners.hashCode());
    }

    public void dismiss() {
        this.finish();
    }

    public View getContentView() {
        // Returns the view that initViews added as the first child of the scroll view, either the
        // text view or the inflated layout.
        return contentScroll.getChildAt(0);
    }

    /**
     * Hides both buttons and both separator lines, leaving only the title and the content.
     */
    public void hideViews() {
        splitLine.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
    }

    /**
     * 设置是否隐藏取消按钮
     * @param hideNoButton true，隐藏按钮，false显示按钮
     */
    public void setNoButtonHidden(boolean hideNoButton) {
        noButton.setVisibility(hideNoButton ? View.GONE : View.VISIBLE);
        divider.setVisibility(hideNoButton ? View.GONE : View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams;
        // With no cancel button, the confirm button's left edge is tied to the content area
        // instead of the divider, so it stretches across the freed space.
        if (hideNoButton) {
            layoutParams = (ConstraintLayout.LayoutParams) yesButton.getLayoutParams();
            layoutParams.leftToLeft = R.id.fl_dialog_content;
            yesButton.setLayoutParams(layoutParams);
        }else {
            layoutParams = (ConstraintLayout.LayoutParams) yesButton.getLayoutParams();
            layoutParams.leftToLeft = R.id.divide;
            yesButton.setLayoutParams(layoutParams);
        }

    }

    public void readIntentExtras(){
        eventKey = getIntent().getStringExtra("dialog_event_key");
        title = getIntent().getStringExtra("dialog_title");
        yesText = getIntent().getStringExtra("dialog_yes");
        noText = getIntent().getStringExtra("dialog_no");
        content = getIntent().getStringExtra("dialog_content");
        // The same key is read again as an int. When a String was passed under it, getIntExtra
        // returns the default -1, so the layout branch is skipped and non-empty text always wins.
        contentLayoutId = getIntent().getIntExtra("dialog_content", -1);
        hideNoButton = getIntent().getBooleanExtra("dialog_hide_no_button", false);
        hideTitle = getIntent().getBooleanExtra("dialog_hide_title", false);
    }
    public void initViews(){
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .init();
        // A touch outside the window does not close the dialog.
        setFinishOnTouchOutside(false);
        noButton = findViewById(R.id.tv_dialog_no);
        yesButton = findViewById(R.id.tv_dialog_yes);
        titleView = findViewById(R.id.tv_dialog_title);
        contentScroll = findViewById(R.id.fl_dialog_content);
        splitLine = findViewById(R.id.split_line2);
        divider = findViewById(R.id.divide);
        // 设置数据
        if(TextUtils.isEmpty(this.title)){
            titleView.setText(R.string.prompt);
        }else{
            titleView.setText(this.title);
        }
        if(TextUtils.isEmpty(this.yesText)){
            yesButton.setText(R.string.dialog_confirm);
        }else{
            yesButton.setText(this.yesText);
        }
        if(TextUtils.isEmpty(noText)){
            noButton.setText(R.string.dialog_cancel);
        }else{
            noButton.setText(noText);
        }
        // 内容
        if(!TextUtils.isEmpty(content)){
            TextView contentView = new TextView(this);
            contentView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            contentView.setTextColor(Color.BLACK);
            contentView.setText(content);
            // The size is given in pixels because getDimensionPixelSize has already converted the
            // resource to pixels, and passing it as SP would scale it a second time.
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_15));
            contentView.measure(0, 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            int contentMargin = getResources().getDimensionPixelSize(R.dimen.dp_15);
            layoutParams.setMargins(contentMargin, contentMargin, contentMargin, contentMargin);
            layoutParams.gravity = android.view.Gravity.CENTER;
            contentScroll.addView(contentView, layoutParams);
        }else if(contentLayoutId > 0){
            // Inflating with a null parent drops the root's XML layout parameters, so addView
            // gives the view default ones.
            View contentView = LayoutInflater.from(this).inflate(contentLayoutId, null);
            contentScroll.addView(contentView);
        }
        titleView.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        // Runs after the views are found so that the confirm button's constraint matches the extra
        // from the start.
        setNoButtonHidden(hideNoButton);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only reports the click to the listener, and the activity stays open until that listener
        // calls dismiss.
        switch (v.getId()){
            case R.id.tv_dialog_no:
                for(String key : listeners.keySet()){
                    if(TextUtils.equals(key, eventKey)){
                        DialogListener listener = listeners.get(key);
                        if(listener != null){
                            listener.onNoClick(v, DialogActivity.this);
                        }
                    }
                }
                break;
            case R.id.tv_dialog_yes:
                for(String key : listeners.keySet()){
                    if(TextUtils.equals(key, eventKey)){
                        DialogListener listener = listeners.get(key);
                        if(listener != null){
                            listener.onYesClick(v, DialogActivity.this);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Returning true consumes the back key so it never closes the dialog, while every
            // other key keeps the default handling.
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fires on every return to the foreground, not only after creation.
        for(String key : listeners.keySet()){
            if(TextUtils.equals(key, eventKey)){
                DialogListener listener = listeners.get(key);
                if(listener != null){
                    listener.onDialogResume(DialogActivity.this);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fires whenever the dialog leaves the foreground, for example when another activity
        // covers it.
        for(String key : listeners.keySet()){
            if(TextUtils.equals(key, eventKey)){
                DialogListener listener = listeners.get(key);
                if(listener != null){
                    listener.onDialogPause(DialogActivity.this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDialogDestroy runs before the map entry is removed, so the listener can still be found
        // at this point.
        for(String key : listeners.keySet()){
            if(TextUtils.equals(key, eventKey)){
                DialogListener listener = listeners.get(key);
                if(listener != null){
                    listener.onDialogDestroy(DialogActivity.this);
                }
            }
        }
        // The entry is dropped here, unless the dialog is only being recreated (e.g. turned), so
        // showing a dialog with the same key again needs a new addListener call.
        if (!isChangingConfigurations()) listeners.remove(eventKey);
    }

    /**
     * Each callback receives the activity, so a listener can change the dialog's views or call
     * dismiss on it.
     */
    public interface DialogListener{
        /**
         * Dialog生命周期
         * onCreate
         * @param activity
         */
        void onDialogCreate(DialogActivity activity);

        /**
         * Dialog生命周期
         * onDestroy
         * @param activity
         */
        void onDialogDestroy(DialogActivity activity);

        /**
         * Dialog生命周期
         * onResume
         * @param activity
         */
        void onDialogResume(DialogActivity activity);

        /**
         * Dialog生命周期
         * onPause
         * @param activity
         */
        void onDialogPause(DialogActivity activity);

        /**
         * 确认按钮点击事件监听
         * @param v
         */
        void onYesClick(View v, DialogActivity activity);

        /**
         * 取消按钮点击事件监听
         * @param v
         */
        void onNoClick(View v, DialogActivity activity);
    }

    /**
     * 监听的空实现，按需覆写所需的回调
     */
    public static class DialogListenerAdapter implements DialogListener{

        @Override
        public void onDialogCreate(DialogActivity activity) {

        }

        @Override
        public void onDialogDestroy(DialogActivity activity) {

        }

        @Override
        public void onDialogResume(DialogActivity activity) {

        }

        @Override
        public void onDialogPause(DialogActivity activity) {

        }

        @Override
        public void onYesClick(View v, DialogActivity activity) {

        }

        @Override
        public void onNoClick(View v, DialogActivity activity) {

        }
    }
}
