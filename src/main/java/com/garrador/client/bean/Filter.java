/*
 * Wraps one option string; the no-arg constructor leaves it null.
 */
package com.garrador.client.bean;

public class Filter {
    public String option;
    public Filter(){}

    public Filter(String option){
        this.option=option;
    }
}
