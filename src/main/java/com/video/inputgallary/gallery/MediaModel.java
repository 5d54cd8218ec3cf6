/*
 * Holds one grid entry: a file path or any object, plus a flag that makes the adapter treat the
 * entry as an ad slot.
 */
package com.video.inputgallary.gallery;

public class MediaModel {

    boolean flag;
    Object ob;
    public String url = null;

    public MediaModel(Object obj, boolean flag) {
        this.ob = obj;
        this.flag = flag;
    }

    public MediaModel(String url, boolean flag) {
        this.url = url;
        this.flag = flag;
    }

    public MediaModel(boolean flag) {
        this.flag = flag;
    }


    public boolean getFlag() {
        return this.flag;
    }


    public Object getObj() {
        return this.ob;
    }
}
