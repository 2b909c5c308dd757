// Stand-in for the ad SDK's host (com.ixtavio.mobad): what an ad is created in; the caller supplies it.
package com.ixtavio.mobad;

import android.content.Context;

public interface AdHost {
    Context getContext();
}
