/*
 * A Retrofit converter factory that decodes every response body with Gson. It encodes request
 * bodies with Gson too, except a parameter whose type is a primitive class, which becomes a
 * text/plain body holding String.valueOf of the value.
 */
package com.dallavel.interracial.net;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson for the Result JSON of every response; a primitive @Part value (an int) goes as plain text,
 * "5", the way a form field is read.
 */
public class InterConvertFactory extends Converter.Factory {
    /**
     * Parsed once and shared by every plain-text body.
     */
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain; charset=UTF-8");
    private final GsonConverterFactory gsonFactory = GsonConverterFactory.create();

    public static InterConvertFactory create() {
        return new InterConvertFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Only a raw primitive Class passes this test. A boxed Integer or a parameterized type
        // goes to Gson, so an Integer part becomes a JSON body, not plain text.
        if (type instanceof Class && ((Class<?>) type).isPrimitive()) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(Object value) {
                    return RequestBody.create(TEXT_PLAIN, String.valueOf(value));
                }
            };
        }
        return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
