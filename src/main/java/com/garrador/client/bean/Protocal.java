/*
 * Holds the about-us, registration and payment agreement texts.
 */
package com.garrador.client.bean;

public class Protocal {
    public String aboutUs;
    public String registProtocol;
    public String payProtocol;
}
