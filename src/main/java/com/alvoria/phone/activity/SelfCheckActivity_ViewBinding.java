/*
 * Assigns SelfCheckActivity's three StatusSwitch fields from ss_ecm, ss_network and ss_ecm_node in
 * the source view, failing if any view is missing or of another type. unbind clears them again and
 * throws if it is called a second time.
 */
package com.alvoria.phone.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.alvoria.phone.view.StatusSwitch;
import com.mideto.ulink.poc.R;

public class SelfCheckActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private SelfCheckActivity target;

  public SelfCheckActivity_ViewBinding(SelfCheckActivity target, View source) {
    super(target, source);

    this.target = target;

    target.ssEcm = Utils.findRequiredViewAsType(source, R.id.ss_ecm, "field 'ssEcm'", StatusSwitch.class);
    target.ssNetwork = Utils.findRequiredViewAsType(source, R.id.ss_network, "field 'ssNetwork'", StatusSwitch.class);
    target.ssEcmNode = Utils.findRequiredViewAsType(source, R.id.ss_ecm_node, "field 'ssEcmNode'", StatusSwitch.class);
  }

  @Override
  public void unbind() {
    SelfCheckActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ssEcm = null;
    target.ssNetwork = null;
    target.ssEcmNode = null;

    // The base bindings are released after this class's own fields.
    super.unbind();
  }
}
