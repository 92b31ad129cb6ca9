package com.mathworks.mlwidgets.help.search;

/**
 * A search string that SearchExpressionBuilder cannot turn into an expression.
 */
public class SearchStringParseException extends SearchException {
    SearchStringParseException(String msg) {
        super(msg);
    }
}
