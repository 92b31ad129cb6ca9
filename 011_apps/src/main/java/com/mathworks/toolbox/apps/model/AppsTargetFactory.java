/*
 * Defines this toolbox's targets by loading the resource named plugin from the plugin resource
 * path through PluginManager, relative to the toolbox folder under the MATLAB root.
 */
package com.mathworks.toolbox.apps.model;

import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.model.TargetFactory;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.util.Matlab;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class AppsTargetFactory implements TargetFactory {

    private final static String RESOURCE_PATH = "/com/mathworks/toolbox/apps/plugin/resources";
    /**
     * Resolved once, at class load, from the root returned by Matlab.matlabRoot().
     */
    private static final File TOOLBOX_ROOT = new File(Matlab.matlabRoot(), "toolbox/matlab/apps");

    public List<Target> defineTargets() {
        // A new list is built on each call and filled with whatever PluginManager returns.
        List<Target> targetList = new LinkedList<Target>();

        targetList.addAll(PluginManager.readXmlPluginFromResource(TOOLBOX_ROOT, RESOURCE_PATH,
                                                                  "plugin", null));
        return targetList;
    }
}
