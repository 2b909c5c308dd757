/*
 * Contract for a banner controller: expose a view, render it, and destroy it.
 */
package com.ixtavio.mobad.banner;

import android.view.View;

import com.ixtavio.mobad.ad.AdController;

public interface BannerController extends AdController {

    public View getView();

    public void render();

    public void destroy();
}
