/*
 * A favourited station entry that links a user id to an OilStation.
 */
package com.garrador.client.bean;

public class FavGasStation {
    public long id;
    public int type;
    public long userId;
    public OilStation oilStation;

}
