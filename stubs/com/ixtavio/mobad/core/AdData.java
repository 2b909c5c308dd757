// Stand-in for the ad SDK's ad material (com.ixtavio.mobad.core): the template and text of one ad.
package com.ixtavio.mobad.core;

import com.ixtavio.mobad.ads.format.AdReporter;

public class AdData {
    private final String adId;
    private final String templateId;
    private final String templateData;
    public final int ecpm;
    public final int bidFloor;

    public AdData(String adId, String templateId, String templateData, int ecpm, int bidFloor) {
        this.adId = adId;
        this.templateId = templateId;
        this.templateData = templateData;
        this.ecpm = ecpm;
        this.bidFloor = bidFloor;
    }

    public String getAdId() {
        return adId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public int getTemplateVersion() {
        return 1;
    }

    public String getTemplateData() {
        return templateData;
    }

    public boolean isFeedbackSubmitted() {
        return AdReporter.hasFeedback(adId);
    }
}
