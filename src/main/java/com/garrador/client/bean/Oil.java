/*
 * Serializable fuel entry with id, name, unit price and unit; only id and name have getters.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class Oil implements Serializable {
    public long id;
    public String name;//油品名称
    public float price;//单价
    public String unit;//单位

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
