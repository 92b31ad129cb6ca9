package com.mathworks.toolbox.ecoder.canlib.CanDownload;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/** 
 * <p>Title: BootVerParser.java</p>
 * <p>Description: </p>
 * Parses our special boot version compatibility file
 * for the downloader.
 */
public class BootVerParser 
{
    /** List of version numbers of products. Products 
     * with specific firmware version numbers must 
     * have a compitable boot version number (see below).
     */
    private Vector prod_versions=new Vector();

    /** List of compatible bootcode version numbers corresponding
     * to to the index of boot_versions. For example.
     * prod_versions<BR>
     *   1.0<br>
     *   1.1<BR>
     * boot_versions<BR>
     *   1.0<br>
     *   1.1<BR>
     * This would indicate the product version 1.0 requires
     * bootcode 1.0 and product 1.1 requires bootcode 1.1
     */
    private Vector boot_versions=new Vector();
    
    /** Current firmware version */
    private String curr_version;
    
    /** Construct a BootVerParser.
     * @param f File
     * @throws FileNotFoundException
     * @throws IOException
     */
    public BootVerParser(File f) throws FileNotFoundException, IOException
    {
        // The reader is closed once parseFile finishes, whether or not it throws.
        BufferedReader f_input = new BufferedReader(new FileReader(f));
        try
        {
            parseFile(f_input);
        }
        finally
        {
            f_input.close();
        }
    }

    /** Construct a BootVerParser.
     * @param name Filename
     * @throws FileNotFoundException
     * @throws IOException
     */
    public BootVerParser(String name) throws FileNotFoundException, IOException
    {
        BufferedReader f_input = new BufferedReader(new FileReader(name));
        try
        {
            parseFile(f_input);
        }
        finally
        {
            f_input.close();
        }
    }
    /**
     * Dump the class to an appropriate string format
     * @return Class as a string
     */
    public String toString()
    {
        return ("Current version="+curr_version+
        " "+prod_versions+" "+boot_versions);
    }
    
    /**
     * What is the current product version?
     * @return Current version as string VMajor.Minor
     */
    public String getCurrentProductVersion()
    {
        return curr_version;
    }
    /**
     * What is the bootcode version for a given product version?
     * @param pv Product version string (VMajor.Minor)
     * @return Bootcode version string (BootMajor.Minor)
     * @throws IOException if pv is not a known version
     */
    public String prod2boot(String pv) throws IOException
    {
        boolean found=false;
        int i;
        for (i=0;i<prod_versions.size();i++)
        {
            // Matching is exact and case-sensitive, so "1.2" does not match "1.2 (r14 beta 2)".
            // With duplicate entries the first one wins.
            if (((String)prod_versions.elementAt(i)).equals(pv))
            {
                found=true;
                break;
            }
        }
        // The lists are paired by position, so sections 2 and 3 must list the same number of lines
        // in matching order. If section 3 is shorter, elementAt throws for the unmatched tail.
        if (!found)
            throw new IOException("Product version not in list "+
            "of known versions: "+pv);
        else
            return ((String)boot_versions.elementAt(i));
    }
    /**
     * Do the reverse of prod2boot.  Given a bootcode version,
     * determine the product version.
     * @param bv Bootcode version string
     * @return Product version string
     * @throws IOException if bv is not a known version
     * @see #prod2boot
     */
    public String boot2prod(String bv) throws IOException
    {
        boolean found=false;
        int i;
        for (i=0;i<boot_versions.size();i++)
        {
            // This is the same positional pairing as prod2boot, searched from the other side. A
            // bootcode version shared by several products maps to the first of them.
            if (((String)boot_versions.elementAt(i)).equals(bv))
            {
                found=true;
                break;
            }
        }
        if (!found)
            throw new IOException("Bootcode version not in list "+
            "of known versions: "+bv);
        else
            return ((String)prod_versions.elementAt(i));
    }
    /**
     * Parse our pseudo version description
     * file. Ignore comment lines.  Stuff variables
     * appropriately.
     * @param f_input BufferedReader input
     * @throws IOException 
     */
    private void parseFile(BufferedReader f_input) throws IOException
    {
        String s;
        // We're in section 0 - we haven't seen "# Section" yet.
        int section = 0;
        // readLine strips line terminators. A line with leading blanks is not treated as a comment
        // or a header.
        while((s=f_input.readLine())!=null)
        {
            // This must come before the comment test, because a header also starts with '#' and
            // would otherwise be skipped. Sections are numbered by how many headers have been
            // seen, not by any text after "# Section".
            if (s.startsWith("# Section"))
            {
                section++;
                continue;// skip this and move onto next line
            }            
            // Skip empty lines and comment lines
            if ( (s.length() <=0) || (s.charAt(0)=='#') )continue;                        
            // Lines before the first header, or after a fourth header, match no case and are
            // dropped.
            switch(section)
            {
                case 0:
                break; // unused section
                // Assumes there is only 1 version string in file!
                case 1: // current firmware version
                // A later line overwrites an earlier one. A file with no such line leaves
                // curr_version null, and toString prints "null".
                curr_version = s;
                break;
                case 2: // list of product revisions
                prod_versions.addElement(s);
                break;
                case 3: // list of known bootcode revisions
                boot_versions.addElement(s);
                break;                
            }
        }
    } 
    /**
     * This main() method is for test use only.  The example,
     * produces output similar to the following:
     * <pre>
     * Current version=1.5 [1.2, 1.4, 1.5, 1.6] [0.0, 1.0, 1.1, 1.2]
     * 1.2
     *</pre>
     */    
    static public void main(String[] args)
    {
        try
        {            
            BootVerParser bv = 
            new BootVerParser("d:/Aetargets/matlab/toolbox/rtw/targets/mpc555dk/mpc555dk/mpc555bootver.txt");            
            
            System.out.println(bv);
            // Any lookup that misses throws, which skips the remaining prints.
            System.out.println(bv.boot2prod("0.0"));
            System.out.println(bv.boot2prod("1.0"));
            System.out.println(bv.prod2boot("1.2 (r14 beta 2)"));
        }
        catch(FileNotFoundException fnfe)
        {
            // FileNotFoundException is an IOException, so its catch must stay above the
            // IOException one or the code will not compile.
            System.err.println(fnfe.getMessage());
        }
        catch(IOException ioe)
        {
            System.err.println(ioe.getMessage());
        }        
    }    
}
