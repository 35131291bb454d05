/*
 * Registration form data. The constructor takes phone, password, code and username, then ship name
 * and number, an order that differs from the field order.
 */
package com.garrador.client.bean;

public class Regist {
	public String username;
	public String phone;
	public String password;
	public String code;
	public String shipname;
	public String shipno;
	
	public Regist(String phone, String password, String code, String username,String shipname,String shipno) {
		
		this.phone = phone;
		this.password = password;
		this.code = code;
		this.username = username;
		this.shipname=shipname;
		this.shipno=shipno;
	}

}
