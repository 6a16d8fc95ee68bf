/*
 * Wraps the AnyThink rewarded video for the game. A lazily created singleton keeps the Activity
 * handed to init. Each showAdVideo call builds its own ATRewardVideoAd, shows it as soon as it
 * loads, and relays the outcome to an AdResultListener. init must run before showAdVideo because
 * the ad is built with the stored activity; MainActivity does this in onCreate.
 */
package bdoggame.utils;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

/**
 * Loads a rewarded video and shows it once loaded. The reward reports success; a failure to load
 * or to show reports the error.
 */
public class AdsHelper
{
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static AdsHelper instance;

    private Activity activity;
    private String placementId = "YOUR_REWARD_PLACEMENT_ID";

    public static AdsHelper getInstance()
    {
        if (instance == null) {
            instance = new AdsHelper();
        }
        return instance;
    }

    public void init(Activity activity)
    {
        this.activity = activity;
    }

    public void showAdVideo(final AdResultListener listener)
    {
        // Each call makes a fresh ad object, so every request loads its own video with its own
        // listener.
        final ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(activity, placementId);
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Showing happens from the load callback, so nothing appears until loading has
                // finished.
                rewardVideoAd.show(activity);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                listener.onFail(adError.getDesc());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                listener.onFail(adError.getDesc());
            }

            @Override
            public void onReward(ATAdInfo adInfo) {
                listener.onSuccess(adInfo.getPlacementId());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
            }
        });
        // Loading starts only after the listener is attached, so no callback is missed.
        rewardVideoAd.load();
    }

    public interface AdResultListener
    {
        void onSuccess(String placementId);

        void onFail(String errMsg);
    }
}
