// Stand-in for the ad SDK's controller contract (com.ixtavio.mobad.ad): price and status calls on a loaded ad.
package com.ixtavio.mobad.ad;

public interface AdController {
    int getEcpm();

    int getBidFloor();

    void onAction(int action);

    void notifyLoss(int winEcpm);

    void onStatusChange(int newState, String reason, int errCode);
}
