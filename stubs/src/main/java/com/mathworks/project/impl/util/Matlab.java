package com.mathworks.project.impl.util;

import com.mathworks.project.api.*;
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
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (Matlab): called members only. */
public class Matlab {
    /** The host's installation folder (-Dhost.root, else the working folder). */
    public static java.io.File matlabRoot() { return new java.io.File(System.getProperty("host.root", ".")).getAbsoluteFile(); }
    /** The host's name for this machine's platform: win64, maci64 or glnxa64. */
    public static String arch() {
        String os = System.getProperty("os.name").toLowerCase();
        return os.startsWith("win") ? "win64" : os.startsWith("mac") ? "maci64" : "glnxa64";
    }
    public static void whenAtPrompt(Object a0) { }
}
