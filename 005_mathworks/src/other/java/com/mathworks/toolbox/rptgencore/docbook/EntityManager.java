/*
 * Collects entity name and URI pairs and writes them as external entity declarations inside a
 * DocBook document type declaration. If a companion .xfrag file exists, its raw bytes are appended
 * after that. writeFile opens the output and has writeHeader serialize the prolog through
 * MyXmlSerializer. It then flushes, copies the fragment with catFiles and closes. Failures are
 * reported through GenerationDisplayClient rather than thrown.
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
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.SAXException;

/**
 * Manages a list of entity declarations, producing a simple
 * DTD module containing the list when requested.
 */
public class EntityManager {
    /**
     * A flat list of alternating name and URI strings. Every reader walks it two items at a time,
     * so entries must always be added in pairs.
     */
    private LinkedList fEntityList = new LinkedList();
    
    /**
     * Generates a packed printable representation of the
     * entity list.
     */
    public String toString() {
        StringBuffer   buff = new StringBuffer();
        Iterator       iter = this.fEntityList.iterator();
        
        while(iter.hasNext()) {
            buff.append("[");
            // Each loop pass consumes one pair: after addEntityDefinition("a", "x.xml") the result
            // is [a x.xml].
            buff.append(iter.next().toString());
            buff.append(" ");
            buff.append(iter.next().toString());
            buff.append("]");
        }
        
        return buff.toString();
    }
    
    /**
     * Saves a new entity definition.  Duplicates are allowed.
     */
    public void addEntityDefinition(String name, String uri) {
        this.fEntityList.add(name);
        this.fEntityList.add(uri);
    }
    
    /**
     * Returns the number of entity declarations so far.
     */
    public int size() {
        // Halved because each declaration occupies two list slots.
        return (this.fEntityList.size() / 2);
    }
    
    /**
     * Creates or overwrites a file with the given name
     * with a complete DTD.  Any text in a file entitled
     * <filename>.xfrag is incorporated as well.
     */
    public void writeFile(String name, String root, String encoding) {
        // Null or empty arguments fall back to utf-8 and a book root element.
        if(encoding == null || encoding.length() == 0) {
            encoding = "utf-8";
        }
        
        if(root == null || root.length() == 0) {
            root = "book";
        }
        
        OutputStream   out;
        BufferedWriter writer = null;
        
        try {
            out = new FileOutputStream(name);
        } catch (IOException ioe) {
            GenerationDisplayClient.staticAddMessage(
                "File '" + name + "' not writable.",
                2);

            GenerationDisplayClient.staticAddMessage(
                ioe.getLocalizedMessage(),
                5);

            return;
        }
        
        try {
            // An unknown encoding makes this constructor throw an IOException before writer is
            // assigned. The finally block handles that case by closing the raw stream itself.
            writer = new BufferedWriter(
                new OutputStreamWriter(out, encoding));

            writeHeader(writer, root, encoding);
            
            // The header must leave the writer's buffer before catFiles writes raw bytes to the
            // same stream. Otherwise fragment bytes would land ahead of the buffered header text.
            writer.flush();

            catFiles(name, out);
        } catch (IOException ioe) {
            GenerationDisplayClient.staticAddMessage(
                "Unable to write entity header.",
                2);

            GenerationDisplayClient.staticAddMessage(
                ioe.getLocalizedMessage(),
                5);

            return;
        } catch (SAXException saxe) {
            GenerationDisplayClient.staticAddMessage(
                "Unable to write entity header.",
                2);

            GenerationDisplayClient.staticAddMessage(
                saxe.getLocalizedMessage(),
                5);

            return;
        } finally {
            if(writer == null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // When the writer exists, closing it also closes the underlying file stream.
            closeWriter(writer);
        }
    }

    private void closeWriter(Writer writer) {
        if(writer == null) {
            return;
        }

        try {
            writer.close();
        } catch (IOException ioe) {
            GenerationDisplayClient.staticAddMessage(
                "Unable to close header file.",
                2);

            GenerationDisplayClient.staticAddMessage(
                ioe.getLocalizedMessage(),
                5);
        }
    }

    /**
     * Serializes the contents of the object using the specified DTD
     * and the list of defined entities.
     */
    private void writeHeader(Writer writer, String dtd, String encoding)
                                                     throws IOException,
                                                            SAXException 
    {
        MyXmlSerializer serializer = new MyXmlSerializer(writer, encoding);
        Iterator iter;
        
        serializer.startDocument();            
        serializer.startDTD(dtd, DocbookDocument.PUBLIC_ID, DocbookDocument.SYSTEM_ID);
        
        if(this.fEntityList.size() > 0) {
            iter = this.fEntityList.iterator();
            
            while(iter.hasNext()) {
                // Each entity is declared with no public identifier and its URI as the system
                // identifier.
                serializer.externalEntityDecl(
                    iter.next().toString(), null, iter.next().toString());
            }
        }
        
        serializer.endDTD();
        serializer.flushDTD(dtd);
        serializer.endDocument();
    }
    
    /**
     * Writes the contents of the specified file to the
     * open output stream.  Used to include existing
     * .xfrag files in the new DTD.
     */
    private void catFiles(String name, OutputStream out) throws IOException {
        // The fragment's bytes are copied verbatim, with no conversion to the chosen encoding.
        File xfrg = new File(name + ".xfrag");
        
        if(xfrg.exists()) {
            FileInputStream in;
            
            try {
                in = new FileInputStream(xfrg);
            } catch (FileNotFoundException fnfe) {
                return;
            }

            try {            
                byte[] buff = new byte[512];
                int    size;
    
                size = in.read(buff);
    
                while(size > 0) {
                    out.write(buff, 0, size);
                    size = in.read(buff);
                }
            } catch (IOException ioe) {
                throw ioe;
            } finally {
                in.close();
            }
        }
        
        // Runs whether or not the fragment existed, so a successful copy consumes the fragment. An
        // exception while copying is rethrown first and leaves the file in place.
        xfrg.delete();
    }    
    
    private class MyXmlSerializer extends XMLSerializer {
        MyXmlSerializer(Writer out, String encoding) throws IOException {
            // The true argument turns on indentation of the serialized header.
            super(out, new OutputFormat("xml", encoding, true));
        }
        
        /**
         * Exposes the serializer's protected startDocument(String) overload, which writes the
         * prolog for the named root element using the DTD events collected so far.
         */
        public void flushDTD(String docName) throws IOException {
            startDocument(docName);
        }
    }
}
