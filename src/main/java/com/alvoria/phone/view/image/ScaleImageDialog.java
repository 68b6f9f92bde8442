/*
 * Shows a full-screen Dialog around a PhotoView and hands loading and saving to an injected
 * ImageLoader2, so save writes whatever that loader last loaded. Callers set the message,
 * conversation id, image source, cancel visibility and delete listener through setters, then call
 * show, which rebuilds the views, hides the actions for a withdrawn message and starts the load.
 * The cancel action asks for confirmation in a NormalDialog, recalls the message through EcmClient
 * and passes the server message id to the listener on success; this path does not close the
 * viewer.
 */
package com.alvoria.phone.view.image;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.NormalDialog;
import com.alvoria.phone.view.photoview.PhotoView;
import com.mideto.ulink.poc.R;

import ecm.EcmClient;
import ecm.model.AckMessage;
import ecm.model.ChatMessage;

import owt.base.ActionCallback;
import owt.base.OwtError;

/**
 * Full-screen viewer for one chat image, with a save action and an optional recall action.
 * setMessage must be called before show or refreshImage, since both read the message directly.
 */
public class ScaleImageDialog {

    /**
     * Called with the server message id once a recall succeeds.
     */
    public interface MessageDeletedListener {
        void onDeleted(String messageId);
    }

    private final Context context;
    private String imageUrl;
    private ChatMessage message;
    /**
     * Passed to recallMessage; null unless setConversationId has run.
     */
    private String conversationId;
    private Dialog scaleDialog;
    private ImageView closeButton;
    private ImageView saveButton;
    private ImageView cancelButton;
    private PhotoView photoView;
    private boolean loadDirectly;
    private MessageDeletedListener deleteListener;
    /**
     * Read only in initDialog, so a change takes effect at the next show.
     */
    private boolean showCancel;
    private final ImageLoader2 imageLoader;

    public ScaleImageDialog(Context context, ImageLoader2 imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Identifies the message by its server id and server send time, read from the current message
     * when the recall is sent.
     */
    private void sendRecallMessage(ActionCallback<AckMessage> callback) {
        EcmClient.getInstance().recallMessage(conversationId, message.getServerMsgId(), message.getServerSendTime(), callback);
    }

    /**
     * Only hides the buttons and never shows them again; the next show rebuilds the views.
     */
    private void hideActionsIfWithdrawn() {
        if (message.isWithdraw()) {
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new dialog and new views on every call, so each show replaces the previous ones.
     * The cancel button starts visible only after setCancelVisible(true).
     */
    private void initDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_scale_image, null);

        closeButton = dialogView.findViewById(R.id.scale_image_close);
        saveButton = dialogView.findViewById(R.id.scale_image_save);
        photoView = dialogView.findViewById(R.id.scale_image_view);
        cancelButton = dialogView.findViewById(R.id.cancel_image);
        photoView.enable();
        photoView.enableRotate();
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        scaleDialog = new Dialog(context, R.style.Dialog_Fullscreen);
        // At first only the navigation bar is hidden; the listener below applies the full sticky
        // immersive set whenever the system UI visibility changes.
        scaleDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Re-apply immersive mode whenever the system bars become visible again
        scaleDialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                scaleDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        });
        scaleDialog.setContentView(dialogView);

        closeButton.setOnClickListener(v -> onCloseClick(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on the viewer dialog's context so that it opens above the viewer.
                NormalDialog normalDialog = new NormalDialog(scaleDialog.getContext());
                normalDialog.setTitle(context.getString(R.string.prompt))
                        .setContent(context.getString(R.string.confirm_cancel_image))
                        .setYesOnclickListener(context.getString(R.string.confirm), new NormalDialog.YesClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                // The confirmation closes before the request is sent; a failure
                                // only shows the error text as a toast.
                                dialog.dismiss();
                                sendRecallMessage(new ActionCallback<AckMessage>() {
                                    @Override
                                    public void onFailure(OwtError connectionError) {
                                        ToastUtils.show(context, connectionError.errorMessage);
                                    }

                                    @Override
                                    public void onSuccess(AckMessage ackMessage) {
                                        if (deleteListener != null) {
                                            // message is read when the callback runs, so the id
                                            // comes from whatever message is set at that moment.
                                            deleteListener.onDeleted(message.getServerMsgId());
                                        }
                                    }
                                });
                            }
                        })
                        .setNoOnclickListener(context.getString(R.string.cancel), new NormalDialog.NoClickListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    private void onCloseClick(View v) {
        scaleDialog.dismiss();
    }

    /**
     * Saves whatever imageLoader last loaded and reports the result in a toast.
     */
    private void onSaveClick(View v) {
        imageLoader.save(new com.alvoria.phone.view.image.ImageSaveCallback() {
            @Override
            public void onError(String errorMessage) {
                ToastUtils.show(context, "图片保存失败：" + errorMessage);
            }

            @Override
            public void onSuccess() {
                ToastUtils.show(context, "图片保存至相册");
            }
        });
    }

    /**
     * False until show has created the dialog.
     */
    public boolean isShowing() {
        return scaleDialog != null && scaleDialog.isShowing();
    }

    /**
     * Reloads imageUrl into the existing view, so show must have run first to create photoView.
     * The actions are hidden again if the message has since been withdrawn.
     */
    public void refreshImage() {
        hideActionsIfWithdrawn();
        imageLoader.load(imageUrl, photoView, context, loadDirectly);
    }

    public void show() {
        initDialog();
        // Runs after initDialog because it acts on the buttons that initDialog just created.
        hideActionsIfWithdrawn();
        scaleDialog.show();
        if (message.isWithdraw()) {
            // A withdrawn image is replaced by a local placeholder
            String uri = ImageUtil.getResourceUri(R.drawable.cancel_image);
            // Passes true whatever loadDirectly is. GlideImageLoader then loads the resource URI
            // as given, with no file-server lookup.
            imageLoader.load(uri, photoView, context, true);
        } else {
            // imageUrl and loadDirectly come from setImageSource; if it never ran, imageUrl is
            // null.
            imageLoader.load(imageUrl, photoView, context, loadDirectly);
        }
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public void setDeleteListener(MessageDeletedListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setCancelVisible(boolean showCancel) {
        this.showCancel = showCancel;
    }

    /**
     * loadDirectly is stored and becomes the last argument of every later load of url.
     */
    public void setImageSource(String url, boolean loadDirectly) {
        this.imageUrl = url;
        this.loadDirectly = loadDirectly;
    }
}
