/*
 * Binds P2PVideoFragment's two renderer views by id from the inflated layout, failing through
 * Utils if either is missing or of the wrong type. unbind clears them, and it works only once:
 * target is nulled on the first call, so a second call throws IllegalStateException.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.ulink.poc.R;

import org.webrtc.SurfaceViewRendererWithMask;

public class P2PVideoFragment_ViewBinding implements Unbinder {
    private P2PVideoFragment target;

    public P2PVideoFragment_ViewBinding(P2PVideoFragment target, View source) {
        this.target = target;

        target.smallRenderer = Utils.findRequiredViewAsType(source, R.id.small_renderer, "field 'smallRenderer'", SurfaceViewRendererWithMask.class);
        target.fullRenderer = Utils.findRequiredViewAsType(source, R.id.full_renderer, "field 'fullRenderer'", SurfaceViewRendererWithMask.class);
    }

    @Override
    public void unbind() {
        P2PVideoFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.smallRenderer = null;
        target.fullRenderer = null;
    }
}
