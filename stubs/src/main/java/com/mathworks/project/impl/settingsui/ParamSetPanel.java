package com.mathworks.project.impl.settingsui;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ParamSetPanel): the page of a set of settings, each one
 * under another with its name and its widget, which edits the project's setting (a long page scrolls); called
 * members only. */
public class ParamSetPanel implements com.mathworks.project.api.ProjectComponent {
    private ParamSet fParamSet;
    private ParamWidgetBinder fBinder;

    /** The page of the project's settings of the set (the other two: the host's layout choices). */
    public ParamSetPanel(Object a0, Object a1, Object a2, Object a3) {
        fParamSet = (ParamSet) a1;
        fBinder = new ParamWidgetBinder(a0, false);
        if (fParamSet == null) {
            return; // a set the target's plug-in file does not define: an empty page
        }
        DefaultSettingsPanelBuilder builder = new DefaultSettingsPanelBuilder();
        String category = null;
        for (Param param : fParamSet.getParams()) {
            String next = fParamSet.getCategoryName(param);
            if (next != null && !next.equals(category)) {
                builder.startCategory(next);
            } else if (next == null && category != null) {
                builder.endCategory();
            }
            category = next;
            if (param.getType() != com.mathworks.project.impl.model.ParamType.BOOLEAN) {
                builder.addComponent(new javax.swing.JLabel(param.getName()), false);
            }
            builder.addComponent(fBinder.createOrGet(param), false);
        }
        // A page taller than half the screen scrolls within that height, so that its window fits the screen.
        java.awt.Component page = builder.getComponent();
        java.awt.Dimension size = page.getPreferredSize();
        int most = java.awt.Toolkit.getDefaultToolkit().getScreenSize().height / 2;
        if (size.height > most) {
            javax.swing.JScrollPane scroll = new javax.swing.JScrollPane(page);
            scroll.setPreferredSize(new java.awt.Dimension(size.width + scroll.getVerticalScrollBar().getPreferredSize().width
                    + scroll.getInsets().left + scroll.getInsets().right, most));
            page = scroll;
        }
        fComponent.add(page);
    }
    public ParamSetPanel(Object a0, Object a1, Object a2, Object a3, Object a4) {
    }
    public ParamSetPanel(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5) {
    }
    public ParamSetPanel() {
    }
    public static class SafeDisposalSignal {
        private final java.util.Set<Object> fBusy = new java.util.HashSet<Object>();

        /** Marks a panel as busy (its disposal waits) or free again. */
        public synchronized void setBusy(Object panel, boolean busy) {
            if (busy) {
                fBusy.add(panel);
            } else {
                fBusy.remove(panel);
            }
        }
    }
    public void dispose() { if (fBinder != null) { fBinder.disposeWidgets(); } }
    private final javax.swing.JComponent fComponent = new com.mathworks.mwswing.MJPanel();
    public javax.swing.JComponent getComponent() { return fComponent; }
    public ParamSet getParamSet() { return fParamSet; }
}
