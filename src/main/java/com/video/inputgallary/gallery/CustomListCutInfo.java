/*
 * Mutable pair of a segment name, which DragDropGripAdapterNew loads through Glide as an image
 * source, and an integer progress value, both replaceable after construction.
 */
package com.video.inputgallary.gallery;

// One video segment with its name and progress value.
public class CustomListCutInfo {
    private  String segmentName;
    private int progress;



    public CustomListCutInfo(String sname,int progres) {
        segmentName=sname;
        progress =progres;
    }


    public String getSegmentname() {
        return segmentName;
    }


    public void setSegmentname(String sname) {
        segmentName = sname;
    }


    public int getProgressVal(){
        return progress;
    }


    public void setProgressVal(int prog){
        progress = prog;
    }

}
