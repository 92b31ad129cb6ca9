/*
 * Turns a set of file extensions into a name filter and into the description string that
 * MWFileDialog passes to the Windows native dialog. Each constructor fills fFilterList with
 * suffixes, and accept matches file names against them by suffix. getFilterDescrip builds
 * "label!pattern!" pairs, either one per suffix or, for the bit-flag constructor, a combined entry
 * followed by one entry per type. Every description ends with an "All" (*.*) entry.
 */
package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWTranslate;

import java.io.File;
import java.io.FilenameFilter;

/**
 * MWFileFilter<br>
 * Implements the FilenameFilter interface for the MW file dialogs
 */

public class MWFileFilter implements FilenameFilter{

    /**
     * Selector values for the single-int constructor. They are plain numbers rather than bits, so
     * ALL_MATLAB means .m plus .p and not a sum of the others.
     */
    public final static int M_FILE = 1;
    public final static int MAT_FILE = 2;
    public final static int MDL_FILE = 3;
    public final static int ALL_MATLAB = 4;
    public static final int MALL_M = 10;
    public static final int MALL_MDL = 11;
    public static final int MALL_SF = 12;
    public static final int MALL_RTW = 13;
    public static final int MULTI_FILTER = 100;


    /**
     * Bit flags for the two-int constructor and for getFilterDescrip, combined with OR. For
     * example, ALL_M | ALL_RTW = 9.
     */
    public static final int ALL_M = 1;
    public static final int ALL_MDL = 2;
    public static final int ALL_SF = 4;
    public static final int ALL_RTW = 8;

    private String[] fFilterList;
    /**
     * Keeps the default "all files" pattern until getFilterDescrip is called, which overwrites it
     * each time.
     */
    private String fFilterDescripForWindows = ALL_FILES_DESCRIP;  // for Windows platform
    /**
     * Set only by the bit-flag constructor; it selects the combined-description branch in
     * getFilterDescrip.
     */
    private boolean fUseFileTypes = false;
    private int fFileTypes;

    private static final String STR_MATLAB = MWTranslate.intlString("labelMATLAB");
    private static final String STR_M = MWTranslate.intlString("labelMfile");
    private static final String STR_MDL = MWTranslate.intlString("labelMdl");
    private static final String STR_MAT = MWTranslate.intlString("labelMat");
    private static final String STR_SF = MWTranslate.intlString("labelSF");
    private static final String STR_RTW = MWTranslate.intlString("labelRTW");
    
    private static final String STR_ALL = MWTranslate.intlString("labelAll");
    

    /**
     * Each piece is a label suffix and a pattern list, with "!" ending each part. The pattern list
     * separates extensions with ";".
     */
    private static final String ALL_M_DESCRIP = " (*.m)!*.m!";
    private static final String ALL_MDL_DESCRIP = " (*.mdl)!*.mdl!";
    private static final String ALL_SF_DESCRIP = " (*.cdr)!*.cdr!";
    private static final String ALL_RTW_DESCRIP = " (*.rtw, *.tlc, *.tmf, *.c, *.h, *.adb, *.ads)!*.rtw;*.tlc;*.tmf;*.c;*.h;*.adb;*.ads!";
    private static final String ALL_FILES_DESCRIP = " (*.*)!*.*!";
    
    private static final String[] ALL_M_EXT = {".m"};
    private static final String[] ALL_MDL_EXT = {".mdl"};
    private static final String[] ALL_SF_EXT = {".cdr"};
    private static final String[] ALL_RTW_EXT = {".rtw", ".tlc", ".tmf", ".c", ".h", ".adb", ".ads"};
    

    /** Creates a file filter that accepts all file names */
    public MWFileFilter() {
        fFilterList = new String[1];
        fFilterList[0] = ".*";  // show all files
    }

	/**
	 * The suffixes are gathered in a fixed order: mdl, cdr, the RTW set, then .m. allExt is sized
	 * for all ten, and c counts how many were used. For example, fileTypes 5 (ALL_M | ALL_SF)
	 * gives {".cdr", ".m"}.
	 */
	public MWFileFilter(int filterType, int fileTypes) {
		//  set up the filters for the requested file types
		int c = 0;
		int offset = 0;
		fFileTypes = fileTypes;
		fUseFileTypes = true;
		String[] allExt =
				new String[ALL_MDL_EXT.length +
				                  ALL_SF_EXT.length +
				                  ALL_RTW_EXT.length +
				                  ALL_M_EXT.length];
		// handle simulink files ALL_MDL, ALL_SF, ALL_RTW
		if ((fFileTypes & ALL_MDL) != 0) {
			c += ALL_MDL_EXT.length;
			for (int i = 0; i < ALL_MDL_EXT.length; i++) {
				allExt[offset++] = ALL_MDL_EXT[i];
			}
		}
		if ((fFileTypes & ALL_SF) != 0) {
			c += ALL_SF_EXT.length;
			for (int i = 0; i < ALL_SF_EXT.length; i++) {
				allExt[offset++] = ALL_SF_EXT[i];
			}
		}
		if ((fFileTypes & ALL_RTW) != 0) {
			c += ALL_RTW_EXT.length;
			for (int i = 0; i < ALL_RTW_EXT.length; i++) {
				allExt[offset++] = ALL_RTW_EXT[i];
			}
		}
		// handle ALL_M files
		if ((fFileTypes & ALL_M) != 0) {
			c += ALL_M_EXT.length;
			for (int i = 0; i < ALL_M_EXT.length; i++) {
				allExt[offset++] = ALL_M_EXT[i];
			}
		}
		// now build the filter from the list
		fFilterList = new String[c];
		for (int i = 0; i < c; i++) {
			fFilterList[i] = allExt[i];
		}
	}
	
    /** Only accept files of a predefined type */
    public MWFileFilter(int filterNumber) {
        switch (filterNumber) {
             case M_FILE:
                newFileFilter(".m");
                break;
            case MAT_FILE:
                newFileFilter(".mat");
                break;
            case MDL_FILE:
                newFileFilter(".mdl");
                break;
            case ALL_MATLAB:
                fFilterList = new String[2];
                fFilterList[0] = ".m";
                fFilterList[1] = ".p";
                break;

            // Any unknown number, including 0, falls back to accepting every file.
            default:
                newFileFilter(".*");  // show all files
        }
    }

      /** Only accept files of one extension */
    public MWFileFilter(String aExtension) {
       newFileFilter(aExtension);
    }

    /** Only accept files of several extensions */
    public MWFileFilter(String[] aList) {
        String str;
        int i = 0;
        int length = aList.length;

        fFilterList = new String[length];
        
        while (i < length) {
            str = aList[i];
            int index = str.lastIndexOf(".");
            if (index != -1) {
                fFilterList[i] = aList[i].substring(index);
            }
            else if (aList[i].equals("*")) {
                fFilterList[i] = ".*";  // show all files
            }
            else {
                fFilterList[i] = aList[i];
            }
            i++;
        }
    }

    public String[] getFilterList() { return fFilterList; }
    
    
    public String getFilterDescrip() { 
        StringBuffer buf = new StringBuffer(fFilterList.length * 10);
        boolean allFound = true;
        // One pair per suffix: ".m" becomes "*.m!*.m!". allFound actually records that no ".*"
        // entry was seen, and only then is an extra "All" entry appended. For example, {".m",
        // ".p"} gives "*.m!*.m!*.p!*.p!" followed by the All entry.
        if (!fUseFileTypes) {
            for (int i = 0, length = fFilterList.length; i < length; i++) {
                if (".*".equals(fFilterList[i])) {
                    allFound = false;
                    buf.append(STR_ALL);
                    buf.append(" (*.*)!*.*!");
                } else {
                    buf.append("*");
                    buf.append(fFilterList[i]);
                    buf.append("!*");
                    buf.append(fFilterList[i]);
                    buf.append("!");
                }
            }
            if (allFound) {
                fFilterDescripForWindows = buf.toString() + STR_ALL + " (*.*)!*.*!";
            }
            else {
                fFilterDescripForWindows = buf.toString();
            }
        } else {
        	// buf1 holds the combined label, buf2 its semicolon pattern list, and buf3 the
        	// separate per-type entries.
        	StringBuffer buf1 = new StringBuffer(256);
        	StringBuffer buf2 = new StringBuffer(256);

        	// Need to compute the length before creating the StringBuffer to the right size
        	int length = ALL_M_DESCRIP.length()
        				+ ALL_MDL_DESCRIP.length()  
        				+ ALL_SF_DESCRIP.length()  
        				+ ALL_RTW_DESCRIP.length()
        				+ ALL_FILES_DESCRIP.length()
        				+ STR_M.length()
        				+ STR_MDL.length()
        				+ STR_SF.length()
        				+ STR_RTW.length()
        				+ STR_ALL.length()
        				+ 50;
        	// The capacity only sizes the buffer up front; the buffer still grows if the
        	// translated labels are longer.
        	StringBuffer buf3 = new StringBuffer(length);
        	int count = 0;
        	
        	// Set up the first part of the string, which is just the M file descriptor
        	if ((fFileTypes & ALL_M) != 0) {
        		buf1.append(STR_MATLAB);
        		buf1.append(" (*.m");
        		
        		// Want to append the M file id in all cases but the case where only the M file is requested
                // as a file filter. Then it's not neccesary for the extension to be displayed in parenthesis
        		buf2.append("*.m");
        		// A separate M entry is added only when some other type is also selected. With
        		// fFileTypes = ALL_M alone, the combined entry already says the same thing.
        		if ((fFileTypes & ~ALL_M) != 0) {
            		buf3.append(STR_M);
            		buf3.append(ALL_M_DESCRIP);
        		}
        	}
        	if ((fFileTypes & ALL_MDL) != 0) {
        		buf1.append(", *.mdl");
        		buf2.append(";*.mdl");
        		buf3.append(STR_MDL);
        		buf3.append(ALL_MDL_DESCRIP);
        	}
        	if ((fFileTypes & ALL_SF) != 0) {
        		buf1.append(", *.cdr");
        		buf2.append(";*.cdr");
        		buf3.append(STR_SF);
        		buf3.append(ALL_SF_DESCRIP);
        	}
        	if ((fFileTypes & ALL_RTW) != 0) {
        		buf1.append(", *.rtw, *.tlc, *.tmf, *.c, *.h, *.adb, *.ads");
        		buf2.append(";*.rtw;*.tlc;*.tmf;*.c;*.h;*.adb;*.ads");
        		buf3.append(STR_RTW);
				buf3.append(ALL_RTW_DESCRIP);
        	}
        	// Without the M part, buf1 starts with ", *.mdl" and buf2 with ";*.mdl". The leading
        	// ", " is replaced by the MATLAB label and "(", and the leading ";" is removed. For
        	// example, ALL_MDL alone gives the label plus " (*.mdl)!" and "*.mdl!".
        	if ((fFileTypes & ALL_M) == 0 && buf1.length() > 0) {
        		buf1.replace(0, 2, STR_MATLAB + " (");
        		buf2.deleteCharAt(0);
        	}
        	buf1.append(")!");
        	buf2.append("!");
        	
        	// The combined entry goes first. For fFileTypes 3 the result is label " (*.m,
        	// *.mdl)!*.m;*.mdl!", then the M and MDL entries, then All.
        	buf3.insert(0, buf1.toString() + buf2.toString());
        	        	
        	// We always add an "All" description
        	buf3.append(STR_ALL);
        	buf3.append(ALL_FILES_DESCRIP);
        	
        	fFilterDescripForWindows = buf3.toString();
        }
        return fFilterDescripForWindows;
    }

    /**
     * Keeps everything from the last dot, so "data.txt" and "*.txt" both become ".txt". A lone "*"
     * becomes ".*", and a name with no dot is kept whole and matched as a plain suffix.
     */
    private void newFileFilter(String aExtension) {
        fFilterList = new String[1];
        int index = aExtension.lastIndexOf(".");
        if (index != -1) {
            fFilterList[0] = aExtension.substring(index);
        }
        else if (aExtension.equals("*")) {
            fFilterList[0] = ".*";  // show all files
        }
        else {
            fFilterList[0] = aExtension;
        }
    }

    // implement the FilenameFilter method
    public boolean accept(File dir, String name) {
        int i = 0;
        // Stops at the first suffix that matches or at a ".*" entry. The match uses
        // String.endsWith, so it is case-sensitive: "A.M" does not match ".m".
        for (i = 0; i < fFilterList.length; i++) {
            if (name.endsWith(fFilterList[i]) || fFilterList[i].equals(".*")) {
                break;
            }
        }
        if (i < fFilterList.length) {
            return true;
        }
        return false;
    }
}
