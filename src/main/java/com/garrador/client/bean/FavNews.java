/*
 * A favourited entry that wraps one News item with its own id.
 */
package com.garrador.client.bean;

public class FavNews {
    public long id;
    public News info;
}
