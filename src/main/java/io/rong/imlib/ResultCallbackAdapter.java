/*
 * Bridges a success-or-failure stub to the BaseCallbackAdapter held in a shared holder. Each
 * method dispatches the result and then clears the holder, so a result arriving after the first
 * one finds null and is ignored.
 */
package io.rong.imlib;

import io.rong.imlib.ipc.ListenerHolder;

public class ResultCallbackAdapter extends OperationCallback.Stub {
    private ListenerHolder<BaseCallbackAdapter> holder;

    public ResultCallbackAdapter(ListenerHolder<BaseCallbackAdapter> holder) {
        this.holder = holder;
    }

    @Override
    public void onOperationFailed(int code) {
        BaseCallbackAdapter adapter = this.holder.listener;
        if (adapter != null) {
            adapter.dispatchErrorCode(code);
            this.holder.listener = null;
        }
    }

    @Override
    public void onOperationSucceeded() {
        BaseCallbackAdapter adapter = this.holder.listener;
        if (adapter != null) {
            adapter.dispatchSuccess();
            this.holder.listener = null;
        }
    }
}
