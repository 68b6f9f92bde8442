/*
 * Shows live WebRTC video statistics for a call in three sections: sent video, received video and
 * received content video. A caller passes each stats report to updateStats, with flags that choose
 * the section. The method picks out the video RTP and track entries and turns their cumulative
 * byte and frame counters into per-interval deltas against baselines kept in fields. It then posts
 * the formatted text to the views bound in initData. Visibility changes reach a
 * StatsVisibilityListener at init, on hide or show, and when the view is destroyed; the close
 * button hides the fragment rather than removing it.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mideto.ulink.poc.R;
import com.gyf.immersionbar.ImmersionBar;

import java.math.BigInteger;
import java.util.Map;

import org.webrtc.RTCStats;
import org.webrtc.RTCStatsReport;

public class SFUStatsFragment extends BaseFragment {
    private TextView inboundBitrate;
    private TextView inboundDelay;
    private TextView inboundEncoder;
    private TextView inboundFps;
    private TextView inboundResolution;
    private TextView inboundJitter;

    private TextView inboundLossRate;

    private TextView outboundBitrate;
    private TextView outboundDelay;
    private TextView outboundFps;
    private TextView outboundLossRate;
    private TextView outboundJitter;
    private TextView outboundResolution;
    private TextView outboundEncoder;

    private TextView contentBitrate;
    private TextView contentDelay;
    private TextView contentEncoder;
    private TextView contentFps;
    private TextView contentJitter;
    private TextView contentLossRate;
    private TextView contentResolution;


    private LinearLayout contentRecvStatsLayout;
    private LinearLayout sentStatsLayout;
    private LinearLayout recvStatsLayout;

    private Button closeButton;

    private StatsVisibilityListener statsListener;


    /**
     * Last cumulative counters seen for each stream, used as the baseline for the next delta. The
     * sent, received and content-received streams each keep their own, so calls for different
     * sections can interleave without mixing counts. Each starts at 0, so the first report's delta
     * is the whole running total.
     */
    private BigInteger lastBytesSent = BigInteger.valueOf(0);
    private BigInteger lastBytesReceived = BigInteger.valueOf(0);
    private BigInteger lastContentBytesReceived = BigInteger.valueOf(0);
    private long lastFramesSent = 0;
    private long lastFramesReceived = 0;
    private long lastContentFramesReceived = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sfu_stats;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        closeButton = rootView.findViewById(R.id.btn_stats_close);
        inboundBitrate = rootView.findViewById(R.id.tv_stats_inbound_bitrate);
        inboundDelay = rootView.findViewById(R.id.tv_stats_inbound_delay);
        inboundEncoder = rootView.findViewById(R.id.tv_stats_inbound_encoder);
        inboundFps = rootView.findViewById(R.id.tv_stats_inbound_fps);
        inboundResolution = rootView.findViewById(R.id.tv_stats_inbound_res);
        inboundLossRate = rootView.findViewById(R.id.tv_stats_inbound_loserate);
        inboundJitter = rootView.findViewById(R.id.tv_stats_inbound_jitter);

        outboundBitrate = rootView.findViewById(R.id.tv_stats_outbound_bitrate);
        outboundDelay = rootView.findViewById(R.id.tv_stats_outbound_delay);
        outboundFps = rootView.findViewById(R.id.tv_stats_outbound_fps);
        outboundLossRate = rootView.findViewById(R.id.tv_stats_outbound_loserate);
        outboundJitter = rootView.findViewById(R.id.tv_stats_outbound_jitter);
        outboundResolution = rootView.findViewById(R.id.tv_stats_outbound_res);
        outboundEncoder = rootView.findViewById(R.id.tv_stats_outbound_encoder);

        contentBitrate = rootView.findViewById(R.id.tv_stats_content_bitrate);
        contentDelay = rootView.findViewById(R.id.tv_stats_content_delay);
        contentEncoder = rootView.findViewById(R.id.tv_stats_content_encoder);
        contentFps = rootView.findViewById(R.id.tv_stats_content_fps);
        contentJitter = rootView.findViewById(R.id.tv_stats_content_jitter);
        contentLossRate = rootView.findViewById(R.id.tv_stats_content_loserate);
        contentResolution = rootView.findViewById(R.id.tv_stats_content_res);

        contentRecvStatsLayout = rootView.findViewById(R.id.ll_content_recv_stats);

        sentStatsLayout = rootView.findViewById(R.id.ll_sent_stats);
        recvStatsLayout = rootView.findViewById(R.id.ll_recv_stats);

        // Pushes the sent section below the status bar and lifts the close button above the
        // navigation bar. The casts require the sent layout's parent to be a LinearLayout and the
        // button's parent a RelativeLayout; otherwise a ClassCastException is thrown.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        int navigationBarHeight = ImmersionBar.getNavigationBarHeight(this);
        LinearLayout.LayoutParams statsLayoutParams = (LinearLayout.LayoutParams) sentStatsLayout.getLayoutParams();
        statsLayoutParams.topMargin = statusBarHeight;
        sentStatsLayout.setLayoutParams(statsLayoutParams);
        RelativeLayout.LayoutParams closeButtonLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        closeButtonLayoutParams.bottomMargin = navigationBarHeight;
        closeButton.setLayoutParams(closeButtonLayoutParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding instead of removing keeps the fragment and its baselines alive, and goes
                // through onHiddenChanged(true), which tells the listener.
                if (getFragmentManager() != null) getFragmentManager().beginTransaction().hide(SFUStatsFragment.this).commit();
            }
        });

        // Reports the stats as shown; the listener hears this only if setStatsListener ran before
        // initData.
        if (statsListener != null) {
            statsListener.onVisibilityChanged(false);
        }
    }

    public void setStatsListener(StatsVisibilityListener statsListener) {
        this.statsListener = statsListener;
    }

    /**
     * outbound selects the sent section and takes priority over content. With outbound false,
     * content chooses the content-received section over the main received one. If a report holds
     * several matching video entries, the last one iterated sets the values.
     */
    public void updateStats(RTCStatsReport report, boolean outbound, boolean content) {
        long frameWidth = 0;
        long frameHeight = 0;
        long fps = 0;
        String encoderId = null;
        String encoder = "";
        long releaseBytes = 0;
        for(RTCStats stats : report.getStatsMap().values()) {
            // Only RTP entries of the chosen direction count, and of those only the video ones
            // below.
            if(stats.getType().equals(
                    outbound ? "outbound-rtp" : "inbound-rtp") ) {
                Map<String,Object> st = stats.getMembers();
                if ("video".equals(st.get("mediaType"))) {
                    encoderId = (String) st.get("codecId");

                    if (outbound){
                        // Byte counters are read as BigInteger. Each branch subtracts the previous
                        // value as a long and then stores the new one, so the next report measures
                        // from here.
                        BigInteger bigBytesSent = (BigInteger) st.get("bytesSent");
                        releaseBytes = bigBytesSent.longValue() - lastBytesSent.longValue();
                        lastBytesSent = bigBytesSent;
                    } else {
                        BigInteger bigBytesReceived = (BigInteger) st.get("bytesReceived");
                        long bytes = bigBytesReceived.longValue();
                        if (!content) {
                            releaseBytes = bytes - lastBytesReceived.longValue();
                            lastBytesReceived = bigBytesReceived;
                        } else {
                            releaseBytes = bytes - lastContentBytesReceived.longValue();
                            lastContentBytesReceived = bigBytesReceived;
                        }
                    }
                }
            }

            // Track entries supply frame size and frame counters; they are matched in the same
            // loop, independently of the RTP branch above.
            if("track".equals(stats.getType()) ) {
                Map<String,Object> map = stats.getMembers();
                if ("video".equals(map.get("kind"))) {
                    // A track entry carries no frame size before its first frame: 0 then.
                    frameWidth = map.get("frameWidth") != null ? (long) map.get("frameWidth") : 0;
                    frameHeight = map.get("frameHeight") != null ? (long) map.get("frameHeight") : 0;
                    if (outbound && map.get("framesSent") != null) {
                        long framesSent = (Long) map.get("framesSent");
                        fps = framesSent - lastFramesSent;
                        lastFramesSent = framesSent;
                    } else if (!content && map.get("framesReceived") != null) {
                        long framesReceived = (Long) map.get("framesReceived");
                        fps = framesReceived - lastFramesReceived;
                        lastFramesReceived = framesReceived;
                    } else if (content && map.get("framesReceived") != null) {
                        long framesReceived = (Long) map.get("framesReceived");
                        fps = framesReceived - lastContentFramesReceived;
                        lastContentFramesReceived = framesReceived;
                    }
                }
            }

        }


        // codecId names another entry in the same report, whose mimeType becomes the codec label.
        // The label stays empty when no matching video RTP entry was found.
        if(encoderId != null) {
            encoder = (String) report.getStatsMap().get(encoderId).getMembers().get("mimeType");
        }

        // Divides bits by 5000 (5 s times 1000), so the value is kbps when reports arrive five
        // seconds apart. For example, a delta of 625000 bytes gives 5000000 bits and shows
        // 1000kbps. Integer division truncates.
        String bitrate = ( (releaseBytes * 8L) / 5000 ) + "kbps";
        // The anonymous Runnable can only capture effectively final locals, and encoder is
        // reassigned above, so it is copied here.
        String finalEncoder = encoder;
        String resolution = frameWidth + "x" + frameHeight;
        // Frame delta over the same five-second window: 150 frames since the last report shows as
        // 30.
        String frameRate = (fps / 5) + "";
        postRunnable(new Runnable() {
            @Override
            public void run() {
                // Each branch makes its section visible and fills in bitrate, codec, resolution
                // and frame rate.
                if(outbound) {
                    sentStatsLayout.setVisibility(View.VISIBLE);
                    outboundBitrate.setText(bitrate);
                    outboundEncoder.setText(finalEncoder);
                    outboundResolution.setText(resolution);
                    outboundFps.setText(frameRate);
                } else if (!content) {
                    recvStatsLayout.setVisibility(View.VISIBLE);
                    inboundBitrate.setText(bitrate);
                    inboundEncoder.setText(finalEncoder);
                    inboundResolution.setText(resolution);
                    inboundFps.setText(frameRate);
                } else {
                    contentRecvStatsLayout.setVisibility(View.VISIBLE);
                    contentBitrate.setText(bitrate);
                    contentEncoder.setText(finalEncoder);
                    contentResolution.setText(resolution);
                    contentFps.setText(frameRate);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (statsListener != null) {
            // Destroying the view reports the stats as hidden, so the listener sees them gone even
            // without a hide transaction.
            statsListener.onVisibilityChanged(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (statsListener != null) {
            // Forwards each show or hide done through fragment transactions, including the close
            // button's.
            statsListener.onVisibilityChanged(hidden);
        }
    }

    /**
     * Callback for whether the stats panel is hidden; true means hidden.
     */
    public interface StatsVisibilityListener{
        public void onVisibilityChanged(boolean hidden);
    }
}
