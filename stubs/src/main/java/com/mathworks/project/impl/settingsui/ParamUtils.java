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

/** Stand-in for the host's deployment project framework (ParamUtils): called members only. */
public class ParamUtils {
    public static <R> R createSyntaxTextPane(Object a0, Object a1) { return null; }
    /** The setting's greatest and least number: its definition's {@code max=} and {@code min=}, else an int's own. */
    public static int getIntParamMax(Object a0) { return rangeEnd(a0, "max", Integer.MAX_VALUE); }
    public static int getIntParamMin(Object a0) { return rangeEnd(a0, "min", Integer.MIN_VALUE); }
    /** Whether the setting's range leaves out its ends: no settings definition here makes it so. */
    @SuppressWarnings("unchecked")
    public static <R> R getMinMaxExclusive(Object a0) { return (R) Boolean.FALSE; }
    private static int rangeEnd(Object param, String attribute, int none) {
        String value = ((Param) param).getExtraAttributes().get(attribute);
        return value == null ? none : Integer.parseInt(value.trim());
    }
    public static int getStringParamLines(Object a0) { return 0; }
    public static void updateSyntax(Object a0, Object a1) { }
}
