package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.xml.DocumentMW;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**  ***Class Documentation***
 *
 *  The Docbook XML document object.  The class has some
 *  static utility methods for common XML functions...
 */
public class DocbookDocument extends DocumentMW{
    /** The string that indicates the start of the <code>DOCTYPE</code> tag */
    private static final transient String COMMENT_START = "<!DOCTYPE";
    /** 
     * The string that indicates the end of the 
     * <code>DOCTYPE</code> tag
     */
    private static final transient String COMMENT_END   = "//EN'>";

    public static final transient String PUBLIC_ID = "-//OASIS//DTD DocBook XML V4.2//EN";
    public static final transient String SYSTEM_ID = "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd";

    /** The key for the title element */
    private static final String EL_TITLE = "title";

    /**
     * Create a new <code>Document</code> object.  The 
     * <code>Document</code> will be the root node for the output document.
     * The constructor sets the root node to &lt;book&gt;, the default
     * element for most formal documents.
     */
    public DocbookDocument() throws Exception {       
        this("book");
    }

    public DocbookDocument(String rootName) throws Exception {
        super(rootName);        
    }

    /**
     * Sets the title of the node.
     *
     * <P>An existing title element of this node is emptied and reused;
     * otherwise a new title is inserted before any other child.
     */
    public static Element setTitle(Node node, String title) {
        Document owner;

        if (node instanceof Document) {
            owner = (Document) node;
        } else {
            owner = node.getOwnerDocument();
        }

        return setTitle(node, owner.createTextNode(title));
    }

    /**
     * Sets the title of the node.
     *
     * <P>The first existing title element of this node is emptied and
     * reused; otherwise a new title is inserted before any other child.
     */
    public static Element setTitle(Node node, Node title) {
        Document owner;

        if (node instanceof Document) {
            owner   = (Document) node;
            node    = owner.getDocumentElement();
        } else {
            owner = node.getOwnerDocument();
        }

        Element elTitle = findElementShallow(node, EL_TITLE);

        if (elTitle == null) {
            elTitle = owner.createElement(EL_TITLE);
            node.insertBefore(elTitle, node.getFirstChild());
        } else {
            Node toDelete = elTitle.getFirstChild();

            while (toDelete != null) {
                elTitle.removeChild(toDelete);
                toDelete = elTitle.getFirstChild();
            }
        }

        elTitle.appendChild(title);
        return elTitle;
    }

    /**
     * Change the comment characters before (and after) the DOCTYPE statement.
     * Only the first 8 lines of the file are scanned.
     */
    public static boolean enableDoctype(String docbookFile, boolean useSpaces) throws IOException {
        boolean anyChanged = false;
        RandomAccessFile insertRaf;

        try {
            insertRaf = new RandomAccessFile(docbookFile, "rw");
        } catch (IOException e) {
            return false;
        }

        try {
            long lineStartPointer;
            String line;
            int commentStart = -1;

            int linesScanned = 0;

            while (commentStart < 0 && linesScanned < 8) {

                lineStartPointer = insertRaf.getFilePointer();
                line = insertRaf.readLine();

                if (line != null) {
                    commentStart = line.indexOf(COMMENT_START);
                }

                if (commentStart > 0) {
                    int commentEnd = line.indexOf(COMMENT_END, commentStart);

                    if (commentEnd > 0) {
                        insertRaf.seek(lineStartPointer + commentStart - 4);

                        if (useSpaces) {
                            insertRaf.writeBytes("    ");
                        } else {
                            insertRaf.writeBytes("<!--");
                        }

                        insertRaf.seek(lineStartPointer + commentEnd + COMMENT_END.length());

                        if (useSpaces) {
                            insertRaf.writeBytes("   ");
                        } else {
                            insertRaf.writeBytes("-->");
                        }

                        anyChanged = true;
                    }
                }

                linesScanned++;
            }
        } catch (IOException e) {
            GenerationDisplayClient.staticAddMessage(
                    "Can not parse XML source file for document type.", 
                    2);

            GenerationDisplayClient.staticAddMessage(
                    e.getLocalizedMessage(), 
                    5);
        } finally {
            insertRaf.close();
        }

        return anyChanged;
    }

    /**
     * Utility method for finding the first child element matching
     * an element name.
     */
    private static Element findElementShallow(Node node, String name) {
        Node child = node.getFirstChild();

        while (child != null) {
            if ((child instanceof Element) && child.getNodeName().equals(name)) {
                return (Element) child;
            }

            child = child.getNextSibling();
        }

        return null;
    }

} // end DocbookDocument
