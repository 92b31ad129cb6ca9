/*
 * Helpers for a variable rename. One builds tooltip text for the new name with the changed tail in
 * bold. The other replaces the old name at each recorded occurrence inside one block edit.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.util.Log;
import com.mathworks.widgets.text.MergeAttributeSet;
import com.mathworks.widgets.text.PrintableDocument;
import com.mathworks.widgets.text.STPBaseInterface;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

class VariableRenameUtils {
    private VariableRenameUtils() {
    }

    /**
     * Bold starts at the first index where the names differ, or where the new name runs past the
     * old one, and closes only at the end. For old "abc" and new "abXde" the result is
     * "ab<b>Xde</b>", while new "ab" gives "ab" with no tags.
     */
    static String getAdjustedNewVarName(final String newVarName, final String oldVarName) {
        final StringBuilder tooltipText = new StringBuilder();
        boolean boldStarted = false;
        for (int i = 0; i < newVarName.length(); ++i) {
            final boolean addBold = i >= oldVarName.length()
                                    || (i < oldVarName.length() &&
                                        oldVarName.charAt(i) != newVarName.charAt(i));

            if (!boldStarted && addBold) {
                tooltipText.append("<b>");
                boldStarted = true;
            }
            tooltipText.append(newVarName.charAt(i));
        }
        if (boldStarted) {
            tooltipText.append("</b>");
        }
        return tooltipText.toString();
    }

    static void renameAllTo(final STPBaseInterface cmp, final Variable var) {
        assert (cmp.getDocument() instanceof PrintableDocument);

        final List<Position> instances = var.getOtherInstances();
        final String oldName = var.getOldName();
        final String newName = var.getText();

        final PrintableDocument document = (PrintableDocument)cmp.getDocument();
        cmp.startBlockEdit();
        // endBlockEdit runs in finally, so the block edit is closed even when a replacement fails.
        // A BadLocationException is logged and stops the remaining replacements, because the catch
        // sits outside the loop.
        try {
            Collections.sort(instances, createPositionComparator());
            //having that list sorted, we reverse it to start processing the end of the document and come to the start
            Collections.reverse(instances);

            for (final Position instance : instances) {
                // An occurrence is replaced only if the old name is still found at its offset, so
                // positions that no longer hold the variable are skipped.
                if (VariableHighlightUtils.variableExists(cmp, instance.getOffset(), oldName)) {
                    document.replace(instance.getOffset(), oldName.length(), newName, new MergeAttributeSet());
                }
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        } finally {
            cmp.endBlockEdit();
        }
    }

    private static <T extends Position> Comparator<T> createPositionComparator() {
        return new Comparator<T>() {
            @Override
            public int compare(final T o1, final T o2) {
                return Integer.valueOf(o1.getOffset()).compareTo(o2.getOffset());
            }
        };
    }
}
