package com.tortatix.lib.base.http;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands every ApiService response that is not a raw body to ResponseConverter. Streamed
 * ResponseBody returns are left to Retrofit's built-in converter.
 */
public final class MailConverterFactory extends Converter.Factory {

    private final Gson gson;

    private MailConverterFactory(Gson gson) {
        this.gson = gson;
    }

    public static MailConverterFactory create() {
        return new MailConverterFactory(new Gson());
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type == ResponseBody.class) {
            return null;
        }
        return new ResponseConverter<>(gson, type);
    }
}
