package com.telsaren.inputgallary.gallery;

/**
 * Gallery bucket row. When flag is true the row is an ad rather than a folder.
 */
public class BucketEntry {
	public int bucketId;
	public String bucketName;
	public String bucketUrl=null;
	Object ob;
	boolean flag;
	public BucketEntry(int bid,String bname,String url,boolean adap_set) {		
		bucketId = bid;
		bucketName = ensureNotNull(bname);
		bucketUrl=url;
		flag = adap_set;
	}

	public BucketEntry(Object o, boolean adap_set) {
		ob = o;
		flag = adap_set;
	}
	
	public BucketEntry(boolean adap_set) {
		flag = adap_set;
	}

	public boolean getFlag() {
		return flag;
	}
	/**
	 * Hash and equality use bucketId only, so the two stay consistent. Entries built without an id
	 * all keep bucketId 0 and compare equal to each other.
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
	
	/**
	 * Maps null to "" so bucketName is never null for entries built with a name.
	 */
	public static String ensureNotNull(String str) {
		return (str == null) ? "" : str;
	}
		
}
