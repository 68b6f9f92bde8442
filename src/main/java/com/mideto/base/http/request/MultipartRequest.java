/*
 * Builds a multipart/form-data POST from the field and file maps HttpTask hands over, and answers
 * through a handler that parses into the given type with the given parser. newCall runs prepare
 * before it wraps this request in an HttpCall.
 */
package com.mideto.base.http.request;

import com.mideto.base.http.HttpCall;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.BaseRequestConfig;
import com.mideto.base.http.handler.ParsedResponseHandler;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.j.ResponseParser;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST of a multipart form: the fields, then each file under its part name.
 */
public class MultipartRequest extends BaseRequest {
    private final Map<String, String> fields;
    private final Map<String, File> files;
    private final ResponseParser parser;
    private final Type responseType;

    public MultipartRequest(BaseRequestConfig<?> requestConfig, Map<String, String> fields, Map<String, File> files,
                            ResponseParser parser, Type responseType) {
        super(requestConfig);
        // The maps are stored as passed, not copied here, so later changes to them show in the
        // body.
        this.fields = fields;
        this.files = files;
        this.parser = parser;
        this.responseType = responseType;
    }

    @Override
    public Request buildRequest(RequestChain requestChain) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Fields come before files, each group in its map's order; HttpTask's maps are
        // LinkedHashMaps, so that is the order the caller added them.
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            // Each file part is named by its map key, carries the file's own name as filename, and
            // is sent as application/octet-stream whatever the file holds.
            body.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file.getValue()));
        }
        return this.builder.post(body.build()).build();
    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        return new ParsedResponseHandler(responseType, parser, requestChain);
    }

    @Override
    public HttpCall newCall() {
        prepare();
        return new HttpCall(this);
    }
}
