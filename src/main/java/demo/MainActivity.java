package demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsoluteLayout;

import bdoggame.utils.AdsHelper;

/**
 * The game screen: the engine draws into the AbsoluteLayout, and the game's script reaches Java
 * through JSBridge.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set before the content, so the bridge and the ads hold this activity from the
        // start.
        JSBridge.mMainActivity = this;
        AdsHelper.getInstance().init(this);
        setContentView(new AbsoluteLayout(this));
    }
}
