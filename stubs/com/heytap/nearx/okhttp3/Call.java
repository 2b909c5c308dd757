// Stand-in for the OkHttp fork's Call (com.heytap.nearx.okhttp3): one request's execution.
package com.heytap.nearx.okhttp3;

public interface Call {
    Request request();
}
