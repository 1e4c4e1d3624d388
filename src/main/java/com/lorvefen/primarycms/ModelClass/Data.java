/*
 * Bundles a message, a success flag and one Info, set once and exposed through no accessor.
 */
package com.lorvefen.primarycms.ModelClass;

public class Data {
    private String message;
    private boolean success;
    private Info data;

    public Data(String message, boolean success, Info data) {
        this.message = message;
        this.success = success;
        this.data = data;
    }
}
