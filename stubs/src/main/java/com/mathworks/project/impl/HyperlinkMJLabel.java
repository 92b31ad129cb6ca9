package com.mathworks.project.impl;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (HyperlinkMJLabel): called members only. */
public class HyperlinkMJLabel extends com.mathworks.mwswing.MJLabel {
    /** A label that shows its text as a link, with a hand cursor, and runs the listener's clicks. */
    public HyperlinkMJLabel(String text, java.awt.event.MouseListener listener) {
        super("<html><a href=\"\">" + text + "</a></html>");
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        addMouseListener(listener);
    }
    /** A link label under the given component name. */
    public HyperlinkMJLabel(String text, java.awt.event.MouseListener listener, String name) {
        this(text, listener);
        setName(name);
    }
    /** Shows the link in the colour of an error. */
    public void formatAsError() {
        setForeground(java.awt.Color.RED);
    }
    /** The link stops answering clicks. */
    public void close() {
        for (java.awt.event.MouseListener listener : getMouseListeners()) {
            removeMouseListener(listener);
        }
    }
    public HyperlinkMJLabel(Object a0, Object a1, Object a2, Object a3) {
    }
    public HyperlinkMJLabel() {
    }
    public void setBorder(Object a0) { }
    public void setName(Object a0) { }
}
