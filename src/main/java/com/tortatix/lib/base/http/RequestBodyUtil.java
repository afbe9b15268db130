package com.tortatix.lib.base.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Builds request bodies: parameter maps and JSON text go out as a JSON body, streams as raw
 * bytes of the given type.
 */
public class RequestBodyUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    public static <T> RequestBody getBody(T params) {
        return getBodyFromJson(GSON.toJson(params));
    }

    public static RequestBody getBodyFromJson(String json) {
        return RequestBody.create(json, JSON);
    }

    /**
     * The deferred-handling update posts the same JSON body as the other update calls.
     */
    public static RequestBody getBodyForDeferHandler(Map<String, ?> params) {
        return getBody(params);
    }

    public static RequestBody getBodyForDeferHandler(String json) {
        return getBodyFromJson(json);
    }

    /**
     * Streams the input once, when the body is written.
     */
    public static RequestBody create(final MediaType mediaType, final InputStream inputStream) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                try {
                    return inputStream.available();
                } catch (IOException e) {
                    return 0;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(inputStream)) {
                    sink.writeAll(source);
                }
            }
        };
    }
}
