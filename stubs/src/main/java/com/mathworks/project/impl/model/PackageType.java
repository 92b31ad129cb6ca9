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

/** Stand-in for the host's deployment project framework (PackageType): called members only. */
public class PackageType {
    private String fKey;

    /** A kind of package under its key; the other arguments (name, extension, packager) are the host's. */
    public PackageType(Object a0, Object a1, Object a2, Object a3) {
        fKey = (String) a0;
    }
    public String getKey() { return fKey; }
    public PackageType() {
    }
}
