/*
 * First-level listing type holding an id, a name and an array of second-level NewsTypeSub entries.
 */
package com.garrador.client.bean;

import java.util.Arrays;

public class NewsType {
	public int id;
	public String infoTypeOne;

	public NewsType() {
	}

	public NewsType(int id, String infoTypeOne) {
		this.id = id;
		this.infoTypeOne = infoTypeOne;
	}

	public NewsTypeSub[] infoTypeTwoList;

	@Override
	public String toString() {
		// Arrays.toString prints "null" when infoTypeTwoList is unset, so this does not throw.
		return "NewsType{" +
				"id=" + id +
				", infoTypeOne='" + infoTypeOne + '\'' +
				", infoTypeTwoList=" + Arrays.toString(infoTypeTwoList) +
				'}';
	}
}
