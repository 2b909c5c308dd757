// Stand-in for the ad SDK's load hook (com.ixtavio.mobad.ad.render): told before each request; the caller supplies it.
package com.ixtavio.mobad.ad.render;

public interface AdRenderer {
    void prepare();
}
