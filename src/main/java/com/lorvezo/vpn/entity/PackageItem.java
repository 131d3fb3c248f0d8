/*
 * A plain holder for one sale package; the getters only read the public fields, and price is a
 * double in the given currency.
 */
package com.lorvezo.vpn.entity;

/**
 * A package on sale.
 */
public class PackageItem {
    public String id;
    public int kind;
    public double price;
    public String currency;

    public String getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
