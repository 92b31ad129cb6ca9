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

/** Stand-in for the host's deployment project framework (ParamSetPanel): called members only. */
public class ParamSetPanel implements com.mathworks.project.api.ProjectComponent {
    public ParamSetPanel(Object a0, Object a1, Object a2, Object a3) {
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
    public void dispose() { }
    private final javax.swing.JComponent fComponent = new com.mathworks.mwswing.MJPanel();
    /** The panel of the set's settings: the plug-in files define no setting sets here, so it holds none. */
    public javax.swing.JComponent getComponent() { return fComponent; }
    public ParamSet getParamSet() { return null; }
}
