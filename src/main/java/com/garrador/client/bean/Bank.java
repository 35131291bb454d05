/*
 * Serializable holder for a bank's code, name and card type.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class Bank implements Serializable{
    public String bankCode;
    public String bankName;
    public String bankCardType;
}
