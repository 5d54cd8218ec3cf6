/*
 * Holds either one media folder (id, name, thumbnail path) or, when flagged, an ad slot carrying
 * any object.
 */
package com.telsaren.inputgallary.gallery;

public class BucketEntry {
	public int bucketId;
	public String bucketName;
	public String bucketUrl=null;
	Object ob;
	boolean flag;
	public BucketEntry(int id,String name,String url,boolean isAd) {		
		bucketId = id;
		bucketName = ensureNotNull(name);
		bucketUrl=url;
		flag = isAd;
	}

	public BucketEntry(Object o, boolean isAd) {
		ob = o;
		flag = isAd;
	}
	
	public BucketEntry(boolean isAd) {
		flag = isAd;
	}

	public boolean getFlag() {
		return flag;
	}
	/**
	 * Hashing and equality use bucketId alone, so entries built by the two shorter constructors
	 * all have id 0 and compare equal.
	 */
	public int hashCode() {
		return bucketId;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof BucketEntry) && (bucketId == ((BucketEntry) o).bucketId);
	}

	public Object getObj() {
		return ob;
	}
	
	public static String ensureNotNull(String str) {
		return (str == null) ? "" : str;
	}
		
}
