/*
 * A top-level info type with its arrays of sub-type, action and city options.
 */
package com.garrador.client.bean;

public class NewsCategory {
	public int id;
	public String infoType;
	public NewsType[] infoTypeOneList;
	public NewsAction[] infoActionList;
	public City[] cityList;
}
