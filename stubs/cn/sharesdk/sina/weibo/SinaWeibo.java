// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the name of the
// SinaWeibo platform.
package cn.sharesdk.sina.weibo;

public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
