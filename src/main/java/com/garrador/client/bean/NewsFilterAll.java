/*
 * A narrower filter covering only type, price, city and action.
 */
package com.garrador.client.bean;

public class NewsFilterAll {
	public int infoType;
	public int price;
	public String city;
	public int infoAction;

}
