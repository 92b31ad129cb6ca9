package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;

/**
 * Applies a <code>Highlighter</code>'s token styles to a text model.
 */
final class HighlighterSupport {
    private HighlighterSupport() {
    }

    /**
     * Return the index of a category name in <code>Highlighter.CATEGORIES</code>, or -1.
     */
    static int indexFromCategory(String category) {
        for (int i = 0; i < Highlighter.CATEGORIES.length; ++i) {
            if (Highlighter.CATEGORIES[i].equals(category)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Restyle the lines <code>minLine</code> to <code>maxLine</code>.
     */
    static void highlight(Highlighter highlighter, MWTextModel doc, int minLine, int maxLine) {
        int numLines = doc.getNumLines();
        if (numLines == 0) {
            return;
        }
        minLine = Math.max(0, minLine);
        maxLine = Math.min(numLines - 1, Math.max(minLine, maxLine));
        for (int line = minLine; line <= maxLine; ++line) {
            highlightSpan(highlighter, doc, doc.getLineStart(line), doc.getLineEndNoEOL(line));
        }
    }

    /**
     * Restyle the whole lines that hold the positions <code>minPos</code> to <code>maxPos</code>.
     */
    static void highlightRange(Highlighter highlighter, MWTextModel doc, int minPos, int maxPos) {
        int length = doc.length();
        highlight(highlighter, doc, doc.lineFromPos(Math.min(Math.max(0, minPos), length)),
            doc.lineFromPos(Math.min(Math.max(0, maxPos), length)));
    }

    private static void highlightSpan(Highlighter highlighter, MWTextModel doc, int start, int end) {
        if (start >= end) {
            return;
        }
        HighlighterState state = highlighter.createState(doc.getRawCharBuf(), start, end);
        HighlighterState next = highlighter.createState();
        HighlighterToken token = new HighlighterToken();
        while (true) {
            highlighter.getNextToken(state, token, next);
            if (token.getEnd() > token.getStart()) {
                doc.setStyle(token.getStart(), token.getEnd(), token.getStyle());
            }
            if (next.isAtEndOfFile()) {
                break;
            }
            HighlighterState swap = state;
            state = next;
            next = swap;
        }
    }
}
