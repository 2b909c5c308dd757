// Stand-in for the ad SDK's template contract (com.ixtavio.mobad.template): the events a template reports.
package com.ixtavio.mobad.template;

import android.view.View;

import java.util.Map;

public interface IAdTemplate {
    interface ActionListener {
        void onRendered();

        void onRenderFail(int code);

        void onAdLoaded(Map<String, String> reportParams);

        void onAdTapped(int areaType, int[] pointsDown);

        void onAdClicked(View v, int[] pointsDown);

        void bindClickArea(View v, int[] clickPointList);
    }
}
