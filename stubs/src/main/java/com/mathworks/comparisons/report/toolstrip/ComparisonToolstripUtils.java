/*
 * Stand-in for the host comparison tool's toolstrip helpers
 * (com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils): reads a tab layout from a
 * resource beside a class, and joins two layouts of one tab.
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolstrip.factory.TSTabConfiguration;

import java.io.IOException;
import java.net.URL;
import java.util.zip.DataFormatException;

public final class ComparisonToolstripUtils {
    private ComparisonToolstripUtils() {
    }

    public static TSTabConfiguration readTabConfiguration(Class<?> owner, String resource) {
        URL url = owner.getResource(resource);
        if (url == null) {
            throw new IllegalArgumentException("No tab layout " + resource + " beside " + owner.getName());
        }
        try {
            return new TSTabConfiguration(SimpleDOMUtils.read(url));
        } catch (IOException | DataFormatException e) {
            throw new IllegalStateException("Unreadable tab layout " + url, e);
        }
    }

    /** The first tab's sections, then the sections of the second that the first lacks. */
    public static TSTabConfiguration mergeTSTabConfigurations(TSTabConfiguration first, TSTabConfiguration second) {
        TSTabConfiguration merged = new TSTabConfiguration(first.getContextName(), first.getName(), first.getLabel());
        for (TSTabConfiguration source : new TSTabConfiguration[]{first, second}) {
            for (TSTabConfiguration.Section section : source.getSections()) {
                if (merged.getSection(section.getName()) == null) {
                    merged.addSection(section.getName(), section.getLabel(), section.getLayoutType())
                            .setPriority(section.getPriority());
                }
                for (TSTabConfiguration.Tool tool : section.getTools()) {
                    if (tool.isSeparator()) {
                        merged.addSeparator(section.getName());
                    } else {
                        merged.addTool(section.getName(), new TSTabConfiguration.ToolParameters(tool.getName(), tool.getToolSetName())
                                .setOrientation(tool.getOrientation()));
                    }
                }
            }
        }
        return merged;
    }
}
