/*
 * Holds one grid entry, a file path or any object, plus the flag GridViewAdapterVideoNew reads to
 * treat the entry as an ad slot.
 */
package com.telsaren.inputgallary.gallery;

public class MediaModel {
    public String url = null;
    boolean flag = false;
    Object ob;

    public MediaModel(String url, boolean flag) {
        this.url = url;
        this.flag = flag;
    }

    public MediaModel(Object ob, boolean flag) {
        this.ob = ob;
        this.flag = flag;
    }

    public MediaModel(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public Object getObj() {
        return ob;
    }
}
