/*
 * One spending record; its amount and time are kept as strings, and its type is an int.
 */
package com.garrador.client.bean;

public class Consumption {
    public String describe;
    public String id;
    public String money;
    public String time;
    public int type;

    @Override
    public String toString() {
        // Quotes the string fields, e.g. Consumption{describe='a', id='1', money='5', time='t',
        // type=0}.
        return "Consumption{" +
                "describe='" + describe + '\'' +
                ", id='" + id + '\'' +
                ", money='" + money + '\'' +
                ", time='" + time + '\'' +
                ", type=" + type +
                '}';
    }
}
