// Stand-in for the ad SDK's template render input (com.ixtavio.mobad.template.data): the text, and the closed state.
package com.ixtavio.mobad.template.data;

public class TemplateRenderInfo {
    public final String text;
    public final boolean closed;

    public TemplateRenderInfo(String text, boolean closed) {
        this.text = text;
        this.closed = closed;
    }
}
