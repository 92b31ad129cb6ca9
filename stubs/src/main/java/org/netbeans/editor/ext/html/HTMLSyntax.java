package org.netbeans.editor.ext.html;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Stands in for the early NetBeans editor library's HTMLSyntax: splits HTML into text, tags
 * (tag name, arguments, values), comments, declarations and character references.
 */
public class HTMLSyntax extends Syntax {
    private static final int IN_TAG = 1;
    private static final int IN_COMMENT = 2;

    public HTMLSyntax() {
        tokenContextPath = HTMLTokenContext.contextPath;
    }

    private boolean at(String s) {
        if (offset + s.length() > stopOffset) return false;
        for (int i = 0; i < s.length(); i++) {
            if (buffer[offset + i] != s.charAt(i)) return false;
        }
        return true;
    }

    protected TokenID parseToken() {
        if (offset >= stopOffset) return null;
        char c = buffer[offset];
        if (c == '\n') {
            offset++;
            return HTMLTokenContext.EOL;
        }
        if (state == IN_COMMENT) {
            while (offset < stopOffset && buffer[offset] != '\n') {
                if (at("-->")) {
                    offset += 3;
                    state = INIT;
                    break;
                }
                offset++;
            }
            return HTMLTokenContext.BLOCK_COMMENT;
        }
        if (state == IN_TAG) {
            if (c == '>' || at("/>")) {
                offset += (c == '>') ? 1 : 2;
                state = INIT;
                return HTMLTokenContext.TAG_CLOSE;
            }
            if (Character.isWhitespace(c)) {
                while (offset < stopOffset && Character.isWhitespace(buffer[offset]) && buffer[offset] != '\n') offset++;
                return HTMLTokenContext.WS;
            }
            if (c == '=') {
                offset++;
                return HTMLTokenContext.OPERATOR;
            }
            if (c == '"' || c == '\'') {
                offset++;
                while (offset < stopOffset && buffer[offset] != c && buffer[offset] != '\n') offset++;
                if (offset < stopOffset && buffer[offset] == c) offset++;
                return HTMLTokenContext.VALUE;
            }
            while (offset < stopOffset && !Character.isWhitespace(buffer[offset])
                   && "=>/".indexOf(buffer[offset]) < 0) offset++;
            if (offset == tokenOffset) offset++;
            return HTMLTokenContext.ARGUMENT;
        }
        if (at("<!--")) {
            offset += 4;
            state = IN_COMMENT;
            return HTMLTokenContext.BLOCK_COMMENT;
        }
        if (at("<!")) {
            while (offset < stopOffset && buffer[offset] != '>' && buffer[offset] != '\n') offset++;
            if (offset < stopOffset && buffer[offset] == '>') offset++;
            return HTMLTokenContext.DECLARATION;
        }
        if (c == '<') {
            offset++;
            if (offset < stopOffset && buffer[offset] == '/') offset++;
            while (offset < stopOffset && (Character.isLetterOrDigit(buffer[offset]) || buffer[offset] == '-'
                                           || buffer[offset] == ':')) offset++;
            state = IN_TAG;
            return HTMLTokenContext.TAG_OPEN;
        }
        if (c == '&') {
            offset++;
            while (offset < stopOffset && buffer[offset] != ';' && !Character.isWhitespace(buffer[offset])
                   && buffer[offset] != '<') offset++;
            if (offset < stopOffset && buffer[offset] == ';') {
                offset++;
                return HTMLTokenContext.CHARACTER;
            }
            return HTMLTokenContext.ERROR;
        }
        while (offset < stopOffset && buffer[offset] != '<' && buffer[offset] != '&' && buffer[offset] != '\n') offset++;
        return HTMLTokenContext.TEXT;
    }
}
