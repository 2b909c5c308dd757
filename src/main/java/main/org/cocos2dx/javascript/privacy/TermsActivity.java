package main.org.cocos2dx.javascript.privacy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.puzzle.nearme.gamecenter.R;

/**
 * A legal text screen: the title is the manifest label, the body a string resource.
 */
public class TermsActivity extends Activity {
    /**
     * Subclasses replace this in an instance initializer; it has to be set before onCreate reads
     * it.
     */
    protected int body = R.string.terms_body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(body);
        text.setPadding(32, 32, 32, 32);
        // Scrolls, so a long text fits any screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
