/*
 * Shows one tenant's details. initData reads a Tenant parcelable from the "TenantInfo" intent
 * extra, and initView writes its name, orid and service start and end into four bound text views.
 */
package com.alvoria.phone.activity;

import android.widget.TextView;

import api.model.Tenant;

import butterknife.BindView;

import com.mideto.ulink.poc.R;

public class TenantInfoActivity extends BaseHeadActivity {

    @BindView(R.id.tv_depart_name)
    TextView departName;

    @BindView(R.id.tv_depart_code)
    TextView departCode;

    @BindView(R.id.tv_depart_start_time)
    TextView departCreateTime;

    @BindView(R.id.tv_depart_end_time)
    TextView departEndTime;

    private Tenant tenant;

    @Override
    public void initData() {
        // getParcelableExtra returns null when the extra is absent; initView's null check then
        // leaves the four views as the layout defines them.
        tenant = getIntent().getParcelableExtra("TenantInfo");
    }

    @Override
    public void initView() {
        super.initView();
        setTitleText(getString(R.string.corporate_Information));
        if(tenant!=null){
            departName.setText(tenant.getName());
            departCode.setText(tenant.getOrid());
            departCreateTime.setText(tenant.getServicestart());
            departEndTime.setText(tenant.getServiceend());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_depart_info;
    }
}
