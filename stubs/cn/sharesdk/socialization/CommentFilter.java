// Stands in for ShareSDK (cn.sharesdk, sign-in and sharing service, not to be had): the checks a
// comment must pass before it is sent.
package cn.sharesdk.socialization;

import java.util.ArrayList;
import java.util.List;

public class CommentFilter {

    public interface FilterItem {
        /** true when the comment is refused */
        boolean onFilter(String comment);

        int getFilterCode();
    }

    public static class Builder {
        private final List<FilterItem> items = new ArrayList<FilterItem>();

        public Builder append(FilterItem item) {
            items.add(item);
            return this;
        }

        public CommentFilter build() {
            return new CommentFilter(items);
        }
    }

    private final List<FilterItem> items;

    private CommentFilter(List<FilterItem> items) {
        this.items = new ArrayList<FilterItem>(items);
    }
}
