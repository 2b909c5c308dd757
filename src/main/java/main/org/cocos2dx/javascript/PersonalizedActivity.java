/*
 * Builds a settings screen in code from one Switch whose state mirrors the personalized flag in
 * the private settings SharedPreferences file; each toggle writes the new value back at once with
 * apply.
 */
package main.org.cocos2dx.javascript;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Switch;

import com.example.puzzle.nearme.gamecenter.R;

/**
 * Settings screen: one switch for personalized recommendations, kept in SharedPreferences.
 */
public class PersonalizedActivity extends Activity {
    public static final String PREFS = "settings";
    public static final String KEY_PERSONALIZED = "personalized";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        Switch personalized = new Switch(this);
        personalized.setText(R.string.personalized_switch);
        personalized.setPadding(32, 32, 32, 32);
        // A missing key reads as true, so recommendations count as on until the user turns them
        // off.
        personalized.setChecked(prefs.getBoolean(KEY_PERSONALIZED, true));
        personalized.setOnCheckedChangeListener((button, checked) ->
                prefs.edit().putBoolean(KEY_PERSONALIZED, checked).apply());
        setContentView(personalized);
    }
}
