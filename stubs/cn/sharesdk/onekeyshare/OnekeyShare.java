// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the share
// sheet. It holds what is to be shared; there is no service to share to, so show() ends in the
// callback's onError. The sheet last shown can be read (latestShown) as a user would read it.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    private static final int ACTION_SHARE = 9;

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;
    private String site;
    private String siteUrl;
    private boolean silent;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;
    private static String latestShown;

    /** What the share sheet shown last offers to share: title, text and link, one a line; null before any. */
    public static String latestShown() {
        return latestShown;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void show(Context context) {
        latestShown = title + "\n" + text + "\n" + url;
        if (callback != null) {
            callback.onError(null, ACTION_SHARE, new IllegalStateException("no sharing service for \"" + title + "\""));
        }
    }
}
