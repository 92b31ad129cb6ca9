package com.mathworks.project.api;

import com.mathworks.project.impl.*;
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

/** Stand-in for the host's deployment project framework (ValidationMessage): a message of a project's check; called members only. */
public class ValidationMessage {
    private Severity fSeverity;
    private String fText;
    private String fParamKey;

    /** A message of the severity with its text. */
    public ValidationMessage(Object a0, Object a1) {
        this(a0, a1, null);
    }
    /** A message of the severity with its text, about the setting under the key. */
    public ValidationMessage(Object a0, Object a1, Object a2) {
        fSeverity = (Severity) a0;
        fText = (String) a1;
        fParamKey = (String) a2;
    }
    public ValidationMessage(Object a0, Object a1, Object a2, Object a3) {
    }
    public ValidationMessage() {
    }
    public String getParamKey() { return fParamKey; }
    public Severity getSeverity() { return fSeverity; }
    public String getText() { return fText; }
}
