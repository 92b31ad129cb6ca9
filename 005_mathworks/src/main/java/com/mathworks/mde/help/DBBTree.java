package com.mathworks.mde.help;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/*
    This class allows one to read a Berkeley DB B-tree database
    file and retrieve data directly from it. It is read-only,
    and assumes the entire data file is valid (i.e., there is
    no support for recovery).

    The API for this class is fairly straightforward:
    
  @  DBBTree( String )
      	opens the named file for input and determines its
      	version and other attributes;

  @  void setCacheSize( int nPages)
      	sets (or resets) the size of the page/node cache
      	used by this class;

  @  bytes[] search( bytes[] )
	      searches the file for a given key, and returns
	      the corresponding value portion (if one exists),
	      or null;

  @  void close()
	      closes the file associated with this DBBTree object;
*/

class DBBTree {

    /* ordered list of pages in cache */
    int[] cachePageNumbers;
    /**
     * Parallel to cachePageNumbers, where index 0 is most recently used. Page number 0 marks an
     * empty slot, so the header page is read only through readRawPage.
     */
    byte[][] cachePages;

    /* set to true if the file is determined to be MSB-first */
    private boolean msbFirst;

    /* the B-tree pagesize (from byte 8 to 12 in all pages) */
    private int pageSize;

    /* the file itself and its name */
    protected File fileName;
    protected RandomAccessFile file;

    String getFilename() {
	return fileName.getAbsolutePath();
    }

    RandomAccessFile getFile() {
	return file;
    }

    /**
     * Closes the file associated with this DBBTree object.
     */
    void close() {
	if (file == null) {
	    return;
	}
	try {
	    file.close();
	} catch (Exception e) {
	    System.err.println("File close on " + fileName
			       + " failed: " + e);
	}
	// A null file marks the object closed. open() reopens it.
	file = null;
    }

    /**
     * Reopens the file associated with this DBBTree after call to
     * close() (if necessary).
     */
    void open() throws IOException {
	try {
	    if (file == null) {
		file = new RandomAccessFile( fileName, "r");
	    }
	} catch (SecurityException e) {
	    throw new IOException("Wrong permissions for " + fileName
				  + ": " + e);
	} catch (IOException e) {
	    throw new IOException("file open failed: " + e);
	}
    }

    /**
     * class constructor
     * @param pName - name of file as a String
     */
    DBBTree( String pName) throws IOException {
	this( new File( pName));
    }

    /**
     * alternate class constructor
     * @param pFile - File object identifying file to open (must exist)
     */
    DBBTree( File pFile) throws IOException {
	byte[] header;
	this.fileName = pFile;
	try {
	    this.file = new RandomAccessFile( pFile, "r");
	} catch (SecurityException e) {
	    throw new IOException("Wrong permissions for " + pFile + ": "
				  + e);
	} catch (IOException e) {
	    throw new IOException("file open failed: " + e);
	}
	
	boolean opened = false;
	try {
	// A provisional size lets readRawPage read the header before the real page size is known.
	pageSize = 256;
        header = readRawPage( 0);
        // MSB-first is tried first. If the magic does not match, the header is read again
        // LSB-first.
        this.msbFirst = true;

        int magic = bytesToInt( header, 0);
        if (magic != 0x00053162) { /* 340322 */
            this.msbFirst = false;
            magic = bytesToInt( header, 0);
        }
        int version = bytesToInt( header, 4);
        if ((magic != 0x00053162) || (version != 3)) {
            throw new IOException("Not a DB file (magic: 0x"
                      + Integer.toHexString(magic) + ", version: "
                      + Integer.toString(version) + ")");
        }
        // The real page size comes from header bytes 8 to 12. All later reads use it.
        pageSize = bytesToInt( header, 8);

	setCacheSize( 8); /* default cache size in pages */
	// Fills the default 8 slots with pages 1 to 8.
	primeCache();
	opened = true;
	} finally {
	    if (!opened) {
		close();
	    }
	}
    }


    /**
     * searches file for a given key, and returns
     * a byte[] based on its corresponding value in the file (or null)
     */
    byte[] search(byte[] key) throws IOException {
	// Page 1 is treated as the root of the tree.
	return readPage( 1).search( key);
    }
    protected byte[] readRawPage(int n) throws IOException {
	try {
	    byte[] result = new byte[pageSize];
	    // The offset is the page number times the page size. For example, page 3 with 4096-byte
	    // pages starts at 12288.
	    file.seek( n * pageSize);
	    file.read(result);
	    return result;
	} catch (IOException e) {
	    throw new IOException("readRawPage(" + n + ") failed: " + e);
	}
    }

    /**
     * Sets (or resets) the size of the page/node cache used by this
     * object.
     * @param size - new size for the cache
     */
    void setCacheSize(int size) {
	byte[][] pages;
	int[] pgNumbers;
	// Keeps the first min(old, new) entries, which are the most recently used. New slots hold page
	// 0, meaning empty.
	pgNumbers = new int[size];
	if (cachePageNumbers == null) {
	    for (int i = 0; i < size; i++) {
		pgNumbers[i] = 0;
	    }
	} else {
	    for (int i = 0; i < size; i++) {
		if (i < cachePageNumbers.length)
		    pgNumbers[i] = cachePageNumbers[i];
	    }
	}
	cachePageNumbers = pgNumbers;
	pages = new byte[size][];
	if (cachePages != null) {
	    for (int i = 0; i < pages.length; i++) {
		if (i < cachePages.length)
		    pages[i] = cachePages[i];
	    }
	}
	cachePages = pages;
    }
    
    /**
     * Reads pages starting at page 1 until the cache is full
     * (call immediately after open() to avoid immediate misses).
     */
    void primeCache() throws IOException {
      // Each miss shifts a page in at the front, so the loop stops once the last slot is non-zero.
      for (int i = 1;
           cachePageNumbers[cachePageNumbers.length - 1] == 0;
           i++) {
        /* prime it */
        this.readPage(i);
      }
    }

    /**
     * Reads the requested page and returns it as a new DBBTreePage.
     * In fact, this is *really* the workhorse of this class.
     * @param n - page number to read
     */
    // TODO: implement overflow pages
    DBBTreePage readPage( int n) throws IOException {
	int i;

	// On a hit the page moves to the front, giving least-recently-used order.
	for (i = 0; i < cachePageNumbers.length; i++) {
	    if (cachePageNumbers[i] == n) {
		byte[] pg = cachePages[i];
		/* cache hit -- needs to be moved to head of list */
		if (i > 0) {
		    // System.arraycopy handles overlapping ranges as if through a temporary copy.
		    System.arraycopy( cachePageNumbers, 0,
				      cachePageNumbers, 1, i);
		    System.arraycopy( cachePages, 0,
				      cachePages, 1, i);
		    cachePageNumbers[0] = n;
		    cachePages[0] = pg;
		}

		return new DBBTreePage(this, pg);
	    }
	}

	// cache miss
	byte[] pg = readRawPage(n);
	/* shift cache list down one loc.
	   this kicks the last item off the end of the cache,
	   to be freed by the GC eventually */

	System.arraycopy( cachePageNumbers, 0,
	                  cachePageNumbers, 1,
			  cachePageNumbers.length - 1);
	// On a miss the last entry falls off the end.
	System.arraycopy( cachePages, 0,
	                  cachePages, 1,
			  cachePages.length - 1);
	/* and insert at beginning of array */
	cachePageNumbers[0] = n;
	cachePages[0] = pg;

	return new DBBTreePage(this, pg);
    }

    

    /**
     * convert next four bytes of a byte[] to an integer, in an
     * endianness-neutral way.
     */
    int bytesToInt(byte[] buf, int i) {
        // For example, bytes 00 05 31 62 read MSB-first give 0x00053162, and LSB-first give
        // 0x62310500.
        return ((this.msbFirst)
                ? ((buf[i] & 0xff) << 24) + ((buf[i + 1] & 0xff) << 16)
                    + ((buf[i + 2] & 0xff) << 8) + (buf[i + 3] & 0xff)
                : (buf[i] & 0xff) + ((buf[i + 1] & 0xff) << 8)
                    + ((buf[i + 2] & 0xff) << 16) + ((buf[i + 3] & 0xff) << 24));
    }

    /**
     * convert next two bytes of a byte[] to an short, in an
     * endianness-neutral way
     */
    short bytesToShort(byte[] buf, int i) {
        return (short)((this.msbFirst)
                ? (((short)(buf[i]) & 0xff) << 8) + ((short)(buf[i+1]) & 0xff)
                    /* MSB first */
                : ((short)(buf[i]) & 0xff) + (((short)(buf[i+1]) & 0xff) << 8));
                    /* LSB first */
    }
    // during development, use System.err.println( bytes[x] & 0xff);
    // (the "& 0xff" forces signess to 2's complement/positive)

    /* --------------------------------------------------------- */

    private class DBBTreePage {
	DBBTree dbFile;
	protected byte[] rawPage; /* the bytes */

        byte[] getRawPage() {
            return rawPage;
        }


	public int getFlags() {
	    return dbFile.bytesToInt( rawPage, 12);
	}
	/**
	 * does this page belong to a Btree?
	 */
	boolean isBTree() {
	    return (getFlags() & 3) != 0;
	}
	/**
	 * is this page a leaf node of the B-tree?
	 */
	boolean isLeaf() {
	    return (getFlags() & 18) != 0;
	}
	/**
	 * is this page an overflow (i.e., non-indexed, continuation) page?
	 */
	boolean isOverflow() {
	    return (getFlags() & 4) != 0;
	}

	/**
	 * returns the end offset of this page's node index
	 */
	public short getLower() {
	    // The 2-byte item index starts at byte 20 and ends at this offset.
	    return this.dbFile.bytesToShort( rawPage, 16);
	}

	/**
	 * what offset holds the rightmost key stored in this page?
	 */
	protected short lastOffset() {
	    // This is the number of index entries. For example, a lower value of 28 gives (28 - 20) /
	    // 2 = 4.
	    return (short)((getLower() - 20) / 2);
	}	    

	/**
	 * class constructor.
	 * @param data - a raw page from a BTree file
	 */
	public DBBTreePage( DBBTree pdbFile, byte[] data) {
	    this.dbFile = pdbFile;
	    this.rawPage = data;
	    
	    if (!isBTree()) ;			// todo: error
	    
	}

	/**
	 * returns DBBTreeNode from position "offset" in the current page
	 * @param offset -- offset into nodelist, NOT raw offset into bytestream;
	 * @return a DBBTreeNode object from this DBBTreePage at the specified
	 *         (zero-based) offset
	 * @throws IndexOutOfBoundsException if the offset is invalid
	 */
	public DBBTreeNode getNodeBTree( int offset) throws IndexOutOfBoundsException {
	    
	    short nodeStart;
	    if (isOverflow()) {
		System.err.println("*** Internal failure: request for offset on overflow page");
		throw new IndexOutOfBoundsException();
	    }
	    // Entry k sits at byte 20 + 2k and must lie below the lower offset.
	    if (20 + (offset * 2) >= getLower()) {
	      System.err.println("*** Internal failure: request for node that doesn't exist");
	      throw new IndexOutOfBoundsException();
	    }
	    // Each index entry is the byte offset of an item within this page.
	    nodeStart = dbFile.bytesToShort( rawPage, 20 + (offset * 2));
	    return new DBBTreeNode(this, nodeStart);
	}
	
	/**
	 * performs binary search for a given key, byte by byte
	 * @param tKey -- a byte[] representing the key searched for
	 * @return a byte[] object, if found, or null
	 */
	public byte[] search(byte[] tKey) throws IOException {
	    int offset, lowBound = 0;
	    // The highest valid entry index.
	    int topBound = this.lastOffset() - 1;
	    DBBTreeNode tempNode;

	    for (; topBound > lowBound; ) {
	      offset = (lowBound + topBound) / 2;
	      tempNode = this.getNodeBTree( offset);
	      int comparison = tempNode.compareTo( tKey);
	      
	      if (comparison > 0) {
		    /* tKey < tempNode*/
		    topBound = offset - 1;
		    continue;
	      }
	      // On a leaf, lowBound skips past the compared entry. On an internal page, it keeps the
	      // entry, whose key is not above tKey, as the candidate child.
	      if (comparison < 0) {
		    /* tKey > tempNode */
		    lowBound = offset;
		    if (isLeaf()) {
		      lowBound++; /* this prevents inf. loops */
		      continue;
		    }
		    // With two adjacent candidates left, the second is taken only if its key is not above
		    // tKey.
		    if ((topBound - lowBound) == 1) {
		      DBBTreeNode nextNode = this.getNodeBTree( topBound);
		      if (nextNode.compareTo( tKey) > 0) {
			    return dbFile.readPage(tempNode.getPageNumber()).search(tKey);
		      } else {
			    /* promote appropriate alternate node and continue */
			    return dbFile.readPage(nextNode.getPageNumber()).search(tKey);
		      }
		    }
		    continue;
	      }
	      
	      /* If we got here, stop searching and read in the last tempNode encountered */
	      if (this.isLeaf()) {
		  /* or return its data, if found */
            /* Return value as a new byte array */
            return tempNode.dataAsBytes();
	      } else {
            /* or jump to child if this is an internal node */
            return dbFile.readPage(tempNode.getPageNumber()).search(tKey);
          }
	    }
	    
	    /* narrowed down to a single node: return its data on an exact
	       leaf match, or descend into it if this is an internal node */
	    tempNode = this.getNodeBTree( lowBound);
	    // A leaf returns data only on an exact match, and null otherwise.
	    if (this.isLeaf()) {
		if (tempNode.compareTo( tKey) == 0) {
		    return tempNode.dataAsBytes();
		}
		return null;
	    }
	    return dbFile.readPage(tempNode.getPageNumber()).search(tKey);
	}
    }

    /* --------------------------------------------------------- */

    private class DBBTreeNode {
	private DBBTree dbFile;
	private DBBTreePage sourcePage;
	private int nodeOffset;
	private int keyLength;
	private int pageNumber; /* alias for data length on overflow pgs */
	private byte flags;
	private short[] key; /* stored as positive bytes */

	int getPageNumber() { return pageNumber; }
	boolean isOverflowKey() { return (flags & 2) != 0; }
	boolean isOverflowData() { return (flags & 1) != 0; }

	public DBBTreeNode( DBBTreePage vSourcePage, int offset) {
	  byte[] data = vSourcePage.getRawPage();
	    dbFile = vSourcePage.dbFile;
	    sourcePage = vSourcePage;
	    this.nodeOffset = offset;
	    // Item layout: key length at +0, child page or data length at +4, flags at +8, key bytes
	    // from +9, then the data.
	    this.keyLength = dbFile.bytesToInt( data, offset + 0);
	    this.pageNumber = dbFile.bytesToInt( data, offset + 4);
	    this.flags = data[ offset + 8];
	}
	
	private void getKey() {
	    final int offset = nodeOffset + 9;
	    byte[] data = sourcePage.getRawPage();

	    // Extracted lazily on the first compare, as unsigned values.
	    key = new short[keyLength]; // TODO: definitely not the best approach

	    for (int i = 0; i < keyLength; i++) {
		// extract the key and save as an array of such
		key[i] = (short)(data[offset + i] & 0xff);
	    }
	}
	
        int compareTo(byte[] searchKey) {
            int lim;
            if (key == null)
                getKey();
            // The result is positive when this key sorts after searchKey. Bytes compare unsigned,
            // and a proper prefix sorts first, so node "ab" against search "abc" gives -1.
            lim = (searchKey.length < keyLength) ? searchKey.length : keyLength;
            for (int i = 0; i < lim; i++) {
                short tc = (short)(searchKey[i] & 0xff);
                if (tc < key[i])
                    return 1;
                if (tc > key[i])
                    return -1;
            }
            /* if key is same as first part of search key, fail */
            if (lim < searchKey.length)
                return -1;
            /* if search key is same as first part of longer
               key, fail */
            if (lim < keyLength)
                return 1;
            return 0;
        }

        /**
         * Return the original key, as a byte array.  If the
         * original key is stored on an overflow page, null is
         * returned.
         */
        public byte[] keyAsBytes() {
            byte[] ret;
            byte[] data;
            if (!isOverflowKey()) {
                // extract the key, if stored here
                ret = new byte[keyLength];
                data = sourcePage.getRawPage();
                System.arraycopy(data, nodeOffset + 9, ret, 0, keyLength);
                return ret;
            } else {
                // TODO: Retrieve it from its standalone overflow page(s)
                System.err.println("*** Overflow keys not yet supported");
                return null;
            }
        }

	/**
	 * Return the value data corresponding to this node. Call only if
	 * this node is a leaf. Returns null if the data is stored on
	 * overflow page(s).
	 */
	public byte[] dataAsBytes() {
          byte[] ret;
          byte[] data;
          if (!isOverflowData()) {
            // extract the data, if stored here
            ret = new byte[pageNumber];
            data = sourcePage.getRawPage();
            // The data follows the key and is pageNumber bytes long.
            System.arraycopy(data, nodeOffset + 9 + keyLength, ret, 0, pageNumber);
            return ret;
          } else {
            // TODO: Retrieve it from its standalone overflow page(s)
            System.err.println("*** Overflow data not yet supported");
            return null;
          }
      }
    }
}
