package ads;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;

/**
 * 实现IsplashAdListener接口后，需要完成接口中的所有方法
 */
public abstract class SplashAdActivity extends Activity implements ISplashAdListener {
}
