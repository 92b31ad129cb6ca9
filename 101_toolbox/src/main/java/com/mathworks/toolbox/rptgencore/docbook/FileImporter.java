package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.toolbox.rptgencore.output.OutputFormat;
import com.mathworks.toolbox.rptgencore.tools.RgXmlUtils;
import com.mathworks.widgets.CodeAsXML;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Builds DocBook DOM nodes from files in one of several modes. After conversion, it also splices
 * external files into HTML or RTF output wherever import markers appear. All methods are static.
 */
public class FileImporter
{
    /* Import Type Constants */
    /** String constant indicating text mode. */
    public static final String TEXT = "text";

    /** String constant indicating line-break-delimited mode. */
    public static final String PARA_LB = "para-lb";

    /** String constant indicating blank-line-delimited mode. */
    public static final String PARA_EMPTYROW = "para-emptyrow";

    /** String constant indicating honorspaces mode. */
    public static final String HONORSPACES = "honorspaces";

    /** String constant indicating fixedwidth mode. */
    public static final String FIXEDWIDTH = "fixedwidth";

    /** String constant indicating docbook mode. */
    public static final String DOCBOOK = "docbook";

    /** String constant indicating external file mode. */
    public static final String EXTERNAL = "external";

    /** String constant indicating an XML listing from a file */
    public static final String CODE = "code_highlighted";

    /**
     * These two strings bracket a file path in a converted output file. scanDocumentForImports
     * replaces each bracketed pair, markers included, with that file's content. Matching is exact
     * and case-sensitive.
     */
    private static final String IMPORT_PRE = "-rG-ImPoRt-BeGiN-";
    private static final String IMPORT_END = "-Rg-iMpOrT-eNd-";
    /**
     * Constant used when calling {@link scanDocumentForImports}.
     * Tells it that imported files are HTML.
     */
    private static final int POST_TYPE_HTML = 1;

    /**
     * Constant used when calling {@link scanDocumentForImports}.
     * Tells it that imported files are RTF.
     */
    private static final int POST_TYPE_RTF = 2;

    /**
     * Read once when the class loads. Every overload without an encoding argument uses this value.
     */
    private static final String DEFAULT_ENCODING = Charset.defaultCharset().toString();

    /**
     * Imports file content.
     * @param type The file format (one of the importer format constants such as
     *              FileImporter.TEXT, FileImporter.DOCBOOK, etc.)
     * @param file The filename.
     * @param document The Document to create the Node in.
     * @return A new Node object containing the file contents.
     * @throws Exception If an exception occurs.
     */
    public static Node importFile(String type, String file, Document document)
    throws Exception
    {
        return importFile(type, file, DEFAULT_ENCODING, document);
    }

    /**
     * Imports file content.
     * @param type The file format (one of the importer format constants such as
     *              FileImporter.TEXT, FileImporter.DOCBOOK, etc.)
     * @param file The filename.
     * @param encoding the content encoding to use
     * @param document The Document to create the Node in.
     * @return A new Node object containing the file contents.
     * @throws Exception If an exception occurs.
     */
    public static Node importFile(String type, String file, String encoding, Document document)
    throws Exception
    {
        Node newNode;

        // A null type throws NullPointerException from the string switch. An unrecognised type
        // returns null instead of throwing, so callers must check the result.
        switch (type) 
        {
            case TEXT:
                newNode = importText(file, encoding, document);
                break;

            case PARA_LB:
                newNode = importLineDelimitedText(file, encoding, document);
                break;

            case PARA_EMPTYROW:
                newNode = importBlankLineDelimitedText(file, encoding, document);
                break;
                
            case HONORSPACES:
                // HONORSPACES and FIXEDWIDTH both go through importWrappedText and differ only in
                // the wrapper element name.
                newNode = importWrappedText(file, encoding, document, "literallayout");
                break;
            
            case FIXEDWIDTH:
                newNode = importWrappedText(file, encoding, document, "programlisting");
                break;
            
            case DOCBOOK:
                // DOCBOOK and EXTERNAL ignore the encoding argument. The XML parser reads the
                // file's own declaration, and EXTERNAL never opens the file.
                newNode = importDocBook(file, document);
                break;
            
            case EXTERNAL:
                newNode = importExternalFile(file, document);
                break;
            
            case CODE:
                // Line endings are normalised by fileToCharArray before the characters are handed
                // on.
                newNode = CodeAsXML.xmlize(document, fileToCharArray(file, encoding));
                break;
            
            default:
                newNode = null;

        }

        return newNode;
    }
    
    
    /**
     * Same as {@link #importText(String, String, Document)},
     * using the platform default encoding.
     */
    public static DocumentFragment importText(String file, Document document)
    throws Exception
    {
        return importText(file, DEFAULT_ENCODING, document);
    }


    /**
     * Reads in a text file and creates a node containing
     * all of its content.  Each line of the text document
     * will create a new document text node.
     * @param encoding text encoding
     */
    public static DocumentFragment importText(String file, String encoding, Document document)
        throws Exception
    {
        // readLine strips "\n", "\r" and "\r\n", and each line is re-emitted with "\n". The result
        // therefore ends with a newline even when the file does not. An empty file yields an empty
        // fragment.
        DocumentFragment newNode = document.createDocumentFragment();
        final String newLine = "\n";

        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
            String line = reader.readLine();
            while (line != null) {
                Text t = document.createTextNode(line + newLine);
                newNode.appendChild(t);
                line = reader.readLine();
            }
        }

        return newNode;
    }

    /**
     * Same as {@link #importLineDelimitedText(String, String, Document)},
     * using the platform default encoding.
     */
    public static DocumentFragment importLineDelimitedText(String file, Document document)
    throws Exception
    {
        return importLineDelimitedText(file, DEFAULT_ENCODING, document);
    }


    /**
     * Reads in a text file and creates one document 
     * paragraph per document text node.  
     * Blank paragraphs are left out of the created document.
     * @param encoding text encoding
     */
    public static DocumentFragment importLineDelimitedText(String file, String encoding, Document document)
        throws Exception
    {
        DocumentFragment newNode = document.createDocumentFragment();

        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
            String line = reader.readLine();
            while (line != null) {
                // Only zero-length lines are dropped; a line of spaces still becomes a para. Text
                // is stored without its newline.
                if (line.length() > 0) {
                    final Element para = document.createElement("para");
                    Text t = document.createTextNode(line);
                    para.appendChild(t);
                    newNode.appendChild(para);
                }
                line = reader.readLine();
            }
        }
        
        return newNode;
    }
    
    
    /**
     * Same as {@link #importBlankLineDelimitedText(String, String, Document)},
     * using the platform default encoding.
     */
    public static DocumentFragment importBlankLineDelimitedText(String file, Document document)
    throws Exception
    {
        return importBlankLineDelimitedText(file, DEFAULT_ENCODING, document);
    }


    /** 
     * Reads in a text file and creates one document 
     * paragraph per group of document text nodes.
     * Text nodes are grouped by the empty rows.
     * @param encoding text encoding
     */
    public static DocumentFragment importBlankLineDelimitedText(String file, String encoding, Document document)
    throws Exception
    {
        DocumentFragment newNode = document.createDocumentFragment();
        // curPara collects lines until a blank line closes it. curParaBlank stops leading blank
        // lines, or runs of them, from emitting empty paras. For example, the lines "a", "b", "",
        // "", "c" give two paras: "a\nb\n" and "c\n".
        Element      curPara = document.createElement("para");
        boolean           curParaBlank = true;

        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding)))
        {
            String line = reader.readLine();
            while (line != null) 
            {
                if (line.length() == 0)
                {
                    if (curParaBlank == false)
                    {
                        newNode.appendChild(curPara);
                        curPara = document.createElement("para");
                        curParaBlank = true;
                    }
                    //else do nothing...already blank
                } 
                else 
                {
                    // Lines in the same paragraph keep their "\n", so the breaks survive inside
                    // the para.
                    Text t = document.createTextNode(line + "\n");
                    curPara.appendChild(t);
                    curParaBlank = false;
                }
                line = reader.readLine();
            }

            // Flushes the last paragraph when the file does not end with a blank line.
            if (curParaBlank == false)
                newNode.appendChild(curPara);
        }

        return newNode;
    }

    /**
     * Same as {@link #importWrappedText(String, String, Document, String)},
     * using the platform default encoding.
     */
    public static Element importWrappedText(String file, Document document, String wrapperTag)
    throws Exception
    {
        return importWrappedText(file, DEFAULT_ENCODING, document, wrapperTag);
    }


    /**
     * Reads in a text file and creates a node containing
     * all of its content wrapped in an element specified 
     * by wrapperTag.  The content of the wrapper tag is 
     * and entire document text node containing the entire text.
     * New lines are denoted inline.
     * @param encoding text encoding
     */
    public static Element importWrappedText(String file, String encoding, Document document, String wrapperTag)
        throws Exception
    {
        Element  newWrapper = document.createElement(wrapperTag);
        newWrapper.appendChild(importText(file, encoding, document));
        // The text nodes carry one "\n" per line. This attribute asks downstream XML processing to
        // keep that whitespace as is.
        newWrapper.setAttribute("xml:space","preserve");

        return newWrapper;
    }

    /**
     * Loads an external xml doc and pastes it into the new document.
     */
    public static Node importDocBook(String file, Document document) 
        throws Exception
    {
        File f = new File(file);
        return importDocBook(f, document);
    }

    /**
     * Loads an external xml doc and pastes it into the new document.
     */
    public static Node importDocBook(File file, Document document)
        throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setValidating(false);
        // Do not let external entities or DTDs pull other files into the document
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setXIncludeAware(false);

        DocumentBuilder      db   = dbf.newDocumentBuilder();
        org.w3c.dom.Document d    = db.parse(file);

        Element docRoot = d.getDocumentElement();

        // Only the root element is copied, so comments, processing instructions and the doctype
        // outside it are dropped. A deep import copies the tree into the target document.
        return document.importNode(docRoot, true);
    }
    
    /**
     * Creates an RPTDOC import tag referring to an external file.
     * The tag is can be processed after document conversion by scanDocumentForImports.
     * @param file Name of external file. 
     * @param newDom Document to hold import tag. 
     */
    public static Node importExternalFile(String file, Document newDom)
    {
        // The default name is the text after the last / or \ and before the last dot. Adding 1
        // turns "no separator" (-1) into 0. Example: "C:\data\report.html" gives ss=8 and es=14,
        // so the name is "report". The es > ss test keeps a leading-dot name such as ".cfg" whole.
        int ss = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1;
        int es = file.lastIndexOf('.');
        String defaultName;

        if ( es > ss )
            defaultName = file.substring(ss,es);
        else
            defaultName = file.substring(ss);


        return importExternalFile(file, newDom, defaultName);
    }

    /**
     * Creates an RPTDOC import tag referring to an external file.
     * The tag is can be processed after document conversion by scanDocumentForImports.
     * @param file Name of external file. 
     * @param newDom Document to hold import tag. 
     */
    public static Node importExternalFile(String file, Document newDom, String defaultName){
        Element toImport = newDom.createElement("rptgen:importpost");
        toImport.setAttribute("xmlns:rptgen",
                              "http://www.mathworks.com/namespace/rptgen/import/v1");

        // A null or empty file leaves out url and fileRef, but the element still carries
        // defaultName as its text.
        if (file!=null && file.length()>0)
        {
            // Any colon (drive letter or scheme), or a leading slash or backslash, counts as
            // absolute and goes through file2urn. Anything else is kept as a relative path.
            boolean isURI = file.contains(":") ||
                            file.startsWith("/") ||
                            file.startsWith("\\");
            if (isURI)
                // Convert the path to a file URN
                toImport.setAttribute("url",RgXmlUtils.file2urn(file));
            else
                // Relative path; strip back slashes
                toImport.setAttribute("url",file.replace("\\","/"));

            // Whichever branch set url, fileRef holds the path as given, with backslashes turned
            // into forward slashes.
            toImport.setAttribute("fileRef",file.replace("\\","/"));
        }

        toImport.appendChild(newDom.createTextNode(defaultName));
        
        return(toImport);
    }

    /**
     * Loads a file into memory and looks for import tags.
     * If any are found, the named file is spliced into the
     * output document at the location of the import tag.
     * @param filename Name of file to process.
     */
    public static boolean scanDocumentForImports(String filename)
    {
        return scanDocumentForImports(new File(filename));
    }

    /**
     * Loads a file into memory and looks for import tags.
     * If any are found, the named file is spliced into the
     * output document at the location of the import tag.
     * Creates another temp file for processing
     * @param origFile File to process.
     */
    public static boolean scanDocumentForImports(File origFile)
    {
        String filename;
        try {
            // If the canonical path cannot be resolved, the absolute path is used instead. The
            // .tmp and .bak files are placed beside this name.
            filename = origFile.getCanonicalPath();
        } catch (java.io.IOException ignore) {
            filename = origFile.getAbsolutePath();
        }
        final File tempOut = new File(filename + ".tmp");

        boolean merged = false;
        InputStreamReader reader = null;
        OutputStreamWriter writer = null;
        try
        {
            // The scanned file and the merged copy are both read and written as UTF-8, whatever
            // encoding was used at import time.
            reader = new InputStreamReader(new FileInputStream(origFile),"utf-8");
            writer = new OutputStreamWriter(new FileOutputStream(tempOut),"utf-8");
            merged = scanDocumentForImports(reader,writer,
                    findImportType(origFile),origFile.getParentFile());
        }
        catch (Exception ex)
        {
            GenerationDisplayClient.staticAddMessage("Could not import into file '" +
                     origFile.getName() + "' (post-conversion)",
                2);
            GenerationDisplayClient.staticAddMessage(ex.getMessage(),
                5);
        }
        finally
        {
            try {reader.close();} catch (Exception ex) {GenerationDisplayClient.staticAddMessage(ex.getMessage(), 5);}
            try {writer.close();} catch (Exception ex) {GenerationDisplayClient.staticAddMessage(ex.getMessage(), 5);}
        }

        // If file was merged, replace old output file with merged file
        if (merged)
        {
            // Save output of merge to output file
            final File oldOutput = new File(filename + ".bak");

            // If old has exists, delete it
            boolean success = true;
            // Replacement order: remove an old .bak, move the original to .bak, then move the
            // merged .tmp to the original's name. If the original cannot be moved to .bak, it is
            // deleted instead, and no backup remains.
            if (oldOutput.exists())
            {
                success = oldOutput.delete();
                if (!success)
                {
                    GenerationDisplayClient.staticAddMessage("Unable to delete '" +
                            oldOutput.getAbsolutePath() + "'",
                        5);
                }
            }

            // Rename output file to old output
            success = origFile.renameTo(oldOutput);
            if (!success)
            {
                GenerationDisplayClient.staticAddMessage("Unable to rename '" +
                        origFile.getAbsolutePath() + "' to '" + oldOutput.getAbsolutePath() + "'.  Deleting instead.",
                    5);
                success = origFile.delete();
                if (!success)
                {
                    GenerationDisplayClient.staticAddMessage("Unable to delete '" +
                                                             origFile.getAbsolutePath() + "'",
                                                             5);
                }
            }

            // Rename merged file to output file
            if (success)
            {
                try
                {
                    // If this rename fails, the original has already been moved or deleted, and
                    // the merged output stays under the .tmp name.
                    success = tempOut.renameTo(new File(filename));
                }
                catch (Exception ex)
                {
                    success = false;
                    GenerationDisplayClient.staticAddMessage(ex.getMessage(),
                                                             5);
                }
            }

            if (!success)
                GenerationDisplayClient.staticAddMessage("Could not rename merged file '" +
                        tempOut.getAbsolutePath() + "' to '" + filename + "'",
                    2);

        }
        else
        {
            // Delete output file (it is a duplicate of the input file)
            tempOut.delete();
        }

        // True means at least one import was spliced in, even if the final rename failed.
        return merged;
    }

    /**
     * Determines whether the file represents a type that is supported by the
     * docbook import tag.
     * @param file File to examine
     * @return One of the POST_TYPE_* constants specifying the type to use
     * for splicing contents of file into new document.
     */
    private static int findImportType(File file)
    {
        // The whole path is lowercased and tested, so matching is case-insensitive. The literal
        // ".html" and ".rtf" are checked before the OutputFormat extensions. The result is 0 when
        // nothing matches.
        String extension = file.getAbsolutePath().toLowerCase();
        int importType = 0;

        if (extension.endsWith(".html"))
        {
            importType = POST_TYPE_HTML;
        }
        else if (extension.endsWith(".rtf"))
        {
            importType = POST_TYPE_RTF;
        }
        else if (extension.endsWith(OutputFormat.getExtension("html").toLowerCase()))
        {
            importType = POST_TYPE_HTML;
        }
        else if (extension.endsWith(OutputFormat.getExtension("rtf97").toLowerCase()))
        {
            importType = POST_TYPE_RTF;
        }
        else if (extension.endsWith(OutputFormat.getExtension("doc-rtf").toLowerCase()))
        {
            importType = POST_TYPE_RTF;
        }

        return importType;
    }

    /**
     * Lines without a begin marker are copied unchanged, each followed by a platform line break.
     */
    private static boolean scanDocumentForImports(Reader buffIn,
                                                  Writer buffOut,
                                                  int postType,
                                                  File parentDir)
        throws Exception
    {
        String buffer;

        boolean merged = false;

        final BufferedReader reader = new BufferedReader(buffIn);
        final BufferedWriter writer = new BufferedWriter(buffOut);
        int preSize = IMPORT_PRE.length();
        int endSize = IMPORT_END.length();

        int preIndex;
        int endIndex;

        String line = reader.readLine();
        while (line != null) {
            preIndex = line.indexOf(IMPORT_PRE);
            if (preIndex < 0) {
                writer.write(line);
                writer.newLine();
                line = reader.readLine();
            } else {
                endIndex = line.indexOf(IMPORT_END, preIndex);
                // The end marker is searched only from the begin marker onward. The path between
                // the markers is trimmed. Example: in "x -rG-ImPoRt-BeGiN- img.html
                // -Rg-iMpOrT-eNd- y", "x " is written, img.html is spliced in, and " y" is
                // rescanned, so several markers on one line are all handled.
                if (endIndex > preIndex) {
                    /* Write Prefix Text */
                    writer.write(line.substring(0, preIndex));

                    /* Build URN */
                    buffer = line.substring(preIndex+preSize, endIndex).trim();
                    // The path is first tried as converted, then relative to the scanned file's
                    // directory. An empty result from findFile means not found, and the converted
                    // path is then used as is.
                    String urn = RgXmlUtils.urn2file(buffer);
                    String file = RgXmlUtils.findFile(urn);
                    if (file.length() > 0)
                        urn = file;
                    else {
                        file = RgXmlUtils.findFile(parentDir + File.separator + urn);
                        if (file.length() > 0)
                            urn = file;
                    }

                    try {
                        // A postType other than the two constants writes nothing here. The marker
                        // is still dropped and merged is still set.
                        if (postType == POST_TYPE_HTML)
                            importHTML(urn, writer);
                        else if (postType == POST_TYPE_RTF)
                            importRTF(urn, writer);

                        merged = true;
                    } catch (Exception ex) {
                        // A file that fails to import is reported, and its marker is removed from
                        // the output without replacement.
                        GenerationDisplayClient.staticAddMessage("Could not import file '" +
                                urn + "' (post-conversion)",
                                2);
                        GenerationDisplayClient.staticAddMessage(ex.getMessage(),
                                5);
                    }

                    /* Dump the rest of line to the buffer and continue */
                    line = line.substring(endIndex + endSize);
                } else {
                    // With no end marker yet, the next line is appended with no break in between,
                    // so a marker pair may span lines. If end of file comes first, the joined text
                    // is written out without a final line break.
                    String nextLine = reader.readLine();
                    if (nextLine == null) {
                        /* End of file.  Import not found.  Finish out buffered data. */
                        writer.write(line);
                        line = nextLine;
                    } else {
                        line += nextLine;
                    }
                }
            }
        }

        // This closes the caller's streams as well. The caller's later close calls on
        // already-closed streams have no effect.
        reader.close();
        writer.close();

        return merged;
    }

    private static void importHTML(String urn, BufferedWriter buff)
    throws Exception
    {
        String urn_line;

        // The HTML content is copied line by line as UTF-8. Platform line breaks replace the
        // file's own.
        try (final BufferedReader user = new BufferedReader(new InputStreamReader(new FileInputStream(urn), "utf-8")))
        {
            urn_line = user.readLine();
            while (urn_line!=null)
            {
                buff.write(urn_line);
                buff.newLine();
                urn_line = user.readLine();
            }
        }
    }

    private static void importRTF(String urn, BufferedWriter buff)
        throws Exception
    {
        // Instead of copying RTF content, this writes an INCLUDETEXT field that points at the
        // file. Backslashes in the path are doubled because a single backslash in an RTF field
        // instruction starts an escape. For example, "C:\a.rtf" is written as "C:\\a.rtf".
        String xlink = RgXmlUtils.file2urn(urn);
        buff.write("{\\field{\\*\\fldinst { INCLUDETEXT \"");
        int index = 0;
        while (index < xlink.length()) 
        {
            char myChar = xlink.charAt(index);
            buff.write(myChar);
            if (myChar == '\\') 
            {
                buff.write(myChar);
            }
            index++;
        }

        buff.write("\" \\\\c MSRTF }}}"); 
    }
    
    private static char[] fileToCharArray(String file, String encoding) throws IOException {
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
            // 1024 is only the initial capacity; the writer grows as needed.
            final CharArrayWriter arrayWriter = new CharArrayWriter(1024);

            int c = reader.read();
            while (c >= 0) {
                // "\r\n" becomes "\n". A lone "\r" is kept and followed by the character after it.
                if (c == '\r') {
                    c = reader.read();
                    if (c != '\n') {
                        arrayWriter.write('\r');
                    }
                    if (c < 0) {
                        break;
                    }
                }

                arrayWriter.write(c);
                c = reader.read();
            }

            return arrayWriter.toCharArray();
        }
    }
}
