// Stand-in for the ad SDK's container view events (com.ixtavio.mobad.core.render).
package com.ixtavio.mobad.core.render;

public interface AdViewEvents {
    interface RenderListener {
        void onRender();

        void onShow();

        void onClick();

        void onClose();

        void onAttach();

        void onShowFail(int code, String msg);
    }
}
