/*
 * Builds editor menu actions that open a dialog for composing a fixed-point constructor call and
 * insert the code it generates at the editor's caret. Each factory method returns an anonymous
 * subclass whose createPanel picks the dialog's input panel. The dialog is built on the first
 * action, reused by later ones, and dropped by dispose.
 */
package com.mathworks.toolbox.fixedpoint.util;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.toolbox.fixedpoint.*;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
 * Represents a fixed point menu action.
 */
public abstract class FixedPointMenuAction extends MJAbstractAction {

    /**
     * Null until the first actionPerformed and again after dispose; otherwise the same dialog
     * serves every invocation.
     */
    private FixedPointFunctionDialog fDialog;
    private final Editor fEditor;

    /**
     * Loaded from a bundle named after this package; its "insertConstructor" pattern supplies each
     * action's label.
     */
    public final static ResourceBundle BUNDLE = ResourceBundle.getBundle(FixedPointMenuAction.class.getPackage().getName() + ".resources.RES_fixedpoint");

    private FixedPointMenuAction(Editor editor, String type) {
        // The type string is passed as the pattern's only format argument.
        super(MessageFormat.format(BUNDLE.getString("insertConstructor"), type));
        fEditor = editor;
    }

    /**
     * Creates the appropriate input panel.
     */
    protected abstract FixedPointFunctionAbstractPanel createPanel();

    public void actionPerformed(ActionEvent e) {
        if (fDialog == null) {
            // createPanel runs only here, so a new panel is built only after dispose has cleared
            // the dialog.
            fDialog = new FixedPointFunctionDialog(createPanel(), fEditor.getComponent());
        }
        // The reused dialog is given a fresh callback on every invocation before it is shown.
        insertConstructor(fDialog);
    }

    public void dispose() {
        if (fDialog != null) {
            fDialog.dispose();
            fDialog = null;
        }
    }

    private void insertConstructor(FixedPointFunctionDialog dialog) {
        dialog.initialize(new FixedPointFunctionInterface() {
            public void onOK(String generatedCode) {
                try {
                    fEditor.insertAndFormatTextAtCaret(generatedCode);
                }
                catch (final IllegalStateException e) {
                    // A rejected insertion gives the look and feel's error feedback on the text
                    // component instead of propagating the exception.
                    UIManager.getLookAndFeel().provideErrorFeedback(fEditor.getTextComponent());
                }
            }

            // Dialog updates need no response from this action.
            public void onUpdate() {
            }
        });
        dialog.show();
    }

    public static FixedPointMenuAction createFiConstructorAction(final Editor editor) {
        return new FixedPointMenuAction(editor, "&fi") {
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new FiPanel();
            }
        };
    }

    public static FixedPointMenuAction createFiMathConstructorAction(final Editor editor) {
        return new FixedPointMenuAction(editor, "fi&math") {
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new FimathPanel();
            }
        };
    }

    public static FixedPointMenuAction createNumericTypeConstructorAction(final Editor editor) {
        return new FixedPointMenuAction(editor, "&numerictype") {
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new NumericTypePanel(NumericTypePanel.ParamValueMode.CONDENSED, false);
            }
        };
    }
}
