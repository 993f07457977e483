// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the name of the
// QZone platform.
package cn.sharesdk.tencent.qzone;

public final class QZone {
    public static final String NAME = "QZone";
}
