// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the listener of
// a platform's authorize, user-info and share actions.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
