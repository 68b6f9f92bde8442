/*
 * Base for transfer clients. Each instance owns its own TransferManager and an HttpClientConfig
 * built with a connect timeout of 30 and a read timeout of 60. Cancelling by numeric id becomes
 * cancelling by the id's decimal string, so id 42 cancels tag "42".
 */
package io.rong.imlib.filetransfer.upload;

import io.rong.imlib.filetransfer.HttpClientConfig;
import io.rong.imlib.filetransfer.TransferCallback;
import io.rong.imlib.filetransfer.TransferManager;

public abstract class BaseTransferClient {

    private final TransferManager dispatcher;

    private final HttpClientConfig clientConfig;

    public BaseTransferClient() {
        dispatcher = new TransferManager();
        clientConfig = new HttpClientConfig.Builder()
                .connectTimeout(30)
                .readTimeout(60)
                .build();
    }

    protected TransferManager getDispatcher() {
        return dispatcher;
    }

    public void cancelById(int id, TransferCallback listener) {
        String tag = String.valueOf(id);
        cancelByTag(tag, listener);
    }

    public void cancelByTag(String tag, TransferCallback listener) {
        getDispatcher().cancelByTag(tag, listener);
    }
}
