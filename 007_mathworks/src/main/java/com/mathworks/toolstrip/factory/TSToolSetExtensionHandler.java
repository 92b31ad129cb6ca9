package com.mathworks.toolstrip.factory;

import com.mathworks.mwswing.SimpleElement;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads and writes the extra data a product keeps on the tools of its tool set file (named by the
 * file's handler_class attribute).
 */
public interface TSToolSetExtensionHandler {
    Object readExtension(SimpleElement tool, ResourceBundle bundle, TSToolSetContents.ToolParameters parameters)
            throws DataFormatException;

    void writeExtension(Document document, Element toolElement, TSToolSetContents.Tool tool, Object extension);
}
