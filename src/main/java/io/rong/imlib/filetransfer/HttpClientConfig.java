/*
 * Holds the connect and read timeouts, in seconds, fixed once build is called; UploadRequest
 * multiplies each by 1000 because HttpURLConnection takes milliseconds.
 */
package io.rong.imlib.filetransfer;

/**
 * Timeouts, in seconds, of the upload connections.
 */
public class HttpClientConfig {
    private final int connectTimeout;
    private final int readTimeout;

    private HttpClientConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        /**
         * Defaults apply when a setter is never called; the setters take any int unchecked, and
         * HttpURLConnection treats 0 as no timeout and throws on a negative value.
         */
        private int connectTimeout = 30;
        private int readTimeout = 60;

        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder readTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        public HttpClientConfig build() {
            return new HttpClientConfig(this);
        }
    }
}
