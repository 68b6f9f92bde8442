/*
 * Connects a LivingCommentFragment to the views under a root view. The constructor looks up each
 * required view by id, casts it into the matching fragment field, and attaches listeners that pass
 * touch, editor-action and click events on to fragment methods. The views that carry listeners are
 * also kept in this object's own fields, so unbind can detach exactly those listeners. Build it
 * once the layout exists and call unbind at most once; after that the fragment's view fields are
 * null.
 */
package com.alvoria.phone.fragment;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvoria.phone.view.LikeView;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.mideto.ulink.poc.R;

public class LivingCommentFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null here means the bindings are already cleared.
   */
  private LivingCommentFragment target;
  
  /**
   * This and the next three fields hold only the views that got listeners. unbind needs them to
   * remove the listeners after it has nulled the fragment's own fields.
   */
  private View viewMsgList;
  
  private View viewMessage;
  
  private View viewLike;
  
  private View viewContent;
  
  @SuppressLint("ClickableViewAccessibility")
  public LivingCommentFragment_ViewBinding(final LivingCommentFragment target, View source) {
    this.target = target;
    // Butter Knife's findRequiredView throws if the id is missing from source. The description
    // string names the field and method so the error points at the right binding.
    View view = Utils.findRequiredView(source, R.id.rv_msg_list, "field 'rvMsgList' and method 'onMessageListTouch'");
    target.rvMsgList = Utils.castView(view, R.id.rv_msg_list, "field 'rvMsgList'", MRecyclerView.class);
    viewMsgList = view;
    // The fragment's return value decides whether the touch is consumed. Returning true stops the
    // list from handling the event itself.
    view.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return target.onMessageListTouch(event);
          }
        });
    // The editor listener is set through a TextView cast because setOnEditorActionListener is
    // declared on TextView, which EditText extends.
    view = Utils.findRequiredView(source, R.id.et_message, "field 'etMessage' and method 'onMessageEditorAction'");
    target.etMessage = Utils.castView(view, R.id.et_message, "field 'etMessage'", EditText.class);
    viewMessage = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // castParam checks that the callback's view is an EditText and throws a descriptive
            // error if it is not, before calling the fragment method.
            return target.onMessageEditorAction(Utils.<EditText>castParam(v, "onEditorAction", 0, "onMessageEditorAction", 0, EditText.class), actionId, event);
          }
        });
    target.tvLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_like_count, "field 'tvLikeCount'", TextView.class);
    // The like container is bound as a plain View with no type check, so any view type is accepted
    // here.
    target.likeViews = Utils.findRequiredView(source, R.id.ll_like, "field 'likeViews'");
    target.tvTopMessage = Utils.findRequiredViewAsType(source, R.id.tv_top_message, "field 'tvTopMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_like, "field 'likeView' and method 'like'");
    target.likeView = Utils.castView(view, R.id.iv_like, "field 'likeView'", LikeView.class);
    viewLike = view;
    // DebouncingOnClickListener drops a click that follows another before the main thread's next
    // frame, so fast repeat taps call like only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.like(Utils.<LikeView>castParam(v, "doClick", 0, "like", 0, LikeView.class));
          }
        });
    target.tvSystemMessage = Utils.findRequiredViewAsType(source, R.id.tv_system_message, "field 'tvSystemMessage'", TextView.class);
    // content_view is bound for its click only. No fragment field receives it, so viewContent is
    // the only reference kept.
    view = Utils.findRequiredView(source, R.id.content_view, "method 'onContentViewClick'");
    viewContent = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onContentViewClick();
          }
        });
  }
  
  @Override
  public void unbind() {
    LivingCommentFragment target = this.target;
    // A second unbind fails here instead of calling methods on the already-nulled listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.rvMsgList = null;
    target.etMessage = null;
    target.tvLikeCount = null;
    target.likeViews = null;
    target.tvTopMessage = null;
    target.likeView = null;
    target.tvSystemMessage = null;
    // Listeners are removed from the stored views because the fragment fields were just nulled and
    // can no longer reach them.
    viewMsgList.setOnTouchListener(null);
    viewMsgList = null;
    ((TextView) viewMessage).setOnEditorActionListener(null);
    viewMessage = null;
    viewLike.setOnClickListener(null);
    viewLike = null;
    viewContent.setOnClickListener(null);
    viewContent = null;
  }
}
