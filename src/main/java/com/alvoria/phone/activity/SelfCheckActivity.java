/*
 * Runs three connectivity checks when the screen loads and shows each outcome on its own
 * StatusSwitch: device network availability, an HTTP request to the stored VMS host, and a TCP
 * connect to the stored ECM node address. initData queues the checks on one single-thread
 * executor, so they run in that order off the UI thread. Each check reports back through
 * runOnUiThread or, for the HTTP check, through a main-thread callback. onStop cancels the HTTP
 * check by its tag.
 */
package com.alvoria.phone.activity;

import android.net.Uri;

import butterknife.BindView;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.NetworkUtils;
import com.alvoria.phone.view.StatusSwitch;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.StringListener;
import com.mideto.ulink.poc.R;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelfCheckActivity extends BaseHeadActivity {

    @BindView(R.id.ss_ecm)
    StatusSwitch ssEcm;

    @BindView(R.id.ss_network)
    StatusSwitch ssNetwork;

    @BindView(R.id.ss_ecm_node)
    StatusSwitch ssEcmNode;

    /**
     * A single thread means the checks never overlap, and a blocking socket connect does not hold
     * up the UI thread.
     */
    private ExecutorService executor;

    public SelfCheckActivity() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_self_check;
    }

    @Override
    public void initData() {
        executor.execute(()->this.checkNetwork());
        executor.execute(()->this.checkEcmStatus());
        executor.execute(()->this.checkEcmNode());
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.self_check));
    }

    private void checkEcmStatus() {
        // Stored values override the Config defaults.
        String host = MmkvStore.getString("sp_vms_host", Config.vmsHost);
        int port = MmkvStore.getInt("sp_vms_port", Config.vmsPort);

        if (host.isEmpty()) {
            // This runs on the executor thread, so the view update has to be posted to the UI
            // thread.
            runOnUiThread(() -> setEcmFailed());
        } else {
            // A positive port is appended: host value H with port 8080 gives H:8080 followed by
            // the request path.
            if (port > 0) host = host + ":" + port;

            // Any response counts as success regardless of its body; mainThread(true) lets the
            // callbacks touch ssEcm directly.
            HttpClient2.get()
                    .url(host + "/admin/ecm/versionAll")
                    .tag("checkEcmStatus")
                    .mainThread(true)
                    .build().enqueue(new StringListener() {
                @Override
                public void onError(int error, String errorMessage) {
                    // The view may already be unbound when the callback arrives.
                    if (ssEcm != null) {
                        ssEcm.setStatus(StatusSwitch.Status.LoadFail);
                        ssEcm.failAnima();
                    }
                }

                @Override
                public void onResponse(String body) {
                    if (ssEcm != null) {
                        ssEcm.setStatus(StatusSwitch.Status.LoadSuccess);
                        ssEcm.startAnima();
                    }
                }
            });
        }
    }


    private void checkEcmNode() {
        String ecmNodeUrl = MmkvStore.getString("sp_ecm_node_host", "");
        if (ecmNodeUrl.isEmpty()) {
            runOnUiThread(() -> setEcmNodeFailed());
        } else {
            try {
                Socket socket = new Socket();
                Uri uri = Uri.parse(ecmNodeUrl);
                // Blocks the executor thread for up to 3000 ms. A URL without a port gives
                // getPort() of -1, which InetSocketAddress rejects, so that case ends in the catch
                // below as a failure.
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 3000);

                runOnUiThread(() -> updateEcmNodeStatus(socket));
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a timeout or a refused connection, marks the node as
                // failed.
                runOnUiThread(() -> setEcmNodeFailedOnError());
            }
        }
    }

    private void checkNetwork() {
        // Only the device's network availability is checked here; no request is made.
        if (NetworkUtils.isNetworkAvailable(this)) {
            runOnUiThread(() -> setNetworkOk());
        } else {
            runOnUiThread(() -> setNetworkFailed());
        }
    }

    private void setEcmFailed() {
        ssEcm.setStatus(StatusSwitch.Status.LoadFail);
        ssEcm.failAnima();
    }

    private void setEcmNodeFailed() {
        if (ssEcm != null) {
            ssEcmNode.setStatus(StatusSwitch.Status.LoadFail);
            ssEcmNode.failAnima();
        }
    }

    private void updateEcmNodeStatus(Socket socket) {
        if (ssEcm != null) {
            // A socket returned from a successful connect reports connected, so this normally
            // shows success.
            if (socket.isConnected()) {
                ssEcmNode.setStatus(StatusSwitch.Status.LoadSuccess);
                ssEcmNode.startAnima();
            } else {
                ssEcmNode.setStatus(StatusSwitch.Status.LoadFail);
                ssEcmNode.failAnima();
            }
        }
    }

    private void setEcmNodeFailedOnError() {
        if (ssEcm != null) {
            ssEcmNode.setStatus(StatusSwitch.Status.LoadFail);
            ssEcmNode.failAnima();
        }
    }

    private void setNetworkOk() {
        ssNetwork.setStatus(StatusSwitch.Status.LoadSuccess);
        ssNetwork.startAnima();
    }

    private void setNetworkFailed() {
        ssNetwork.setStatus(StatusSwitch.Status.LoadFail);
        ssNetwork.failAnima();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the HTTP check has a tag; the socket and network checks are not cancelled.
        HttpClient2.cancel("checkEcmStatus");
    }
}
