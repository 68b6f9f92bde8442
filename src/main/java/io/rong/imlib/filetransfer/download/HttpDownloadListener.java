/*
 * Lets a listener adjust or replace the connection before it opens.
 */
package io.rong.imlib.filetransfer.download;

import java.net.HttpURLConnection;

public interface HttpDownloadListener extends DownloadListener {
    HttpURLConnection prepareConnection(HttpURLConnection conn);
}
