/*
 * Collects the settings of one HTTP request through chained setters, many of them aliases that
 * store into the same field, and turns them into a call with build(). build() first adds the
 * Authorization token when asked and may move params into a JSON body. It then resolves the
 * effective method and creates the matching request object, passing body, serializer, parser and
 * response type as each kind takes them. Every request then gets URL, tag, headers, query params
 * and a client derived from the shared HttpClient, and the returned HttpCall is tagged for
 * cancellation. get(), post() and execute() are shortcuts to build(), and the boolean setters near
 * the end only return the task.
 */
package com.mideto.base.http.request;

import com.mideto.base.http.ContentType;
import com.mideto.base.http.HttpCall;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.config.StringBodyRequestConfig;
import com.mideto.base.http.j.ResponseParser;
import com.mideto.base.http.j.Serializer;

import org.json.JSONObject;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The request builder behind every HttpClient factory. Callers name one setting in several ways;
 * each name is a line below. build() makes the request kind of the factory's method.
 */
public class HttpTask extends StringBodyRequestConfig {
    /**
     * These constants are the keys of build()'s switch; an int field starts at 0, so a task whose
     * method is never set builds a GET.
     */
    public static final int GET = 0, POST = 1, PATCH = 2, PUT = 3, DELETE = 4;
    /** POST when a body is set, else GET. */
    public static final int AUTO = 5;
    /** A text body (StringBodyRequest) when a body is set, else GET. */
    public static final int TEXT = 6;
    public static final int DOWNLOAD = 7, MULTIPART = 8;

    /**
     * Holds one of the constants. download(true), multipart(true), get() and post() all overwrite
     * it, so the last of these calls wins.
     */
    private int method;
    private String url, tag, dir, fileName;
    /**
     * Insertion-ordered maps: putting a name again replaces its value but keeps its first
     * position, so duplicate headers, params or file parts collapse to the last value given.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    /**
     * Null means no body. build() may fill it with a JSON object of the params, and AUTO and TEXT
     * read it to choose between a body request and GET.
     */
    private Object body;
    private boolean json, auth, ssl, cancelable, abortIfTagExist;
    private Serializer serializer;
    private ResponseParser parser;
    private Type type;
    /**
     * Left at 0 unless set; build() hands all three to HttpClient.derive as they stand.
     */
    private int connectTimeout, readTimeout, writeTimeout;

    public HttpTask method(int method) { this.method = method; return this; }

    public HttpTask url(String url) { this.url = url; return this; }

    /** The request id that HttpClient.cancel(tag) matches. */
    public HttpTask tag(String tag) { this.tag = tag; return this; }
    public HttpTask setTag(String tag) { return tag(tag); }

    public HttpTask header(String name, String value) { headers.put(name, value); return this; }
    public HttpTask addHeader(String name, String value) { return header(name, value); }

    /** Query parameters; form fields of a multipart upload; the JSON body under jsonBody(true). */
    public HttpTask param(String name, String value) { params.put(name, value); return this; }
    public HttpTask addParam(String name, String value) { return param(name, value); }

    /** Sent as its text, or through the serializer when one is set. */
    public HttpTask body(Object body) { this.body = body; return this; }
    /**
     * All these names store into the one body field, so only the last one called counts.
     */
    public HttpTask jsonBody(Object body) { return body(body); }
    public HttpTask setBody(Object body) { return body(body); }
    public HttpTask content(String body) { return body(body); }
    public HttpTask params(String body) { return body(body); }
    public HttpTask jsonParams(JSONObject body) { return body(body); }
    public HttpTask jsonObject(JSONObject body) { return body(body); }
    public HttpTask jsonString(String body) { return body(body); }
    /**
     * Overloads are chosen by static type. json(true) with a primitive picks json(boolean), but
     * json(Boolean.TRUE) matches json(Object) without unboxing and so sets the body; jsonBody with
     * a Boolean likewise lands on jsonBody(Object).
     */
    public HttpTask json(Object body) { return body(body); }
    /** A form body of already encoded fields ("a=1&b=2"), posted as is. */
    public HttpTask form(String fields) { return body(RequestBody.create(MediaType.parse(ContentType.form.getValue()), fields)); }

    public HttpTask json(boolean json) { this.json = json; return this; }
    public HttpTask jsonBody(boolean json) { return json(json); }
    public HttpTask setJson(boolean json) { return json(json); }
    public HttpTask isJson(boolean json) { return json(json); }
    public HttpTask useJson(boolean json) { return json(json); }

    public HttpTask serializer(Serializer serializer) { this.serializer = serializer; return this; }
    /**
     * converter and parser are overloaded on Serializer and ResponseParser; the argument's
     * declared type decides which field is set.
     */
    public HttpTask converter(Serializer serializer) { return serializer(serializer); }
    public HttpTask parser(Serializer serializer) { return serializer(serializer); }

    public HttpTask parser(ResponseParser parser) { this.parser = parser; return this; }
    public HttpTask converter(ResponseParser parser) { return parser(parser); }
    public HttpTask resultParser(ResponseParser parser) { return parser(parser); }
    public HttpTask responseParser(ResponseParser parser) { return parser(parser); }
    public HttpTask jsonParser(ResponseParser parser) { return parser(parser); }
    public HttpTask typedParser(ResponseParser parser) { return parser(parser); }
    public HttpTask setParser(ResponseParser parser) { return parser(parser); }

    /** Type (or Class) the answer is parsed into. */
    public HttpTask responseType(Type type) { this.type = type; return this; }
    public HttpTask resultType(Type type) { return responseType(type); }
    public HttpTask type(Type type) { return responseType(type); }
    public HttpTask typedResponse(Type type) { return responseType(type); }
    public HttpTask genericResultType(Type type) { return responseType(type); }
    public HttpTask setResponseType(Type type) { return responseType(type); }
    public HttpTask responseClass(Type type) { return responseType(type); }
    public HttpTask resultClass(Type type) { return responseType(type); }
    public HttpTask clazz(Type type) { return responseType(type); }

    /** Timeouts in ms. */
    public HttpTask connectTimeout(int ms) { connectTimeout = ms; return this; }
    public HttpTask readTimeout(int ms) { readTimeout = ms; return this; }
    public HttpTask writeTimeout(int ms) { writeTimeout = ms; return this; }
    /**
     * Sets one value for connect, read and write alike; a later single setter overrides only its
     * own timeout.
     */
    public HttpTask timeout(int ms) { return connectTimeout(ms).readTimeout(ms).writeTimeout(ms); }

    /** Adds the stored login token as Authorization (HttpClient.tokenProvider). */
    public HttpTask withToken(boolean auth) { this.auth = auth; return this; }
    public HttpTask withAuth(boolean auth) { return withToken(auth); }
    public HttpTask authenticated(boolean auth) { return withToken(auth); }

    /** TLS that trusts the system's and any other certificate (the media server's own). */
    public HttpTask ssl(boolean ssl) { this.ssl = ssl; return this; }

    /**
     * false keeps the current method rather than restoring an earlier one, and a later method(),
     * get() or post() replaces DOWNLOAD.
     */
    public HttpTask download(boolean download) { return method(download ? DOWNLOAD : method); }
    public HttpTask dir(String dir) { this.dir = dir; return this; }
    public HttpTask savePath(String dir) { return dir(dir); }
    public HttpTask filePath(String dir) { return dir(dir); }
    public HttpTask fileName(String fileName) { this.fileName = fileName; return this; }
    public HttpTask saveName(String fileName) { return fileName(fileName); }

    /**
     * Same rule as download(): false keeps the method, and true selects MULTIPART, where params
     * are sent as form fields and files as parts.
     */
    public HttpTask multipart(boolean multipart) { return method(multipart ? MULTIPART : method); }
    /**
     * Files are read only by the MULTIPART branch of build(); every other kind ignores them.
     */
    public HttpTask file(String name, File file) { files.put(name, file); return this; }
    public HttpTask addFile(String name, File file) { return file(name, file); }

    /** A newer request with this tag cancels this one: its answer is not handed on (HttpCall). */
    public HttpTask cancelable(boolean b) { cancelable = b; return this; }
    public HttpTask setCancelable(boolean b) { return cancelable(b); }
    /** Not sent while a request with this tag is still on its way; its callback gets onCancel. */
    public HttpTask abortIfTagExist(boolean b) { abortIfTagExist = b; return this; }

    // Callbacks always reach the caller's looper (the main thread), a download always overwrites
    // the file, and the rest of these have no effect in this layer.
    public HttpTask async(boolean b) { return this; }
    public HttpTask setAsync(boolean b) { return this; }
    public HttpTask mainThread(boolean b) { return this; }
    public HttpTask overwrite(boolean b) { return this; }
    public HttpTask showLog(boolean b) { return this; }
    public HttpTask enableLog(boolean b) { return this; }
    public HttpTask debug(boolean b) { return this; }
    public HttpTask retry(boolean b) { return this; }
    public HttpTask cache(boolean b) { return this; }
    public HttpTask setCache(boolean b) { return this; }
    public HttpTask setCacheable(boolean b) { return this; }
    public HttpTask showError(boolean b) { return this; }
    public HttpTask setShowLoading(boolean b) { return this; }
    public HttpTask showLoading(boolean b) { return this; }
    public HttpTask setLoading(boolean b) { return this; }
    public HttpTask setSilent(boolean b) { return this; }

    /**
     * Builds with the method already set, so a task with none set becomes a GET.
     */
    public HttpCall execute() { return build(); }
    public HttpCall get() { return method(GET).build(); }
    public HttpCall post() { return method(POST).build(); }

    public HttpCall build() {
        // An explicit Authorization header wins over the token, and without a tokenProvider
        // nothing is added even after withToken(true). The token is written into this task's own
        // header map.
        if (auth && !headers.containsKey("Authorization") && HttpClient.tokenProvider != null) {
            headers.put("Authorization", HttpClient.tokenProvider.getToken());
        }
        // Example: json(true), param("a","1"), no body and method POST gives the body {"a":"1"},
        // and the query step below skips the params. The JSON object stays in body, so a second
        // build() on this task finds a body, treats this flag as false and also sends the params
        // as query parameters.
        boolean paramsInBody = body == null && json && !params.isEmpty() && method != MULTIPART;
        if (paramsInBody) body = new JSONObject(params);
        // AUTO becomes POST with a body and GET without one. TEXT without a body falls back to
        // GET, so the TEXT case below always has a non-null body. Every other value passes through
        // unchanged.
        int m = method == AUTO ? (body != null ? POST : GET) : method == TEXT && body == null ? GET : method;
        BaseRequest request;
        // Each kind gets its own request class. The body cases receive body, parser and response
        // type, and only POST, PATCH and PUT also get the serializer. DOWNLOAD gets only its
        // directory and file name.
        switch (m) {
            case POST:
                JsonPutRequest post = new JsonPutRequest(this);
                post.setBody(body);
                post.setSerializer(serializer);
                post.setParser(parser);
                post.setResponseType(type);
                request = post;
                break;
            case PATCH:
                JsonPostRequest patch = new JsonPostRequest(this);
                patch.setBody(body);
                patch.setSerializer(serializer);
                patch.setParser(parser);
                patch.setResponseType(type);
                request = patch;
                break;
            case PUT:
                JsonDeleteRequest put = new JsonDeleteRequest(this);
                put.setBody(body);
                put.setSerializer(serializer);
                put.setParser(parser);
                put.setResponseType(type);
                request = put;
                break;
            case DELETE:
                JsonBodyRequest delete = new JsonBodyRequest(this);
                delete.setBody(body);
                delete.setParser(parser);
                delete.setResponseType(type);
                request = delete;
                break;
            case TEXT:
                StringBodyRequest text = new StringBodyRequest(this);
                // The body goes out as its toString() text, so a JSONObject is sent as its JSON
                // text.
                text.setBody(body.toString());
                text.setParser(parser);
                text.setResponseType(type);
                request = text;
                break;
            case DOWNLOAD:
                RangeRequest download = new RangeRequest(this);
                // dir and fileName are passed as set, and they are null when never given.
                download.setDirectory(dir);
                download.setFileName(fileName);
                request = download;
                break;
            case MULTIPART:
                // params and files go in as form fields and file parts, with parser and type
                // passed through the constructor.
                request = new MultipartRequest(this, params, files, parser, type);
                break;
            default:
                // Reached for GET and for any number not listed above, such as method(42).
                GetRequest get = new GetRequest(this);
                get.setParser(parser);
                get.setResponseType(type);
                request = get;
        }
        request.setUrl(url);
        request.setRequestId(tag);
        request.setHeaders(headers);
        // Params go to the query string unless they were moved into the JSON body or are sent as
        // multipart form fields.
        if (!paramsInBody && m != MULTIPART) request.setQueryParams(params);
        // A client is derived per request from the shared instance with this task's TLS choice,
        // the three timeouts and a download flag. The flag is taken from the resolved method m,
        // not from the field.
        request.setClient(HttpClient.getInstance().derive(ssl, connectTimeout, readTimeout, writeTimeout, m == DOWNLOAD));
        // The new call is tagged with the tag and both cancellation flags before it is returned.
        return request.newCall().tagged(tag, cancelable, abortIfTagExist);
    }
}
