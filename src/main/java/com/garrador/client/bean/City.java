package com.garrador.client.bean;

import java.io.Serializable;

public class City implements Serializable {
    public long id;
    public String name;//城市名

    public City() {
    }

    public City(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A City equals another City with the same id, or a String equal to its name
     * (SelectCityActivity compares cities with the located city's name).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof String) {
            return o.equals(name);
        }
        if (o instanceof City) {
            return id == ((City) o).id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
