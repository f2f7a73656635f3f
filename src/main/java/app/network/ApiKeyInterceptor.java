/*
 * OkHttp interceptor that rewrites each outgoing request before passing it down the chain.
 */
package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the API key header to every request. The key is the system property "api.key"; with no key
 * set the request goes out unchanged.
 */
public final class ApiKeyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String key = System.getProperty("api.key");
        if (key == null || key.isEmpty()) {
            return chain.proceed(request);
        }
        // header() replaces any X-Api-Key the request already carried instead of adding a second
        // one. The property is read again for every request.
        return chain.proceed(request.newBuilder().header("X-Api-Key", key).build());
    }
}
