/*
 * Lets the user choose how to add a participant, showing one row for each method granted by two
 * UserSession permissions. A choice opens ContainerActivity with a content_type extra (0 for inner
 * users, 7 for phone search). When fewer than two methods are allowed, it opens ContainerActivity
 * at once without waiting for a tap. Any result from that child is passed to this activity's
 * caller, and the screen closes.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.utils.UserSession;
import com.mideto.ulink.poc.R;

public class AddParticipantTypeActivity extends BaseHeadActivity {
    @BindView(R.id.rl_inner_user)
    View byInnerUserView;
    @BindView(R.id.rl_phone)
    View byPhoneView;

    private boolean innerUserEnabled;
    private boolean phoneSearchEnabled;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_participant_type;
    }

    @Override
    public void initView() {
        super.initView();

        innerUserEnabled = UserSession.hasPermission("AppAddParticipant:InnerUser");
        phoneSearchEnabled = UserSession.hasPermission("AppAddParticipant:PhoneSearch");

        //设置默认跳转页面
        if(innerUserEnabled && !phoneSearchEnabled){
            openInnerUserAdd();
        }else if(!innerUserEnabled && phoneSearchEnabled){
            openPhoneSearch();
        }else if(!innerUserEnabled && !phoneSearchEnabled){
            openInnerUserAdd();
        }

        setTitleText("选择添加方式");

        byInnerUserView.setVisibility(innerUserEnabled ? View.VISIBLE : View.GONE);
        byPhoneView.setVisibility(phoneSearchEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.rl_inner_user)
    public void jump2InnerUserAddActivity(final View v) {
        openInnerUserAdd();
    }

    @OnClick(R.id.rl_phone)
    public void jump2PhoneAddActivity(final View v) {
        openPhoneSearch();
    }

    private void openInnerUserAdd(){
        // Reuses the launching Intent itself, so all of its extras go to ContainerActivity along
        // with content_type, and getIntent() is changed in place.
        Intent intent = getIntent();
        intent.setClass(this, ContainerActivity.class);
        intent.putExtra("content_type", 0);
        startActivityForResult(intent,0);
    }

    private void openPhoneSearch(){
        Intent intent = getIntent();
        intent.setClass(this, ContainerActivity.class);
        intent.putExtra("content_type", 7);
        startActivityForResult(intent,0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code and data, including a cancel, is handed back as is, and the screen
        // closes. requestCode is not checked because both launchers use 0.
        setResult(resultCode, data);
        finish();
    }
}
