package com.mathworks.mlwidgets.help.search.lucene;

/**
 * A help page that a DocumentHandler could not read.
 */
public class DocumentHandlerException extends Exception {
    public DocumentHandlerException(String message, Throwable cause) {
        super(message, cause);
    }
}
