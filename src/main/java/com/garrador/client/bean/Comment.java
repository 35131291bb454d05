/*
 * A displayed review. The credit and service ratings are strings, while quality is a double.
 */
package com.garrador.client.bean;

public class Comment {
    public String osId;
    public String userId;
    public String content;//评论内容
    public String credit;//评论总体星级
    public String service;//服务态度星级
    public String createTime;//评论时间
    public String userPic;//用户头像链接
    public String userName;
    public double quality;
}
