/*
 * Mutable pair of a segment name and an integer progress; DragDropGripAdapterNew loads the name
 * through Glide as the cell image.
 */
package com.telsaren.inputgallary.gallery;

public class CustomListCutInfo {

	private String segmentName;
	private int progress;

	public CustomListCutInfo(String sname , int progres) {
		this.segmentName = sname;
		this.progress = progres;
	}
	public String getSegmentname() {
		return segmentName;
	}
	public void setSegmentname(String sname) {
		this.segmentName = sname;
	}
	public int getProgressVal() {
		return progress;
	}
	public void setProgressVal(int prog) {
		this.progress = prog;
	}
}
