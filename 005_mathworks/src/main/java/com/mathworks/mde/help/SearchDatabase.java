package com.mathworks.mde.help;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Search index for one documentation set. Word lookups and file captions are cached for the life
 * of the object, so each word and each file is read from the index once.
 */
class SearchDatabase {
    private String fDbFilename; // Filename of database
    private String fProductName; // Documentation set name
    private DBBTree fDatabase;  // Database to search

    // We keep a hashtable of searched-for words.  Right now there is no
    // limit in size of the table.
    private Hashtable fCurrentWords;

    private Vector fFileCaptionsList;
    private Vector fFileNamesList;

    SearchDatabase (String dbFilename, String productName)
    {
	this.fCurrentWords = new Hashtable ();
	this.fFileCaptionsList = new Vector (500);
	this.fFileNamesList = new Vector (500);

        fDbFilename = dbFilename;
        fProductName = productName;
	fDatabase = openDatabase (fDbFilename);
    }

    String getFilename ()
    {
        return fDbFilename;
    }

    RandomAccessFile getFile ()
    { 
	if (fDatabase == null)
	    return null;
	else
	    return fDatabase.getFile ();
    } 

    String getProductName ()
    {
        return fProductName;
    }

    void open ()
    {
	try {
	    fDatabase.open ();

	} catch (Exception e) {
	    System.err.println ("**** Couldn't re-open index ****\n");
	}
    }

    void close ()
    {
	if (fDatabase != null)
	    fDatabase.close ();
    }

    byte [] search (byte [] key) throws java.io.IOException
    {
	return fDatabase.search (key);
    }

    // Check word to see if it matches any files and return matching files
    String[] updateWordList (String word)
    {
	// Tokens are words or the case-sensitive operators AND, OR and NOT, and words are lower-cased.
	// Adjacent words are ANDed, and an operator applies only to the next word. Of several
	// operators in a row the last wins, and operators before the first word or after the last are
	// ignored.
	SearchWord sw_search_word = null;
	StringTokenizer t = new StringTokenizer(word);
	boolean bool_and_flag = false;
	boolean bool_or_flag = false;
	boolean bool_not_flag = false;
	boolean bool_operator_flag = false;

	while (t.hasMoreTokens()) {
	    String next_token = t.nextToken();
	    if (next_token.equals("AND") || next_token.equals("OR") || next_token.equals("NOT")) {
		bool_and_flag = next_token.equals("AND");
		bool_or_flag = next_token.equals("OR");
		bool_not_flag = next_token.equals("NOT");
		bool_operator_flag = true;
	    } // end if
	    else {
		SearchWord sw = LookupWord (CanonicalWord (next_token));
		if (sw_search_word == null) {
		    // and, or and andNot change their receiver, so the first word is ORed into a fresh
		    // SearchWord. Combining into the cached entry from LookupWord would change later
		    // searches.
		    sw_search_word = new SearchWord ();
		    sw_search_word.or (sw);
		} // end if
		else {
		    if (bool_operator_flag) {
			if (bool_not_flag)
			    sw_search_word.andNot(sw);
			else if (bool_and_flag)
			    sw_search_word.and(sw);
			else if (bool_or_flag)
			    sw_search_word.or(sw);
		    } // end if
		    else
			sw_search_word.and (sw);
		} // end if
		bool_operator_flag = false;
	    } // end if
	} // end while

	if (sw_search_word != null) {
	    // Fill out array of file captions
	    // Get the valid file indexes
	    int[] file_indexes = sw_search_word.getFileIds ();
	    String[] matching_file_names = new String[file_indexes.length];
	    for (int i = 0; i < file_indexes.length; i++)
		matching_file_names[i] = getFileCaption (file_indexes [i]);

	    return (matching_file_names);
	} // end if
	else
	    return (new String[0]);
    }
	    

    /**
     * Tries four spellings of the path in turn: as a File, as a plain name, with '/' replaced by
     * the platform separator, and without its first character. Prints each failure and returns
     * null if all fail.
     */
    private DBBTree openDatabase (String fileName)
    {
	try {
	return new DBBTree (new File (fileName));
	} catch (IOException ioException) {
	    System.out.println("    Couldn't open " + fileName);
	    System.out.println("    IOException: " + ioException);
	}
	try {
	    return new DBBTree (fileName);
	} catch (IOException ioException) {
	    System.out.println("    Couldn't open " + fileName);
	    System.out.println("    IOException: " + ioException);
	}
	    StringBuffer fileNameBuff = new StringBuffer(fileName);
	try {
	    char separator = File.separatorChar;
	    for (int idx = 0; idx < fileNameBuff.length(); idx++ )
		if (fileNameBuff.charAt(idx) == '/')
		    fileNameBuff.setCharAt(idx, separator);
	    return new DBBTree(fileNameBuff.toString());
	} catch (IOException ioException) {
	    System.out.println("    Couldn't open " + fileNameBuff);
	    System.out.println("    IOException: " + ioException);
	}
	    String tmpStr = fileName.substring(1);
	try {
	    return new DBBTree(tmpStr);
	} catch (IOException ioException) {
	    System.out.println("    Couldn't open " + tmpStr);
	    System.out.println("    IOException: " + ioException);
	    return null;
	}
    }

    private String CanonicalWord (String word)
    {
	return new StringBuffer(word).toString().toLowerCase();
    }

    // Look up the search word.  If we have searched for the word before, we
    // just return it from the current word hashtable.  Otherwise we
    // find the word in the search db.

    private SearchWord LookupWord (String word)
    {
	SearchWord sw;
	if (fCurrentWords.containsKey (word))
	    sw = (SearchWord) fCurrentWords.get (word);
	else {
	    // With no database, or after a read error, an empty SearchWord is returned uncached. Words
	    // absent from the index are cached as empty entries.
	    if (fDatabase == null)
		return new SearchWord (word);
	    byte[] indexData = null;
	    // Keys are the default-charset bytes of the lower-cased word.
	    byte[] wordKey = word.getBytes();
	    try {
		indexData = fDatabase.search (wordKey);
	    } catch ( java.io.IOException e ) {
		System.err.println ("*** Search for " + word +
				    " generated IOException");
		return new SearchWord (word);
	    }
	    if (indexData != null) {
		DataInputStream in = new DataInputStream (new ByteArrayInputStream (indexData));
		sw = new SearchWord (word, in);
		String str_debug_message = "Word `" + word + "' appears in files ";
		int count = 0;
		for (int fileId = 0; fileId < sw.getNumberCounts(); fileId++)
		    if (sw.getCount(fileId) > 0) {
			count++;
			if (count < 10)
			    str_debug_message += " " + fileId;
			else if (count < 11)
			    str_debug_message += " ... ";
		    }
	    } // end if
	    else
		sw = new SearchWord (word);
	    fCurrentWords.put (word, sw);
	} // end if
	return sw;
    }

    private String getFileCaption (int fileId)
    {
        // try to find the filecaption and filename in the arrays
	String fileName;
	String fileCaption = null;
	try {
	    // elementAt throws when fileId is past the cached size, which only means the caption is
	    // not cached yet.
	    fileCaption = (String) fFileCaptionsList.elementAt (fileId);
	    if (fileCaption != null)
		return fileCaption;
	} catch (ArrayIndexOutOfBoundsException e) {
	}
	// search the index
	// a key that's just "\000filenum" gives the file name and caption
	byte[] fileKey = new byte[3];
	// Key is a zero byte, then the file id's high byte, then its low byte. File 300 gives {0, 1,
	// 44}.
	fileKey[0] = 0;
	fileKey[1] = (byte)(fileId/256);
	fileKey[2] = (byte)(fileId&255);
	try {
	    byte[] indexData = fDatabase.search (fileKey);
	    if (indexData != null) {
		if (Locale.getDefault().getLanguage().equals("ja")) {
		    // Japanese captions are read as Shift-JIS
		    fileCaption = new String (indexData, "SJIS");
		} 
		else {
		    fileCaption = new String (indexData, "US-ASCII");
		}
	    } // end if
	} catch ( IOException e ) {
	}
	// The placeholder is cached like a real caption, so the error prints once per file id.
	if (fileCaption == null) {
	    System.err.println ("*** Search for file " + fileId +
				" failed ***");
	    fileCaption = "<Error: fileId " + fileId + ">";
	}
	// Split fileCaption into name and caption
	int separatorIndex = fileCaption.lastIndexOf ('\t');
	// Text after the last tab is the file name and text before it is the caption. With no tab, or
	// a tab only at the start, the whole text stays as caption and the name is empty.
	if (separatorIndex > 0) {
	    fileName = fileCaption.substring (separatorIndex + 1);
	    fileCaption = fileCaption.substring (0, separatorIndex);
	} // end if
	else
	    fileName = "";

	// Cache the caption and file name
	if (fFileCaptionsList.size () < fileId + 1)
	    fFileCaptionsList.setSize (fileId + 1);
	// Both vectors grow together so a caption and its file name share one index.
	if (fFileNamesList.size () < fileId + 1)
	    fFileNamesList.setSize (fileId + 1);
	
	fFileCaptionsList.setElementAt (fileCaption, fileId);
	fFileNamesList.setElementAt (fileName, fileId);
	return fileCaption;
    }
}
