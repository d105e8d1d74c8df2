/*
 * Retrofit asks each converter factory in registration order and uses the first non-null
 * converter; this one answers only for JSONObject and JSONArray, and its null return passes every
 * other type on. Responses are read fully into a string and parsed, and requests are sent as the
 * value's toString text with a JSON media type.
 */
package com.selrozo.movescount.rest;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts org.json bodies: JSONObject and JSONArray in both directions. Any other type is left to
 * the converters added after this one (Gson).
 */
public final class JsonConverterFactory extends Converter.Factory {
    /**
     * Declares UTF-8, which RequestBody.create uses to encode the string.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(final Type type,
                                                            final Annotation[] annotations,
                                                            final Retrofit retrofit) {
        // Exact class comparison, so a subclass or a generic type does not match.
        if (type == JSONObject.class) {
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(final ResponseBody value) throws IOException {
                    try {
                        // The whole body is buffered as a string before parsing.
                        return new JSONObject(value.string());
                    } catch (final JSONException e) {
                        // Parse errors become IOException, which Retrofit reports as a failed
                        // call.
                        throw new IOException(e);
                    } finally {
                        // Closed after success and failure alike.
                        value.close();
                    }
                }
            };
        }
        if (type == JSONArray.class) {
            return new Converter<ResponseBody, JSONArray>() {
                @Override
                public JSONArray convert(final ResponseBody value) throws IOException {
                    try {
                        return new JSONArray(value.string());
                    } catch (final JSONException e) {
                        throw new IOException(e);
                    } finally {
                        value.close();
                    }
                }
            };
        }
        // null tells Retrofit to try the next factory.
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(final Type type,
                                                          final Annotation[] parameterAnnotations,
                                                          final Annotation[] methodAnnotations,
                                                          final Retrofit retrofit) {
        // One converter serves both types, since each renders its JSON text through toString.
        if (type == JSONObject.class || type == JSONArray.class) {
            return new Converter<Object, RequestBody>() {
                @Override
                public RequestBody convert(final Object value) {
                    // For example, a JSONObject with key a and value 1 is sent as {"a":1}.
                    return RequestBody.create(MEDIA_TYPE, value.toString());
                }
            };
        }
        return null;
    }
}
