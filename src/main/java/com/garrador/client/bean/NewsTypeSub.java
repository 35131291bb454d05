/*
 * Second-level listing type; its only constructor needs both the id and the name.
 */
package com.garrador.client.bean;

public class NewsTypeSub {
	public int id;

	public NewsTypeSub(int id, String infoTypeTwo) {
		this.id = id;
		this.infoTypeTwo = infoTypeTwo;
	}

	public String infoTypeTwo;

	@Override
	public String toString() {
		return "NewsTypeSub{" +
				"id=" + id +
				", infoTypeTwo='" + infoTypeTwo + '\'' +
				'}';
	}
}
