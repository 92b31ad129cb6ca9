package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.xml.DocumentMW;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DocBook document whose root element defaults to "book".
 */
public class DocbookDocument extends DocumentMW {
    /**
     * COMMENT_START and COMMENT_END bound the DOCTYPE declaration that enableDoctype comments out
     * or restores in place.
     */
    private static final transient String COMMENT_END = "//EN'>";

    private static final transient String COMMENT_START = "<!DOCTYPE";

    public static final transient String PUBLIC_ID =
            "-//OASIS//DTD DocBook XML V4.2//EN";
    public static final transient String SYSTEM_ID =
            "http://www.oasis-open.org/docbook/xml/4.2/docbookx.dtd";

    private static final String EL_TITLE = "title";


    /**
     * Creates a new <code>DocbookDocument</code> instance.
     *
     * @exception Exception if an error occurs
     */
    public DocbookDocument() throws Exception {
        this("book");
    }

    public DocbookDocument(String root) throws Exception {
        super(root);
    }

    /**
     * Sets the title of the given node to the given text.
     *
     * @param parent a <code>Node</code> value
     * @param value  a <code>String</code> value
     * @return The new title node.
     */
    public static Element setTitle(Node parent, String value) {

        Document doc;

        // A Document has no owner document, so it is used directly as the factory.
        if (parent instanceof Document) {
            doc = (Document) parent;
        } else {
            doc = parent.getOwnerDocument();
        }

        return setTitle(parent, doc.createTextNode(value));
    }

    /**
     * Sets the title of the given node to the given content node.
     *
     * @param parent a <code>Node</code> value
     * @param value  a <code>Node</code> value
     * @return The new title node.
     */
    public static Element setTitle(Node parent, Node value) {
        Document doc;

        // For a document, the title goes under its root element, not under the document node.
        if (parent instanceof Document) {
            doc = (Document) parent;
            parent = doc.getDocumentElement();
        } else {
            doc = parent.getOwnerDocument();
        }

        Element titleNode = findElementShallow(parent, EL_TITLE);

        if (titleNode == null) {
            // insertBefore with a null reference appends, so a parent with no children still gets
            // the title.
            titleNode = doc.createElement(EL_TITLE);

            // Add a title child before anything else
            parent.insertBefore(titleNode, parent.getFirstChild());
        }
        // remove existing title children
        else {
            // An existing title element is reused and emptied, so only the new value remains
            // inside it.
            Node child = titleNode.getFirstChild();

            while (child != null) {
                titleNode.removeChild(child);
                child = titleNode.getFirstChild();
            }
        }

        // This appends the node or the contents of the document fragment.
        titleNode.appendChild(value);

        return titleNode;
    }


    /**
     * Scans at most the first 8 lines. It overwrites the 4 bytes before "<!DOCTYPE" with "<!--" or
     * spaces, and the 3 bytes after its end with "-->" or spaces, so the file length never
     * changes. Returns false if the file cannot be opened. Returns true only when a complete
     * declaration was found.
     */
    public static boolean enableDoctype(String filePath, boolean enable)
            throws IOException {
        boolean found = false;
        RandomAccessFile raf;

        try {
            raf = new RandomAccessFile(filePath, "rw");
        } catch (IOException ex) {
            return false;
        }

        try {

            int docTypeStartIndex = -1;
            int linesRead = 0;

            // Toggles the DOCTYPE declaration in place between commented and uncommented
            while (docTypeStartIndex < 0 && linesRead < 8) {
                // RandomAccessFile.readLine maps one byte to one char, which lets column indices
                // be used as byte offsets from lineStartPtr.
                long lineStartPtr = raf.getFilePointer();
                String line = raf.readLine();
                linesRead++;

                if (line != null) {
                    docTypeStartIndex = line.indexOf(COMMENT_START);
                }

                // A match at column 0 ends the loop without any edit, since there is no room for
                // the opening marker.
                if (docTypeStartIndex > 0) {
                    int docTypeEndIndex = line.indexOf(COMMENT_END,
                            docTypeStartIndex);

                    if (docTypeEndIndex > 0) {
                        // Example: a line starting at byte 100 with "<!DOCTYPE" at column 4 gets
                        // bytes 100 to 103 rewritten.
                        raf.seek(lineStartPtr + docTypeStartIndex -
                                "<!--".length());

                        if (enable) {
                            raf.writeBytes("    ");
                        } else {
                            raf.writeBytes("<!--");
                        }

                        // Three bytes after the end marker, matching the length of "-->".
                        raf.seek(lineStartPtr + docTypeEndIndex +
                                COMMENT_END.length());

                        if (enable) {
                            raf.writeBytes("   ");
                        } else {
                            raf.writeBytes("-->");
                        }

                        found = true;
                    }
                }
            }
        } catch (IOException ex) {
            // Read and write errors are reported rather than thrown, and found keeps whatever
            // value it had. Only close can still throw.
            GenerationDisplayClient.staticAddMessage(
                    "Can not parse XML source file for document type.",
                    2);
            GenerationDisplayClient.staticAddMessage(
                    ex.getLocalizedMessage(),
                    5);
        } finally {
            raf.close();
        }

        return found;
    }

    /**
     * Finds an immediate child of the given parent node
     *
     * @param parent     a <code>Node</code> value
     * @param searchName a <code>String</code> value
     * @return an <code>Element</code> value
     */
    private static Element findElementShallow(Node parent, String searchName) {
        // Looks at direct children only, so titles nested deeper are never matched.
        Node child = parent.getFirstChild();

        while (child != null) {
            if (child instanceof Element
                    && child.getNodeName().equals(searchName)) {
                return (Element) child;
            }

            child = child.getNextSibling();
        }
        return null;
    }

}
