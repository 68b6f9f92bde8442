/*
 * Lets the user edit the server host and port, and offers earlier servers from a stored string set
 * as a dropdown under the host field. The host is checked against a URL pattern on every change to
 * enable the update button. Updating seeds the history with the built-in default and stores the
 * entry and the chosen host and port. It then points the crypto config and HTTP client at the new
 * base URL, logs out and, on success, returns to a fresh login screen.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import cm.model.UlinkError;

import app.callback.ResultCallback;

import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.adapter.ServerHistoryAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ServerModel;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.MmkvStore;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserSession;
import com.alvoria.phone.view.recyclerview.MRecyclerView;
import com.alvoria.phone.view.recyclerview.BaseRecyclerAdapter;
import com.mideto.base.crypto.CryptoConfig;
import com.mideto.base.http.HttpClient2;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerSettingFragment extends BaseFragment implements BaseRecyclerAdapter.ItemClickListener<ServerModel> {
    @BindView(R.id.et_server_domain)
    EditText etServerDomain;
    @BindView(R.id.et_server_port)
    EditText etServerPort;
    @BindView(R.id.btn_update_server)
    Button btnUpdateServer;

    private PopupWindow historyPopup;

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url) || url.indexOf(":", 6) > 1) return false;
        String regex = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(url);
        return matcher.matches();
    }

    private ArrayList<ServerModel> loadServerHistory() {
        Set<String> serverSet = MmkvStore.getStringSet("ServerList");
        ArrayList<ServerModel> servers = new ArrayList<>();
        for (String item : serverSet) {
            Uri uri = Uri.parse(item);
            String domain = uri.getScheme() + "://" + uri.getHost();
            int port = uri.getPort();
            servers.add(new ServerModel(domain, port));
        }
        return servers;
    }

    /**
     * Skips the write when an identical entry string already exists. Otherwise it adds to the set
     * read back from storage and writes it under the same key.
     */
    private void saveServer(String domain, int port) {
        ServerModel server = new ServerModel(domain, port);
        Set<String> serverSet = MmkvStore.getStringSet("ServerList");
        for (String item : serverSet) {
            if (item.equals(server.toString())) return;
        }
        serverSet.add(server.toString());
        MmkvStore.putStringSet("ServerList", serverSet);
    }

    private void showHistoryPopup(ArrayList<ServerModel> servers) {
        // The popup is built once, so only the first call's list reaches the adapter; later calls
        // just show the existing popup again.
        if (historyPopup == null) {
            View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_servers_history, null, false);
            MRecyclerView rvServersHistory = contentView.findViewById(R.id.rv_servers_history);
            rvServersHistory.setRefresh(false);
            BaseRecyclerAdapter<ServerModel, ServerHistoryAdapter.ServerHistoryViewHolder> adapter = new ServerHistoryAdapter(servers);
            adapter.setItemListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvServersHistory.setLayoutManager(linearLayoutManager);
            rvServersHistory.setAdapter(adapter);
            historyPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            historyPopup.setAnimationStyle(R.anim.anim_pop);
            historyPopup.setOutsideTouchable(true);
            // Not focusable, so the host field keeps focus and its keyboard while the list is
            // open.
            historyPopup.setFocusable(false);
            historyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 要为popWindow设置一个背景才有效
        }
        historyPopup.showAsDropDown(etServerDomain, 0, 10);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_server_setting;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // Starts from the stored host and port, falling back to the Config defaults; a port of 0
        // or less shows an empty field.
        String domain = MmkvStore.getString("sp_vms_host", Config.vmsHost);
        int port = MmkvStore.getInt("sp_vms_port", Config.vmsPort);
        etServerDomain.setHorizontallyScrolling(true);
        etServerDomain.setText(domain);
        etServerPort.setText(port > 0 ? port + "" : "");
        btnUpdateServer.setEnabled(isValidUrl(domain));
    }

    @Override
    public void onItemClick(View view, ServerModel data, int position) {
        // Copies the chosen server into both fields; setting the host text also re-validates it
        // through onInputChanged.
        if (data != null) {
            etServerDomain.setText(data.getDoamin());
            etServerPort.setText(data.getPort() + "");
        }
        if (historyPopup != null) {
            historyPopup.dismiss();
        }
    }

    @Override
    public boolean onItemLongClick(View view, ServerModel data, int position) {
        // Returns false so long presses are not consumed.
        return false;
    }

    @OnClick(R.id.et_server_domain)
    public void onEdittextClick() {
        // Once the popup exists, a click toggles it; before that, it is built only if the history
        // is non-empty.
        if (historyPopup == null) {
            ArrayList<ServerModel> servers = loadServerHistory();
            if (!servers.isEmpty()) {
                showHistoryPopup(servers);
            }
        } else if (historyPopup.isShowing()) {
            historyPopup.dismiss();
        } else {
            historyPopup.showAsDropDown(etServerDomain, 0, 10);
        }
    }

    @OnFocusChange(R.id.et_server_domain)
    public void onEdittextFouced(View view, boolean hasFocus) {
        // Gaining focus offers the history; losing focus closes the popup.
        if (hasFocus) {
            ArrayList<ServerModel> servers = loadServerHistory();
            if (!servers.isEmpty()) {
                showHistoryPopup(servers);
            }
        } else {
            if (historyPopup != null) historyPopup.dismiss();
        }
    }

    @OnTextChanged(value = R.id.et_server_domain, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onInputChanged(CharSequence val) {
        btnUpdateServer.setEnabled(isValidUrl(val.toString()));
    }

    @OnClick(R.id.btn_update_server)
    public void updateServer() {
        String domain = etServerDomain.getText().toString();
        // A port that is not a number is passed on with -1, the fallback given here.
        int port = NumberUtils.parseInt(etServerPort.getText().toString(), -1);
        if (TextUtils.isEmpty(domain)) {
            ToastUtils.show(getContext(), "主机名不能为空");
        } else {
            ArrayList<ServerModel> servers = loadServerHistory();
            // With no history yet, the built-in default is saved first, so it stays selectable
            // after switching away from it.
            if (servers.isEmpty()) {
                saveServer(Config.vmsHost, Config.vmsPort);
            }
            saveServer(domain, port);
            // The chosen server is stored before the base URL is built and before CryptoConfig and
            // HttpClient2 are pointed at it.
            MmkvStore.putString("sp_vms_host", domain);
            MmkvStore.putInt("sp_vms_port", port);
            String baseUrl = Config.getVmsUrl();
            String path = "/admin/ecm/getISP";
            CryptoConfig.setConfigUrl(baseUrl + path);
            path = "/admin/api/v2/auth/getSysTime";
            HttpClient2.init(baseUrl + path);
            //退出账号
            UserSession.logout(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // On a successful logout, the main activity (if alive) and this fragment's
                    // activity are finished, and the login screen starts with queryUndoAgreement
                    // set. The error callback does nothing, so a failed logout leaves the new
                    // server stored with no change of screen.
                    Activity mainActivity = MainActivity.instance;
                    if (mainActivity != null) {
                        mainActivity.finish();
                    }
                    if (activity != null) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("queryUndoAgreement", true);
                        startActivity(intent);
                        activity.finish();
                    }

                }

                @Override
                public void onError(UlinkError error) {

                }
            });
        }
    }
}
