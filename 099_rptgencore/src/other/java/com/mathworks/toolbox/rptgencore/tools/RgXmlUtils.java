package com.mathworks.toolbox.rptgencore.tools;

import com.mathworks.jmi.Matlab;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class RgXmlUtils
{

    /**
	 * Construct a text string containing all of the text inside an
	 * XML element, in document order.
	 * @param n Primary node
	 * @return String representation of child nodes
	 */
    public static String getNodeText(Node n)
    {
        StringBuffer sb = new StringBuffer();
        getNodeText(n, sb);
        return sb.toString();
    }
    
    /**
	 * Get a text string containing all of the text inside an
	 * XML element, in document order.
	 * @param nod Primary node
	 * @param sbf StringBuffer for output
	 */ 
    public static void getNodeText(Node nod, StringBuffer sbf) {
    
        // Walks depth-first and appends only Text data, which includes CDATA sections. Comments,
        // processing instructions and attributes add nothing. For <a>x<b>y</b>z</a> the result is
        // "xyz". A null node adds nothing.
        if (nod != null) {
            if (nod instanceof Text) {
                sbf.append(((Text) nod).getData());
            } else {
            
                Node sNode = nod.getFirstChild();
                while (sNode != null) {
                    getNodeText(sNode, sbf);
                    sNode = sNode.getNextSibling();
                }
                
            }
        }

    }
    
    /**
	 * Get a text string containing all of the text inside an
	 * XML element, in document order.  A space is appended 
	 * after each child node.  Newlines and tabs are replaced 
	 * with spaces and each text node is trimmed.
	 * @param nod Primary node
	 * @param sbf StringBuffer for output
	 */
    public static void getNodeTextStripWhitespace(Node nod, StringBuffer sbf) {
    
        // get strippedText
        if (nod != null) {
            // Only newlines and tabs become spaces. Trim then drops leading and trailing
            // whitespace of each text node.
            if (nod instanceof Text) {
                sbf.append( ((Text) nod).getData().
                	replace('\n',' ').
                	replace('\t',' ').
                	trim() ); 
            } else {
            
                Node sNode = nod.getFirstChild();
                while (sNode != null) {
                    getNodeTextStripWhitespace(sNode, sbf);
                    // A space follows every child, element or not, so <a>x<b>y</b></a> gives "x y
                    // ".
                    sbf.append(' ');
                    sNode = sNode.getNextSibling();
                }
                
            }
        }

    }
    
    /**
	 * Convert absolute file path to Mapfile URN
	 * (calls MATLAB)
	 * @param pFilename Path of the document
	 * @return URN pointing to the document pFilename
	 */    
    public static String file2urn(String pFilename) {
		String val = "";
		try {
			Object[] args = new Object[1];
			args[0] = pFilename;
			// Asks MATLAB for one output. On any failure the message is printed and an empty
			// string is returned.
			val = (String)(Matlab.mtFeval("rptgen.file2urn",args,1));
		} catch (Exception e) {
			System.out.println("Exception: "+e.getMessage());
		}
		return val;
	}

	/**
	 * Convert Mapfile URN to absolute file path
	 * (calls MATLAB)
	 * @param inStr URN pointing to a file
	 * @return Path of the URN document
	 */
	public static String urn2file(String inStr) {
		String val = "";
		try {
			Object[] args = new Object[1];
			args[0] = inStr;
			// Same pattern as file2urn: one output, and an empty string on failure.
			val = (String)(Matlab.mtFeval("rptgen.urn2file",args,1));
		} catch (Exception e) {
			System.out.println("Exception: "+e.getMessage());
		}
		return val;
	}
	
	/**
	 * Look for a file on the MATLAB path
	 * (calls MATLAB)
	 * @param fileName Partial path to the file
	 * @return Absolute path to the file
	 */
	public static String findFile(String fileName) {
		String val = "";
		try {
		    Object[] args = new Object[1];
		    args[0] = fileName;
		    // Same pattern as file2urn: one output, and an empty string on failure.
		    val = (String)(Matlab.mtFeval("rptgen.findFile",args,1));
		} catch (Exception e) {
		    System.out.println("Exception: "+e.getMessage());
		}		    
		return val;
	}
	
	/**
	 * Retrieve the fully qualified path to the RptGen App
	 * (calls MATLAB)
	 * @return Absolute path to RG root directory
	 */
	public static String getAppRoot() {
		String val = "";
		try {
			Object[] args = new Object[1];
			args[0] = "";
			val = (String)(Matlab.mtFeval("toolboxdir",args,1));
		} catch (Exception e) {
			System.out.println("Exception: "+e.getMessage());
		}
		// Keeps everything before the last separator, so "/a/b/c" becomes "/a/b".
		int sep = val.lastIndexOf(File.separator);
		return sep < 0 ? "" : val.substring(0,sep);
	}	
	
	public static void removeAllChildren(Node pNode) {
		Node childNode = pNode.getFirstChild();
		while (childNode != null) {
			pNode.removeChild(childNode);
			// Re-reads the first child each time, because a removed node is no longer part of the
			// child list. pNode must not be null.
			childNode = pNode.getFirstChild();
		}
	}

	/**
	* Finds the first child of a node with a given tag name.
	* @param pNode
	* The node whose children should be searched.
	* @param inStr
	* The tag for which to search.
	* @return
	* The first child of pNode that has tag name inStr, or null.
	* @see #findNextElementByTagName
	*/
	public static Element findFirstElementByTagName(Node pNode, String inStr) {
		if (pNode == null) {
			return null;
		} else {
			// A null pNode, or one with no children, gives null.
			return findNextElementByTagName(pNode.getFirstChild(), inStr);
		}
	}

	/**
	* Find the next node (including this one) with a given tag name.
	* @param pNode The first node to test.
	* @param inStr Tag name to look for.
	* @return the next node with tag name inStr.
	*/
	public static Element findNextElementByTagName(Node pNode, String inStr) {
		if (inStr == null){
			return null;
    	}
		while (pNode != null) {
			if (pNode instanceof Element) {
				// Tag names match case-insensitively. Only pNode and its following siblings are
				// checked, never their children.
				if (((Element)pNode).getTagName().equalsIgnoreCase(inStr)){
					return (Element)pNode;
				}
			}
			pNode = pNode.getNextSibling();
		}
		return null;
	}

//create an element holding a text node
	public static Element createElement(Document inDoc,
										String inStr, 
										String eStr) {
		Element pElem = inDoc.createElement(inStr);
		pElem.appendChild( inDoc.createTextNode(eStr) );
		return pElem;
	}

//append an element to the end of a node's children list
	public static Element appendElement(Node iNode,
										String inStr, 
										String eStr) {
		// The new element comes from iNode's owner document, so iNode cannot be a Document itself,
		// since a Document's owner document is null.
		Element pElem = createElement(iNode.getOwnerDocument(),inStr,eStr);
		iNode.appendChild( pElem );
		return pElem;
	}

}
