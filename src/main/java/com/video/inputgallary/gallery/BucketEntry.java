/*
 * Holds one list entry with a boolean flag. The entry is either a bucket with an id, a display
 * name and a thumbnail path, or a wrapped arbitrary object. Equality and hashing use only the
 * bucket id.
 */
package com.video.inputgallary.gallery;

public class BucketEntry {
        public String bucketName;
        public int bucketId;
       public String bucketUrl=null;
        boolean flag;

    Object ob;



        /**
         * bucketName passes through ensureNotNull, so it is never null after this constructor;
         * bucketUrl may still be null.
         */
        public BucketEntry(int bucketId, String bucketName , String bucketUrl , boolean flag) {
            this.bucketId = bucketId;
            this.bucketName = ensureNotNull(bucketName);
            this.bucketUrl = bucketUrl ;
            this.flag = flag;
        }

    public BucketEntry(Object object, boolean flag)

    {
        this.ob = object;
        this.flag = flag ;

    }

    public BucketEntry( boolean flag)

    {
        this.flag = flag ;

    }

    public boolean getFlag() {
        return this.flag;
    }



    @Override
            public int hashCode() {
                return this.bucketId;
            }

            /**
             * The other two constructors leave bucketId at 0, so all entries built without an id
             * compare equal to one another.
             */
            @Override
            public boolean equals(Object object) {
                return (object instanceof BucketEntry) && (this.bucketId == ((BucketEntry) object).bucketId);
            }

    public Object getObj() {
        return this.ob;
    }

        public static String ensureNotNull(String value) {
            if (value == null) {
                return "";
            } else {
                return value;
            }
        }
}
