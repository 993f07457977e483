// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): a hook that
// changes what is shared per platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
