// Stand-in for the ad SDK's ad response (com.ixtavio.mobad.core): id, kind and price of the ad answered.
package com.ixtavio.mobad.core;

public class AdResponse {
    private final String adId;
    private final int adType;
    private final int adFormat;
    private final int ecpm;
    private final int bidFloor;

    public AdResponse(String adId, int adType, int adFormat, int ecpm, int bidFloor) {
        this.adId = adId;
        this.adType = adType;
        this.adFormat = adFormat;
        this.ecpm = ecpm;
        this.bidFloor = bidFloor;
    }

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdFormat() {
        return adFormat;
    }

    public int getEcpm() {
        return ecpm;
    }

    public int getBidFloor() {
        return bidFloor;
    }
}
