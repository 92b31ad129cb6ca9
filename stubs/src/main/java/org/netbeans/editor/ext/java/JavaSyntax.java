package org.netbeans.editor.ext.java;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Stands in for the early NetBeans editor library's JavaSyntax: splits Java source into
 * whitespace, comments, literals, keywords, identifiers, numbers and operators.
 */
public class JavaSyntax extends Syntax {
    private static final int IN_BLOCK_COMMENT = 1;
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
        "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
        "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
        "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
        "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
        "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
        "volatile", "while", "true", "false", "null"));

    public JavaSyntax() {
        tokenContextPath = JavaTokenContext.contextPath;
    }

    protected TokenID parseToken() {
        if (offset >= stopOffset) return null;
        char c = buffer[offset];
        if (state == IN_BLOCK_COMMENT) {
            while (offset < stopOffset) {
                if (buffer[offset] == '*' && offset + 1 < stopOffset && buffer[offset + 1] == '/') {
                    offset += 2;
                    state = INIT;
                    break;
                }
                offset++;
            }
            return JavaTokenContext.BLOCK_COMMENT;
        }
        if (Character.isWhitespace(c)) {
            while (offset < stopOffset && Character.isWhitespace(buffer[offset])) offset++;
            return JavaTokenContext.WHITESPACE;
        }
        if (c == '/' && offset + 1 < stopOffset && buffer[offset + 1] == '/') {
            while (offset < stopOffset && buffer[offset] != '\n') offset++;
            return JavaTokenContext.LINE_COMMENT;
        }
        if (c == '/' && offset + 1 < stopOffset && buffer[offset + 1] == '*') {
            offset += 2;
            state = IN_BLOCK_COMMENT;
            return parseToken() == null ? JavaTokenContext.BLOCK_COMMENT : JavaTokenContext.BLOCK_COMMENT;
        }
        if (c == '"' || c == '\'') {
            offset++;
            while (offset < stopOffset && buffer[offset] != c && buffer[offset] != '\n') {
                if (buffer[offset] == '\\') offset++;
                offset++;
            }
            if (offset < stopOffset && buffer[offset] == c) offset++;
            offset = Math.min(offset, stopOffset);
            return (c == '"') ? JavaTokenContext.STRING_LITERAL : JavaTokenContext.CHAR_LITERAL;
        }
        if (Character.isJavaIdentifierStart(c)) {
            while (offset < stopOffset && Character.isJavaIdentifierPart(buffer[offset])) offset++;
            String w = new String(buffer, tokenOffset, offset - tokenOffset);
            return KEYWORDS.contains(w) ? JavaTokenContext.KEYWORD : JavaTokenContext.IDENTIFIER;
        }
        if (Character.isDigit(c)) {
            while (offset < stopOffset && (Character.isLetterOrDigit(buffer[offset]) || buffer[offset] == '.')) offset++;
            return JavaTokenContext.NUMBER;
        }
        offset++;
        return "+-*/%=<>!&|^~?:;,.()[]{}@".indexOf(c) >= 0 ? JavaTokenContext.OPERATOR : JavaTokenContext.INVALID_CHAR;
    }
}
