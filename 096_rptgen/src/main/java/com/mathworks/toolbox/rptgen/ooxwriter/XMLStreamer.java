package com.mathworks.toolbox.rptgen.ooxwriter;

import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * The <code>XMLStreamer</code> class contains a single static method - 
 * <code>saveXmlInStream</code> - that streams a dom4j <code>Document</code>
 * object to a <code>java.io.OutputStream</code>. 
 */
public class XMLStreamer
{
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private XMLStreamer() {}

    /**
     * Serialize a dom4j <code>Document</code> object to an 
     * <code>OutputStream</code>. The serialization uses a compact format,
     * but text content is not trimmed.
     * The output XML is formatted with the encoding value declared as UTF-8.
     * @param doc A dom4j <code>Document</code> to stream to an 
     * <code>OutputStream</code>.
     * @param output The output stream that the document will stream to.
     * @return <code>true</code> if the document has been written
     * without any errors, <code>false</code> otherwise.
     */
    public static boolean saveXmlInStream(Document doc, OutputStream output)
    {
        try {
            OutputFormat format = OutputFormat.createCompactFormat();
            format.setEncoding("UTF-8");
            // The compact format trims text by default. Turning that off keeps the spaces inside
            // w:t that preserveWhiteSpace relies on.
            format.setTrimText(false);

            XMLWriter writer = new XMLWriter(output, format);
            // The output stream is not closed here, so the caller still owns it.
            writer.write(doc);
            // The writer buffers its output internally.
            writer.flush();
        } 
        catch (Exception ex)
        {
            // Any exception, including I/O errors, is reduced to false and its details are lost.
            return false;
        }
        
        return true;
    }
}
