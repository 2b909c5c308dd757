// Stand-in for the OkHttp fork's route selector (com.heytap.nearx.tap): only its Selection, the routes to try.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Route;

import java.util.List;

public final class RouteSelector {
    public static final class Selection {
        private final List<Route> routes;

        public Selection(List<Route> routes) {
            this.routes = routes;
        }

        public List<Route> getAll() {
            return routes;
        }
    }
}
