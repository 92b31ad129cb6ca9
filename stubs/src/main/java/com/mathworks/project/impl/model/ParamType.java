package com.mathworks.project.impl.model;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ParamType): called members only. */
public enum ParamType {

    BOOLEAN, CUSTOM, DECIMAL, DIR_LIST, ENUM, FILE, FILE_LIST, INT, STRING, STRING_LIST;
    /** A setting of a few values to choose from: a yes/no or a list of options. */
    public boolean isFinite() { return this == BOOLEAN || this == ENUM; }
    /** The editor of a setting of this type. */
    public com.mathworks.project.api.ParamWidget createWidget(Param param, Project project, boolean externalLabel) {
        switch (this) {
            case BOOLEAN:
                return new BooleanWidget(param, project, externalLabel);
            case FILE:
                return new FileOrDirWidget(param, project, false);
            default:
                return new StringWidget(param, project);
        }
    }
}
