/*
 * Bottom dialog that shares a web link, with a title and description, through the umeng socialize
 * ShareAction, or copies the link to the clipboard. onCreate sets the animation theme.
 * onCreateView inflates the layout, makes the window full-size and transparent, wires the click
 * targets and reads the URL, TITLE and DESC arguments. Each click builds a UMWeb from those
 * fields. The share result comes back through the UMShareListener methods, and only cancel and
 * error show a toast.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.ulink.poc.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享的dialog
 */
public class ShareFragment extends DialogFragment implements View.OnClickListener, UMShareListener {

    Activity activity;
    /**
     * These stay null when no arguments were passed or a key is missing.
     */
    private String url, title, desc;

    private void setupWindowAndClicks(View view) {
        if (getDialog() != null) {
            getDialog().setCancelable(true);
            getDialog().setCanceledOnTouchOutside(true);
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The full-size transparent window lets the layout's view_outside area fill the
                // screen around the content, and tapping that area dismisses the dialog.
                params.gravity = Gravity.BOTTOM;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
                window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            }
        }

        view.findViewById(R.id.view_outside).setOnClickListener(this);
        view.findViewById(R.id.iv_wechat).setOnClickListener(this);
        view.findViewById(R.id.iv_friend).setOnClickListener(this);
        view.findViewById(R.id.iv_link).setOnClickListener(this);
    }

    /**
     * 读取传递过来的分享参数
     */
    public void readShareArgs() {
        // Called from onCreateView, after the click listeners are set and before any click can
        // arrive.
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            title = getArguments().getString("TITLE");
            desc = getArguments().getString("DESC");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.showLongToast(getContext(), getString(R.string.share_cancelled));
    }

    @Override
    public void onClick(View v) {
        // A UMWeb is built on every click, including view_outside and the copy button, from
        // whatever url, title and desc hold.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(desc);
        switch (v.getId()) {
            case R.id.iv_wechat:
                // The share result comes back to this fragment's UMShareListener methods.
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            case R.id.iv_friend:
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web)
                        .setCallback(this)
                        .share();
                break;
            case R.id.iv_link:
                // Copies only the url, labelled with the live_link string, and does nothing when
                // the fragment has no context.
                if (getContext() != null) {
                    ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setPrimaryClip(ClipData.newPlainText(getString(R.string.live_link), url));
                    ToastUtils.showLongToast(getContext(), getString(R.string.copied_to_clipboard));
                }
                break;
            case R.id.view_outside:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = DialogFragment.STYLE_NORMAL;
        // Applied in onCreate, before the dialog is created, which setStyle requires.
        int theme = R.style.BottomDialogAnimation;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        // Window setup needs getDialog() and is skipped when it returns null.
        setupWindowAndClicks(view);
        readShareArgs();
        return view;
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        // Shows the throwable's localized message, which can be null.
        ToastUtils.showLongToast(getContext(), throwable.getLocalizedMessage());
    }

    /**
     * Success and start need no feedback here.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
    }

}
