/*
 * Turns external files into DOM content for a report, and after conversion splices imported files
 * into generated HTML or RTF output. importFile chooses a reader by format name. The readers
 * produce text lines, paragraphs, wrapped literal text, a parsed DocBook tree, highlighted code
 * markup, or a rptgen:importpost placeholder that records the file path. scanDocumentForImports
 * later rewrites an output document through a temporary copy. It replaces each marker pair holding
 * a file name with that file's HTML lines or with an RTF include field. The copy then replaces the
 * original, which is kept as a .bak file.
 */
package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;
import com.mathworks.toolbox.rptgencore.output.OutputFormat;
import com.mathworks.widgets.CodeAsXML;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FileImporter {
    /**
     * Format names accepted by importFile; any other value makes it return null.
     */
    public static final String TEXT = "text";
    public static final String PARA_LB = "para-lb";
    public static final String PARA_EMPTYROW = "para-emptyrow";
    public static final String HONORSPACES = "honorspaces";
    public static final String FIXEDWIDTH = "fixedwidth";
    public static final String DOCBOOK = "docbook";
    public static final String EXTERNAL = "external";
    public static final String CODE = "code_highlighted";

    /**
     * These markers enclose a file name in converted output and are searched for by the private
     * scan.
     */
    private static final String IMPORT_PRE = "-rG-ImPoRt-BeGiN-";
    private static final String IMPORT_END = "-Rg-iMpOrT-eNd-";

    /**
     * Codes returned by findImportType to choose how an import is written; 0 means neither.
     */
    private final static int POST_TYPE_HTML = 1;
    private final static int POST_TYPE_RTF  = 2;

    public static Node importFile(String format,
                                  String file,
                                  Document doc) throws Exception {
        // format must not be null, since equals is called on it.
        if(format.equals(TEXT)) {
            return importText(file, doc);
        } else if(format.equals(PARA_LB)) {
            return importLineDelimitedText(file, doc);
        } else if(format.equals(PARA_EMPTYROW)) {
            return importBlankLineDelimitedText(file, doc);
        } else if(format.equals(HONORSPACES)) {
            return importWrappedText(file, doc, "literallayout");
        } else if(format.equals(FIXEDWIDTH)) {
            return importWrappedText(file, doc, "programlisting");
        } else if(format.equals(DOCBOOK)) {
            return importDocBook(file, doc);
        } else if(format.equals(EXTERNAL)) {
            return importExternalFile(file, doc);
        } else if(format.equals(CODE)) {
            return CodeAsXML.xmlize(doc, new File(file));
        }
        
        return null;
    }

    public static DocumentFragment importText(String file, Document doc) throws Exception {
        DocumentFragment ret = doc.createDocumentFragment();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
        String line = reader.readLine();

        while(line != null) {
            // Every line, including a last line with no terminator, gets exactly one \n and
            // becomes its own text node.
            ret.appendChild(doc.createTextNode(line + "\n"));
            line = reader.readLine();
        }
        } finally {
            reader.close();
        }

        return ret;
    }

    public static DocumentFragment importLineDelimitedText(String file, Document doc)
                                                         throws Exception {
        DocumentFragment ret = doc.createDocumentFragment();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
        String line = reader.readLine();
        Element paraTag;

        while(line != null) {
            // Only zero-length lines are skipped, so a line of spaces still becomes a para.
            if(line.length() > 0) {
                paraTag = doc.createElement("para");
                paraTag.appendChild(doc.createTextNode(line));
                ret.appendChild(paraTag);
            }
            line = reader.readLine();
        }
        } finally {
            reader.close();
        }

        return ret;
    }

    public static DocumentFragment importBlankLineDelimitedText(String file, Document doc)
                                                           throws Exception {
        DocumentFragment ret = doc.createDocumentFragment();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
        Element paraTag = doc.createElement("para");
        String line = reader.readLine();
        // Starting as blank means leading empty lines never emit an empty para.
        boolean wasBlank = true;

        while(line != null) {
            if(line.length() == 0) {
                // Only the first empty line after text closes a paragraph. For example, a, b,
                // blank, blank, c yields two paras: one holds a and b, the other holds c.
                if(!wasBlank) {
                    ret.appendChild(paraTag);
                    paraTag = doc.createElement("para");
                    wasBlank = true;
                }
             } else {
                wasBlank = false;
                paraTag.appendChild(doc.createTextNode(line + "\n"));
            }
            line = reader.readLine();
        }

        // Emits the last paragraph when the file does not end with an empty line.
        if(!wasBlank) {
            ret.appendChild(paraTag);
        }
        } finally {
            reader.close();
        }

        return ret;
    }

    public static Element importWrappedText(String file,
                                            Document doc,
                                            String tagName) throws Exception {
        Element ret = doc.createElement(tagName);
        ret.appendChild(importText(file, doc));
        // Marks the element with xml:space preserve so whitespace read from the file is kept.
        // importFile uses this for literallayout and programlisting.
        ret.setAttribute("xml:space", "preserve");
        return ret;
    }

    public static Node importDocBook(String file, Document doc) throws Exception {
        return importDocBook(new File(file), doc);
    }

    public static Node importDocBook(File file, Document doc) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The file is parsed without DTD validation.
        factory.setValidating(false);
        DocumentBuilder db = factory.newDocumentBuilder();

        Document inDoc = db.parse(file);
        Node child = inDoc.getDocumentElement();

        // Nodes from another document cannot be inserted directly. importNode makes a deep copy
        // owned by doc, which is returned unattached so the caller decides where it goes.
        child = doc.importNode(child, true);

        return child;

    }

    public static Node importExternalFile(String file, Document doc) {
        // Whichever of the two character codes occurs last marks where the base name begins. If
        // neither is present, lastIndexOf gives -1 and the name starts at 0.
        int idx = Math.max(file.lastIndexOf(47),
                           file.lastIndexOf(92));

        idx += 1;

        int extIdx = file.lastIndexOf('.');
        String fileName;

        // The extension is removed only when the last dot lies inside the base name.
        // report.v2.html gives report.v2, and a name with no dot is kept whole.
        if(extIdx > idx) {
            fileName = file.substring(idx, extIdx);
        } else {
            fileName = file.substring(idx);
        }

        return importExternalFile(file, doc, fileName);
    }

    public static Node importExternalFile(String file, Document doc, String rootName) {
        return importExternalFile(file, null, doc, rootName);
    }

    public static Node importExternalFile(String file, String url, Document doc,
                                          String rootName) {
        // Produces a placeholder rather than content. The url attribute holds the path with
        // backslashes changed to forward slashes. absolutepath is added only for a non-empty url
        // argument. The text content is rootName.
        Element ret = doc.createElement("rptgen:importpost");
        ret.setAttribute("xmlns:rptgen",
                         "http://www.mathworks.com/namespace/rptgen/import/v1");

        if(file != null && file.length() > 0) {
            ret.setAttribute("url", file.replace('\\','/'));
        }

        if(url != null && url.length() > 0) {
            ret.setAttribute("absolutepath", url.replace('\\','/'));
        }

        ret.appendChild(doc.createTextNode(rootName));
        return ret;
    }

    public static boolean scanDocumentForImports(String name) {
        return scanDocumentForImports(new File(name));
    }

    public static boolean scanDocumentForImports(File file) {
        boolean error = false;

        String       name = null;

        try {
            // This path determines the names of the .tmp and .bak files, with the absolute path as
            // the fallback.
            name = file.getCanonicalPath();
        } catch (IOException ioe) {
            name = file.getAbsolutePath();
        }

        File outfile = new File(name + ".tmp");
        FileReader   fileReader   = null;
        FileWriter   fileWriter   = null;

        try { 
            fileReader   = new FileReader(file);
            fileWriter   = new FileWriter(outfile);

            // Type 0, for an unrecognized extension, still lets the scan strip markers, because
            // only the insertion step depends on the type.
            int type = findImportType(file);
            error = scanDocumentForImports(fileReader, fileWriter,
                                           type, file.getParentFile());
        } catch (Exception e) {
            GenerationDisplayClient.staticAddMessage(
                "Could not import into file '" + file.getName() +
                "' (post-conversion)",
                2);
            GenerationDisplayClient.staticAddMessage(
                e.getMessage(),
                5);

        } finally {
            try {
                fileReader.close();
            } catch (Exception e2) {
                GenerationDisplayClient.staticAddMessage(
                    e2.getMessage(),
                    5);
            }

            try {
                fileWriter.close();
            } catch (Exception e2) {
                GenerationDisplayClient.staticAddMessage(
                    e2.getMessage(),
                    5);
            }
        }

        // error is true when at least one marker was replaced, not when something failed. Only
        // then does the merged copy replace the original.
        if(error) {
            File bakFile = new File(name + ".bak");
            boolean success = true;

            // Any older .bak is removed first so the rename can succeed. If the original cannot be
            // renamed it is deleted. The merged file is moved in only when one of those steps
            // worked.
            if(bakFile.exists()) {
                success = bakFile.delete();

                if(!success) {
                    GenerationDisplayClient.staticAddMessage(
                        "Unable to delete '" + bakFile.getAbsolutePath() + "'",
                        5);
                }
            }

            success = file.renameTo(bakFile);
            if(!success) {
                GenerationDisplayClient.staticAddMessage(
                    "Unable to rename '" + file.getAbsolutePath() +
                    "' to '" + bakFile.getAbsolutePath() +
                    "'.  Deleting instead.",
                    5);

                success = file.delete();

                if(!success) {
                    GenerationDisplayClient.staticAddMessage(
                        "Unable to delete '" + file.getAbsolutePath() + "'",
                        5);
                }
            }

            if(success) {
                try {
                    success = outfile.renameTo(new File(name));
                } catch (Exception e3) {
                    success = false;
                    GenerationDisplayClient.staticAddMessage(
                        e3.getMessage(),
                        5);
                }
            }

            if(!success) {
                GenerationDisplayClient.staticAddMessage(
                    "Could not rename merged file '" +
                    outfile.getAbsolutePath() +
                    "' to '" + name + "'",
                    2);
            }

        } else {
            // With nothing imported, the temporary copy is discarded and the original stays
            // untouched.
            outfile.delete();
        }

        // The result reports replaced markers even when the final rename did not succeed.
        return error;
    }

    private static int findImportType(File file) {
        String sourceName = file.getAbsolutePath().toLowerCase();

        // Plain .html and .rtf are checked first, then the extensions OutputFormat gives for the
        // html, rtf97, doc-rtf and html-dsssl formats.
        if(sourceName.endsWith(".html")) {
            return POST_TYPE_HTML;
        } else if(sourceName.endsWith(".rtf")) {
            return POST_TYPE_RTF;
        } else if(sourceName.endsWith(OutputFormat.getExtension("html").toLowerCase())) {
            return POST_TYPE_HTML;
        } else if(sourceName.endsWith(OutputFormat.getExtension("rtf97").toLowerCase())) {
            return POST_TYPE_RTF;
        } else if(sourceName.endsWith(OutputFormat.getExtension("doc-rtf").toLowerCase())) {
            return POST_TYPE_RTF;
        } else if(sourceName.endsWith(OutputFormat.getExtension("html-dsssl").toLowerCase())) {
            return POST_TYPE_HTML;
        }

        return 0;
    }

    private static boolean scanDocumentForImports(Reader reader,
                                                  Writer writer,
                                                  int postType,
                                                  File currentDirectory)
                                                   throws Exception {
        boolean err = false;
        BufferedReader buff = new BufferedReader(reader);
        BufferedWriter wbuff = new BufferedWriter(writer);

        int preLength = IMPORT_PRE.length();
        int endLength = IMPORT_END.length();

        String line = buff.readLine();

        int idx0 = 0, idx1 = 0;

        // Trace: for <p>-rG-ImPoRt-BeGiN- ./a.html -Rg-iMpOrT-eNd-</p>, the loop writes <p>,
        // resolves ./a.html against the document's folder and imports it. It then continues with
        // </p>, which the next pass copies with a newline. Several markers on one line are handled
        // the same way.
        while(line != null) {
            idx0 = line.indexOf(IMPORT_PRE);

            if(idx0 >= 0) {
                idx1 = line.indexOf(IMPORT_END, idx0);
            } else {
                wbuff.write(line);
                wbuff.newLine();
                line = buff.readLine();
                continue;
            }

            if(idx1 > idx0) {
                wbuff.write(line.substring(0, idx0));
                
                String fileName = line.substring(idx0 + preLength, idx1).trim();
                
                // Only names starting with a dot are resolved against currentDirectory; other
                // names are used as written.
                if(fileName.startsWith(".")) {
                    try {
                        fileName = new File(currentDirectory, fileName).getCanonicalPath();
                    } catch (IOException ioe) {
                        fileName = new File(currentDirectory, fileName).getAbsolutePath();
                    }
                    
                    fileName = fileName.replace('\\','/');
                }
                try {
                    
                    if(postType == POST_TYPE_HTML) {
                        importHTML(fileName, wbuff);                        
                    } else if(postType == POST_TYPE_RTF) {
                        importRTF(fileName, wbuff);
                    }

                    // Set after any marker whose import did not throw, whichever post type
                    // applied. A failed import still drops the marker and its file name from the
                    // output.
                    err = true;
                } catch (Exception e) {
                    GenerationDisplayClient.staticAddMessage(
                        "Could not import file '" + fileName +
                        "' (post-conversion)",
                        2);
                    GenerationDisplayClient.staticAddMessage(
                        e.getMessage(),
                        5);
                }

                line = line.substring(idx1 + endLength);
            } else {//If the Import tag is incomplete (end tag is not on this line
                    // we try to append the next line to the current line to find
                    // the Import Tag
                String nextLine = buff.readLine();
                
                if( nextLine == null ) {//If there is no more data
                    wbuff.write(line);//write out the orig line
                    line = nextLine;//do this to end the while loop
                } else {//If there is more data to read
                    // Joining removes the line break between the two lines, so a name split over
                    // lines is read as one string.
                    line = line.concat(nextLine);//just place the next line at the end of the current line
                }
            }
        }

        // Closing the buffered writer flushes the merged text into the .tmp file before the caller
        // renames it.
        buff.close();
        wbuff.close();

        return err;
    }
    
    /**
     * Copies the contents of the HTML file to the
     * text buffer specified.
     */
    private static void importHTML(String file, 
                                   BufferedWriter wbuff)
                                     throws Exception {
         // Lines are copied with the separator from newLine. The first line follows directly after
         // the text that preceded the marker.
         BufferedReader rbuff = new BufferedReader(new FileReader(file));
         try {
         String line = rbuff.readLine();
 
         while(line != null) {
             wbuff.write(line);
             wbuff.newLine();
 
             line = rbuff.readLine();
         }
         
         } finally {
             rbuff.close();
         }
    }    
    
    /**
     * Writes an INCLUDETEXT field to the specified file.
     * Relies on Word automatically determining the file
     * type based on the extension.
     */
    private static void importRTF(String file,
                                  BufferedWriter wbuff)
                                    throws Exception {
        wbuff.write("{\\field{\\*\\fldinst { INCLUDETEXT \"");
        char ch;
        
        // Each backslash in the path is written twice: a\b becomes a\\b.
        for(int i = 0; i < file.length(); ++i) {
            ch = file.charAt(i);
            wbuff.write(ch);
            
            if(ch == '\\') {
                wbuff.write(ch);
            }
        }
        
        wbuff.write("\" \\\\c MSRTF }}}");
    }
}
