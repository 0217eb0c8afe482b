/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 */
package com.lanrovio.ycbtsdk.bean;

public class ContactsBean {
    public int id;
    public String name;
    public String number;

    public ContactsBean(int id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }
}
