/*
 * Static methods that reply to the script side through ExportJavaFunction.CallBackToJS, passing
 * this class and the method's own name as the callback key. Most work is posted to m_Handler, so
 * it runs on the main thread. mMainActivity must be assigned before any method that uses it is
 * called. Saved game data lives in the private SharedPreferences file "game_data" under the key
 * "data", and stat forwards analytics events to MobclickAgent.
 */
package demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import bdoggame.utils.AdsHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import eldetia.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSBridge
{

    public static Activity mMainActivity = null;

    /**
     * Launches a fresh task at the package's launch activity and then ends the process with status
     * 0. The exit has to come after startActivity so the restart intent has already been handed to
     * the system.
     */
    public static void restartApp()
    {
        PackageManager packageManager = mMainActivity.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(mMainActivity.getPackageName());

        Intent intent = Intent.makeRestartActivityTask(launchIntent.getComponent());
        mMainActivity.startActivity(intent);

        Runtime.getRuntime().exit(0);
    }

    public static String getLanguage()
    {
        // Builds a lowercase language_country tag from the default locale. For example, en-US
        // gives "en_us", and a locale with no country gives a trailing underscore, as in "fr_".
        return Locale.getDefault().getLanguage().toLowerCase() + "_" + Locale.getDefault().getCountry().toLowerCase();
    }

    public static void saveData(String value)
    {
        // The write runs later on the main thread, where commit stores it synchronously and
        // replaces any earlier save under the same key.
        m_Handler.post(new Runnable() {
            public void run() {
                SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences("game_data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("data", value);
                editor.commit();
            }
        });
    }

    public static void getSaveData()
    {
        m_Handler.post(new Runnable() {
            public void run() {
                SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences("game_data", Context.MODE_PRIVATE);

                // Answers on the main thread with the stored string, or with an empty string if
                // nothing has been saved yet.
                ExportJavaFunction.CallBackToJS(JSBridge.class, "getSaveData", sharedPreferences.getString("data", ""));
            }
        });
    }

    public static void getAnitIsSuccess()
    {
        // Replies immediately, on the caller's thread, with the fixed string "true".
        ExportJavaFunction.CallBackToJS(JSBridge.class, "getAnitIsSuccess", "true");
    }

    public static void hideSplash()
    {
        m_Handler.post(new Runnable() {
            public void run() {



            }
        });
    }

    public static void showTextInfo(boolean type)
    {

    }

    public static void loading(double progress)
    {
    }

    public static void setTips(final JSONArray arr) {
        m_Handler.post(new Runnable() {
            public void run() {

                try {
                    String[] texts = new String[arr.length()];
                    for(int i = 0; i < arr.length(); i++){
                        texts[i] = arr.getString(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void setFontColor(final String color)
    {
        m_Handler.post(new Runnable() {
            public void run() {


            }
        });

    }

    public static void bgColor(final String color)
    {
        m_Handler.post(new Runnable() {
            public void run() {


            }
        });

    }

    public static void showAdVideo()
    {
        // The ad is started from the main thread. Either outcome reaches the script under the
        // "showAdVideo" key, as {"success":1} or as {"success":0,"errMsg":...}.
        m_Handler.post(new Runnable() {
            public void run() {

                AdsHelper.getInstance().showAdVideo(new AdsHelper.AdResultListener() {
                    @Override
                    public void onSuccess(String placementId) {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "showAdVideo", jsonObject.toString());
                    }

                    @Override
                    public void onFail(String errMsg) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("success", 0);
                            jsonObject.put("errMsg", errMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ExportJavaFunction.CallBackToJS(JSBridge.class, "showAdVideo", jsonObject.toString());
                    }
                });
            }
        });

    }

    public static void showInsertVideo()
    {
        m_Handler.post(new Runnable() {
            public void run() {



            }
        });
    }

    /**
     * Expects JSON with a string "id" and an optional "query" object. For example,
     * {"id":"win","query":{"level":3}} sends the event "win" with the attributes {"level":"3"}.
     * Invalid JSON or a missing "id" is caught and only printed, so no event is sent.
     */
    public static void stat(String data){
        try {
            JSONObject sdk = new JSONObject(data);
            if(sdk.has("query"))
            {
                JSONObject query = sdk.getJSONObject("query");
                MobclickAgent.onEvent(mMainActivity, sdk.getString("id"), JSBridge.parseJsonMap(query));
            }
            else
            {
                MobclickAgent.onEvent(mMainActivity, sdk.getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each top-level key into a string map, and getString turns numbers and booleans into
     * their text, so 3 becomes "3".
     */
    private static Map<String, String> parseJsonMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()){
            String key = keys.next();
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    /**
     * Bound to the main looper when the class loads, so every Runnable posted above runs on the UI
     * thread in the order it was posted.
     */
    public static Handler m_Handler = new Handler(Looper.getMainLooper());
}
