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

/**
 * Stand-in for the host's deployment project framework (XslBasedTargetAttribute): a target value
 * given as an XSL template over the project's settings. The host's XSL engine is not here: the
 * stand-in fills the template's {@code <xsl:value-of select="KEY"/>} with the settings' values.
 * Called members only.
 */
public class XslBasedTargetAttribute {
    private static final java.util.regex.Pattern VALUE_OF =
            java.util.regex.Pattern.compile("<xsl:value-of\\s+select=\"([^\"]*)\"\\s*/>");
    private final String fXsl;

    public XslBasedTargetAttribute(String xsl) {
        fXsl = xsl;
    }

    public XslBasedTargetAttribute() {
        this("");
    }

    /** The template with each value-of replaced by the setting it selects (empty when unset). */
    public String evaluate(ReadableConfiguration config) {
        java.util.regex.Matcher matcher = VALUE_OF.matcher(fXsl);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String value = config == null ? null : config.getParamAsString(matcher.group(1));
            matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Whether the template, filled with the input's values, reads true (or 1). */
    public boolean evaluateBoolean(XslInput input) {
        java.util.regex.Matcher matcher = VALUE_OF.matcher(fXsl);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String value = input == null ? null : input.getValue(matcher.group(1));
            matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(out);
        String result = out.toString().trim();
        return result.equalsIgnoreCase("true") || result.equals("1");
    }
}
