package com.mathworks.ide.widgets;

import com.mathworks.mwt.text.MWTextModel;

/**
 * Line helpers shared by the indenters.
 */
final class IndenterSupport {
    private IndenterSupport() {
    }

    /**
     * Return the first position at or after <code>pos</code> that is not a space or a tab, or the
     * end of the line's text.
     */
    static int findEndOfWhitespace(MWTextModel model, int pos) {
        int end = model.getLineEndNoEOL(model.lineFromPos(pos));
        while (pos < end) {
            char c = model.charAt(pos);
            if (c != ' ' && c != '\t') {
                break;
            }
            ++pos;
        }
        return pos;
    }

    static boolean isBlankLine(MWTextModel model, int line) {
        int start = model.getLineStart(line);
        return findEndOfWhitespace(model, start) == model.getLineEndNoEOL(line);
    }

    /**
     * Return the closest line before <code>line</code> that is not blank, or -1.
     */
    static int findPreviousNonBlankLine(MWTextModel model, int line) {
        for (int prev = line - 1; prev >= 0; --prev) {
            if (!isBlankLine(model, prev)) {
                return prev;
            }
        }
        return -1;
    }
}
