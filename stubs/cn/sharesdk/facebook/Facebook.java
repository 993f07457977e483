// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the name of the
// Facebook platform.
package cn.sharesdk.facebook;

public final class Facebook {
    public static final String NAME = "Facebook";
}
