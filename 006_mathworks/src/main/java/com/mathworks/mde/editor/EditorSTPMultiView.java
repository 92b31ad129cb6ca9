package com.mathworks.mde.editor;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingRegistry;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.SyntaxTextPaneMultiView;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

class EditorSTPMultiView extends SyntaxTextPaneMultiView implements EditorSTPInterface {

    /**
     * Create syntax text pane to be placed in this multiview class.
     * @return A SyntaxTextPane object
     */
    protected SyntaxTextPane createPrimarySTP() {
        // setDataTipsEnabled casts the primary pane to EditorSyntaxTextPane, so this must keep
        // returning that type.
        return new EditorSyntaxTextPane();
    }

    @Override
    protected void processKeyEvent(KeyEvent aEvent) {
        super.processKeyEvent(aEvent);
    }

    public void setDataTipsEnabled(boolean aDataTipsOn) {
        ((EditorSyntaxTextPane) fPrimaryPane).setDataTipsEnabled(aDataTipsOn);
    }

    // Sets the Editor context on the action so its key bindings can be found,
    // then applies the first registered binding as the accelerator.
    @Override
    protected void registerActionWithKeybindingRegistry(MJAbstractAction aAction) {
        // This is set before the super call so the action carries the same context string used in
        // the lookup below.
        aAction.putValue("ActionContext", "MATLAB Editor");

        super.registerActionWithKeybindingRegistry(aAction);

        java.util.List fStrokeList = KeyBindingRegistry.getInstance().getBindingFor(aAction.getValue("ActionCommandKey"), "MATLAB Editor").fStrokeList;
        if (fStrokeList != null && fStrokeList.size() > 0) {
            // A binding entry is either a list of keystrokes, applied as a multi-key sequence, or
            // a single KeyStroke.
            Object maybeAList = fStrokeList.get(0);
            if (maybeAList instanceof java.util.List) {
                List accList = (List) fStrokeList.get(0);
                KeyStroke[] ks = (KeyStroke[]) accList.toArray(new KeyStroke[0]);
                aAction.setAcceleratorSequence(ks);
            } else {
                aAction.setAccelerator((KeyStroke) maybeAList);
            }
        }

        // Re-register now that the accelerator is set up.
        aAction.registerAccelerator();
    }

    void setSplitLocation(int aOrientation, double aDiv) {
        // Any other orientation value is ignored and the split is left as it is.
        if ((aOrientation == 1) || (aOrientation == 2)) {
            splitAndSetDividerLocation(aOrientation, aDiv);
        }
    }

    double getSplitLoction() {
        return getSplitDividerLocation();
    }
}
