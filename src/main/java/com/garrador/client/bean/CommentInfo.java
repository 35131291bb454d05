/*
 * A review to submit for an order, with integer star ratings and text.
 */
package com.garrador.client.bean;

public class CommentInfo {
	public long orderId;

	public long userid;
	public int credit;//		评论总体星级
	public int service;//		服务态度星级
	public int quality;//		油品质量星级
	public String content;//		评论内容

}
