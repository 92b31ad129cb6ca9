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

/** Stand-in for the host's deployment project framework (ParamValuePopup): called members only. */
public class ParamValuePopup {
    public ParamValuePopup(Object a0) {
    }
    public ParamValuePopup() {
    }
    public void adjustPopupSizeAndPosition() { }
    public void close() { }
    public boolean isShowing() { return false; }
    public void setAnchorCallback(Object a0) { }
    public void setCancelCallback(Object a0) { }
    public void setCommitCallback(Object a0) { }
    public void setContentCallback(Object a0) { }
    public void setParentCallback(Object a0) { }
    public void setWidthCallback(Object a0) { }
    public void show() { }
}
