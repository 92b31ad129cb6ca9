package com.mathworks.widgets.text.layer;

import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.util.Log;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPViewInterface;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseTextUI;
import org.netbeans.editor.ext.ExtUtilities;
import org.netbeans.editor.ext.ToolTipSupport;

/**
 * Helper class for layers.
 */
public class LayerUtils
{
    private static final int MOUSEOVER_PADDING = 8;
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.layer.resources.RES_Layer");

    private LayerUtils()
    {
    }

    /**
     * Finds the all the {@link EditorMessage}s at the point of the cursor caret.
     *
     * @return {@link List}
     */
    public static List<? extends EditorMessage> getMessagesAtCaret(JTextComponent target)
    {
        final int caretPos = target.getCaretPosition();
        // Make sure we don't go below zero as this value will be used to get the STP message model
        final int minPos = Math.max(caretPos - 1, 0);
        // The range reaches one character back so a message ending right at the caret is still
        // found. Example: caret 12 queries 11 to 12, and caret 0 queries 0 to 0.
        return getMessagesAtPosition(target, minPos, caretPos);
    }

    /**
     * Returns an empty list when there is no tool tip support, when the mouse is outside the
     * padded character box, or when the position cannot be mapped; the last case is logged.
     */
    public static List<? extends EditorMessage> getMessagesUnderMouse(JTextComponent target)
    {
        List<? extends EditorMessage> messages = Collections.emptyList();
        final ToolTipSupport tips = ExtUtilities.getExtEditorUI(target).getToolTipSupport();
        if (tips == null) {
            return messages;
        }

        try {
            final Point p = tips.getLastMouseEvent().getPoint();
            p.translate(-4, 0); // Get pos without entering "after-eol"/"big-letter" logic
            final int pos = ((STPViewInterface) target).getPosFromPoint(p);
            // Grow to get some padding to hit a location in the editor.
            final Rectangle viewRec = ((BaseTextUI) target.getUI()).modelToView(target, pos);
            // Example: an 8 by 16 box at (100, 20) becomes 24 by 32 at (92, 12).
            viewRec.grow(MOUSEOVER_PADDING, MOUSEOVER_PADDING);
            // Tests the original mouse point, because p was shifted left before the lookup.
            if (viewRec.contains(tips.getLastMouseEvent().getPoint())) {
                messages = getMessagesAtPosition(target, pos, pos);
            }
        } catch (BadLocationException e) {
            Log.logException(e);
        }

        return messages;
    }

    private static List<? extends EditorMessage> getMessagesAtPosition(JTextComponent target, int minPos, int maxPos)
    {
        final MWEditorUI ui = (MWEditorUI)((BaseTextUI) target.getUI()).getEditorUI();
        return ui.getEditorMessagesAtPosition(minPos, maxPos);
    }

    /**
     * Extract the messages from the model that overlap the specified position range.
     *
     * @param startPos starting position of the range.
     * @param endPos ending position of the range.
     * @param source Model containing messages.
     */
    public static List<EditorMessage> getMessagesFromModel(int startPos, int endPos, MessageModel<?> source)
    {
        return getMessagesFromModel(startPos, endPos, source, TreeUtils.yes());
    }

    /**
     * Extract the messages from the model that overlap the specified position range and are accepted by the filter.
     *
     * @param startPos starting position of the range.
     * @param endPos ending position of the range.
     * @param source Model containing messages.
     */
    public static List<EditorMessage> getMessagesFromModel(int startPos, int endPos, MessageModel<?> source,
                                                           Predicate<EditorMessage> filter)
    {
        // Both checks throw IllegalArgumentException: the filter must be non-null and startPos
        // must not exceed endPos.
        Validate.notNull(filter, "can not have a null filter");
        Validate.isTrue(startPos <= endPos, "start position must be <= end position");

        final List<EditorMessage> messages = new ArrayList<>();

        for (int i = 0; i < source.getMessageCount(); i++) {
            // Every message in the source must be an EditorMessage, or the cast fails.
            final EditorMessage message = (EditorMessage) source.getMessageAt(i);
            final int errorStart = message.getStartPosition();
            // Overlap test with an exclusive message end and an inclusive range end. Example:
            // range 5 to 5 matches a message from 3 to 6 and one starting at 5, but not one from 3
            // to 5.
            if (startPos < message.getEndPosition() && endPos >= errorStart && filter.accept(message)) {
                messages.add(message);
            }
        }
        return messages;
    }

    public static ResourceBundle getBundle()
    {
        return BUNDLE;
    }
}
