package com.mathworks.widgets.text.ccode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/**
 * Splits C and C++ source into the tokens of <code>CPPTokenContext</code>: whitespace, line and
 * block comments, preprocessor lines, string and character literals, keywords, identifiers,
 * numbers, brackets and operators.
 */
public class CPPSyntax extends Syntax {

    private static final int IN_BLOCK_COMMENT = 1;

    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
        "asm", "auto", "bool", "break", "case", "catch", "char", "class", "const", "const_cast",
        "continue", "default", "delete", "do", "double", "dynamic_cast", "else", "enum",
        "explicit", "export", "extern", "false", "float", "for", "friend", "goto", "if", "inline",
        "int", "long", "mutable", "namespace", "new", "operator", "private", "protected", "public",
        "register", "reinterpret_cast", "return", "short", "signed", "sizeof", "static",
        "static_cast", "struct", "switch", "template", "this", "throw", "true", "try", "typedef",
        "typeid", "typename", "union", "unsigned", "using", "virtual", "void", "volatile",
        "wchar_t", "while"));

    public CPPSyntax() {
        tokenContextPath = CPPTokenContext.contextPath;
    }

    protected TokenID parseToken() {
        if (offset >= stopOffset)
            return null;
        if (state == IN_BLOCK_COMMENT)
            return blockComment();
        char c = buffer[offset];
        if (c == '\n' || Character.isWhitespace(c)) {
            while (offset < stopOffset && Character.isWhitespace(buffer[offset]))
                offset++;
            return CPPTokenContext.WHITESPACE;
        }
        if (c == '/' && offset + 1 < stopOffset && buffer[offset + 1] == '/') {
            while (offset < stopOffset && buffer[offset] != '\n')
                offset++;
            return CPPTokenContext.LINE_COMMENT;
        }
        if (c == '/' && offset + 1 < stopOffset && buffer[offset + 1] == '*') {
            offset += 2;
            state = IN_BLOCK_COMMENT;
            return blockComment();
        }
        if (c == '#' && atLineStart()) {
            // The line and its continuations ("\" at the end of the line).
            while (offset < stopOffset && buffer[offset] != '\n') {
                if (buffer[offset] == '\\' && offset + 1 < stopOffset && buffer[offset + 1] == '\n')
                    offset++;
                offset++;
            }
            return CPPTokenContext.PREPROCESOR_LINE;
        }
        if (c == '"' || c == '\'') {
            offset++;
            while (offset < stopOffset && buffer[offset] != c && buffer[offset] != '\n') {
                if (buffer[offset] == '\\')
                    offset++;
                offset++;
            }
            offset = Math.min(offset, stopOffset);
            if (offset < stopOffset && buffer[offset] == c) {
                offset++;
                return (c == '"') ? CPPTokenContext.STRING_LITERAL : CPPTokenContext.CHAR_LITERAL;
            }
            return (c == '"') ? CPPTokenContext.INCOMPLETE_STRING_LITERAL : CPPTokenContext.INCOMPLETE_CHAR_LITERAL;
        }
        if (Character.isLetter(c) || c == '_') {
            while (offset < stopOffset && (Character.isLetterOrDigit(buffer[offset]) || buffer[offset] == '_'))
                offset++;
            String word = new String(buffer, tokenOffset, offset - tokenOffset);
            return KEYWORDS.contains(word) ? CPPTokenContext.KEYWORD : CPPTokenContext.IDENTIFIER;
        }
        if (Character.isDigit(c) || (c == '.' && offset + 1 < stopOffset && Character.isDigit(buffer[offset + 1]))) {
            while (offset < stopOffset && (Character.isLetterOrDigit(buffer[offset]) || buffer[offset] == '.'))
                offset++;
            return CPPTokenContext.NUMBER;
        }
        offset++;
        switch (c) {
            case '(': return CPPTokenContext.LPAREN;
            case ')': return CPPTokenContext.RPAREN;
            case '{': return CPPTokenContext.LBRACE;
            case '}': return CPPTokenContext.RBRACE;
            case '[': return CPPTokenContext.LBRACKET;
            case ']': return CPPTokenContext.RBRACKET;
            case ';': return CPPTokenContext.SEMICOLON;
            case ',': return CPPTokenContext.COMMA;
            default:
                return "+-*/%=<>!&|^~?:.".indexOf(c) >= 0 ? CPPTokenContext.OPERATOR : CPPTokenContext.INVALID_CHAR;
        }
    }

    private TokenID blockComment() {
        while (offset < stopOffset) {
            if (buffer[offset] == '*' && offset + 1 < stopOffset && buffer[offset + 1] == '/') {
                offset += 2;
                state = INIT;
                break;
            }
            offset++;
        }
        return CPPTokenContext.BLOCK_COMMENT;
    }

    /** True when only blanks stand between the line start (or the buffer start) and the token. */
    private boolean atLineStart() {
        for (int i = offset - 1; i >= 0 && buffer[i] != '\n'; i--) {
            if (buffer[i] != ' ' && buffer[i] != '\t')
                return false;
        }
        return true;
    }
}
