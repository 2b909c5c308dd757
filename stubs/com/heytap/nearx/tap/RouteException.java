// Stand-in for the OkHttp fork's RouteException (com.heytap.nearx.tap): a failure to connect over a route.
package com.heytap.nearx.tap;

import java.io.IOException;

public final class RouteException extends RuntimeException {
    public RouteException(IOException cause) {
        super(cause);
    }
}
