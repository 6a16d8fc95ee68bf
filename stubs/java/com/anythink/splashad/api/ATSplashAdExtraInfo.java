// Stand-in for the ad network's splash dismiss details (none are used).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
