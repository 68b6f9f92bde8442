/*
 * Polls WebRTC statistics every three seconds for the SIP conference connection's outgoing
 * publication and two incoming subscriptions, and shows them in three view groups. A Timer thread
 * calls collectStats, which requests a stats report for each stream. Each report is parsed into
 * bitrate, codec, resolution and frame rate, plus packet loss and jitter for the main inbound
 * stream, then posted to the UI thread. Rates are differences between cumulative counters kept in
 * fields from one sample to the next, one set per stream. onStart and showing the fragment start
 * polling; onStop and hiding it stop polling.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import sip.rtc.SipConferenceConnection;

import com.mideto.ulink.poc.R;

import java.math.BigInteger;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.conference.Publication;
import owt.conference.Subscription;

public class StatsFragment extends BaseFragment {

    private static final String TAG = StatsFragment.class.getSimpleName();

    /**
     * Last jitter reported for the main inbound stream, in seconds; it is kept between samples and
     * shown in milliseconds.
     */
    private double jitter = 0.0;
    /**
     * Cumulative counters from the previous sample, kept separately for the sent, main inbound and
     * content streams so their differences do not mix. All start at zero, so the first sample's
     * difference equals the whole cumulative count.
     */
    private BigInteger prevBytesSent = BigInteger.valueOf(0);
    private BigInteger prevBytesReceived = BigInteger.valueOf(0);
    private BigInteger prevContentBytesReceived = BigInteger.valueOf(0);
    private long prevFramesSent = 0;
    private long prevFramesReceived = 0;
    private long prevContentFramesReceived = 0;
    /**
     * Packet counters for the main inbound stream only, used to compute the loss percentage for
     * each interval.
     */
    private long prevPacketsReceived;
    private int prevPacketsLost;
    /**
     * Non-null exactly while polling; startPolling and stopPolling use it as the running flag.
     */
    private Timer statsTimer;

    @BindView(R.id.tv_stats_content_bitrate)
    TextView tvStatsContentBitrate;

    @BindView(R.id.tv_stats_content_encoder)
    TextView tvStatsContentEncoder;

    @BindView(R.id.tv_stats_content_jitter)
    TextView tvStatsContentJitter;

    @BindView(R.id.tv_stats_content_delay)
    TextView tvStatsContentDelay;

    @BindView(R.id.tv_stats_content_packet_lose)
    TextView getTvStatsContentLoserate;

    @BindView(R.id.tv_stats_content_res)
    TextView tvStatsContentRes;

    @BindView(R.id.tv_stats_content_fps)
    TextView tvStatsContentFps;

    @BindView(R.id.tv_stats_inbound_bitrate)
    TextView tvStatsInboundBitrate;

    @BindView(R.id.tv_stats_inbound_encoder)
    TextView tvStatsInboundEncoder;

    @BindView(R.id.tv_stats_inbound_jitter)
    TextView tvStatsInboundJitter;

    @BindView(R.id.tv_stats_inbound_delay)
    TextView tvStatsInboundDelay;

    @BindView(R.id.tv_stats_inbound_packet_lose)
    TextView tvStatsInboundLoserate;

    @BindView(R.id.tv_stats_inbound_res)
    TextView tvStatsInboundRes;

    @BindView(R.id.tv_stats_inbound_fps)
    TextView tvStatsInboundFps;

    @BindView(R.id.tv_stats_outbound_bitrate)
    TextView tvStatsOutboundBitrate;

    @BindView(R.id.tv_stats_outbound_encoder)
    TextView tvStatsOutboundEncoder;

    @BindView(R.id.tv_stats_outbound_jitter)
    TextView tvStatsOutboundJitter;

    @BindView(R.id.tv_stats_outbound_delay)
    TextView tvStatsOutboundDelay;

    @BindView(R.id.tv_stats_outbound_packet_lose)
    TextView tvStatsOutboundLoseRate;

    @BindView(R.id.tv_stats_outbound_res)
    TextView tvStatsOutboundRes;

    @BindView(R.id.tv_stats_outbound_fps)
    TextView tvStatsOutboundFps;

    @BindView(R.id.group_send_stats)
    Group sentStats;

    @BindView(R.id.group_receive_stats)
    Group recvStats;

    @BindView(R.id.group_content_stats)
    Group contentRecvStats;

    /**
     * Each present stream gets an asynchronous stats request, parsed with flags that name the
     * group it feeds; a missing stream hides its group instead. Failures are ignored, which leaves
     * the previous values on screen.
     */
    private void collectStats(Publication screenSharePublication, Subscription inbound, Subscription contentInbound) {
        if (screenSharePublication != null) {
            screenSharePublication.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onFailure(OwtError error) {

                }

                @Override
                public void onSuccess(RTCStatsReport statsReport) {
                    parseStatsReport(statsReport, true, false);
                }
            });
        } else {
            postHideGroup(true, false);
        }

        if (inbound != null) {
            inbound.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onFailure(OwtError error) {

                }

                @Override
                public void onSuccess(RTCStatsReport statsReport) {
                    parseStatsReport(statsReport, false, false);
                }
            });
        } else {
            postHideGroup(false, false);
        }

        if (contentInbound != null) {
            contentInbound.getStats(new ActionCallback<RTCStatsReport>() {
                @Override
                public void onFailure(OwtError error) {

                }

                @Override
                public void onSuccess(RTCStatsReport statsReport) {
                    parseStatsReport(statsReport, false, true);
                }
            });
        } else {
            postHideGroup(false, true);
        }
    }

    private void setGroupHidden(boolean isSend, boolean isContent) {
        // isSend takes priority over isContent; when both are false, the main inbound group is
        // chosen.
        Group group = isSend ? sentStats : isContent ? contentRecvStats : recvStats;
        group.setVisibility(View.GONE);
    }

    /**
     * Every update makes its group visible again, undoing any earlier hide. Loss rate and jitter
     * are shown for the main inbound stream only.
     */
    private void updateStatsViews(boolean isSend, String bitrate, String encoder, String resolution, String fps, boolean isContent, String packetLoseRate) {
        if (isSend) {
            sentStats.setVisibility(View.VISIBLE);
            tvStatsOutboundBitrate.setText(bitrate);
            tvStatsOutboundEncoder.setText(encoder);
            tvStatsOutboundRes.setText(resolution);
            tvStatsOutboundFps.setText(fps);
        } else if (!isContent) {
            recvStats.setVisibility(View.VISIBLE);
            tvStatsInboundBitrate.setText(bitrate);
            tvStatsInboundEncoder.setText(encoder);
            tvStatsInboundRes.setText(resolution);
            tvStatsInboundFps.setText(fps);
            tvStatsInboundLoserate.setText(packetLoseRate);
            // Converts jitter from seconds to milliseconds: 0.012 becomes 12.0ms, printed with the
            // double's decimal part.
            tvStatsInboundJitter.setText(jitter * 1000 + "ms");

        } else {
            contentRecvStats.setVisibility(View.VISIBLE);
            tvStatsContentBitrate.setText(bitrate);
            tvStatsContentEncoder.setText(encoder);
            tvStatsContentRes.setText(resolution);
            tvStatsContentFps.setText(fps);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stats;
    }

    @Override
    public void initViews() {
    }

    public void postHideGroup(boolean isSend, boolean isContent) {
        // Runs on the UI thread because collectStats is called from the Timer thread.
        activity.runOnUiThread(() -> setGroupHidden(isSend, isContent));
    }

    /**
     * Repeated calls do nothing while a timer exists. The first run starts at once, with a delay
     * of 0, and then repeats every 3000 ms.
     */
    public void startPolling() {
        if (statsTimer == null) {
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SipConferenceConnection instance = SipConferenceConnection.getInstance();
                    // The publication is parsed as sent stats, the mix subscription as the main
                    // inbound stream and the screen subscription as the content stream.
                    collectStats(instance.getPublication(), instance.getMixSubscription(), instance.getScreenSubscription());
                }
            }, 0, 3000);
        }
    }

    /**
     * cancel stops future runs only; a stats callback already in flight can still post an update.
     */
    public void stopPolling() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
    }

    /**
     * Scans every entry in the report. RTP entries give the codec and byte counts, track entries
     * give frame size and frame counts, and for the main inbound stream, video entries with packet
     * counts give loss while any entry carrying jitter updates it. The counter differences are
     * then turned into per-second values over a fixed three-second period.
     */
    public void parseStatsReport(RTCStatsReport statsReport, boolean isSendStats, boolean isContentStats) {
        // Matches the 3000 ms timer period, so each counter difference is treated as covering
        // exactly one period.
        long durationSeconds = 3;
        long bytesDifference = 0;
        long framesDifference = 0;
        String codecId = null;
        long width = 0;
        long height = 0;
        long fractionLost = 0;

        for (RTCStats stats : statsReport.getStatsMap().values()) {
            Map<String, Object> members = stats.getMembers();

            // Send stats read outbound-rtp entries and receive stats read inbound-rtp entries,
            // video only; audio entries are skipped.
            if (stats.getType().equals(isSendStats ? "outbound-rtp" : "inbound-rtp") && "video".equals(members.get("mediaType"))) {
                codecId = (String) members.get("codecId");
                // Bitrate
                if (isSendStats) {
                    // Byte counters arrive as BigInteger and are subtracted as long values.
                    // Storing the current value makes the next sample measure only the new
                    // interval.
                    BigInteger currentBytes = (BigInteger) members.get("bytesSent");
                    bytesDifference = currentBytes.longValue() - prevBytesSent.longValue();
                    prevBytesSent = currentBytes;
                } else {
                    BigInteger currentBytes = (BigInteger) members.get("bytesReceived");
                    if (!isContentStats) {
                        bytesDifference = currentBytes.longValue() - prevBytesReceived.longValue();
                        prevBytesReceived = currentBytes;
                    } else {
                        bytesDifference = currentBytes.longValue() - prevContentBytesReceived.longValue();
                        prevContentBytesReceived = currentBytes;
                    }

                }
            }

            if ("track".equals(stats.getType()) && "video".equals(members.get("kind"))) {
                // Width and height are taken only when both are present; otherwise the resolution
                // shows 0x0.
                if (members.get("frameWidth") != null && members.get("frameHeight") != null) {
                    width = (Long) members.get("frameWidth");
                    height = (Long) members.get("frameHeight");
                }
                // Send stats use framesSent; receive stats choose the main or content counter
                // according to isContentStats.
                if (isSendStats && !(members.get("framesSent") == null)) {
                    long currentFramesSent = (Long) members.get("framesSent");
                    framesDifference = currentFramesSent - prevFramesSent;
                    prevFramesSent = currentFramesSent;
                } else if (!isContentStats && !(members.get("framesReceived") == null)) {
                    long currentFramesReceived = (Long) members.get("framesReceived");
                    framesDifference = currentFramesReceived - prevFramesReceived;
                    prevFramesReceived = currentFramesReceived;
                } else if (isContentStats && !(members.get("framesReceived") == null)) {
                    long currentFramesReceived = (Long) members.get("framesReceived");
                    framesDifference = currentFramesReceived - prevContentFramesReceived;
                    prevContentFramesReceived = currentFramesReceived;
                }
            }

            if (!isSendStats && !isContentStats) {
                if ("video".equals(members.get("kind")) && !(members.get("packetsReceived") == null) && !(members.get("packetsLost") == null)) {
                    long currentPacketsReceived = (Long) members.get("packetsReceived");
                    int currentPacketsLost = (Integer) members.get("packetsLost");
                    // No new packets since the last sample: skip to avoid dividing by zero
                    if (currentPacketsReceived != prevPacketsReceived) {
                        // Percentage of packets lost in the interval, truncated to an integer. For
                        // example, lost going from 10 to 13 while received goes from 1000 to 1300
                        // gives 3*100/300 = 1.
                        fractionLost = (currentPacketsLost - prevPacketsLost) * 100L / (currentPacketsReceived - prevPacketsReceived);
                    }
                    prevPacketsReceived = currentPacketsReceived;
                    prevPacketsLost = currentPacketsLost;
                }
                if (!(members.get("jitter") == null)) {
                    // Jitter takes its value from whichever entry reports it last in the loop.
                    jitter = (Double) members.get("jitter");
                }
            }
        }

        String mime = "";
        if (codecId != null) {
            // codecId names another entry in the same report, whose mimeType, such as video/VP8,
            // becomes the encoder text.
            Map<String, Object> codecStats = statsReport.getStatsMap().get(codecId).getMembers();
            mime = (String) codecStats.get("mimeType");
        }

        final String encoder = mime;
        // Converts bytes to kilobits per second, truncated: 375000 bytes over 3 s gives
        // 375000*8/3/1000 = 1000kbps. Frame rate works the same way, so 90 frames / 3 gives 30.
        final String bitRate = bytesDifference * 8 / durationSeconds / 1000 + "kbps";
        final String resolution = width + "x" + height;
        final String framesPerSecond = "" + framesDifference / durationSeconds;
        final String packetLossRate = fractionLost + "%";

        // Stats callbacks may arrive off the main thread, so the views are updated through
        // runOnUiThread.
        activity.runOnUiThread(() -> updateStatsViews(isSendStats, bitRate, encoder, resolution, framesPerSecond, isContentStats, packetLossRate));
    }

    @OnClick(R.id.btn_close)
    public void close() {
        // Hides the fragment without removing it; onHiddenChanged then stops polling until the
        // fragment is shown again.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment restarts polling and hiding it stops polling, alongside the onStart
        // and onStop pair.
        if (hidden) {
            stopPolling();
        } else {
            startPolling();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPolling();
    }
}
