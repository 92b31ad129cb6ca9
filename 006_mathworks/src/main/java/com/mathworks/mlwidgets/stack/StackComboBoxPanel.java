package com.mathworks.mlwidgets.stack;

import com.mathworks.mlservices.MatlabDebugServices;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.FlowLayout;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * The "Stack:" box of the tool bars: lists the functions of the debugger's call stack, the
 * current one selected; with no stack it shows the base workspace. Armed tool bars enable it.
 */
public class StackComboBoxPanel extends MJPanel implements StackInfoRegistry.StackInfoChange {
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.stack.resources.RES_stack");

    private final MJComboBox fCombo = new MJComboBox();
    private MatlabDebugServices.StackInfo fStack = null;
    private boolean fArmed = true;

    public StackComboBoxPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setName("StackComboBoxPanel");
        fCombo.setName("StackComboBox");
        MJLabel label = new MJLabel(sRes.getString("label.Stack"));
        label.setLabelFor(fCombo);
        add(label);
        add(fCombo);
        StackInfoRegistry.addListener(this);
        stackChanged(StackInfoRegistry.getLastStackInfo());
    }

    public void setArmed(boolean armed) {
        fArmed = armed;
        fCombo.setEnabled(armed && fStack != null);
    }

    /** @return true when a function of that name is on the call stack */
    public boolean isFunctionOnStack(String function) {
        if (fStack == null || fStack.getFullFilenames() == null) {
            return false;
        }
        String[] files = fStack.getFullFilenames();
        for (int i = 0; i < files.length; i++) {
            if (functionName(files[i]).equals(function)) {
                return true;
            }
        }
        return false;
    }

    public void stackChanged(final MatlabDebugServices.StackInfo newStack) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    stackChanged(newStack);
                }
            });
            return;
        }
        fStack = newStack;
        fCombo.removeAllItems();
        if (newStack == null || newStack.getFullFilenames() == null
            || newStack.getFullFilenames().length == 0) {
            fCombo.addItem(sRes.getString("label.Base"));
            fCombo.setEnabled(false);
            return;
        }
        String[] files = newStack.getFullFilenames();
        for (int i = 0; i < files.length; i++) {
            fCombo.addItem(functionName(files[i]));
        }
        fCombo.setSelectedIndex(Math.max(0, Math.min(newStack.getCurrentEntryIndex(), files.length - 1)));
        fCombo.setEnabled(fArmed);
    }

    private static String functionName(String file) {
        String name = new File(file).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
