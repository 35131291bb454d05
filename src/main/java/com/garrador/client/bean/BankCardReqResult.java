/*
 * Holds the request number returned after a bank card request.
 */
package com.garrador.client.bean;

public class BankCardReqResult {
    public String requestNo; //请求号返回
}
