/*
 * Collects entity name and path pairs and writes them as the internal subset of a DocBook DOCTYPE
 * header. writeFile writes the XML declaration and DOCTYPE, then appends the raw bytes of a
 * companion file named fileName plus ".xfrag" and deletes that file. Failures are reported through
 * GenerationDisplayClient messages rather than thrown.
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

/**
 * Class representing a list of entity definitions that can be
 * output directly as document type
 */
public class EntityManager {

    /**
     * Flat list of alternating entries: even positions hold entity names and odd positions their
     * paths. addEntityDefinition always adds both, which keeps the length even, and toString, size
     * and writeFile rely on that.
     */
    private LinkedList fEntityList;

    /**
     * Creates an empty list of entity definitions
     */
    public EntityManager() {
        fEntityList = new LinkedList();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        Iterator it = fEntityList.iterator();

        // Each pass consumes one name and one path, giving for example "[ch1 ch1.xml]".
        while (it.hasNext()) {
            sb.append("[");
            sb.append(it.next().toString());
            sb.append(" ");
            sb.append(it.next().toString());
            sb.append("]");
        }

        return sb.toString();
    }

    /**
     * Add an entry to the list of entity definitions.
     *
     * @param entityName the name by which the entity is referenced
     * @param filePath   the file system path (assumed relative to the document
     *                   location) that the entity refers to
     */
    public void addEntityDefinition(String entityName, String filePath) {
        fEntityList.add(entityName);
        fEntityList.add(filePath);
    }

    public int size() {
        // Counts pairs, so six stored strings give 3.
        return (fEntityList.size() / 2);
    }

    public void writeFile(String fileName,
                          String docName,
                          String docEncoding) {

        String encoding = docEncoding;

        // The same encoding string is used in the declaration and as the Java charset name, so
        // they always agree. An unknown name makes OutputStreamWriter throw an IOException, which
        // is caught below.
        if (docEncoding == null || docEncoding.length() == 0) {
            encoding = "utf-8";
        }

        if (docName == null || docName.length() == 0) {
            docName = "book";
        }

        FileOutputStream out = null;
        BufferedWriter writer = null;

        try {
            // Opening the stream truncates any existing file, so the header always starts at byte
            // 0.
            out = new FileOutputStream(fileName);
        } catch (IOException ex) {
            GenerationDisplayClient.staticAddMessage("File '" + fileName + "' not writable.",
                    2);
            GenerationDisplayClient.staticAddMessage(ex.getLocalizedMessage(),
                    5);

            return;
        }

        try {
            writer = new BufferedWriter(new OutputStreamWriter(out, encoding));

            // Write the header using the root element as the doctype element
            writer.write("<?xml version=\"1.0\" encoding=\"" +
                    encoding +
                    "\"?>\n" +
                    "<!DOCTYPE " +
                    docName +
                    " PUBLIC \"" +
                    DocbookDocument.PUBLIC_ID +
                    "\" \"" +
                    DocbookDocument.SYSTEM_ID +
                    "\"");

            // With one pair ("ch1", "ch1.xml") this adds " [\n<!ENTITY ch1 SYSTEM "ch1.xml">\n]"
            // before the closing ">". With no pairs the DOCTYPE has no internal subset.
            if (fEntityList.size() > 0) {
                writer.write(" [\n");

                Iterator it = fEntityList.iterator();

                while (it.hasNext()) {
                    writer.write("<!ENTITY ");
                    writer.write(it.next().toString());
                    writer.write(" SYSTEM \"");
                    writer.write(it.next().toString());
                    writer.write("\">\n");
                }

                writer.write("]");
            }

            writer.write(">\n");
            // catFiles writes straight to out, bypassing the buffered writer. The header must be
            // flushed first, or the fragment bytes could land before it.
            writer.flush();
            catFiles(fileName, out);
        } catch (IOException ex) {
            GenerationDisplayClient.staticAddMessage("Unable to write entity header.",
                    2);
            GenerationDisplayClient.staticAddMessage(ex.getLocalizedMessage(),
                    5);
        } finally {
            try {
                // Closing the BufferedWriter also closes out. When the writer was never built, out
                // is closed directly instead.
                if (writer != null) {
                    writer.close();
                } else {
                    out.close();
                }
            } catch (IOException e2) {
                GenerationDisplayClient.staticAddMessage("Unable to close header file.",
                        2);
                GenerationDisplayClient.staticAddMessage(e2.getLocalizedMessage(),
                        5);
            }
        }
    }

    private void catFiles(String baseName, OutputStream out)
            throws java.io.IOException {
        // The fragment's bytes are copied unchanged, not re-encoded to the header's encoding.
        File fragFile = new File(baseName + ".xfrag");

        if (fragFile.exists()) {
            FileInputStream in;

            try {
                in = new FileInputStream(fragFile);
            } catch (FileNotFoundException ex) {
                return;
            }

            try {
                byte[] buff = new byte[512];
                int len = in.read(buff);

                // read returns -1 at end of file, which ends the 512-byte copy loop.
                while (len > 0) {
                    out.write(buff, 0, len);
                    len = in.read(buff);
                }
            } catch (java.io.IOException ex) {
                // Closes the input before rethrowing and nulls it so the finally block does not
                // close it again.
                if (in != null) {
                    in.close();
                    in = null;
                }

                throw ex;
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }

        // Also runs when the fragment never existed, with no effect. The early return on
        // FileNotFoundException skips the delete.
        fragFile.delete();
    }
}
