// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): a comment on a
// topic.
package cn.sharesdk.socialization;

public class Comment {
}
