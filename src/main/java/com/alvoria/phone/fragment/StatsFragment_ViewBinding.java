/*
 * Wires a StatsFragment to its inflated layout through ButterKnife's Unbinder contract. The
 * constructor looks up twenty-one TextViews for the inbound, outbound and content figures, plus
 * three constraint-layout Groups, and stores each one straight into the fragment's fields. It also
 * hooks the close button to fragment.close(). unbind reverses all of this by nulling every view
 * field and detaching the click listener. It may run only once per binding, because the fragment
 * reference doubles as the bound flag.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class StatsFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value here is how unbind tells that the
     * bindings are already gone.
     */
    private StatsFragment fragment;
    /**
     * Kept only so unbind can remove the listener it was given; the other views stay reachable
     * through the fragment's own fields.
     */
    private View closeButton;

    public StatsFragment_ViewBinding(StatsFragment fragment, View source) {
        this.fragment = fragment;
        // Utils.findRequiredViewAsType throws if the id is absent from source or the view is not a
        // TextView, and the quoted text names the field in that error. A layout change that drops
        // an id therefore fails here at bind time rather than as a later null.
        fragment.tvStatsInboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_bitrate,
                "field 'tvStatsInboundBitrate'", TextView.class);
        fragment.tvStatsInboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_encoder,
                "field 'tvStatsInboundEncoder'", TextView.class);
        fragment.tvStatsInboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_fps,
                "field 'tvStatsInboundFps'", TextView.class);
        fragment.tvStatsInboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_res,
                "field 'tvStatsInboundRes'", TextView.class);
        fragment.tvStatsInboundLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_packet_lose,
                "field 'tvStatsInboundLoserate'", TextView.class);
        fragment.tvStatsInboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_jitter,
                "field 'tvStatsInboundJitter'", TextView.class);
        fragment.tvStatsInboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_inbound_delay,
                "field 'tvStatsInboundDelay'", TextView.class);
        fragment.tvStatsOutboundBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_bitrate,
                "field 'tvStatsOutboundBitrate'", TextView.class);
        fragment.tvStatsOutboundFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_fps,
                "field 'tvStatsOutboundFps'", TextView.class);
        fragment.tvStatsOutboundLoseRate = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_packet_lose,
                "field 'tvStatsOutboundLoseRate'", TextView.class);
        fragment.tvStatsOutboundJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_jitter,
                "field 'tvStatsOutboundJitter'", TextView.class);
        fragment.tvStatsOutboundRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_res,
                "field 'tvStatsOutboundRes'", TextView.class);
        fragment.tvStatsOutboundEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_encoder,
                "field 'tvStatsOutboundEncoder'", TextView.class);
        fragment.tvStatsOutboundDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_outbound_delay,
                "field 'tvStatsOutboundDelay'", TextView.class);
        fragment.tvStatsContentBitrate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_bitrate,
                "field 'tvStatsContentBitrate'", TextView.class);
        fragment.tvStatsContentEncoder = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_encoder,
                "field 'tvStatsContentEncoder'", TextView.class);
        fragment.tvStatsContentFps = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_fps,
                "field 'tvStatsContentFps'", TextView.class);
        fragment.tvStatsContentJitter = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_jitter,
                "field 'tvStatsContentJitter'", TextView.class);
        // The fragment field really is named getTvStatsContentLoserate, and the error label and
        // the unbind line match it; renaming it means changing all three.
        fragment.getTvStatsContentLoserate = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_packet_lose,
                "field 'getTvStatsContentLoserate'", TextView.class);
        fragment.tvStatsContentRes = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_res,
                "field 'tvStatsContentRes'", TextView.class);
        fragment.tvStatsContentDelay = Utils.findRequiredViewAsType(source, R.id.tv_stats_content_delay,
                "field 'tvStatsContentDelay'", TextView.class);
        // These three are Groups, and a Group sets the visibility of every view it references, so
        // one call can show or hide a whole block of stats.
        fragment.contentRecvStats = Utils.findRequiredViewAsType(source, R.id.group_content_stats,
                "field 'contentRecvStats'", Group.class);
        fragment.sentStats = Utils.findRequiredViewAsType(source, R.id.group_send_stats,
                "field 'sentStats'", Group.class);
        fragment.recvStats = Utils.findRequiredViewAsType(source, R.id.group_receive_stats,
                "field 'recvStats'", Group.class);
        // Looked up without a type check because only setOnClickListener is needed; the label
        // names the close method that the click forwards to.
        closeButton = Utils.findRequiredView(source, R.id.btn_stats_close, "method 'close'");
        // ButterKnife's DebouncingOnClickListener ignores a click that arrives before its short
        // re-enable, so a quick double tap reaches close() once.
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.close();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local first because the field is cleared before the views are, while
        // clearing the views still needs the fragment.
        StatsFragment target = this.fragment;
        // A second unbind call finds null here and throws, which keeps unbind strictly one-shot.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.fragment = null;
        target.tvStatsInboundBitrate = null;
        target.tvStatsInboundEncoder = null;
        target.tvStatsInboundFps = null;
        target.tvStatsInboundRes = null;
        target.tvStatsInboundLoserate = null;
        target.tvStatsInboundJitter = null;
        target.tvStatsInboundDelay = null;
        target.tvStatsOutboundBitrate = null;
        target.tvStatsOutboundFps = null;
        target.tvStatsOutboundLoseRate = null;
        target.tvStatsOutboundJitter = null;
        target.tvStatsOutboundRes = null;
        target.tvStatsOutboundEncoder = null;
        target.tvStatsOutboundDelay = null;
        target.tvStatsContentBitrate = null;
        target.tvStatsContentEncoder = null;
        target.tvStatsContentFps = null;
        target.tvStatsContentJitter = null;
        target.getTvStatsContentLoserate = null;
        target.tvStatsContentRes = null;
        target.tvStatsContentDelay = null;
        target.contentRecvStats = null;
        target.sentStats = null;
        target.recvStats = null;
        // The anonymous listener captures the fragment, so it is removed before the reference is
        // dropped; a button that outlives this binding then no longer leads back to the fragment.
        closeButton.setOnClickListener(null);
        closeButton = null;
    }
}
