/*
 * Reuses the terms screen; its initializer sets body before onCreate reads it.
 */
package main.org.cocos2dx.javascript.privacy;

import com.example.puzzle.nearme.gamecenter.R;

public class PrivacyPolicyActivity extends TermsActivity {
    {
        body = R.string.privacy_body;
    }
}
