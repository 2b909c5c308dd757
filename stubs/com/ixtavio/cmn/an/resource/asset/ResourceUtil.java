// Stand-in for the ad SDK's asset loader (com.ixtavio.cmn.an.resource.asset): the SDK's assets are files beside this
// class on the class path.
package com.ixtavio.cmn.an.resource.asset;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public final class ResourceUtil {
    private ResourceUtil() {}

    /** Returns null when the asset is missing. */
    public static Drawable loadAssetDrawable(Context context, String assetName) {
        try (InputStream in = ResourceUtil.class.getResourceAsStream(assetName)) {
            return in == null ? null : new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
