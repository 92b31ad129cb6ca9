/*
 * Collects entity name and URI pairs and writes a DocBook XML header file made of an XML
 * declaration, a DOCTYPE using the public and system identifiers from DocbookDocument, and an
 * internal subset with one ENTITY declaration per pair. After the header, writeFile appends the
 * raw bytes of a sibling ".xfrag" file to the same stream and then deletes that fragment. Failures
 * are reported through GenerationDisplayClient (a summary at priority 2, the exception text at 5)
 * instead of being thrown.
 */
package com.mathworks.toolbox.rptgencore.docbook;

import com.mathworks.toolbox.rptgencore.GenerationDisplayClient;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;

/**  ***Class Documentation***
  *
  * Manages entity definitions within the formal document header.
  */
public class EntityManager {

    /**
     * Flat list of alternating name and URI strings, so its length stays even; toString, size and
     * writeFile all rely on reading two elements per pair.
     */
    private LinkedList fEntityList;

    public EntityManager() {
        super();

        fEntityList = new LinkedList();
    }

    /**
     * Display the content of this object.
     * @return String of bracketed entity name and URI pairs
     */
    @Override
    public String toString() {
        // Each pass takes one name and one URI, so addEntityDefinition("ch1", "ch1.xml") gives
        // "[ch1 ch1.xml]".
        StringBuffer flat = new StringBuffer();

        Iterator elements = fEntityList.iterator();

        while (elements.hasNext()) {
            flat.append("[");
            flat.append(elements.next().toString());
            flat.append(" ");
            flat.append(elements.next().toString());
            flat.append("]");
        }

        return flat.toString();
    }

    /**
     * Adds an entity definition.
     */
    public void addEntityDefinition(String entityName, String entityURI) {
        // Names are not checked for duplicates, so adding the same name twice writes two
        // declarations.
        fEntityList.add(entityName);
        fEntityList.add(entityURI);
    }

    /**
     * Get the number of registered URIs
     */
    public int size() {
        // Counts pairs, not elements: three definitions give six list elements and a size of 3.
        return fEntityList.size() / 2;
    }

    /**
     * Generate a complete header file for the formal document file.
     */
    public void writeFile(String fileName, String rootName, String encoding) {
        // A null or empty encoding becomes utf-8. The same name is used for the Java charset and
        // the XML declaration, so the two always agree.
        if (encoding == null || encoding.length() == 0) {
            encoding = "utf-8";
        }

        if (rootName == null || rootName.length() == 0) {
            rootName = "book";
        }

        OutputStream out = null;
        BufferedWriter writer = null;

        // If the file cannot be opened, nothing is written and the method returns after reporting.
        try {
            out = new FileOutputStream(fileName);

        } catch (IOException e) {
            GenerationDisplayClient.staticAddMessage(
                    "File '" + fileName + "' not writable.", 
                    2);

            GenerationDisplayClient.staticAddMessage(
                    e.getLocalizedMessage(), 
                    5);

            return;
        }

        try {
            // An unsupported encoding name throws an IOException here, which the catch below
            // reports.
            OutputStreamWriter oWriter = new OutputStreamWriter(out, encoding);
            writer = new BufferedWriter(oWriter);

            File baseDir = null;

            // Only for Shift_JIS are entity URIs resolved against the header file's directory into
            // absolute paths. If fileName has no parent directory, baseDir stays null and URIs are
            // written as given.
            if (encoding != null && encoding.equalsIgnoreCase("shift_jis")) {
                baseDir = new File(fileName).getParentFile();
            }

            // Write header block for DocBook XML document.

            writer.write("<?xml version=\"1.0\" encoding=\"");
            writer.write(encoding);
            writer.write("\"?>\n<!DOCTYPE ");
            writer.write(rootName);

            writer.write(" PUBLIC \"");
            writer.write(DocbookDocument.PUBLIC_ID);
            writer.write("\" \"");
            writer.write(DocbookDocument.SYSTEM_ID);
            writer.write("\"");

            // The bracketed internal subset appears only when there are entities, for example [
            // then <!ENTITY ch1 SYSTEM "ch1.xml"> then ]; otherwise the DOCTYPE closes directly.
            if (fEntityList.size() > 0) {
                writer.write(" [\n");

                Iterator iterator = fEntityList.iterator();

                while (iterator.hasNext()) {
                    writer.write("<!ENTITY ");
                    writer.write(iterator.next().toString());
                    writer.write(" SYSTEM \"");

                    String src = iterator.next().toString();

                    if (baseDir != null) {
                        File srcFile = new File(baseDir, src);
                        try {
                            // Falls back to the absolute path when canonical resolution fails.
                            src = srcFile.getCanonicalPath();
                        } catch (IOException e) {
                            src = srcFile.getAbsolutePath();
                        }
                    }

                    writer.write(src);
                    writer.write("\">\n");
                }

                writer.write("]");
            }

            writer.write(">\n");
            // The flush must happen before catFiles writes straight to out; otherwise buffered
            // header text would land after the fragment bytes.
            writer.flush();

            catFiles(fileName, out);

        } catch (IOException e) {
            GenerationDisplayClient.staticAddMessage(
                    "Unable to write entity header.", 
                    2);

            GenerationDisplayClient.staticAddMessage(
                    e.getLocalizedMessage(), 
                    5);
        } finally {
            // Closing the writer also closes out. The else branch covers a failure before the
            // writer was built, such as a bad encoding.
            try{
                if (writer != null) {
                    writer.close();
                } else {
                    out.close();
                }
            } catch (IOException e){
                GenerationDisplayClient.staticAddMessage(
                        "Unable to close header file.", 
                        2);
                    GenerationDisplayClient.staticAddMessage(
                            e.getLocalizedMessage(), 
                            5);
            }
        }
    }
    
    /**
     * The fragment name is fileName plus ".xfrag". Its bytes are copied unchanged, in 512-byte
     * chunks, not re-encoded. The delete is reached after a complete copy, or when the fragment is
     * absent or cannot be opened; a failed copy propagates first.
     */
    private void catFiles(String fileName, OutputStream out) throws IOException {
        File fragment = new File(fileName + ".xfrag");
        
        if (fragment.exists()) {
            FileInputStream fragIn;
            
            try {
                fragIn = new FileInputStream(fragment);
            } catch (FileNotFoundException e) {
                return;
            }
            
            try {
                byte[]  buffer  = new byte[512];
                int     length  = fragIn.read(buffer);
                
                // read returns -1 at end of file, which ends the loop.
                while (length > 0) {
                    out.write(buffer, 0, length);
                    length = fragIn.read(buffer);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                fragIn.close();
            }
        }
        
        fragment.delete();
    }
} // end EntityManager
