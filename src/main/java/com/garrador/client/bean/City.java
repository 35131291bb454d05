/*
 * Serializable id and name pair for a city; App.city holds one.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class City implements Serializable {
    public long id;
    public String name;//城市名

    public City(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
