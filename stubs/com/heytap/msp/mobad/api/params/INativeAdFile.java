// Stand-in for the store's ad API native ad file (an image addressed by URL).
package com.heytap.msp.mobad.api.params;

public interface INativeAdFile {
    String getUrl();
}
