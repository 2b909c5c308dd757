// Stand-in for the ad SDK's feedback listener (com.ixtavio.mobad.ui.feedback).
package com.ixtavio.mobad.ui.feedback;

public interface FeedbackListener {
    void onTagSelected(int id);

    void onCheckChanged(boolean isChecked);
}
