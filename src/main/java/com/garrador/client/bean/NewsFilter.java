/*
 * Filter values for a listing query: type levels, price, city, tag and action.
 */
package com.garrador.client.bean;

public class NewsFilter {
	public int infoType;
	public int infoTypeOne;
	public int infoTypeTwo;
	public int price;
	public String city;
	public String tag;
	public int infoAction;

}
