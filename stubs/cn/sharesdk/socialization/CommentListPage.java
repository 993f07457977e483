// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the page
// listing a topic's comments; with no comment service, show() reports onError to the comment
// listener and opens nothing.
package cn.sharesdk.socialization;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class CommentListPage {
    private String topicId;
    private String topicTitle;
    private CommentFilter filter;
    private OnekeyShare share;

    public void setTopic(String topicId, String topicTitle, String publishTime, String author) {
        this.topicId = topicId;
        this.topicTitle = topicTitle;
    }

    public void setCommentFilter(CommentFilter filter) {
        this.filter = filter;
    }

    public void setOnekeyShare(OnekeyShare share) {
        this.share = share;
    }

    public void show(Context context, Intent intent) {
        Socialization.reportNoService();
    }
}
