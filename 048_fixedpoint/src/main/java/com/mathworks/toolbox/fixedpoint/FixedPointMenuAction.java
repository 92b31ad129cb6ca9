/*
 * Supplies editor menu actions that each open a dialog for building one fixed-point constructor
 * call and insert the resulting text at the editor's caret. Instances come only from the three
 * static factories, each returning an anonymous subclass whose createPanel picks the panel type.
 * The dialog is built on the first actionPerformed and reused until dispose releases it.
 */
package com.mathworks.toolbox.fixedpoint;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJAbstractAction;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Base class for a menu action that opens a fixed point object construction panel.
 */
abstract public class FixedPointMenuAction extends MJAbstractAction {
    /**
     * Null until the action first runs, and again after dispose; otherwise the same dialog is
     * reused across invocations.
     */
    private FixedPointFunctionDialog fDialog;
    private final Editor fEditor;

    static final ResourceBundle BUNDLE = ResourceBundle
            .getBundle(FixedPointMenuContributor.class.getPackage().getName()
                    + ".resources.RES_fixedpoint");

    private FixedPointMenuAction(Editor editor, String funcName) {
        // The function name, ampersand included, is formatted into the bundle's insertConstructor
        // pattern to give the action's label.
        super(MessageFormat.format(BUNDLE.getString("insertConstructor"), //$NON-NLS-1$
                funcName));

        fEditor = editor;
    }

    protected abstract FixedPointFunctionAbstractPanel createPanel();

    @Override
    public void actionPerformed(ActionEvent event) {
        if (fDialog == null) {
            // Built once, so the panel from createPanel keeps its state between uses; the editor's
            // component is passed as the dialog's parent.
            fDialog = new FixedPointFunctionDialog(createPanel(), fEditor.getComponent());
        }
        insertConstructor(fDialog);
    }

    void dispose() {
        if (fDialog != null) {
            fDialog.dispose();
            // Clearing the field lets a later actionPerformed build a new dialog instead of
            // reusing the disposed one.
            fDialog = null;
        }
    }
    
    private void insertConstructor(FixedPointFunctionDialog dlg) {
        // When the user confirms, the callback writes the generated call string into the editor at
        // the caret; updates need no action here.
        dlg.initialize(new FixedPointFunctionInterface() {
            public void onOK(String funcStr) {
                fEditor.insertAndFormatTextAtCaret(funcStr);
            }
            
            public void onUpdate() {}
        });
        
        dlg.show();
    }
    
    public static FixedPointMenuAction createFiConstructorAction(Editor editor) {
        return new FixedPointMenuAction(editor, "&fi") { //$NON-NLS-1$
            @Override
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new FiPanel();
            }
        };
    }

    public static FixedPointMenuAction createFiMathConstructorAction(Editor editor) {
        return new FixedPointMenuAction(editor, "fi&math") { //$NON-NLS-1$
            @Override
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new FimathPanel();
            }
        };
    }

    public static FixedPointMenuAction createNumericTypeConstructorAction(Editor editor) {
        return new FixedPointMenuAction(editor, "&numerictype") { //$NON-NLS-1$
            @Override
            protected FixedPointFunctionAbstractPanel createPanel() {
                return new NumericTypePanel(NumericTypePanel.ParamValueMode.CONDENSED, false);
            }
        };
    }

}
