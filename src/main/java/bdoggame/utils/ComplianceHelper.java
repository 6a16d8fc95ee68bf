/*
 * Connects the launcher to the compliance module. begin initializes the TapTap SDK, registers one
 * callback that maps result codes to actions, and then starts the check for a per-install user id.
 * Codes other than 500, 1000, 1001 and 9001 hit no case and are ignored; 1200 is one such code.
 * The user id comes from getUserId, which keeps it in shared preferences, so every restart uses
 * the same id.
 */
package bdoggame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.taptap.sdk.compilance.TapTapCompliance;
import com.taptap.sdk.compilance.TapTapComplianceCallback;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Drives the real-name and play-time module for the launcher: login success hands the alert
 * texts on, switch account and an expired token start the check again, exit closes the activity.
 */
public class ComplianceHelper
{
    /**
     * These values have to match the codes the module delivers through notifyMessageInternal.
     */
    private static final int LOGIN_SUCCESS = 500;
    private static final int EXITED = 1000;
    private static final int SWITCH_ACCOUNT = 1001;
    private static final int TOKEN_EXPIRED = 9001;

    private static ComplianceHelper instance;

    public static ComplianceHelper getInstance()
    {
        if (instance == null) {
            instance = new ComplianceHelper();
        }
        return instance;
    }

    public void begin(final Activity activity, TapTapSdkOptions options, final PrivacyCallback callback)
    {
        TapTapSdk.init(activity, options);
        // Registered before startup so that the first message, which can come from startup's own
        // config fetch, finds a callback. A second begin call replaces the earlier callback.
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map<String, ?> extra) {
                switch (code) {
                    case LOGIN_SUCCESS:
                        // A null extra becomes an empty map, so the callback still receives a JSON
                        // object string such as {}.
                        callback.onSuccess(new JSONObject(extra == null ? new HashMap<String, Object>() : extra).toString());
                        break;
                    case SWITCH_ACCOUNT:
                    case TOKEN_EXPIRED:
                        // Restarts with the same stored id. The module has already dropped its
                        // cached token before sending either code, so the authorization dialog
                        // appears again.
                        TapTapCompliance.startup(activity, getUserId(activity));
                        break;
                    case EXITED:
                        activity.finish();
                        break;
                }
            }
        });
        TapTapCompliance.startup(activity, getUserId(activity));
    }

    /**
     * One id for this install, made on first use and kept in the app's preferences.
     */
    private static String getUserId(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences("compliance_helper", 0);
        String userId = preferences.getString("user_id", null);
        if (userId == null) {
            // On first run, a random UUID is created and written with commit, which saves it
            // synchronously before it is returned.
            userId = UUID.randomUUID().toString();
            preferences.edit().putString("user_id", userId).commit();
        }
        return userId;
    }

    public interface PrivacyCallback
    {
        void onSuccess(String json);
    }
}
