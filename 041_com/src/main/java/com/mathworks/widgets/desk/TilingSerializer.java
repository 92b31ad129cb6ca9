/*
 * Converts a tiling object to and from UTF-8 XML, reading from or writing to a file, a string, a
 * Writer or a Reader. The file and string overloads only wrap their source or target and delegate
 * to the Writer and Reader overloads, which do the real work. The Writer overload puts the element
 * from DTDocumentContainer.tilingToXML into a new DOM document and writes it through XMLUtils. The
 * Reader overload parses with SimpleDOMParser and passes the root to
 * DTDocumentContainer.tilingFromXML. No method throws: exceptions are printed, and the deserialize
 * overloads return null on failure.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.SimpleElement;

import com.mathworks.mwswing.SimpleDOMParser;
import com.mathworks.xml.XMLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TilingSerializer {

    private TilingSerializer() {}

    public static void serialize(Object tiling, File to) {
        FileOutputStream fos = null;
        try {
            // Opening the stream creates or truncates the target file before any XML is produced,
            // so a later failure leaves that file empty or partly written.
            fos = new FileOutputStream(to);
            serialize(tiling, new OutputStreamWriter(fos, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not serialization succeeded, and a failure while
            // closing is ignored.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ignored) { }
        }
    }

    public static Object deserialize(File file) {
        Object retVal = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            // The file is decoded as UTF-8 to match the encoding the serialize overloads write.
            Reader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            retVal = deserialize(reader);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ignored) { }
        }

        // Null when the file could not be opened, read or turned back into a tiling.
        return retVal;
    }

    public static String serialize(Object tiling) {
        StringWriter writer = new StringWriter();
        serialize(tiling, writer);
        // If serialization fails, the exception is only printed, and the returned string holds
        // whatever had been written up to that point.
        return writer.toString();
    }

    public static Object deserialize(String string) {
        return deserialize(new StringReader(string));
    }

    public static void serialize(Object tiling, Writer writer) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            Document doc = builder.newDocument();
            // The element is built from doc because a DOM node can only be appended to the
            // document that created it; it becomes the single root.
            doc.appendChild(DTDocumentContainer.tilingToXML(tiling, doc));
            XMLUtils.serializeXML(doc, writer, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object deserialize(Reader reader) {
        Object retVal = null;

        try {
            SimpleDOMParser parser = new SimpleDOMParser();
            SimpleElement doc = parser.parse(reader);
            // The parsed root element is handed over whole, so every tiling rule lives in
            // DTDocumentContainer.
            retVal = DTDocumentContainer.tilingFromXML(doc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }
}
