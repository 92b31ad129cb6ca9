/*
 * Builds DocBook documents on top of DocumentMW and provides static helpers for them. One helper
 * sets a title child on any node or document. Another toggles the document type declaration in a
 * saved file by overwriting bytes in place. The public and system identifiers are the values
 * EntityManager writes into its DTD headers. Both title helpers use findElementShallow, which
 * checks direct children only.
 */
package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.xml.DocumentMW;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocbookDocument extends DocumentMW {
    /**
     * enableDoctype uses these two markers to find the declaration. The end marker matches only a
     * declaration that ends in //EN'>.
     */
    private final static transient String COMMENT_START = 
                                                    "<!DOCTYPE";
    private final static transient String COMMENT_END = 
                                                    "//EN'>";
    
    public final static transient String PUBLIC_ID =
                         "-//OASIS//DTD DocBook XML V4.2//EN";
                                                    
    public final static transient String SYSTEM_ID = 
                         "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd";
    
    private final static String EL_TITLE = "title";
    
    public DocbookDocument() throws Exception {
        this("book");
    }
    
    public DocbookDocument(String name) throws Exception {
        super(name);
    }
    
    /**
     * The text node must come from the document that owns root. A Document root is used directly,
     * and any other node supplies its owner document.
     */
    public static Element setTitle(Node root, String title) {
        Document doc;
        
        if(root instanceof Document) {
            doc = (Document)root;
        } else {
            doc = root.getOwnerDocument();
        }
        
        return setTitle(root, doc.createTextNode(title));
    }
    
    /** 
     * Clears the content of the first child element named "title",
     * or inserts a new "title" element as the first child, and
     * appends the given title to it.
     */
    public static Element setTitle(Node root, Node title) {
        Document doc;
        Element newTitle, currTitle;
        
        // Given a Document, the title goes under its document element, not under the document node
        // itself.
        if(root instanceof Document) {
            doc  = (Document)root;
            root = doc.getDocumentElement();
        } else {
            doc = root.getOwnerDocument();
        }

        currTitle = findElementShallow(root, EL_TITLE);

        if(currTitle != null) {
            // The existing element is emptied and reused, so its position and attributes stay as
            // they were.
            Node child = currTitle.getFirstChild();
            
            while(child != null) {
              currTitle.removeChild(child);
              child = currTitle.getFirstChild();
            }
            
            newTitle = currTitle;
        } else {
            newTitle = doc.createElement(EL_TITLE);
            // With no title yet, the new one becomes the first child. insertBefore with a null
            // reference appends, so an empty root also works.
            root.insertBefore(newTitle, root.getFirstChild());
        }
        
        newTitle.appendChild(title);
        return newTitle;
    }
    
    /**
     * Looks for the Docbook document type tag in the first lines of
     * the file and comments it out, or blanks out the comment markers
     * around it when enable is true.
     */
    public static boolean enableDoctype(String fileName, 
                                        boolean enable)
                                                throws IOException 
    {
        boolean changed = false;
        RandomAccessFile file;
        
        //Suppress message.
        try {
            file = new RandomAccessFile(fileName, "rw");
        } catch (IOException ioe) {
            return false;
        }
        
        try
        { 
            String line = null;
            long   prevFP;
            int    doctypeIdx = -1;
            int    linesProcessed = 0;
            
            // Only the first eight lines are examined, and the scan stops at the first line
            // containing <!DOCTYPE. A null line at end of file simply counts as one more line.
            while(doctypeIdx < 0 && linesProcessed < 8) {
                prevFP = file.getFilePointer();
                line = file.readLine();
                
                if(line != null)
                    doctypeIdx = line.indexOf(COMMENT_START);
                
                // Example: a line has four spaces and then <!DOCTYPE ... //EN'>, so doctypeIdx is
                // 4. Disabling writes <!-- over those spaces and --> over the three bytes after
                // //EN'>. Enabling writes spaces back. The file length never changes, so the
                // layout must already reserve those bytes. A tag at column 0 ends the scan with no
                // change.
                if(doctypeIdx > 0) {
                    int doctypeEnd = line.indexOf(COMMENT_END, doctypeIdx);
                    
                    if(doctypeEnd > 0) {
                        file.seek(prevFP + doctypeIdx - 4);
                        
                        if(enable) {
                            file.writeBytes("    ");
                        } else {
                            file.writeBytes("<!--");
                        }
                        
                        file.seek(prevFP + doctypeEnd + COMMENT_END.length());
                        
                        if(enable) {
                            file.writeBytes("   ");
                        } else {
                            file.writeBytes("-->");
                        }
                        
                        changed = true;
                    }
                }
    
                ++linesProcessed;
            }
        } catch (IOException ioe) {
            GenerationDisplayClient.staticAddMessage(
                "Can not parse XML source file for document type.",
                2);
            
            GenerationDisplayClient.staticAddMessage(
                ioe.getLocalizedMessage(),
                5);
        } finally {
            // Runs on both the normal and the reported-failure path, so the file is closed before
            // changed is returned.
            file.close();
        }

        return changed;
    }

    /** 
     * Find a child element with the given element name.  Only
     * immediate children are searched.
     */
    private static Element findElementShallow(Node root, String name) {
        Element elem = null;
        Node    child = root.getFirstChild();
        
        while(child != null) {
            // Matching uses the full node name, so a prefixed name such as db:title is not treated
            // as a title.
            if(child instanceof Element &&
               child.getNodeName().equals(name)) {
                elem = (Element)child;
                break;
            }
            
            child = child.getNextSibling();
        }
            
        return elem;
    }
}
