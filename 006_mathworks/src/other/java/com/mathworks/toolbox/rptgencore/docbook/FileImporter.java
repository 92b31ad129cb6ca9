/*
 * Builds DOM nodes from files for a report and later merges imported content into the converted
 * output. importFile dispatches on a type string to one of these: text nodes, paragraphs split per
 * line or per blank line, whitespace-preserving wrapped text, a parsed XML file, highlighted code
 * via CodeAsXML, or a placeholder element naming an external file. scanDocumentForImports works on
 * an HTML or RTF output file, chosen by extension. It replaces each span between the begin and end
 * marker strings with the named file's lines (HTML) or an RTF INCLUDETEXT field. The result is
 * written to a ".tmp" file, which replaces the original only when a marked span was processed
 * without an exception; the original is kept as ".bak".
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

public class FileImporter{
    
    /**
     * Type keys accepted by importFile, matched with exact, case-sensitive equals.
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
     * Delimiters around a file path in converted output. The end marker is searched only after the
     * begin marker.
     */
    private static final String IMPORT_PRE = "-rG-ImPoRt-BeGiN-";
    private static final String IMPORT_END = "-Rg-iMpOrT-eNd-";
    
    /**
     * Codes returned by findImportType. The code 0 means neither format, and then marked spans are
     * removed without any content being inserted.
     */
    private static final int POST_TYPE_HTML = 1;
    private static final int POST_TYPE_RTF  = 2;
    
    /**
     * Import the file 'filename' using the document
     * 'outputDocument' as the target for the file,
     * as importType format.
     *
     */
    public static Node importFile(String importType, String filename, 
                                  Document outputDocument) throws Exception {
        // importType must not be null. An unrecognized type falls through and returns null.
        if (importType.equals(TEXT))
            return importText(filename, outputDocument);
        else if (importType.equals(PARA_LB))
            return importLineDelimitedText(filename, outputDocument);
        else if (importType.equals(PARA_EMPTYROW))
            return importBlankLineDelimitedText(filename, outputDocument);
        else if (importType.equals(HONORSPACES))
            return importWrappedText(filename, outputDocument, "literallayout");
        else if (importType.equals(FIXEDWIDTH))
            return importWrappedText(filename, outputDocument, "programlisting");
        else if (importType.equals(DOCBOOK))
            return importDocBook(filename, outputDocument);
        else if (importType.equals(EXTERNAL))
            return importExternalFile(filename, outputDocument);
        else if (importType.equals(CODE))
            return CodeAsXML.xmlize(outputDocument, new File(filename));

        return null;
    }

    /**
     * Imports a text file as a DocumentFragment.
     * (keeps the text as lines in the file and
     * wraps it in a document fragment, so there's
     * no extra markup).
     */
    public static DocumentFragment importText(String filename, 
                                              Document outputDocument) throws Exception {
        // readLine drops each line terminator and "\n" is appended instead, so CRLF input becomes
        // LF and a last line without a newline gains one. FileReader uses the platform default
        // charset.
        DocumentFragment retVal = outputDocument.createDocumentFragment();
        BufferedReader source = new BufferedReader(new FileReader(filename));
        try{
        String thisLine;
        
        thisLine = source.readLine();
        while (thisLine != null){
            retVal.appendChild(outputDocument.createTextNode(thisLine + "\n"));
            thisLine = source.readLine();
        }
        }finally{
            source.close();
        }
        return retVal;
    }
    
    public static DocumentFragment importLineDelimitedText(String filename, 
            Document outputDocument) throws Exception {
        DocumentFragment retVal = outputDocument.createDocumentFragment();
        BufferedReader source = new BufferedReader(new FileReader(filename));
        try{
        Element para;
        String thisLine;
        
        thisLine = source.readLine();
        while (thisLine != null){
            // Every non-empty line becomes its own para and empty lines are skipped, so "a\n\nb"
            // gives two paras. A whitespace-only line still counts as non-empty.
            if (thisLine.length() > 0){
                para = outputDocument.createElement("para");
                para.appendChild(outputDocument.createTextNode(thisLine));
                retVal.appendChild(para);
            }
            thisLine = source.readLine();
        }
        }finally{
            source.close();
        }
        return retVal;
    }
    
    public static DocumentFragment importBlankLineDelimitedText(String filename, 
            Document outputDocument) throws Exception {
        DocumentFragment retVal = outputDocument.createDocumentFragment();
        BufferedReader source = new BufferedReader(new FileReader(filename));
        try{
        Element para;
        String thisLine;
        boolean paraEmpty;
        
        // Lines accumulate in one para until a blank line. "a\nb\n\nc" gives para("a\n" "b\n") and
        // para("c\n"). The paraEmpty guard keeps runs of blank lines from producing empty paras.
        para = outputDocument.createElement("para");
        thisLine = source.readLine();
        paraEmpty = true;
        while (thisLine != null){
            if (thisLine.length() == 0){
                if (!paraEmpty){
                    retVal.appendChild(para);
                    para = outputDocument.createElement("para");
                    paraEmpty = true;
                }
            }else{
                para.appendChild(
                        outputDocument.createTextNode(thisLine + "\n"));
                paraEmpty = false;
            }
            thisLine = source.readLine();
        }
        // Emits the last paragraph when the file does not end with a blank line.
        if (!paraEmpty)
            retVal.appendChild(para);
        }finally{
            source.close();
        }
        return retVal;
    }
    
    /**
     *
     * Import a text document and wrap it in an element
     * named wrapperTag... please use "literallayout"
     * to preserve whitespace.
     *
     */
    public static Element importWrappedText(String filename, 
                                            Document outputDocument, 
                                            String wrapperTag) throws Exception {
        // The xml:space attribute on the wrapper tells later processing to keep the text's spaces
        // and line breaks.
        Element retVal = outputDocument.createElement(wrapperTag);
        retVal.appendChild(importText(filename, outputDocument));
        retVal.setAttribute("xml:space","preserve");
        return retVal;        
    }
    
    /**
     *
     * Import another XML file.  This method does NOT apply to
     * import *of* Docbook to/from other formats!
     *
     */
    public static Node importDocBook(String filename, 
            Document outputDocument) throws Exception {
        return importDocBook(new File(filename),outputDocument);
    }                                                                             
    
    public static Node importDocBook(File file, 
            Document outputDocument) throws Exception {
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Document importDocument;

        factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(false);
        builder = factory.newDocumentBuilder();
        importDocument = builder.parse(file);

        // Deep-copies only the root element into outputDocument; nodes outside the root are
        // dropped. The copy is not inserted, so the caller must append it.
        return outputDocument.importNode(importDocument.getDocumentElement(),true);
    }

    public static Node importExternalFile(String srcfile, 
                                          Document outputDocument) {

        // Takes the name after the last '/' or '\\', and with neither, max(-1,-1)+1 gives 0. For
        // "dir\\sub/file.tar.gz" the title becomes "file.tar". For "dir.d/file" the dot lies
        // before the name start, so the title is the whole "file".
        int last = Math.max(srcfile.lastIndexOf('/'), srcfile.lastIndexOf('\\')) + 1;
        int lastDot = srcfile.lastIndexOf('.');
        String fileStrippedExtension;

        if (lastDot > last) {
            fileStrippedExtension = srcfile.substring(last, lastDot);
        } else {
            fileStrippedExtension = srcfile.substring(last);
        }
        
        return importExternalFile(srcfile, outputDocument, fileStrippedExtension);
    }

    public static Node importExternalFile(String srcFile, Document outputDocument, String title){
        return importExternalFile(srcFile, null, outputDocument, title);
    }

    public static Node importExternalFile(String srcFile, String absSrcFile, Document outputDocument, String title){
        
        // The placeholder is an element with the rptgen prefix, whose namespace is declared by an
        // attribute. Null or empty paths are omitted and backslashes become forward slashes. The
        // title is the element's text.
        Element retVal = outputDocument.createElement("rptgen:importpost");
        retVal.setAttribute("xmlns:rptgen", "http://www.mathworks.com/namespace/rptgen/import/v1");

        if (srcFile != null && srcFile.length() > 0) {
            retVal.setAttribute("url", srcFile.replace('\\','/'));
        }

        if (absSrcFile != null && absSrcFile.length() > 0) {
            retVal.setAttribute("absolutepath", absSrcFile.replace('\\','/'));
        }

        retVal.appendChild(outputDocument.createTextNode(title));
           
        return retVal;
    }
    
    //////////////////////////////////////////////////////////////////////
    ////////Post-conversion methods (merging generated RTF or HTML) //// :
    
    /**
     * File merge for single-file and multi-file import post-processing.
     * Returns whether any information was actually merged into the file.
     */
    public static boolean scanDocumentForImports(String outputFile){
     return scanDocumentForImports(new File(outputFile));
    }

    /**     
     * File merge for single-file and multi-file import post-processing.
     * Returns whether any information was actually merged into the file.
     */
    public static boolean scanDocumentForImports(File outputFile){
        // The canonical path is used to name the .tmp and .bak files next to the resolved output
        // file.
        String outputFileCanon;
        try{
            outputFileCanon = outputFile.getCanonicalPath();
        }catch (IOException e){
            outputFileCanon = outputFile.getAbsolutePath();
        }

        File outputFileTmp = new File(outputFileCanon + ".tmp");

        FileReader fr = null;
        FileWriter fw = null;
        boolean retVal = false;

        try{
            // Any exception while opening or scanning is reported and leaves retVal false, so the
            // partial .tmp is deleted below.
            fr = new FileReader(outputFile);
            fw = new FileWriter(outputFileTmp);
            int importType = findImportType(outputFile);
            retVal = scanDocumentForImports(fr, fw, importType, outputFile.getParentFile());
        }catch (Exception e){
            GenerationDisplayClient.staticAddMessage(
                    "Could not import into file '" + outputFile.getName() + "' (post-conversion)", 
                    2);

            GenerationDisplayClient.staticAddMessage(
                    e.getMessage(), 5);
        }finally{
            try{
                fr.close();
            }catch (Exception e2){
                GenerationDisplayClient.staticAddMessage(
                        e2.getMessage(), 5);
            }
            try{
                fw.close();
            }catch (Exception e2){
                GenerationDisplayClient.staticAddMessage(
                        e2.getMessage(), 5);
            }
        }

        // Replacement order is: remove the old .bak, move the output to .bak (or delete it if the
        // move fails), then move .tmp into the original path. The original path must be free
        // before .tmp can take its name.
        if (retVal){
            File bakFile = new File(outputFileCanon + ".bak");
            
            boolean doRename = true;

            if (bakFile.exists()){
                doRename = bakFile.delete();
                if (!doRename)
                        GenerationDisplayClient.staticAddMessage(
                                "Unable to delete '" + bakFile.getAbsolutePath() + "'", 
                                5);
            }
            
            doRename = outputFile.renameTo(bakFile);
            if (!doRename){
                GenerationDisplayClient.staticAddMessage(
                        "Unable to rename '" + outputFile.getAbsolutePath() + 
                        "' to '" + bakFile.getAbsolutePath() + "'.  Deleting instead.", 
                        5);

                doRename = outputFile.delete();

                if (!doRename){
                    GenerationDisplayClient.staticAddMessage(
                            "Unable to delete '" + outputFile.getAbsolutePath() + "'", 
                            5);
                }
            }
            
            if (doRename){
                try{
                doRename = outputFileTmp.renameTo(new File(outputFileCanon));
                }catch (Exception e2){
                    doRename = false;
                    GenerationDisplayClient.staticAddMessage(
                            e2.getMessage(), 5);
                }
            }
            
            if (!doRename)
                GenerationDisplayClient.staticAddMessage(
                        "Could not rename merged file '" + 
                        outputFileTmp.getAbsolutePath() + "' to '" + 
                        outputFileCanon + "'", 
                        2);
        }else{
            // Nothing was merged, so the original stays untouched and the temporary copy is
            // discarded.
            outputFileTmp.delete();
        }
        
        return retVal;
    }
    
    /**
     * Compares in lower case, checking literal .html and .rtf first and then the extensions
     * OutputFormat gives for several format names. Anything else yields 0.
     */
    private static int findImportType(File outputFile){
        String outputPath = outputFile.getAbsolutePath().toLowerCase();
        
        if (outputPath.endsWith(".html")){
            return POST_TYPE_HTML;
        }else if (outputPath.endsWith(".rtf")){
            return POST_TYPE_RTF;
        }else if (outputPath.endsWith(OutputFormat.getExtension("html").toLowerCase())){
            return POST_TYPE_HTML;
        }else if (outputPath.endsWith(OutputFormat.getExtension("rtf97").toLowerCase())){
            return POST_TYPE_RTF;
        }else if (outputPath.endsWith(OutputFormat.getExtension("doc-rtf").toLowerCase())){
            return POST_TYPE_RTF;
        }else if (outputPath.endsWith(OutputFormat.getExtension("html-dsssl").toLowerCase())){
            return POST_TYPE_HTML;
        }else{
            return 0;
        }
    }
        
    /**
     * Lines without a begin marker are copied followed by a newline. Otherwise, the text before
     * the marker is written, the trimmed path between the markers is imported, and the rest after
     * the end marker becomes the current line and is scanned again, so several markers on one line
     * are each handled. For example, "x" + marked a.html + "y" writes x, then a.html's lines, then
     * "y" and a newline.
     */
    private static boolean scanDocumentForImports(Reader in, Writer out, int importType, 
            File parentDirectory) throws Exception{
        boolean retVal = false;
        BufferedReader source = new BufferedReader(in);
        BufferedWriter dest = new BufferedWriter(out);
        String currentLine;
        int importStart, importEnd;
        String importFile;
        int importBeginLength = IMPORT_PRE.length();
        int importEndLength   = IMPORT_END.length();
        
        currentLine = source.readLine();
        while (currentLine != null){
            importStart = currentLine.indexOf(IMPORT_PRE);
            if (importStart < 0){
                dest.write(currentLine);
                dest.newLine();
                currentLine = source.readLine();
            }else{
                importEnd = currentLine.indexOf(IMPORT_END, importStart);
                if (importEnd > importStart){
                    dest.write(currentLine.substring(0, importStart));
                    
                    importFile = currentLine.substring(
                        importStart + importBeginLength, importEnd).trim();
                    
                    // Only paths starting with "." are resolved against the output file's
                    // directory and given forward slashes; other paths are used as written.
                    if (importFile.startsWith(".")){
                        try{
                            importFile = new File(parentDirectory, importFile).getCanonicalPath();
                        }catch (IOException e){
                            importFile = new File(parentDirectory, importFile).getAbsolutePath();
                        }
                        
                        importFile = importFile.replace('\\', '/');
                    }
                    
                    try{
                        if (importType == POST_TYPE_HTML)
                            importHTML(importFile, dest);
                        else if (importType == POST_TYPE_RTF)
                            importRTF(importFile, dest);
                        // Set even when importType is 0 and nothing was inserted, because the span
                        // was still removed.
                        retVal = true;
                    }catch (Exception e){
                        GenerationDisplayClient.staticAddMessage(
                                "Could not import file '" + importFile + "' (post-conversion)", 
                                2);

                        GenerationDisplayClient.staticAddMessage(
                                e.getMessage(), 5);
                    }
                    
                    currentLine = currentLine.substring(importEnd + importEndLength);
                }else{
                    // The end marker may be on a following line
                    String line2 = source.readLine();
                    if (line2 == null){
                        dest.write(currentLine);
                        currentLine = line2;
                    }else{
                        currentLine += line2;
                    }
                }
            }
        }
        // Closing dest flushes the merged text into the .tmp writer.
        source.close();
        dest.close();
        
        return retVal;
    }
    
    private static void importHTML(String fileName, 
                                   BufferedWriter outputWriter) throws Exception{
        // Lines are copied verbatim, each ended with the platform line separator.
        BufferedReader source = new BufferedReader(new FileReader(fileName));
        try{
        String currentLine;

        currentLine = source.readLine();
        while (currentLine != null){
            outputWriter.write(currentLine);
            outputWriter.newLine();
            currentLine = source.readLine();
        }
        }finally{
            source.close();
        }
    }
    
    /**
     * Writes an RTF field whose instruction is INCLUDETEXT with the quoted path. Each backslash in
     * the path is doubled, so C:\a\b.rtf is written as C:\\a\\b.rtf.
     */
    private static void importRTF(String fileName, BufferedWriter fw) throws Exception{
        fw.write("{\\field{\\*\\fldinst { INCLUDETEXT \"");
        
        char c;
        for (int i = 0; i < fileName.length(); ++i){
            c = fileName.charAt(i);
            fw.write(c);
            if (c == '\\')
                fw.write(c);
        }
        fw.write("\" \\\\c MSRTF }}}");
    }
    
} // end FileImporter
