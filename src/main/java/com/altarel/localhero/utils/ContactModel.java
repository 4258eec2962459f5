/*
 * A name and phone number pair, set once in the constructor and only read afterwards.
 */
package com.altarel.localhero.utils;

public class ContactModel {

    String name, phone;

    public ContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
