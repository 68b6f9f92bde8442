/*
 * Connects a VideoFragment to the views in its inflated layout and clears those links again. The
 * constructor looks up each view by id under the given root and stores it in a field of the
 * fragment. It also sends clicks on the stats close button to the fragment's onCloseStatsClick.
 * unbind nulls every one of those fields and detaches the click listener. It may be called only
 * once per binding; a second call throws.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.SurfaceViewRendererWithWaterMark;

public class VideoFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared in unbind; unbind uses null here to tell that the
     * bindings were already cleared.
     */
    private VideoFragment target;

    /**
     * Kept as a field, not only cast into the fragment, so that unbind can still reach this view
     * to remove its click listener.
     */
    private View btnStatsCloseView;

    public VideoFragment_ViewBinding(final VideoFragment target, View source) {
        this.target = target;

        // The findRequired lookups fail when the id is missing from the layout or the view has the
        // wrong type, and the quoted field name goes into that error message. A layout and this
        // binding that disagree therefore fail at bind time instead of leaving a null field.
        target.smallRenderer = Utils.findRequiredViewAsType(source, R.id.small_renderer, "field 'smallRenderer'", SurfaceViewRenderer.class);
        target.fullRenderer = Utils.findRequiredViewAsType(source, R.id.full_renderer, "field 'fullRenderer'", SurfaceViewRendererWithWaterMark.class);
        target.svStats = Utils.findRequiredViewAsType(source, R.id.sv_stats, "field 'svStats'", ScrollView.class);

        // One lookup serves both the field and the click handler, so the message names both; the
        // plain View is then cast to Button for the field.
        btnStatsCloseView = Utils.findRequiredView(source, R.id.btn_stats_close, "field 'btnStatsClose' and method 'onCloseStatsClick'");
        target.btnStatsClose = Utils.castView(btnStatsCloseView, R.id.btn_stats_close, "field 'btnStatsClose'", Button.class);
        // The debouncing listener suppresses rapid repeat clicks, so a double tap calls
        // onCloseStatsClick once. The anonymous class captures target, which is why unbind must
        // remove it.
        btnStatsCloseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseStatsClick();
            }
        });

        // Every assignment from here on uses the same pattern; each id has to match a view of the
        // stated type in the fragment's layout.
        target.smallRendererWrapper = Utils.findRequiredViewAsType(source, R.id.fl_small_renderer_wrapper, "field 'smallRendererWrapper'", FrameLayout.class);
        target.tvStatsInboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_bitrate, "field 'tvStatsInboundBitrate'", TextView.class);
        target.tvStatsInboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_delay, "field 'tvStatsInboundDelay'", TextView.class);
        target.tvStatsInboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_encoder, "field 'tvStatsInboundEncoder'", TextView.class);
        target.tvStatsInboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_fps, "field 'tvStatsInboundFps'", TextView.class);
        target.tvStatsInboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_res, "field 'tvStatsInboundRes'", TextView.class);
        target.tvStatsInboundLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_loserate, "field 'tvStatsInboundLoserate'", TextView.class);
        target.tvStatsInboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_jitter, "field 'tvStatsInboundJitter'", TextView.class);
        target.tvStatsOutboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_bitrate, "field 'tvStatsOutboundBitrate'", TextView.class);
        target.tvStatsOutboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_delay, "field 'tvStatsOutboundDelay'", TextView.class);
        target.tvStatsOutboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_fps, "field 'tvStatsOutboundFps'", TextView.class);
        target.tvStatsOutboundLoseRate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_loserate, "field 'tvStatsOutboundLoseRate'", TextView.class);
        target.tvStatsOutboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_jitter, "field 'tvStatsOutboundJitter'", TextView.class);
        target.tvStatsOutboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_res, "field 'tvStatsOutboundRes'", TextView.class);
        target.tvStatsOutboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_encoder, "field 'tvStatsOutboundEncoder'", TextView.class);
        target.tvStatsContentBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_bitrate, "field 'tvStatsContentBitrate'", TextView.class);
        target.tvStatsContentDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_delay, "field 'tvStatsContentDelay'", TextView.class);
        target.tvStatsContentEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_encoder, "field 'tvStatsContentEncoder'", TextView.class);
        target.tvStatsContentFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_fps, "field 'tvStatsContentFps'", TextView.class);
        target.tvStatsContentJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_jitter, "field 'tvStatsContentJitter'", TextView.class);
        // The field name in the message must match the fragment's field exactly as declared,
        // including its prefix.
        target.getTvStatsContentLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_loserate, "field 'getTvStatsContentLoserate'", TextView.class);
        target.tvStatsContentRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_res, "field 'tvStatsContentRes'", TextView.class);
        target.llContentRecvStats = Utils.findRequiredViewAsType(source, R.id.ll_content_recv_stats, "field 'llContentRecvStats'", LinearLayout.class);
        target.llSentStats = Utils.findRequiredViewAsType(source, R.id.ll_sent_stats, "field 'llSentStats'", LinearLayout.class);
        target.llRecvStats = Utils.findRequiredViewAsType(source, R.id.ll_recv_stats, "field 'llRecvStats'", LinearLayout.class);
        target.layoutAudioMode = Utils.findRequiredViewAsType(source, R.id.layout_audio_mode, "field 'layoutAudioMode'", ConstraintLayout.class);
        target.tvUserHead = Utils.findRequiredViewAsType(source, R.id.tv_user_head, "field 'tvUserHead'", TextView.class);
        target.tvUserDisplayname = Utils.findRequiredViewAsType(source, R.id.tv_user_displayname, "field 'tvUserDisplayname'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoFragment target = this.target;
        // Guards against a double unbind: the first call nulls this.target, so a second call fails
        // here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding drops its own reference to the fragment even
        // if a later line throws.
        this.target = null;

        // Nulling each view field lets the fragment outlive its view hierarchy without holding
        // those views.
        target.smallRenderer = null;
        target.fullRenderer = null;
        target.svStats = null;
        target.btnStatsClose = null;
        target.smallRendererWrapper = null;
        target.tvStatsInboundBitrate = null;
        target.tvStatsInboundDelay = null;
        target.tvStatsInboundEncoder = null;
        target.tvStatsInboundFps = null;
        target.tvStatsInboundRes = null;
        target.tvStatsInboundLoserate = null;
        target.tvStatsInboundJitter = null;
        target.tvStatsOutboundBitrate = null;
        target.tvStatsOutboundDelay = null;
        target.tvStatsOutboundFps = null;
        target.tvStatsOutboundLoseRate = null;
        target.tvStatsOutboundJitter = null;
        target.tvStatsOutboundRes = null;
        target.tvStatsOutboundEncoder = null;
        target.tvStatsContentBitrate = null;
        target.tvStatsContentDelay = null;
        target.tvStatsContentEncoder = null;
        target.tvStatsContentFps = null;
        target.tvStatsContentJitter = null;
        target.getTvStatsContentLoserate = null;
        target.tvStatsContentRes = null;
        target.llContentRecvStats = null;
        target.llSentStats = null;
        target.llRecvStats = null;
        target.layoutAudioMode = null;
        target.tvUserHead = null;
        target.tvUserDisplayname = null;

        // Removes the listener that captured the fragment; without this, the button would keep the
        // fragment reachable through its click listener.
        btnStatsCloseView.setOnClickListener(null);
        btnStatsCloseView = null;
    }
}
