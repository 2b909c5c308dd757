// Stand-in for the Cocos engine's game Activity: a plain coloured view stands where the GL game view would be.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View game = new View(this);
        game.setBackgroundColor(0xFF263238);
        setContentView(game);
    }
}
