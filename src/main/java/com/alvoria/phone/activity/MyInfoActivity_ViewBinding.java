/*
 * Connects MyInfoActivity's annotated fields to views in the inflated layout and sends clicks on
 * the remove-account text to removeAccount through a debouncing listener. The constructor runs
 * after the layout exists, since every lookup is required and throws when an id is missing. unbind
 * reverses it, nulling every field and detaching the listener, so activity code that runs later
 * sees null views; fillUserInfo checks for that.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class MyInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private MyInfoActivity target;

    /**
     * Kept so unbind can detach the click listener from the same view.
     */
    private View viewRemoveAccount;

    public MyInfoActivity_ViewBinding(final MyInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        target.tvMyDepartment = Utils.findRequiredViewAsType(source, R.id.tv_my_department, "field 'tvMyDepartment'", TextView.class);
        target.tvMyMobile = Utils.findRequiredViewAsType(source, R.id.tv_my_mobile, "field 'tvMyMobile'", TextView.class);
        target.tvMyMail = Utils.findRequiredViewAsType(source, R.id.tv_my_mail, "field 'tvMyMail'", TextView.class);
        target.tvMyCode = Utils.findRequiredViewAsType(source, R.id.tv_my_code, "field 'tvMyCode'", TextView.class);
        target.ivAndroidStatus = Utils.findRequiredViewAsType(source, R.id.iv_android_status,
                "field 'ivAndroidStatus'", ImageView.class);
        target.ivIosStatus = Utils.findRequiredViewAsType(source, R.id.iv_ios_status, "field 'ivIosStatus'",
                ImageView.class);
        target.ivWebStatus = Utils.findRequiredViewAsType(source, R.id.iv_web_status, "field 'ivWebStatus'",
                ImageView.class);
        target.ivPcStatus = Utils.findRequiredViewAsType(source, R.id.iv_pc_status, "field 'ivPcStatus'",
                ImageView.class);
        // One lookup serves both the field and the click source, so the view is found once and
        // then cast.
        viewRemoveAccount = Utils.findRequiredView(source, R.id.tv_remove_account, "field 'tvRemoveAccount' and method 'removeAccount'");
        target.tvRemoveAccount = Utils.castView(viewRemoveAccount, R.id.tv_remove_account, "field 'tvRemoveAccount'", TextView.class);
        viewRemoveAccount.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.removeAccount(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        MyInfoActivity target = this.target;
        // A null target means unbind already ran; a second call throws instead of touching cleared
        // fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMyDepartment = null;
        target.tvMyMobile = null;
        target.tvMyMail = null;
        target.tvMyCode = null;
        target.ivAndroidStatus = null;
        target.ivIosStatus = null;
        target.ivWebStatus = null;
        target.ivPcStatus = null;
        target.tvRemoveAccount = null;

        viewRemoveAccount.setOnClickListener(null);
        viewRemoveAccount = null;

        // The base binding clears its own header views after this class has cleared the fields
        // above.
        super.unbind();
    }
}
