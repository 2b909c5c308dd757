// Stand-in for the ad SDK's feedback tags (com.ixtavio.mobad.ui.feedback.tag).
package com.ixtavio.mobad.ui.feedback.tag;

public enum FeedbackTag {
    TAG_BLOCK_CONTENT(1, "block this content"),
    TAG_CONTENT_COMPLAINT(2, "complain about content"),
    TAG_NOT_INTERESTED(3, "not interested");

    private final int id;
    public final String label;

    FeedbackTag(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }
}
