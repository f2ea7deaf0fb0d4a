/*
 * Serializable image attached to a Business_Comment, holding its path, its creation time and a
 * reference back to that comment.
 */
package com.beltevan.yikouguo_m.view.order;

import java.io.Serializable;

public class Comment_Images implements Serializable {
    public String id;
    public String path;
    public long createTime;
    public Business_Comment business_comment;
}
