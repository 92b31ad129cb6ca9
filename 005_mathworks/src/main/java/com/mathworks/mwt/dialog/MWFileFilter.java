package com.mathworks.mwt.dialog;

import com.mathworks.mwt.MWTranslate;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Class that implements the FilenameFilter interface which can be passed to
 * a MWFileDialog. It filters file lists by file ending.
 */
public class MWFileFilter implements FilenameFilter
{

   /** A filter which shows all files ending in .m **/
   public static final int M_FILE = 1;
   /** A filter which shows all files ending in .mat **/
   public static final int MAT_FILE = 2;
   /** A filter which shows all files ending in .mdl **/
   public static final int MDL_FILE = 3;
   /** filter which shows both m-files and p-files **/
   public static final int ALL_MATLAB = 4;
   public static final int MALL_M=10;
   public static final int MALL_MDL=11;
   public static final int MALL_SF=12;
   public static final int MALL_RTW = 13;
   // multi-filter
   public static final int MULTI_FILTER=100;

   /* Components of multi-filter */
   public static final int ALL_M = 1;
   /**
    * Together with ALL_M, these are bit flags OR-ed into combinedFiles. For example, ALL_M |
    * ALL_RTW is 9.
    */
   public static final int ALL_MDL = 2;
   public static final int ALL_SF = 4;
   public static final int ALL_RTW = 8;

   /** The list of file extensions that this filter allows. **/
   private String [] fFilterList;

   /** description for use in the native Windows file dialog. */
   private String fFilterDescripForWindows = " (*.*)!*.*!";

   /**
    * When true, getFilterDescrip builds its text from fFileTypes instead of from fFilterList.
    */
   private boolean fUseFileTypes = false;

   private int fFileTypes;

   // Display strings for the Windows dialog descriptions, translated once
   // from the message catalog
   private static final String STR_MATLAB = MWTranslate.intlString("labelMATLAB");
   private static final String STR_M = MWTranslate.intlString("labelMfile");
   private static final String STR_MDL = MWTranslate.intlString("labelMdl");
   private static final String STR_MAT = MWTranslate.intlString("labelMat");
   private static final String STR_SF = MWTranslate.intlString("labelSF");
   private static final String STR_RTW = MWTranslate.intlString("labelRTW");
   private static final String STR_ALL = MWTranslate.intlString("labelAll");

   // These are used for Windows, as '!'-separated description/pattern pairs
   private static final String ALL_M_DESCRIP                   = " (*.m)!*.m!";
   private static final String ALL_MDL_DESCRIP                 = " (*.mdl)!*.mdl!";
   private static final String ALL_SF_DESCRIP                  = " (*.cdr)!*.cdr!";
   private static final String ALL_RTW_DESCRIP                 = " (*.rtw, *.tlc, *.tmf, *.c, *.h, *.adb, *.ads)!*.rtw;*.tlc;*.tmf;*.c;*.h;*.adb;*.ads!";
   private static final String  ALL_FILES_DESCRIP              = " (*.*)!*.*!";
   private static final String [] ALL_M_EXT                    = {".m"};
   private static final String [] ALL_MDL_EXT                  = {".mdl"};
   private static final String [] ALL_SF_EXT                   = {".cdr"};
   private static final String [] ALL_RTW_EXT                  = {".rtw", ".tlc", ".tmf", ".c", ".h", ".adb", ".ads"};

   // Default constuctor, allows all files
   public MWFileFilter()
   {
     // A ".*" entry makes accept take every name.
     fFilterList = new String[1];
     fFilterList[0] = ".*";
   }

   /**
    * Construct a filter based on a variable number of filter Types
    */
   public MWFileFilter(int multiType, int combinedFiles)
   {

      // The multiType argument is not read.
      int fileCnt = 0, dataCnt = 0;
      fFileTypes = combinedFiles;

      // Need to make this bigger than we need because we don't know how many types of each
      // filter type.
      fUseFileTypes = true;
      // Sized for all four groups (1 + 1 + 1 + 7 = 10), which is the most any flag combination can
      // add.
      String [] tmpFilter = new String [ALL_MDL_EXT.length + ALL_SF_EXT.length  + ALL_RTW_EXT.length + ALL_M_EXT.length];

      // Extensions are added in the order mdl, cdr, the rtw group, then m, whatever the bit
      // values. For example, combinedFiles 3 gives {".mdl", ".m"}.
      if( (combinedFiles & ALL_MDL) != 0)
      {
         fileCnt += ALL_MDL_EXT.length;
         for(int i = 0; i < ALL_MDL_EXT.length; i++)
            tmpFilter[dataCnt++] = ALL_MDL_EXT[i];
      }
      if( (combinedFiles & ALL_SF) != 0)
      {
         fileCnt += ALL_SF_EXT.length;
         for(int i = 0; i < ALL_SF_EXT.length; i++)
            tmpFilter[dataCnt++] = ALL_SF_EXT[i];
      }
      if( (combinedFiles & ALL_RTW) != 0)
      {
         fileCnt += ALL_RTW_EXT.length;
         for(int i = 0; i < ALL_RTW_EXT.length; i++)
            tmpFilter[dataCnt++] = ALL_RTW_EXT[i];
      }
      if( (combinedFiles & ALL_M) != 0)
      {
         fileCnt += ALL_M_EXT.length;
         for(int i = 0; i < ALL_M_EXT.length; i++)
            tmpFilter[dataCnt++] = ALL_M_EXT[i];
      }

      // Trimmed to the entries actually added. With combinedFiles 0 the list is empty, and accept
      // then rejects every name.
      fFilterList = new String[fileCnt];
      for(int i = 0; i < fileCnt; i++)
         fFilterList[i] = tmpFilter[i];
	   }

      /**
      * @param type The type of filter to apply. Possible types
      * are M_FILE, MAT_FILE, MDL_FILE, ALL_MATLAB.
      */
     public MWFileFilter(int type)
     {
        // Any type not listed below gets a filter that accepts all files.
        switch (type)
        {
           case M_FILE:
           {
              newFileFilter(".m");
              break;
           }
           case MAT_FILE:
           {
              newFileFilter(".mat");
              break;
           }
           case MDL_FILE:
           {
              newFileFilter(".mdl");
              break;
           }
           case ALL_MATLAB:
           {
              fFilterList = new String[2];
              fFilterList[0] = ".m";
              fFilterList[1] = ".p";
              break;
           }

           default:
           {
              // for any other filter type, we just create
              // a filter that allows all
              newFileFilter(".*");
              break;
           }
        }
     }


     /**
      * @param ending The ending of files to allow. For example passing
      * in .html will only allow html file, passing in .m will on allow
      * matlab files. For all file, pass in .* or *.
      */
     public MWFileFilter(String ending)
     {
        newFileFilter(ending);
     }

     /**
      * @param endings An array of Strings, e.g. {".html", ".eps"} which
      *                file names must match in order to be shown.
      */
     public MWFileFilter(String [] endings)
     {
        // Each ending keeps only the part from its last dot on, so "*.html" and "x.html" both
        // become ".html". "*" becomes ".*", and an ending with no dot is kept whole.
        int tot = endings.length;

        fFilterList = new String[endings.length];

        for (int ii=0; ii < tot; ii++)
        {
           int n = endings[ii].lastIndexOf(".");
           if (n != -1)
           {
              fFilterList[ii] = endings[ii].substring(n);
           }
           else
              if (endings[ii].equals("*"))
              {
                 fFilterList[ii] = ".*";
              }
              else
                 fFilterList[ii] = endings[ii];
        }
     }

     /**
      * Return the list of files extensions used as a filter.
      */
    public String[] getFilterList()
    {
       return fFilterList;
    }

    /*
     * return description for use in JAVA win32 native file dialog
     */
    public String getFilterDescrip()
    {
        // The Windows string is a series of "description!pattern!" pairs. For {".m"} it is
        // "*.m!*.m!" followed by STR_ALL + " (*.*)!*.*!". The capacity is only a starting size,
        // since StringBuffer grows as needed.
        StringBuffer sb   = new StringBuffer(fFilterList.length*10);     // accommodate 'xxx (*.xxx)!*.xxx!'
        // True means no all-files pair has been written yet. In that case one is appended after
        // the loop.
        boolean containsAllFiles = true;

        if( !fUseFileTypes)
        {
           int n = fFilterList.length;
           for( int i=0; i<n; i++)
           {
              if (fFilterList[i].equals(".*"))
              {
                 containsAllFiles = false;
                 sb.append(STR_ALL);
                 sb.append(ALL_FILES_DESCRIP);
              }
              else
              {
                 sb.append("*").append(fFilterList[i]).append("!").append("*").append(fFilterList[i]).append("!");
              }
           }
           if( containsAllFiles )
              fFilterDescripForWindows = sb.toString() + STR_ALL + ALL_FILES_DESCRIP;
           else
              fFilterDescripForWindows = sb.toString();
           return fFilterDescripForWindows;
        }
        else
        {
           // descriptiveNames and fileTypes build one combined entry for all selected types, while
           // sb collects one entry per type.
           StringBuffer descriptiveNames = new StringBuffer(256);
           StringBuffer fileTypes = new StringBuffer(256);
           int  bufLen = ( ALL_M_DESCRIP.length() +  ALL_MDL_DESCRIP.length() +  ALL_SF_DESCRIP.length() +  ALL_RTW_DESCRIP.length() + ALL_FILES_DESCRIP.length() + 50);
              bufLen += STR_M.length() + STR_MDL.length() + STR_SF.length() + STR_RTW.length() + STR_ALL.length();

           sb = new StringBuffer(bufLen);
           int bitVal = 1;

           /**
              Assumes incoming file filter will be maybe any of the following:

              static final int ALL_M = 1;
              static final int ALL_MDL = 2;
              static final int ALL_SF = 4;
              static final int ALL_RTW = 8;


              construct each of the full file descriptions and, if necessary, the
              file type descriptions and file type extensions
           */

           // m-files first
           if( (bitVal & fFileTypes) != 0)
           {
              descriptiveNames.append(STR_MATLAB).append(" (*.m");
              fileTypes.append("*.m");
              // The separate m-file entry is added only when another type is also selected. On its
              // own, the combined entry already covers m-files.
              if( (fFileTypes & ~bitVal) != 0)
              {

                 // In case the incoming filter is a combination of matlab models and
                 // ordinary m-files, we pad in with the filenames so I will know what files
                 // are associated with the descriptive name
                 sb.append(STR_M).append(ALL_M_DESCRIP);
              }
           }

           // bitVal steps through 1, 2, 4 and 8, matching ALL_M, ALL_MDL, ALL_SF and ALL_RTW in
           // that order.
           bitVal <<= 1;

           if( (bitVal & fFileTypes) != 0)
           {
              // Simulink models
              descriptiveNames.append(", *.mdl");
              fileTypes.append(";").append("*.mdl");
              sb.append(STR_MDL).append(ALL_MDL_DESCRIP);

           }
           bitVal <<= 1;

           if( (bitVal & fFileTypes) != 0)
           {
              // Stateflow
              descriptiveNames.append(", *.cdr");
              fileTypes.append(";").append("*.cdr");
              sb.append(STR_SF).append(ALL_SF_DESCRIP);
           }

           bitVal <<= 1;

           if( (bitVal & fFileTypes) != 0)
           {
              // Real Time Workshop
              descriptiveNames.append(", *.rtw, *.tlc, *.tmf, *.c, *.h, *.adb, *.ads");
              fileTypes.append(";").append("*.rtw").append(";").append("*.tlc").append(";").append("*.tmf")
                       .append(";*.c;*.h;*.adb;*.ads");
              sb.append(STR_RTW).append(ALL_RTW_DESCRIP);
           }

           if( (fFileTypes & ALL_M) == 0 && descriptiveNames.length() > 0)
           {
              descriptiveNames.replace(0, 2, STR_MATLAB + " (");
              fileTypes.deleteCharAt(0);
           }

           descriptiveNames.append(")!");
           fileTypes.append("!");

           // The combined entry comes first, then the per-type entries, then all files. For ALL_M
           // | ALL_MDL: STR_MATLAB + " (*.m, *.mdl)!*.m;*.mdl!" + STR_M + " (*.m)!*.m!" + STR_MDL
           // + " (*.mdl)!*.mdl!" + STR_ALL + " (*.*)!*.*!".
           sb.insert(0, descriptiveNames.toString() + fileTypes.toString());
           sb.append(STR_ALL).append(ALL_FILES_DESCRIP);
           fFilterDescripForWindows = sb.toString();
           return fFilterDescripForWindows;
        }
    }

    /**
     * create a new file filter to filter files which end with the given
     * ending.
     */
    private void newFileFilter(String ending)
    {
       fFilterList = new String[1];

       // Uses the same rule as the String[] constructor: keep the part from the last dot, and map
       // "*" to ".*".
       int n = ending.lastIndexOf(".");
       if (n != -1)
       {
          fFilterList[0] = ending.substring(n);
       }
       else
          if (ending.equals("*"))
          {
             fFilterList[0] = ".*";
          }
          else
             fFilterList[0] = ending;
    }

    /**
     * Implements the accept method of the FilenameFilter interface for
     * use in the java awt FileDialog for showing only the type of files
     * user has indicated are valid according to this MWFileFilter.
     * @param dir  The directory containing the file
     * @param name The name of the file to check for validity.
     */
    public boolean accept(File dir, String name)
    {
        // walk the list to see if we should include this one
        int i = 0;
        // This is a case-sensitive suffix test. Any ".*" entry accepts every name.
        while(i < fFilterList.length)
        {
           if( name.endsWith(fFilterList[i]) ||
               fFilterList[i].equals(".*"))
              break;
           i++;
        }

        if( i < fFilterList.length )
        {
           return true;
        }
        return false;
    }
}
