/*
 * A notification that carries a blog URL. Its constructor sets the parent's notification type to
 * the blog TYPE.
 */
package com.ixrabex.android.data;

public class DataBlogNotification extends DataNotification {
    public static final String TYPE = "blog";
    private String blogURL;

    public DataBlogNotification() {
        super.setNotificationType(TYPE);
    }

    public String getBlogURL() {
        return blogURL;
    }

    public void setBlogURL(String blogURL) {
        this.blogURL = blogURL;
    }
}
