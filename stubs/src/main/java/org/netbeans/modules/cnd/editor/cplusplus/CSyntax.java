package org.netbeans.modules.cnd.editor.cplusplus;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.editor.Syntax;
import org.netbeans.editor.TokenID;

/*
 * Stand-in for the C/C++ lexer of the NetBeans C/C++ editor module (not served by any registry):
 * white space, line and block comments, string and character literals, preprocessor lines,
 * numbers, identifiers and the C or C++ keywords (lang "C" or "C++"), and operators, with ">>"
 * as RSSHIFT. A token that the buffer cuts is resumed in the next one.
 */
public class CSyntax extends Syntax {

    private static final Set<String> C_KEYWORDS = new HashSet<String>(Arrays.asList(
            "auto", "break", "case", "char", "const", "continue", "default", "do", "double", "else",
            "enum", "extern", "float", "for", "goto", "if", "inline", "int", "long", "register",
            "restrict", "return", "short", "signed", "sizeof", "static", "struct", "switch",
            "typedef", "union", "unsigned", "void", "volatile", "while"));
    private static final Set<String> CPP_KEYWORDS = new HashSet<String>(Arrays.asList(
            "bool", "catch", "class", "const_cast", "delete", "dynamic_cast", "explicit", "false",
            "friend", "mutable", "namespace", "new", "operator", "private", "protected", "public",
            "reinterpret_cast", "static_cast", "template", "this", "throw", "true", "try",
            "typeid", "typename", "using", "virtual", "nullptr", "constexpr"));

    private static final int ISI_WHITESPACE = 1;
    private static final int ISI_LINE_COMMENT = 2;
    private static final int ISI_BLOCK_COMMENT = 3;
    private static final int ISA_BLOCK_COMMENT_STAR = 4;
    private static final int ISA_SLASH = 5;
    private static final int ISI_STRING = 6;
    private static final int ISI_STRING_ESCAPE = 7;
    private static final int ISI_CHAR = 8;
    private static final int ISI_CHAR_ESCAPE = 9;
    private static final int ISI_IDENTIFIER = 10;
    private static final int ISI_NUMBER = 11;
    private static final int ISI_CPP = 12;
    private static final int ISA_GT = 13;

    /** "C" or "C++": which keywords count. */
    protected String lang = "C";

    public CSyntax() {
        tokenContextPath = CCTokenContext.contextPath;
    }

    /** The keyword token of the text, or null. */
    public TokenID matchKeyword(char[] buff, int begin, int length) {
        String word = new String(buff, begin, length);
        if (C_KEYWORDS.contains(word) || ("C++".equals(lang) && CPP_KEYWORDS.contains(word))) {
            return CCTokenContext.KEYWORD;
        }
        return null;
    }

    @Override
    protected TokenID parseToken() {
        while (offset < stopOffset) {
            char c = buffer[offset];
            switch (state) {
            case INIT:
                if (Character.isWhitespace(c)) {
                    state = ISI_WHITESPACE;
                } else if (c == '/') {
                    state = ISA_SLASH;
                } else if (c == '"') {
                    state = ISI_STRING;
                } else if (c == '\'') {
                    state = ISI_CHAR;
                } else if (c == '#' && atLineStart(offset)) {
                    state = ISI_CPP;
                } else if (Character.isJavaIdentifierStart(c)) {
                    state = ISI_IDENTIFIER;
                } else if (Character.isDigit(c)) {
                    state = ISI_NUMBER;
                } else if (c == '>') {
                    state = ISA_GT;
                } else {
                    offset++;
                    return CCTokenContext.OPERATOR;
                }
                break;
            case ISI_WHITESPACE:
                if (!Character.isWhitespace(c)) {
                    state = INIT;
                    return CCTokenContext.WHITESPACE;
                }
                break;
            case ISA_SLASH:
                if (c == '/') {
                    state = ISI_LINE_COMMENT;
                } else if (c == '*') {
                    state = ISI_BLOCK_COMMENT;
                } else {
                    state = INIT;
                    return CCTokenContext.OPERATOR;
                }
                break;
            case ISI_LINE_COMMENT:
                if (c == '\n') {
                    state = INIT;
                    return CCTokenContext.LINE_COMMENT;
                }
                break;
            case ISI_BLOCK_COMMENT:
                if (c == '*') {
                    state = ISA_BLOCK_COMMENT_STAR;
                }
                break;
            case ISA_BLOCK_COMMENT_STAR:
                if (c == '/') {
                    offset++;
                    state = INIT;
                    return CCTokenContext.BLOCK_COMMENT;
                } else if (c != '*') {
                    state = ISI_BLOCK_COMMENT;
                }
                break;
            case ISI_STRING:
            case ISI_CHAR:
                char quote = state == ISI_STRING ? '"' : '\'';
                if (c == '\\') {
                    state = state == ISI_STRING ? ISI_STRING_ESCAPE : ISI_CHAR_ESCAPE;
                } else if (c == quote || c == '\n') {
                    TokenID literal = state == ISI_STRING ? CCTokenContext.STRING_LITERAL : CCTokenContext.CHAR_LITERAL;
                    if (c == quote) {
                        offset++;
                    }
                    state = INIT;
                    return literal;
                }
                break;
            case ISI_STRING_ESCAPE:
                state = ISI_STRING;
                break;
            case ISI_CHAR_ESCAPE:
                state = ISI_CHAR;
                break;
            case ISI_CPP:
                if (c == '\n' && buffer[offset - 1] != '\\') {
                    state = INIT;
                    return CCTokenContext.CPP;
                }
                break;
            case ISI_IDENTIFIER:
                if (!Character.isJavaIdentifierPart(c)) {
                    state = INIT;
                    TokenID keyword = matchKeyword(buffer, tokenOffset, offset - tokenOffset);
                    return keyword != null ? keyword : CCTokenContext.IDENTIFIER;
                }
                break;
            case ISI_NUMBER:
                if (!Character.isLetterOrDigit(c) && c != '.') {
                    state = INIT;
                    return CCTokenContext.NUMBER;
                }
                break;
            case ISA_GT:
                state = INIT;
                if (c == '>') {
                    offset++;
                    return CCTokenContext.RSSHIFT;
                }
                return CCTokenContext.OPERATOR;
            default:
                break;
            }
            offset++;
        }
        if (lastBuffer) {
            return endOfText();
        }
        return null;
    }

    private TokenID endOfText() {
        int ended = state;
        state = INIT;
        switch (ended) {
        case ISI_WHITESPACE:
            return CCTokenContext.WHITESPACE;
        case ISI_LINE_COMMENT:
            return CCTokenContext.LINE_COMMENT;
        case ISI_BLOCK_COMMENT:
        case ISA_BLOCK_COMMENT_STAR:
            return CCTokenContext.BLOCK_COMMENT;
        case ISI_STRING:
        case ISI_STRING_ESCAPE:
            return CCTokenContext.STRING_LITERAL;
        case ISI_CHAR:
        case ISI_CHAR_ESCAPE:
            return CCTokenContext.CHAR_LITERAL;
        case ISI_CPP:
            return CCTokenContext.CPP;
        case ISI_IDENTIFIER:
            TokenID keyword = matchKeyword(buffer, tokenOffset, offset - tokenOffset);
            return keyword != null ? keyword : CCTokenContext.IDENTIFIER;
        case ISI_NUMBER:
            return CCTokenContext.NUMBER;
        case ISA_SLASH:
        case ISA_GT:
            return CCTokenContext.OPERATOR;
        default:
            return null;
        }
    }

    /** Whether only white space stands before the position on its line (in this buffer). */
    private boolean atLineStart(int position) {
        for (int i = position - 1; i >= 0 && buffer[i] != '\n'; i--) {
            if (!Character.isWhitespace(buffer[i])) {
                return false;
            }
        }
        return true;
    }
}
