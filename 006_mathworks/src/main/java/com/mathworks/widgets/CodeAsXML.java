package com.mathworks.widgets;

import com.mathworks.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p>The <code>CodeAsXML</code> class converts an .m file into XML.</p>
 *
 * <p>The <code>xmlize()</code> static method reads the .m file, tokenizes into syntax-highlighted
 * segments, fetches the category names and creates and returns the XML DOM tree for the code.</p>
 */
public class CodeAsXML {
    public static final String PUBLICID = "-/MathWorks/Syntax Highlighted M-Code/v1.0/EN";
    public static final String NAMESPACE =
            "http://www.mathworks.com/namespace/mcode/v1/syntaxhighlight.dtd";
    public static final String NSPREFIX = "mwsh";

    /**
     * Create a new node in input doc to reflect XML code.
     *
     * @param doc Document to generate new node in
     * @param jmfile file to get code from
     *
     * @return new code node
     */
    public static Node xmlize(Document doc, File jmfile) throws Exception {
        // The file is read in full before tokenizing; reading stops early at the first NUL
        // character, as file2charArray describes.
        char dat[] = file2charArray(jmfile);
        return xmlize(doc, dat);
    }

    /**
     * Create a new node in input doc to reflect XML code.
     *
     * @param doc Document to generate new node in, or <code>null</code> if you want a new doc
     * created
     * @param dat char array to process
     *
     * @return new code node
     */
    public static Node xmlize(Document doc, char[] dat) throws Exception {
        Element code;
        if (doc == null) {
            // Start with our new doc that contains a "code" tag
            doc = com.mathworks.xml.XMLUtils.createDocument("code");
            code = doc.getDocumentElement();
            // Declares the namespace on the new root so that the mwsh prefix used by child
            // elements is bound.
            code.setAttribute("xmlns:" + NSPREFIX, NAMESPACE);
        }
        else {
            // With a caller's document the element is created but not attached; the caller must
            // insert the returned node.
            code = doc.createElementNS(NAMESPACE, NSPREFIX + ":code");
        }
        // Preserve whitespace so that the indentation and line breaks of the code survive XML
        // processing.
        code.setAttribute("xml:space", "preserve");

        // Process the input array (if any)
        if (dat != null && dat.length != 0) {
            // Tokenize the code into discrete chunks based on the m syntax
            Tokenizer.TokenInfo[] tokens = TokenizerFactory.getMTokenizer().tokenize(dat);

            String src = new String(dat);   // source code converted to string

            // Now create xml for the code
            Hashtable categorynames = getCategoryTags();  // Fetch tags for the categories
            // Each segment runs from its token's offset up to the next token's offset, and the
            // last one runs to the end. E.g. offsets 0, 3, 7 in 10 chars give [0,3), [3,7),
            // [7,10). Text before the first offset is dropped, and an empty token array would
            // throw here.
            int start = tokens[0].getOffset();  // start of token within input array
            for (int i = 0; i < tokens.length; i++) {
                // Find the name of the category this section belongs too
                String segName = tokens[i].getColorName();
                if (segName != null) {
                    // Color names missing from the table become null, so that segment is written
                    // as plain text.
                    segName = (String)categorynames.get(segName);
                }

                // Get the contents of this segment
                String content;
                if (i < tokens.length - 1) {
                    int end = tokens[i + 1].getOffset();
                    content = src.substring(start, end);
                    start = end;
                } else {
                    content = src.substring(start);
                }

                // Write out as a simple non-formatted element
                Element el;
                if (segName == null) {
                    // Untagged segments go straight into the code element as text nodes.
                    el = code;
                }
                else {
                    segName = NSPREFIX + ":" + segName;
                    el = code.getOwnerDocument().createElement(segName);
                    el.setAttribute("xml:space", "preserve");
                    code.appendChild(el);
                }
                el.appendChild(doc.createTextNode(content));
            }
        }

        return code;
    }


    /**
     * Read file into array
     *
     * @param jmfile file to read
     *
     * @return array of chars read up to the end of the file
     */
    private static char[] file2charArray(File jmfile) throws Exception {        
        CharArrayWriter caw = new CharArrayWriter(1024);
        BufferedReader reader = new BufferedReader(new FileReader(jmfile));
        try {
            int ch = reader.read();
            // Stops at end of file (-1).
            while (ch >= 0) {
                caw.write(ch);
                ch = reader.read();
            }
        } finally {
            // Closed in finally so that the file handle is released even when a read throws.
            reader.close();
        }

        return caw.toCharArray();
    }

    /**
     * Get the XML tag names for our high level categories
     *
     * @return table mapping the color category names to the high-level category tag names
     */
    private static Hashtable getCategoryTags() {
        // Keys are the color names returned by getColorName. A new table is built on every call.
        Hashtable categorynames = new Hashtable();
        categorynames.put("Colors_M_Keywords", "keywords");
        categorynames.put("Colors_M_Comments", "comments");
        categorynames.put("Colors_M_Strings", "strings");
        categorynames.put("Colors_M_UnterminatedStrings", "unterminated_strings");
        categorynames.put("Colors_M_SystemCommands", "system_commands");

        return categorynames;
    }
}
