package com.mathworks.toolbox.compiler;

import com.mathworks.jmi.Matlab;

import java.io.File;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class Name:       Packaging
 * Description:      defines attributes associated with Packaging in .prj file
 * Notes: Packaging.getName() returns the packaging name.
 */
public class Packaging {
    /**
     * Installer path under the MATLAB root, e.g. on win32:
     * <matlabroot>/toolbox/compiler/deploy/win32/MCRInstaller.exe. Other architectures drop
     * ".exe".
     */
    public static final String defaultLoc = 
	Matlab.matlabRoot() + File.separator + "toolbox" +
	File.separator + "compiler" +
	File.separator + "deploy" +
	File.separator + Utils.getArch() + File.separator +
	(Utils.getArch().compareTo("win32")==0?"MCRInstaller.exe":"MCRInstaller");
    String m_pkgName = ".";
    Vector m_additionalFiles;
    boolean m_includeMCR = false;
    String m_mcrLoc = defaultLoc;

    public Packaging(String name) {
       this(name, false, defaultLoc);
    }

    public Packaging(String name, boolean includeMCR, String mcrLoc) {
        m_pkgName = name; 
        m_additionalFiles=new Vector();
        m_includeMCR = includeMCR;
        m_mcrLoc = mcrLoc;
    }

    
    /**
     * @return the packaging name
     */
    public String getName() 
    {
        return m_pkgName;
    }
    
    /**
    * @return the vector of additional files.
    */
    public Vector getAdditionalFiles()
    {
        return m_additionalFiles;
    }
    
    /**
     * @return true if MCR is included
     */
    public boolean isMCRIncluded()
    {
       return m_includeMCR;
    }

    /**
     * @return the MCR location, or an empty string if the MCR is included
     *     from the "default" location
     */
    public String mcrLoc()
    {
	// Yields "" only when the MCR is included and the location is the word "default" in any case.
	// getXMLNode writes m_mcrLoc unchanged.
	if(isMCRIncluded() && m_mcrLoc.compareToIgnoreCase("default")==0)
	    return "";
	else
	    return m_mcrLoc;
    }

    public void setName(String pack) 
    {
       m_pkgName = pack;
    }

    /**
     * A null or empty location turns inclusion off; any other value turns it on.
     */
    public void setMCRLocation(String mcrLoc)
    {
        if(mcrLoc == null || mcrLoc.length() == 0)
            m_includeMCR =false;
        else
            m_includeMCR =true;
        m_mcrLoc = mcrLoc;
    }
 
    public void setIncludeMCR(boolean includeMCR)
    {
       m_includeMCR = includeMCR;
    }

    /**
     * Add a new file to vector of additional files
     * @param file additional file to be added to packaging
     */
    public void addFiles(String file)
    {
        // Duplicates (by equals) are ignored; insertion order is kept.
        if(!m_additionalFiles.contains(file))
            m_additionalFiles.insertElementAt(file,m_additionalFiles.size());
    }

    
    /**
    * Set the vector of additional files to copy
    * @param files
    */
    public void setAdditionalFiles(Vector files)
    {
       // Stores the caller's vector itself, so later changes on either side are shared.
       // getAdditionalFiles likewise returns the live vector.
       m_additionalFiles = files;
    }

    /**
     * toXML - Creates an XML description of the Packaging node.
     *     Creates the XML text associated with the Packaging
     *     information.
     * @param tab an indentation of the subnodes.
     * @return XML description of the Packaging information
     **/
    public String toXML(String tab)
    {
        String xml = "";
        String l1="  ";
       
        xml = "";
        xml = tab + "<packaging>\n";
            xml +=tab+l1+"<name>"+escapeXML(getName())+"</name>\n";
            // The include attribute is written as "true" or "false"; a location line follows only
            // when it is true.
            xml +=tab+l1+"<mcr include=\""+isMCRIncluded()+"\">\n";
            if(isMCRIncluded())
                xml +=tab+l1+l1+"<location>"+escapeXML(mcrLoc())+"</location>\n";
            xml +=tab+l1+"</mcr>\n";
            // The additional_files element is left out when the list is empty. getXMLNode always
            // emits it.
            if(m_additionalFiles.size()>0)
            {
                xml +=tab+l1+"<additional_files>\n";
                for(int i=0;i<m_additionalFiles.size();i++) 
                    xml +=tab+l1+l1+"<file>"+escapeXML(String.valueOf(m_additionalFiles.elementAt(i)))+"</file>\n";                
                xml += tab+l1+"</additional_files>\n";
            }               
        xml += tab + "</packaging>\n";
        return xml;
    }

    private static String escapeXML(String s)
    {
        return s == null ? s : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
    

    /**
     * getXMLNode - The DOM subtree of this Packaging object.
     *     This method creates a DOM subtree which is the XML 
     *     description of this Packaging object.
     * @param document The XML document in which this DOM subtree
     *     will be added.
     * @return The DOM subtree of this Packaging object.
     **/
    public Node getXMLNode(Document document)
    {
        Node parent;
        Element temp; Element temp2;

	parent =  document.createElement("packaging");

	temp = document.createElement("name");
	temp.appendChild(document.createTextNode(getName()));
        parent.appendChild(temp);

	temp = document.createElement("mcr");	
        temp.setAttribute("include", m_includeMCR?"true":"false");
        if(m_includeMCR){
           temp2 =  document.createElement("location");
	   temp2.appendChild(document.createTextNode(m_mcrLoc));
           temp.appendChild(temp2);
        }
        parent.appendChild(temp);

	// Emitted even when empty, unlike in toXML.
	temp = document.createElement("additional_files");
        for (int i=0;i<m_additionalFiles.size(); i++) 
        {                   
	    temp2 =  document.createElement("file");
            temp2.appendChild(document.createTextNode(
                (m_additionalFiles.elementAt(i)).toString()));
            temp.appendChild(temp2);
        }
        parent.appendChild(temp);
        return parent;
    }
}
