/*
 * Serializable record of one comment on a business: its id, a favourableComment number, the text,
 * the creation time, the attached images, the user and the business.
 */
package com.beltevan.yikouguo_m.view.order;

import com.beltevan.yikouguo_m.pojo.Business;
import com.beltevan.yikouguo_m.pojo.User;

import java.io.Serializable;
import java.util.List;

public class Business_Comment implements Serializable {
    public String id;
    public int favourableComment;
    public String comment;
    public long createTime;
    public List<Comment_Images> comment_Images;
    public User user;
    public Business business;
}
