// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the name of the
// Line platform.
package cn.sharesdk.line;

public final class Line {
    public static final String NAME = "Line";
}
