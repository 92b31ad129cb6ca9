/*
 * Smart-indents a string of M code by loading it into a fresh BaseDocument, running MFormatter
 * over the whole text with its formatting type switched to "SmartIndent", and writing the document
 * back out as a string. The public indentText drives the private overload, whose finally block
 * restores the formatter's earlier formatting type and closes the writer even when reformatting
 * throws.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.widgets.text.SmartFormatter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.text.BadLocationException;

import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Formatter;

/** 
* Utilities actually implemented uniquely in M. 
*/

public class MUtilities
{
    /**
     * Smart-indents the given M code and returns the indented text.
     */
    static public String indentText( String code ) throws IOException, 
                                                          BadLocationException
    {
        // The document exists only for this call, so reformatting touches no buffer the caller can
        // see.
        BaseDocument doc = new BaseDocument(DefaultMKit.class, false);

        readIntoDocument( code, doc);

        String result = indentText( doc, new MFormatter(DefaultMKit.class), 0, doc.getLength() );

        return result;
    }

    /**
     * Reformats the document with smart indentation and returns its text.
     * The formatter's formatting type is temporarily switched and restored afterwards.
     */
    static private String indentText(BaseDocument doc, Formatter formatter, 
                                     int pos, int len) throws BadLocationException, 
                                                              IOException 
    {
        Writer writer;
        String sourceFormattingType;

        // The casts below need a SmartFormatter; with assertions disabled, any other Formatter
        // fails with ClassCastException on the next line instead.
        assert (formatter instanceof SmartFormatter);
        sourceFormattingType = ((SmartFormatter) formatter).getFormattingType();

        writer = new StringWriter();
        try 
        {
            ((SmartFormatter) formatter).setFormattingType("SmartIndent");

            formatter.reformat(doc, pos, len);

            // Written from offset 0 over the current length, because reformatting can change how
            // long the document is.
            doc.write(writer, 0, doc.getLength());
        } 
        finally 
        {
            ((SmartFormatter) formatter).setFormattingType(sourceFormattingType);
            writer.close();
        }

        return writer.toString();
    }

    static private void readIntoDocument(String code, BaseDocument doc ) 
            throws IOException, BadLocationException
    {
        StringReader reader = new StringReader(code);
        doc.read(reader, 0);
    }
}
