package com.mathworks.project.impl.plugin;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (PluginProblemTracker): called members only. */
public class PluginProblemTracker {
    private final java.util.List<PluginDiagnosticMessage> fMessages = new java.util.ArrayList<PluginDiagnosticMessage>();
    /** The problems found in the plug-in's files: the stand-in's reader reports none (a file it cannot read throws). */
    public java.util.List<PluginDiagnosticMessage> getMessages() { return fMessages; }
}
