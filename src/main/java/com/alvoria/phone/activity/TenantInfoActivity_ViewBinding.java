/*
 * Binds TenantInfoActivity's four text views on top of the fields bound by the parent
 * BaseHeadActivity binding. unbind() clears this class's fields first, then lets the parent clear
 * its own.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class TenantInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {

    private TenantInfoActivity target;

    public TenantInfoActivity_ViewBinding(TenantInfoActivity target,
                                         View source) {
        // The parent binding runs first, so the header fields are bound before the four text views
        // here.
        super(target, source);

        this.target = target;

        // Each lookup is required; a missing id or a view that is not a TextView makes
        // ButterKnife's Utils throw during construction.
        target.departName = Utils.findRequiredViewAsType(source,
                R.id.tv_depart_name, "field 'departName'", TextView.class);
        target.departCode = Utils.findRequiredViewAsType(source,
                R.id.tv_depart_code, "field 'departCode'", TextView.class);
        target.departCreateTime = Utils.findRequiredViewAsType(source,
                R.id.tv_depart_start_time, "field 'departCreateTime'", TextView.class);
        target.departEndTime = Utils.findRequiredViewAsType(source,
                R.id.tv_depart_end_time, "field 'departEndTime'", TextView.class);
    }

    @Override
    public void unbind() {
        TenantInfoActivity target = this.target;
        // A second unbind() throws here, before the parent's unbind() is reached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.departName = null;
        target.departCode = null;
        target.departCreateTime = null;
        target.departEndTime = null;

        // The parent's unbind() runs after this class's fields are cleared and performs its own
        // check and clearing.
        super.unbind();
    }
}
