// Stand-in for the ad SDK's server-side loader type (com.ixtavio.mobad.core.render).
package com.ixtavio.mobad.core.render;

public interface AdLoader {
}
