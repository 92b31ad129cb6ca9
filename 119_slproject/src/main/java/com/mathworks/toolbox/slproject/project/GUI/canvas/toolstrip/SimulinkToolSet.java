/*
 * Prunes a Simulink toolstrip tool set so that it keeps either the two start-page tools or the
 * "project" tool, never both, depending on whether the start page is enabled.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip;

import com.mathworks.toolbox.slproject.project.templates.StartPage;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

public class SimulinkToolSet {

    private SimulinkToolSet() {}

    public static void initialize(TSToolSet simulinkToolSet) {
        TSToolSetContents contents = simulinkToolSet.getContents();
        // The same dependency is passed with each removal, so every removal is made under this one
        // dependency.
        TSToolSetContents.Dependency simulinkDependency = new TSToolSetContents.Dependency("new_simulink", "simulink_toolset");
        if (isStartPageEnabled()) {
            contents.removeTool("project", new TSToolSetContents.Dependency[]{simulinkDependency});
        } else {
            contents.removeTool("startpage_new_model", new TSToolSetContents.Dependency[] {simulinkDependency});
            contents.removeTool("startpage_new_project", new TSToolSetContents.Dependency[] {simulinkDependency});
        }
    }

    public static boolean isStartPageEnabled() {
        try {
            return StartPage.isEnabled();
        } catch (NoClassDefFoundError startPageException) {
            return false;
        }
    }
}
