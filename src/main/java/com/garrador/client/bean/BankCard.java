/*
 * Serializable record of one saved bank card: id, bank code and name, card type and number.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class BankCard implements Serializable {
    public int id;
    public String bankCode;
    public String bankName;
    public String bankCardType;
    public String bankCardTypeName;
    public String cardNo;

}
