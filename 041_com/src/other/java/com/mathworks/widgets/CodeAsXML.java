package com.mathworks.widgets;

import com.mathworks.services.ColorPrefs;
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
 * Convert MATLAB code into XML representation in MATLAB's DOM.
 **/
public class CodeAsXML {

    public static final String PUBLICID = "-/MathWorks/Syntax Highlighted MATLAB Code/v1.0/EN";
    public static final String NAMESPACE = "http://www.mathworks.com/namespace/mcode/v1/syntaxhighlight.dtd";
    public static final String NSPREFIX = "mwsh";

    /**
     * Construct/append to and return a (syntax-highlighted) XML representation of the given file's contents
     * wrapped in the root node {@literal <}{@value #NSPREFIX}:code{@literal >}.
     * <p>
     * The resulting document looks like this:
     * <pre>
     * {@literal <}mwsh:code{@literal >}
     *     <i>stuff1</i>
     *     {@literal <}mwsh:keywords{@literal >}keyword1{@literal <}/mwsh:keywords{@literal >}
     *     <i>stuff2</i>
     *     {@literal <}mwsh:keywords{@literal >}keyword2{@literal <}/mwsh:keywords{@literal >}
     *     <i>...</i>
     * {@literal <}/mwsh:code{@literal >}
     * </pre>
     *
     * @param xmlDoc
     *      The document in which to create the XML representation of <code>file</code>,
     *      or <code>null</code> if a new document should be created.
     * @param file
     *      source code to read. NOTE: this should be a MATLAB-recognizable content or it may choke.
     * @return
     *      Syntax highlighted XML DOM tree representation of <code>file</code>
     * @throws Exception
     */
    public static Node xmlize( Document xmlDoc, final File file ) throws Exception {
        return xmlize( xmlDoc, file2charArray(file) );
    }

    /**
     * Construct/append to and return a (syntax-highlighted) XML representation of the given source code
     * wrapped in a root node {@literal <}{@value #NSPREFIX}:code{@literal >}.
     * <p>
     * The resulting document looks like this:
     * <pre>
     * {@literal <}mwsh:code{@literal >}
     *     <i>stuff1</i>
     *     {@literal <}mwsh:keywords{@literal >}keyword1{@literal <}/mwsh:keywords{@literal >}
     *     <i>stuff2</i>
     *     {@literal <}mwsh:keywords{@literal >}keyword2{@literal <}/mwsh:keywords{@literal >}
     *     <i>...</i>
     * {@literal <}/mwsh:code{@literal >}
     * </pre>
     *
     * @param xmlDoc
     *      The document in which to create the XML representation of the code array,
     *      or <code>null</code> if a new document should be created.
     * @param source
     *      source code to <code>tokenize</code>. NOTE: this should be a MATLAB-recognizable content or it may choke.
     * @return
     *      Syntax highlighted XML DOM tree representation of the given code.
     * @throws Exception
     */
    public static Node xmlize( Document xmlDoc, char[] source ) throws Exception {
        Document doc;
        Element codeElem;
        if (xmlDoc == null) { // Create a new document and assign the root node
            doc = XMLUtils.createDocument("code");
            codeElem = doc.getDocumentElement();
            // Binds the mwsh prefix on the new root so that the prefixed child elements created
            // below belong to NAMESPACE.
            codeElem.setAttribute("xmlns:"+NSPREFIX, NAMESPACE);
        } else { // Create this code node in an existing document
            doc = xmlDoc;
            // In an existing document the code element is created but not attached, so the caller
            // must insert the returned node.
            codeElem = doc.createElementNS(NAMESPACE, NSPREFIX+":code");
        }
        codeElem.setAttribute("xml:space", "preserve");

        // Null or empty source yields the bare code element with its attributes and no children.
        if (source == null || source.length == 0) // null/empty files -- we're done
            return codeElem;

        // Tokenize the file and build the XML document
        Tokenizer.TokenInfo tokens[] = TokenizerFactory.getMTokenizer().tokenize(source);
        String codeString = new String(source);
        Hashtable categoryTags = getCategoryTags();
        // Each segment runs from one token's offset up to the next token's offset, and the last
        // token takes the rest of the text. For example, offsets 0, 3 and 8 over 10 characters
        // give slices [0,3), [3,8) and [8,10). A non-empty source needs at least one token here.
        int tokenStart = tokens[0].getOffset();
        int tokenEnd;
        String text;
        // Repeatedly pull a token/text segment from the code
        for (int m = 0; m < tokens.length; m ++) { 
            // Get the syntax color of/token category for this token
            String cpName  = tokens[m].getColorPreferenceName(); 
            String xmlElem = cpName == null ? null : (String)categoryTags.get(cpName);

            // Get the next segment of text between the current and subsequent tokens.
            if (m < tokens.length-1) { // non-final token
                tokenEnd = tokens[m+1].getOffset();
                text = codeString.substring(tokenStart,tokenEnd);
                tokenStart = tokenEnd;
            } else { // final token, i.e. last text bit in the file
                text = codeString.substring(tokenStart);
            }
            
            // Add this chunk of colored code text to the highlighted document.
            Element nodeForTokenText;
            // Tokens with no color preference, or whose preference has no entry in the tag map, go
            // straight under the code element as plain text. Only the mapped categories get a
            // wrapper element.
            if (xmlElem == null) {
                nodeForTokenText = codeElem;
            } else {
                String fullElem = NSPREFIX + ':' + xmlElem;
                nodeForTokenText = codeElem.getOwnerDocument().createElement(fullElem);
                // Each wrapper also carries xml:space="preserve", so whitespace inside a
                // highlighted segment counts as significant.
                nodeForTokenText.setAttribute("xml:space", "preserve");
                codeElem.appendChild(nodeForTokenText);
            }
            nodeForTokenText.appendChild(doc.createTextNode(text));
        }
        return codeElem;
    }
    /**
     * Reads the whole file into a char array through FileReader, which uses the default charset.
     * The reader is closed even if reading throws.
     */
    private static char[] file2charArray(final File file) throws Exception {
        CharArrayWriter caw = new CharArrayWriter(1024);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            int ch = br.read();
            while(ch>=0) {
                caw.write(ch);
                ch = br.read();
            }
        }
        return caw.toCharArray();
    }
    /**
     * Maps color preference keys to the local element names used for highlighted segments. A new
     * map is built on every call.
     */
    private static Hashtable getCategoryTags() {
        Hashtable h = new Hashtable();
        h.put(ColorPrefs.MatlabColor.KEYWORD.getKey(),  "keywords");
        h.put(ColorPrefs.MatlabColor.COMMENT.getKey(),  "comments");
        h.put(ColorPrefs.MatlabColor.STRING.getKey(),   "strings");
        h.put(ColorPrefs.MatlabColor.UNTERMINATED_STRING.getKey(),   "unterminated_strings");
        h.put(ColorPrefs.MatlabColor.SYSTEM_COMMAND.getKey(),   "system_commands");
        h.put(ColorPrefs.MatlabColor.TYPE_SECTION.getKey(),   "type_section");
        return h;
    }
}
