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

/** Stand-in for the host's deployment project framework (DynamicFileSubset): called members only. */
public class DynamicFileSubset {
    private static final java.util.regex.Pattern FILE =
            java.util.regex.Pattern.compile("<\\s*file>(.*?)<\\s*/file>");
    private final XslBasedTargetAttribute fAttribute;

    public DynamicFileSubset(XslBasedTargetAttribute attribute) {
        fAttribute = attribute;
    }

    public DynamicFileSubset() {
        this(null);
    }

    /** The files the subset names for these settings: each non-empty {@code <file>} of its template. */
    public java.util.Set<DynamicFileReference> evaluate(ReadableConfiguration config, VariableGraph variables,
                                                        XmlReader xslInput) {
        java.util.Set<DynamicFileReference> files = new java.util.LinkedHashSet<DynamicFileReference>();
        if (fAttribute != null) {
            java.util.regex.Matcher matcher = FILE.matcher(fAttribute.evaluate(config));
            while (matcher.find()) {
                String path = matcher.group(1).trim();
                if (!path.isEmpty()) {
                    files.add(new DynamicFileReference(new java.io.File(path)));
                }
            }
        }
        return files;
    }
}
