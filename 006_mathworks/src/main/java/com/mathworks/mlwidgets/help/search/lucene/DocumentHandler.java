package com.mathworks.mlwidgets.help.search.lucene;

import java.io.InputStream;

/**
 * Reads one help page into the parts the indexer stores: title, section, body and whether it is a
 * reference page. A null result means the page is not indexed.
 */
public interface DocumentHandler {
    DocumentInfo getDocumentInfo(InputStream stream) throws DocumentHandlerException;
}
