// Stand-in for the OWT client SDK (owt.base.ActionCallback): result of an asynchronous SDK call.
package owt.base;

public interface ActionCallback<T> {
    void onSuccess(T result);

    void onFailure(OwtError error);
}
