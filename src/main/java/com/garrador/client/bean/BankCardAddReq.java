/*
 * Serializable request for adding a card, carrying the holder's ID, real name, bank and card
 * details, and mobile number.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class BankCardAddReq implements Serializable{
    public String idType;
    public String idNo;
    public String realName;
    public String bankCode;
    public String bankName;
    public String bankCardType;
    public String bankCardNo;
    public String mobileNo;
}
