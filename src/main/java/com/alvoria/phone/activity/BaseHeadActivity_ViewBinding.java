/*
 * Binds BaseHeadActivity's five title-bar fields by id from the source view, throwing if a
 * required view is missing or has the wrong type. unbind nulls all five fields.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

public class BaseHeadActivity_ViewBinding implements Unbinder {
    private BaseHeadActivity target;

    public BaseHeadActivity_ViewBinding(BaseHeadActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.base_tool_bar, "field 'toolbar'", ConstraintLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.base_toolbar_title, "field 'tvTitle'", TextView.class);
        target.tvTitleRight = Utils.findRequiredViewAsType(source, R.id.base_nav_right, "field 'tvTitleRight'", TextView.class);
        target.tvTitleBack = Utils.findRequiredViewAsType(source, R.id.base_nav_back, "field 'tvTitleBack'", ImageView.class);
        target.splitLine = Utils.findRequiredView(source, R.id.view_split_line, "field 'splitLine'");
    }

    @Override
    public void unbind() {
        BaseHeadActivity target = this.target;
        // Unbinding works once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tvTitle = null;
        target.tvTitleRight = null;
        target.tvTitleBack = null;
        target.splitLine = null;
    }
}
