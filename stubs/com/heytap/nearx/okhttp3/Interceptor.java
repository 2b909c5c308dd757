// Stand-in for the OkHttp fork's Interceptor (com.heytap.nearx.okhttp3).
package com.heytap.nearx.okhttp3;

import java.io.IOException;

public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    /**
     * Only two of OkHttp's Chain methods are here; OkHttp's Chain also gives the connection, the
     * call and the timeouts.
     */
    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
