/*
 * Highlights SQL keywords in a styled query document as the user edits. A private document filter
 * lets each insert, remove or replace go through, then restyles the whole text: everything is
 * reset to the standard style, and each keyword match found in an upper-cased copy gets the bold
 * blue keyword style. The three styles are set up in the constructor, before the filter is
 * installed. greyOut paints all text light grey, and that lasts only until the next edit passes
 * through the filter and restores highlighting.
 */
package com.mathworks.toolbox.database.gui;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.DocumentFilter;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public class QueryDocument extends DefaultStyledDocument {

    private final Style standardStyle = addStyle("standard", null);
    private final Style keywordStyle = addStyle("keyword", null);
    private final Style greyOutStyle = addStyle("grey", null);

    public QueryDocument() {
        StyleConstants.setFontSize(standardStyle, 15);
        StyleConstants.setFontSize(keywordStyle, 15);
        StyleConstants.setForeground(keywordStyle, Color.BLUE);
        StyleConstants.setBold(keywordStyle, true);
        StyleConstants.setFontSize(greyOutStyle, 15);
        StyleConstants.setForeground(greyOutStyle, Color.lightGray);
        setDocumentFilter(new QueryDocumentFilter());
    }

    /**
     * Replaces all character attributes at once; because this bypasses the filter, keyword
     * highlighting comes back only on the next edit.
     */
    public void greyOut() throws BadLocationException {
        setCharacterAttributes(0, getLength(), greyOutStyle, true);
    }

    private class QueryDocumentFilter extends DocumentFilter {

        private final String[] keywords = {"SELECT", "FROM", "ON", "JOIN", "INNER", "FULL", "LEFT", "RIGHT", "WHERE", "AND", "OR",
				                            "GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC", "AS", "ALL", "DISTINCT"};
        private Pattern pattern;

        private QueryDocumentFilter() {
            pattern = constructPattern();
        }

        private Pattern constructPattern() {
            final StringBuilder keywordBuilder = new StringBuilder();
            keywordBuilder.append("(");
            for (String keyword : keywords) {
                keywordBuilder.append("\\b");
                keywordBuilder.append(keyword);
                // Each keyword becomes one alternative such as \bSELECT(\b|\z)|, where \z lets a
                // keyword match when it ends the text.
                keywordBuilder.append("(\\b|\\z)|");
            }
            // Drops the trailing bar left after the last alternative, which would otherwise add an
            // empty alternative to the pattern.
            keywordBuilder.deleteCharAt(keywordBuilder.length() - 1);
            keywordBuilder.append(")");
            return Pattern.compile(keywordBuilder.toString());
        }

        @Override
        public void insertString(FilterBypass fp, int offset, String string, AttributeSet aset) throws BadLocationException {
            // The edit is applied first so that highlighting scans the updated text.
            super.insertString(fp, offset, string, aset);
            handleHighlight();
        }

        @Override
        public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
            super.remove(fb, offset, length);
            handleHighlight();
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            super.replace(fb, offset, length, text, attrs);
            handleHighlight();
        }

        private void handleHighlight() throws BadLocationException {
            final int docLength = getLength();
            // Resetting first strips stale keyword styling, so "FROM" edited to "FRO" loses its
            // blue bold.
            setCharacterAttributes(0, docLength, standardStyle, true);
            // Upper-casing makes matching case-insensitive, so "select" is highlighted like
            // "SELECT".
            final String docString = getText(0, docLength).toUpperCase();
            final Matcher matcher = pattern.matcher(docString);
            while (matcher.find()) {
                setCharacterAttributes(matcher.start(), matcher.end() - matcher.start(), keywordStyle, true);
            }
        }
    }
}
