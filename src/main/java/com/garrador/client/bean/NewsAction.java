/*
 * Pairs an action id with its display text.
 */
package com.garrador.client.bean;

public class NewsAction {
	public int id;
	public String infoAction;
}
