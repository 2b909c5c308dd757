// Stand-in for the store's ad API native ad data.
package com.heytap.msp.mobad.api.params;

import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;

import java.util.List;

public interface INativeAdvanceData {
    boolean isAdValid();
    List<INativeAdFile> getIconFiles();
    List<INativeAdFile> getImgFiles();
    INativeAdFile getLogoFile();
    String getTitle();
    String getDesc();
    String getClickBnText();
    int getCreativeType();
    long getVideoDuration();
    void setInteractListener(INativeAdvanceInteractListener listener);
    void bindToView(Context context, NativeAdvanceContainer container, List<View> clickViews);
    void bindMediaView(Context context, MediaView mediaView, INativeAdvanceMediaListener listener);
}
