/*
 * Splash screen that shows an ATSplashAd and starts the ComplianceHelper privacy flow; when that
 * flow succeeds, it opens MainActivity and finishes itself. The canJump and hasHandleJump flags
 * gate beginCompliance, which is reached from onCreate, onResume and several ad callbacks. On a
 * normal launch, the call from onCreate only sets canJump, and the first onResume makes the call
 * that starts compliance. From then on, hasHandleJump makes every later call do nothing.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import bdoggame.utils.ComplianceHelper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.kgjoys.wtht.R;
import com.taptap.sdk.core.TapTapSdkOptions;

public class StartActivity extends Activity implements ATSplashAdListener {
    private static final String TAG = "StartActivity";

    ATSplashAd splashAd;
    FrameLayout container;
    /**
     * Gate for beginCompliance: onPause clears it, while onResume or a first gated call sets it.
     */
    boolean canJump;

    /**
     * Holds the most recently created instance until it is destroyed.
     */
    public static StartActivity self;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        setContentView(R.layout.splash_ad_show);
        container = findViewById(R.id.splash_ad_container);
        ViewGroup.LayoutParams params = container.getLayoutParams();

        // Every branch sizes the container to the full display in pixels, writing into the
        // container's own LayoutParams object. Only landscape locks to sensor landscape; all other
        // orientations lock to sensor portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = getResources().getDisplayMetrics().heightPixels;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = getResources().getDisplayMetrics().heightPixels;
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = getResources().getDisplayMetrics().heightPixels;
        }

        // This activity is the listener, so load, timeout and dismiss results arrive in the
        // callbacks below.
        splashAd = new ATSplashAd(this, "YOUR_SPLASH_PLACEMENT_ID", this);
        showAds();
        beginCompliance();
    }
    boolean hasHandleJump = false;
    /**
     * A call while canJump is false only sets it and returns, so the next call proceeds; this
     * holds after onPause as well.
     */
    private void beginCompliance(){
        if(!canJump){
            canJump = true;
            return;
        }
        if(!hasHandleJump){
            hasHandleJump = true;
            //跳转到下一个页面
            TapTapSdkOptions tapOptions = new TapTapSdkOptions(
                    "YOUR_CLIENT_ID",
                    "YOUR_CLIENT_TOKEN",
                    0
            );

            ComplianceHelper.getInstance().begin(this, tapOptions,
                    new ComplianceHelper.PrivacyCallback() {
                        @Override
                        public void onSuccess(String json) {
                            jumpToMainActivity();
                        }
                    });
        }
    }
    /**
     * finish only marks the activity to close, so startActivity afterward still launches
     * MainActivity from this context.
     */
    public void jumpToMainActivity(){
        finish();
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(canJump){
            beginCompliance();
        }
        canJump = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so destroying an older
        // instance does not drop a newer one.
        if (self == this) {
            self = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    private void showAds() {

        // If no ad is cached yet, a load is requested, and showing happens later in onAdLoaded.
        if (splashAd.isAdReady()) {
            Log.i(TAG, "SplashAd is ready to show.");
            splashAd.show(this, container);
        } else {
            Log.i(TAG, "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        // A timed-out load skips showing and moves on to compliance instead.
        if (!isTimeout) {
            // 在指定的 Activity 显示开屏。
            splashAd.show(this, container);
        } else {
            Log.i(TAG, "onAdLoaded isTimeout");
            beginCompliance();
        }
    }

    @Override
    public void onAdLoadTimeout() {
        beginCompliance();
    }

    @Override
    public void onNoAdError(AdError adError) {
        beginCompliance();
    }

    @Override
    public void onAdShow(ATAdInfo adInfo) {

    }

    @Override
    public void onAdClick(ATAdInfo adInfo) {

    }

    @Override
    public void onAdDismiss(ATAdInfo adInfo, ATSplashAdExtraInfo splashAdExtraInfo) {
        beginCompliance();
    }
}
