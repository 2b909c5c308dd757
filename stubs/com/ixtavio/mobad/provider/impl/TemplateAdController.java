// Stand-in for the ad SDK's template ad base (com.ixtavio.mobad.provider.impl): keeps the ad's template and data,
// takes the template's events (logged here; subclasses add to them) and answers the item and price calls.
package com.ixtavio.mobad.provider.impl;

import android.content.Context;
import android.view.View;

import com.ixtavio.cmn.an.log.Logger;
import com.ixtavio.mobad.ads.AdParams;
import com.ixtavio.mobad.cmn.func.adhandler.AdHandler;
import com.ixtavio.mobad.core.AdConfig;
import com.ixtavio.mobad.core.AdData;
import com.ixtavio.mobad.core.render.AdLoader;
import com.ixtavio.mobad.template.IAdTemplate;
import com.ixtavio.mobad.template.NativeTemplate;

import java.util.Map;

public abstract class TemplateAdController implements IAdTemplate.ActionListener {
    private static final String TAG = "TemplateAdController";
    private final AdHandler handler;
    private int adFormat;

    protected TemplateAdController(Context context, AdConfig config, AdHandler handler, AdParams params) {
        this.handler = handler;
    }

    protected void loadTemplate(AdData data, String posId, int channel, NativeTemplate template, AdLoader loader, int format) {
        adFormat = format;
    }

    private AdData data() {
        return handler.dataHandler.data;
    }

    @Override
    public void onRendered() {
        Logger.debug(TAG, "rendered ", handler.posId);
    }

    @Override
    public void onRenderFail(int code) {
        Logger.debug(TAG, "render fail ", code);
    }

    @Override
    public void onAdLoaded(Map<String, String> reportParams) {
        Logger.debug(TAG, "shown ", reportParams);
    }

    @Override
    public void onAdTapped(int areaType, int[] pointsDown) {
        Logger.debug(TAG, "tapped ", areaType);
    }

    @Override
    public void onAdClicked(View v, int[] pointsDown) {
        Logger.debug(TAG, "closed ", handler.posId);
    }

    public int getAdType() {
        return 2;
    }

    public int getAdFormat() {
        return adFormat;
    }

    public void onFeedbackItem(int code) {
        Logger.debug(TAG, "feedback ", code);
    }

    public void onShowFail(int code, String msg, int adType) {
        Logger.debug(TAG, "show fail ", code, msg);
    }

    public void onStateChange(int state) {
        Logger.debug(TAG, "state ", state);
    }

    public int getEcpm() {
        return data() == null ? 0 : data().ecpm;
    }

    public int getBidFloor() {
        return data() == null ? 0 : data().bidFloor;
    }

    public void onAction(int action) {
        Logger.debug(TAG, "action ", action);
    }

    public void notifyLoss(int winEcpm) {
        Logger.debug(TAG, "lost to ", winEcpm);
    }

    public void onStatusChange(int newState, String reason, int errCode) {
        Logger.debug(TAG, "status ", newState, reason);
    }
}
