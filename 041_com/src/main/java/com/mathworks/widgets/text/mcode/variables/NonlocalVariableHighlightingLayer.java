/*
 * Colors each use of a variable with shared scope (used across nested functions, persistent or
 * global) in an M-code editor and attaches a hover message to each use. enable() creates a mark
 * list, a message model and a coloring draw layer, then subscribes a tree listener at the syntax
 * interval. Each parsed tree passes through updateHighlights, which rebuilds the marks and
 * messages from scratch. settingsChanged reacts to changes in the color and on/off settings, and
 * disable() (also reached through cleanup) undoes enable. Extended help text comes from one static
 * doc helper that all instances share.
 */
package com.mathworks.widgets.text.mcode.variables;

import com.mathworks.matlab.api.editor.EditorLayer;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.matlab.api.editor.EditorMessageBarContributor;
import com.mathworks.matlab.api.editor.EditorTipDocHelper;
import com.mathworks.matlab.api.editor.highlighting.EditorHighlighterProvider;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.messagepanel.AbstractMessageModel;
import com.mathworks.widgets.messagepanel.MessageModel;
import com.mathworks.widgets.text.ColoringDrawLayer;
import com.mathworks.widgets.text.LayerMarkList;
import com.mathworks.widgets.text.MWEditorUI;
import com.mathworks.widgets.text.STPBaseInterface;
import com.mathworks.widgets.text.layer.DefaultEditorMessage;
import com.mathworks.widgets.text.layer.LayerUtils;
import com.mathworks.widgets.text.mcode.MDocumentUtils;
import com.mathworks.widgets.text.mcode.MKit;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTreeUpdater;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang.Validate;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Coloring;
import org.netbeans.editor.SettingsUtil;
import org.netbeans.editor.ext.ExtEditorUI;

public class NonlocalVariableHighlightingLayer implements EditorLayer {
    /**
     * Holds the message patterns that VariableType formats with a variable name.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.text.mcode.variables.resources.RES_variables");

    public static final String LAYER_NAME = "Non-local Variable Highlighting Layer";

    /**
     * Visibility value passed to addLayer when the draw layer is installed.
     */
    private static final int DRAWLAYER_VISIBILITY = 1000;
    /**
     * This one name is used for the draw layer, for every mark added in updateHighlights, and for
     * removing the layer in disable(), so the three must stay in step.
     */
    private static final String TEXTCOLOR_LAYER_NAME = "Text Color " + LAYER_NAME;

    /**
     * Static, so a single setDocHelper call applies to every layer; while it is null, no message
     * reports extended information.
     */
    private static EditorTipDocHelper sDocHelper;

    /**
     * Guards every other instance field: they are assigned only on the first successful enable(),
     * and most methods check this flag before touching them.
     */
    private boolean fEnabled;
    private STPBaseInterface fTextPane;
    private LayerMarkList fMarkList;
    private AbstractMessageModel fMessageModel;

    private ColoringDrawLayer fTextColorLayer;
    private MTreeUpdater.MTreeListener fMTreeListener;

    /**
     * An editor-kit setting takes priority, and the user preference color is the fallback.
     * fTextPane must already be set.
     */
    private Color getHighlightingColor() {
        assert fTextPane != null : "should only be called when the layer is enabled";
        return (Color)SettingsUtil.getValue(fTextPane.getEditorKit().getClass(), "Editor.NonlocalVariableHighlighting.TextColor", VariableHighlightPrefs.getPreferredNonlocalVariableTextColor());
    }

    /**
     * Only the foreground is set (font and background are null), so matched text changes color but
     * keeps its font and background.
     */
    private Coloring createTextColoring() {
        return new Coloring(null, getHighlightingColor(), null);
    }

    /**
     * Must run on the event thread and only after enable() has created the mark list and message
     * model. Each shared-scope node adds one mark and one message over [position, position +
     * length); for example, a variable "abc" found at offset 40 yields a mark and a message
     * covering offsets 40 to 43.
     */
    public void updateHighlights(final MTree tree) {
        MJUtilities.assertIsEventThread();
        fMarkList.clear();
        List<EditorMessage> newMessages = new ArrayList<EditorMessage>();
        Collection<Node> nonlocalVariables = NonlocalVariableUtils.findNonLocalVariables(tree);
        for(Node node : nonlocalVariables) {
            int length = node.getText().length();
            BaseDocument doc = (BaseDocument)fTextPane.getDocument();
            int position = MTreeUtils.getPosition(node, doc);
            fMarkList.addMark(TEXTCOLOR_LAYER_NAME, position, length);
            final VariableType variableType = VariableType.getVariableType(node);
            newMessages.add(new SharedScopeMessage(variableType, node.getText(), position, position + length, doc, getHighlightingColor()));
        }
        // Replaces the model's contents with this pass's messages, so messages from an earlier
        // tree do not remain.
        fMessageModel.update(newMessages, fTextPane.getNumLines());
    }

    /**
     * Message for one shared-scope use. It is always extendable, but it offers extended help only
     * when the doc helper has an entry for the type's key.
     */
    private static class SharedScopeMessage extends DefaultEditorMessage {
        private final VariableType fType;

        private SharedScopeMessage(VariableType type, String varName, int startPos, int endPos, BaseDocument doc, Color charHighlightingColor) {
            super(type.getMessage(varName), startPos, endPos, doc, charHighlightingColor, true);
            fType = type;
        }

        @Override
        public boolean isExtendable() {
            return true;
        }

        @Override
        public boolean hasExtendedInformation() {
            return sDocHelper != null && sDocHelper.hasExtendedHelp(fType.getExtendedMessageKey());
        }

        @Override
        public String getExtendedInformation() {
            // Relies on hasExtendedInformation() having returned true, because sDocHelper is
            // dereferenced with no null check.
            return sDocHelper.getExtendedHelp(fType.getExtendedMessageKey());
        }
    }

    /**
     * Pairs each kind of shared scope with a bundle key for its short message and a help key for
     * its extended text.
     */
    private enum VariableType {
        NESTED_FUNCTION("nonlocal.shortMessage", "var_nonlocal"),
        GLOBAL("global.shortMessage", "var_global"),
        PERSISTENT("persistent.shortMessage", "var_persist");

        private final String fShortMessageKey;
        private final String fExtendedMessageKey;

        VariableType(String shortMessageKey, String extendedMessageKey) {
            fShortMessageKey = shortMessageKey;
            fExtendedMessageKey = extendedMessageKey;
        }

        private String getMessage(final String varName) {
            // The variable name is the only format argument given to the bundle pattern.
            return MessageFormat.format(BUNDLE.getString(fShortMessageKey), varName);
        }

        private String getExtendedMessageKey() {
            return fExtendedMessageKey;
        }

        private static VariableType getVariableType(Node node) {
            assert (node.isUsedCrossFunctions() || node.isPersistent() || node.isGlobal()) : "Node must correspond to a variable with shared scope.";
            // Order of precedence: cross-function use wins over persistent, and persistent wins
            // over global. A node that is both global and used across functions maps to
            // NESTED_FUNCTION.
            return node.isUsedCrossFunctions() ? NESTED_FUNCTION : (node.isPersistent() ? PERSISTENT : GLOBAL);
        }
    }

    @Override
    public void updateDocuments(Document oldDoc, Document newDoc) {
        if (fEnabled) {
            if (oldDoc != null) {
                MTreeUpdater.stopUpdates(fTextPane, MTreeUpdater.UpdateInterval.SYNTAX, fMTreeListener);
            }
            if (newDoc != null) {
                MTreeUpdater.startUpdates(fTextPane, MTreeUpdater.UpdateInterval.SYNTAX, fMTreeListener);
            }
        }
    }

    public String getLayerName() {
        return LAYER_NAME;
    }

    public boolean supportsMessageBar() {
        return false;
    }

    public void settingsChanged(String param, ExtEditorUI extEditorUI) {
        // A color change only recolors the existing draw layer; the marks stay in place and take
        // the new coloring.
        if (fEnabled && param != null && param.equals("Editor.NonlocalVariableHighlighting.TextColor")) {
            fTextColorLayer.setColoring(createTextColoring());
        }
        // Separate from the color check, so one notification for this key can switch the layer on
        // or off.
        if (param != null && param.equals("Editor.NonlocalVariableHighlighting")) {
            if (fEnabled && !isHighlighting()) {
                // This layer is being disabled.
                ((MWEditorUI)extEditorUI).disableLayer(this);
            } else if (!fEnabled && isHighlighting()) {
                // This layer is being enabled.
                ((MWEditorUI)extEditorUI).installLayer(this);
                // Force refresh when enabling
                updateHighlights(MDocumentUtils.getMTree((BaseDocument)fTextPane.getDocument()));
            }
        }
    }

    /**
     * Looks up the setting against the pane's editor kit, or against MKit before any pane is
     * known, with the user preference as the default. The result is unboxed, so the stored value
     * must be a Boolean.
     */
    private boolean isHighlighting() {
        // A combination of prefs and session settings both control when highlighting should occur.
        return (Boolean)SettingsUtil.getValue(
                (fTextPane != null ? fTextPane.getEditorKit().getClass() : MKit.class),
                "Editor.NonlocalVariableHighlighting",
                VariableHighlightPrefs.isNonlocalVariableHighlightingEnabled());
    }

    public void cleanup() {
        disable();
    }

    public boolean hasMessages() {
        // Returns false while disabled, even if the model still holds messages from before
        // disable().
        return fEnabled && fMessageModel.getMessageCount() > 0;
    }

    /**
     * Returns an empty list unless there are messages; otherwise it queries the model for messages
     * in the given range.
     */
    public List<? extends EditorMessage> getMessagesAtPosition(int startPos, int endPos) {
        List nonlocalMessages = Collections.emptyList();
        if (hasMessages()) {
            nonlocalMessages =
                    LayerUtils.getMessagesFromModel(startPos, endPos,
                            fMessageModel);
        }
        return nonlocalMessages;
    }

    public EditorMessageBarContributor getMessageBarContributor() {
        return null;
    }

    public boolean supportsHighlighting() {
        return false;
    }

    public EditorHighlighterProvider getEditorHighlighterProvider() {
        return null;
    }

    public void enable(final JTextComponent txtComp) {
        // The component must also implement STPBaseInterface, since it is cast to it below.
        Validate.notNull(txtComp);
        // Repeated calls while enabled do nothing. When highlighting is off, the layer stays
        // inert.
        if (!fEnabled && isHighlighting()) {
            // Assigned before createTextColoring runs, because getHighlightingColor asserts that
            // the pane is set.
            fTextPane = (STPBaseInterface)txtComp;
            fEnabled = true;
            fMarkList = new LayerMarkList(fTextPane);
            // Every message has the transient-layer priority and a fixed per-message priority of
            // 1; its line number comes from the message itself, and no text is given.
            fMessageModel = new AbstractMessageModel() {
                public String getTextAt(int index) {
                    return null;
                }

                public MessageModel.Priority getModelPriority(int index) {
                    return MessageModel.Priority.TRANSIENT_LAYER;
                }

                public int getLineNumberAt(int index) {
                    return ((EditorMessage)getMessageAt(index)).getLineNumber();
                }

                public int getPriorityAt(int index) {
                    return 1;
                }
            };

            // Create and install the draw layers.
            fTextColorLayer = new ColoringDrawLayer(TEXTCOLOR_LAYER_NAME, createTextColoring());
            fTextPane.getEditorUI().addLayer(fTextColorLayer, DRAWLAYER_VISIBILITY);

            // Each tree update from the syntax-interval updater rebuilds the highlights through
            // updateHighlights.
            fMTreeListener = new MTreeUpdater.MTreeListener() {
                public void treeUpdated(MTree mTree) {
                    updateHighlights(mTree);
                }
            };
            MTreeUpdater.startUpdates(fTextPane, MTreeUpdater.UpdateInterval.SYNTAX, fMTreeListener);
        }
    }

    public void disable() {
        // The fields are left in place; fEnabled alone marks the layer as off, and a later
        // enable() builds new ones.
        if (fEnabled) {
            fEnabled = false;
            fMarkList.clear();
            // Remove and uninstall the draw layers.
            fTextPane.getEditorUI().removeLayer(TEXTCOLOR_LAYER_NAME);
            MTreeUpdater.stopUpdates(fTextPane, MTreeUpdater.UpdateInterval.SYNTAX, fMTreeListener);
        }
    }

    public LayerMarkList getMarks() {
        // Returns null if the layer has never been enabled.
        return fMarkList;
    }

    /**
     * Replaces the helper for all instances, including messages that have already been created.
     */
    public static void setDocHelper(EditorTipDocHelper docHelper) {
        sDocHelper = docHelper;
    }
}
