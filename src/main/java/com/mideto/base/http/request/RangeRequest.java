/*
 * Downloads a resource with a plain GET, optionally resuming or limiting it through a Range header
 * added in newCall. The response is written through a FileDownloadHandler given the target
 * directory, file name and start offset.
 */
package com.mideto.base.http.request;

import okhttp3.Request;

import com.mideto.base.http.HttpCall;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.RangeRequestConfig;
import com.mideto.base.http.handler.FileDownloadHandler;
import com.mideto.base.http.handler.ResponseHandler;

/**
 * Plain GET whose response goes to FileDownloadHandler, together with the directory, fileName and
 * rangeStart values held here.
 */
public class RangeRequest extends BaseRequest {




    /**
     * Byte offset that is both passed to the handler and used in the Range header; 0 together with
     * a rangeLength of 0 means no Range header.
     */
    private long rangeStart = 0;

    private long rangeLength = 0;

    private String directory = null;

    private String fileName = null;

    public RangeRequest(RangeRequestConfig requestConfig) {
        super(requestConfig);
    }




    public void setDirectory(String directory) {
        this.directory = directory;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setRangeLength(long rangeLength) {
        this.rangeLength = rangeLength;
    }


    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    @Override
    public Request buildRequest(RequestChain requestChain) {

        return this.builder
                .get()
                .build();
    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        return new FileDownloadHandler(this.directory,this.fileName,this.rangeStart,requestChain);
    }



    public HttpCall newCall() {
        // resume from rangeStart, optionally bounded by rangeLength
        if (this.rangeStart > 0 || this.rangeLength > 0) {
            String startRange = "bytes=" + this.rangeStart + "-";
            if (this.rangeLength > 0) {
                startRange += (this.rangeStart + this.rangeLength);
            }
            // This runs before prepare so applyHeaders copies the header into the builder; the map
            // given to setHeaders must exist and accept put.
            this.headers.put("range", startRange);
        }
        prepare();

        return new HttpCall(this);
    }
}
