/*
 * Holds one suburb name; the name is null until setSub is called.
 */
package com.altarel.localhero.adap;

public class Suburb {

    String sub;

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }
}
