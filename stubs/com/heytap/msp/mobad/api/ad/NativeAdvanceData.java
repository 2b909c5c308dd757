// Stand-in for the store's ad API native ad data, built from the pos id: title "Ad POS", an icon, a logo and a main
// image (PNGs beside this file, addressed by their classpath URLs). A pos id ending in "13" gives the video creative
// (type 13, a 2 s stand-in video), any other the image creative (type 3). Clicks on the bound views are reported.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdFile;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.Collections;
import java.util.List;

final class NativeAdvanceData implements INativeAdvanceData {
    private final NativeAdvanceAd ad;
    private final boolean video;
    private INativeAdvanceInteractListener listener;

    NativeAdvanceData(NativeAdvanceAd ad) {
        this.ad = ad;
        video = ad.posId.endsWith("13");
    }

    private static INativeAdFile file(String name) {
        String url = NativeAdvanceData.class.getResource(name).toString();
        return new INativeAdFile() {
            public String getUrl() {
                return url;
            }

            public String toString() {
                return "NativeAdFile(" + url + ")";
            }
        };
    }

    public boolean isAdValid() {
        return !ad.destroyed;
    }

    public List<INativeAdFile> getIconFiles() {
        return Collections.singletonList(file("icon.png"));
    }

    public List<INativeAdFile> getImgFiles() {
        return Collections.singletonList(file("image.png"));
    }

    public INativeAdFile getLogoFile() {
        return file("logo.png");
    }

    public String getTitle() {
        return "Ad " + ad.posId;
    }

    public String getDesc() {
        return (video ? "Video" : "Image") + " ad for pos " + ad.posId;
    }

    public String getClickBnText() {
        return "Open";
    }

    public int getCreativeType() {
        return video ? 13 : 3;
    }

    public long getVideoDuration() {
        return video ? 2000 : 0;
    }

    public void setInteractListener(INativeAdvanceInteractListener listener) {
        this.listener = listener;
    }

    public void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> {
                Log.i("MobAd", "native ad click " + ad.posId);
                listener.onClick();
            });
        }
        listener.onShow();
    }

    public void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener mediaListener) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(mediaListener::onVideoPlayStart);
        main.postDelayed(mediaListener::onVideoPlayComplete, getVideoDuration());
    }
}
