package com.mathworks.toolbox.compiler;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * <p>Description: Defines the types of filters that can be used
 * to filter files </p>
 * 
 */
public class FileFilters extends FileFilter
{
	String []m_filters;
	String m_desc;

	/**
	 * Patterns are regular expressions tried with String.matches, which must match the whole
	 * lower-cased extension, so "$" adds nothing. "mex[a-z0-9]*" takes mex plus any run of letters
	 * and digits.
	 */
	static final String[] mlExeExts = {"m$", "mex[a-z0-9]*",
							"dll$",
							"p$"};

	static final String[] allFiles = {".*"};
	static final String[] cCPPFiles = 
		{"c$", "cxx$", "cpp$", "cc$", "c#$"};

	public static final FileFilters MLEXES = new FileFilters(
	Utils.sRes.getString("FileFilters.mlexes"), mlExeExts);
	
	public static final FileFilters ALLFILES = new FileFilters(
	Utils.sRes.getString("FileFilters.all"), allFiles);
	
	public static final FileFilters C_CPPFILES = new FileFilters(Category.CPPFILES, cCPPFiles);
	
	public FileFilters(String desc, String [] filters)
	{
		m_filters = filters;
		m_desc = desc;
	}
	
	/**
	 * Extracts file extension
	 * @param f File , the extension of which must be found
	 * @return The extension of input file
	 */
        private static String getExtension(File f)
        {
                String ext = null;
                String s = f.getName();
                int i = s.lastIndexOf('.');

                // There is no extension (null) when there is no dot, when the dot comes first as
                // in ".cshrc", or when it comes last. Example: "a.tar.GZ" gives "gz".
                if(i > 0 && i < s.length() - 1)
                        ext = s.substring(i+1).toLowerCase();
                return ext;
        }

	//Accept all directories and all files whose extension matches one of the filters
	public boolean accept(File f)
	{
                // Directories are always accepted, which lets a file chooser browse into them.
                if(f.isDirectory()) return true;
		
                String ext = getExtension(f);
                if(ext == null) ext = "";
		
                if(ext!=null)
		{
                    for(int i = 0; i < m_filters.length; i++)
                    {
			if(ext.matches(m_filters[i]))
			{
                            return true;
			}
                    }
                    return false;
		}
                return false;
	}
	
        //The description of this filter
        public String getDescription()
        {
                return m_desc;
        }
}
