package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightData.VariableHighlightAction;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightData.VariableHighlightEventType;
import com.mathworks.widgets.text.mcode.variables.VariableHighlightData.VariableHighlightPostAction;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.ext.ExtEditorUI;

/**
 * Highlights every use of the variable at the caret in the background color of the preferences,
 * tells their count in the status bar and, while a variable is being renamed in place, offers to
 * rename its other uses (shift-enter or the message's tooltip action). The data of what is
 * highlighted is the document's {@link VariableHighlightData}, shared by every pane on the document.
 */
public class VariableHighlightingLayer implements EditorLayer, VariableHighlightDataListener {

    public static final String LAYER_NAME = "Variable Highlighting Layer";

    private static final int DRAWLAYER_VISIBILITY = 1100;
    private static final String BACKGROUND_LAYER_NAME = "Background " + LAYER_NAME;

    private boolean fEnabled;
    private boolean fHighlighted;
    private STPBaseInterface fTextPane;
    private VariableHighlightData fData;
    private LayerMarkList fMarkList;
    private ColoringDrawLayer fBackgroundLayer;
    private String fLastStatusMessage;
    private final List<EditorMessage> fRenameMessages = new ArrayList<EditorMessage>();

    private final CaretListener fCaretListener = new CaretListener() {
        @Override
        public void caretUpdate(CaretEvent e) {
            if (fEnabled && VariableHighlightPrefs.isAutoHighlighting()) {
                fData.update(fTextPane, VariableHighlightEventType.OTHER,
                        VariableHighlightAction.UPDATE_LATER, VariableHighlightPostAction.HIGHLIGHT_LATER);
            }
        }
    };

    private final MouseAdapter fMouseListener = new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
            if (fEnabled && VariableHighlightPrefs.isAutoHighlighting()) {
                fData.update(fTextPane, VariableHighlightEventType.MOUSE_CLICK,
                        VariableHighlightAction.UPDATE_LATER, VariableHighlightPostAction.HIGHLIGHT_LATER);
            }
        }
    };

    private final DocumentListener fDocumentListener = new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
            documentChanged();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            documentChanged();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
        }
    };

    private void documentChanged() {
        if (fEnabled) {
            fData.update(fTextPane, VariableHighlightEventType.DOCUMENT_UPDATE,
                    VariableHighlightAction.UPDATE_LATER, VariableHighlightPostAction.HIGHLIGHT_NOW);
        }
    }

    private Color getHighlightingColor() {
        return (Color) SettingsUtil.getValue(fTextPane.getEditorKit().getClass(),
                VariableHighlightPrefs.HIGHLIGHT_COLOR_PREF_KEY, VariableHighlightPrefs.getPreferredHighlightColor());
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    /** Highlights the uses of the variable at the caret now, whether automatic highlighting is on or not. */
    public void highlightNow() {
        if (fEnabled) {
            fData.update(fTextPane, VariableHighlightEventType.OTHER,
                    VariableHighlightAction.UPDATE_NOW, VariableHighlightPostAction.HIGHLIGHT_NOW);
        }
    }

    /** Clears the highlights that show, else highlights the variable at the caret. */
    public void highlightOrClear() {
        if (fHighlighted) {
            fData.cancelHighlight();
        } else {
            highlightNow();
        }
    }

    /** Renames the other uses of the variable being renamed to its new name. */
    public void renameNow() {
        if (fEnabled) {
            fData.renameNow(fTextPane);
        }
    }

    @Override
    public void highlightReceived(final HighlightEvent e) {
        final int length = e.getVariable().getText().length();
        fMarkList.clear();
        fMarkList.addMark(BACKGROUND_LAYER_NAME, e.getVariable().getStartPosition(), length);
        for (Position instance : e.getVariable().getOtherInstances()) {
            fMarkList.addMark(BACKGROUND_LAYER_NAME, instance.getOffset(), length);
        }
        fHighlighted = true;
        fLastStatusMessage = VariableStatusBarUtils.getStatusBarMessage(e.getVariable().getText(),
                e.getVariable().getOtherInstances().size() + 1);
        VariableStatusBarUtils.setStatusBarMessage((JTextComponent) fTextPane, fLastStatusMessage);
        if (e.isRenaming() && VariableHighlightPrefs.isVariableQuickRename()) {
            showRenameMessage(e.getVariable());
        }
        fTextPane.getEditorUI().repaint(0);
    }

    private void showRenameMessage(final Variable variable) {
        fRenameMessages.clear();
        try {
            final int start = variable.getStartPosition();
            final int line = fTextPane.getLineFromPos(start);
            final String text = VariableHighlightUtils.createRenameNowToolTipMessage(
                    variable.getOldName(), variable.getText(), line + 1);
            fRenameMessages.add(new VariableQuickRenameMessage(text, start, start + variable.getText().length(),
                    (BaseDocument) fTextPane.getDocument(), getHighlightingColor()));
        } catch (BadLocationException ex) {
            // The variable is no longer in the text: no offer to rename.
        }
    }

    @Override
    public void clearHighlightRecieved() {
        if (fMarkList != null) {
            fMarkList.clear();
        }
        if (fHighlighted && fLastStatusMessage != null) {
            VariableStatusBarUtils.setStatusBarMessage((JTextComponent) fTextPane, "");
            fLastStatusMessage = null;
        }
        fHighlighted = false;
        if (fTextPane != null) {
            fTextPane.getEditorUI().repaint(0);
        }
    }

    @Override
    public void clearRenameReceived() {
        fRenameMessages.clear();
    }

    @Override
    public void renameReceived(final VariableEvent e) {
        VariableRenameUtils.renameAllTo(fTextPane, e.getVariable());
        fRenameMessages.clear();
    }

    @Override
    public void enable(final JTextComponent txtComp) {
        Validate.notNull(txtComp);
        if (!fEnabled && VariableHighlightPrefs.isVariableHighlightingEnabled()) {
            fTextPane = (STPBaseInterface) txtComp;
            fEnabled = true;
            fMarkList = new LayerMarkList(fTextPane);
            fBackgroundLayer = new ColoringDrawLayer(BACKGROUND_LAYER_NAME, new Coloring(null, null, getHighlightingColor()));
            fTextPane.getEditorUI().addLayer(fBackgroundLayer, DRAWLAYER_VISIBILITY);
            fData = VariableHighlightDataFactory.createVariableHighlightData(txtComp.getDocument());
            fData.addVariableHighlightDataListener(this);
            txtComp.addCaretListener(fCaretListener);
            txtComp.addMouseListener(fMouseListener);
            txtComp.getDocument().addDocumentListener(fDocumentListener);
        }
    }

    @Override
    public void disable() {
        if (fEnabled) {
            clearHighlightRecieved();
            fEnabled = false;
            fRenameMessages.clear();
            fData.removeVariableHighlightDataListener(this);
            final JTextComponent txtComp = (JTextComponent) fTextPane;
            txtComp.removeCaretListener(fCaretListener);
            txtComp.removeMouseListener(fMouseListener);
            txtComp.getDocument().removeDocumentListener(fDocumentListener);
            fTextPane.getEditorUI().removeLayer(BACKGROUND_LAYER_NAME);
        }
    }

    @Override
    public void updateDocuments(final Document oldDoc, final Document newDoc) {
        if (fEnabled) {
            clearHighlightRecieved();
            fData.removeVariableHighlightDataListener(this);
            if (oldDoc != null) {
                oldDoc.removeDocumentListener(fDocumentListener);
            }
            if (newDoc != null) {
                newDoc.addDocumentListener(fDocumentListener);
                fData = VariableHighlightDataFactory.createVariableHighlightData(newDoc);
                fData.addVariableHighlightDataListener(this);
            }
        }
    }

    @Override
    public String getLayerName() {
        return LAYER_NAME;
    }

    @Override
    public boolean supportsMessageBar() {
        return false;
    }

    @Override
    public EditorMessageBarContributor getMessageBarContributor() {
        return null;
    }

    @Override
    public void settingsChanged(final String param, final ExtEditorUI extEditorUI) {
        if (fEnabled && VariableHighlightPrefs.HIGHLIGHT_COLOR_PREF_KEY.equals(param)) {
            fBackgroundLayer.setColoring(new Coloring(null, null, getHighlightingColor()));
        }
    }

    @Override
    public void cleanup() {
        disable();
    }

    @Override
    public List<? extends EditorMessage> getMessagesAtPosition(final int startPos, final int endPos) {
        if (!fEnabled || fRenameMessages.isEmpty()) {
            return Collections.emptyList();
        }
        final List<EditorMessage> result = new ArrayList<EditorMessage>();
        for (EditorMessage message : fRenameMessages) {
            if (message.getStartPosition() <= endPos && message.getEndPosition() >= startPos) {
                result.add(message);
            }
        }
        return result;
    }
}
