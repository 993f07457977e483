// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the name of the
// Wechat platform.
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";
}
