// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the comment bar
// under a topic: a back button and the topic it is for (no comment service to send to).
package cn.sharesdk.socialization;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class QuickCommentBar extends LinearLayout {
    private final ImageButton back;
    private String topicId;
    private String topicTitle;
    private boolean accountChangeable = true;
    private CommentFilter filter;
    private OnekeyShare share;

    public QuickCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        back = new ImageButton(context);
        back.setImageResource(android.R.drawable.ic_media_previous);
        back.setContentDescription("back");
        addView(back);
    }

    public void setTopic(String topicId, String topicTitle, String publishTime, String author) {
        this.topicId = topicId;
        this.topicTitle = topicTitle;
    }

    public ImageButton getBackButton() {
        return back;
    }

    public void setAuthedAccountChangeable(boolean changeable) {
        accountChangeable = changeable;
    }

    public void setCommentFilter(CommentFilter filter) {
        this.filter = filter;
    }

    public void setOnekeyShare(OnekeyShare share) {
        this.share = share;
    }
}
