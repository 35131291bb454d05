/*
 * Serializable app update description: name, download url, text and integer version code.
 */
package com.garrador.client.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    public String name;
    public String url;
    public String description;
    public int vercode;

}
