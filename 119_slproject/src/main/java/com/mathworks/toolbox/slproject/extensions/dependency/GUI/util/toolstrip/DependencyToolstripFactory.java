/*
 * Builds the dependency toolstrip tab from toolset contents that are loaded from XML once and
 * shared. Sections are registered with addSection, which immediately adjusts the tab layout.
 * configure records whether a graph is available. produceTab then creates a fresh tool set, lets
 * each section add its tools using that flag, and creates the tab. The class is annotated for use
 * on the event dispatch thread only.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.SimpleDOMUtils;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyExtensionException;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripFactory;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

@ThreadCheck(access = OnlyEDT.class)
public class DependencyToolstripFactory implements ProjectToolStripFactory {

    /**
     * Resource bundle handed to the tab configuration.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.slproject.extensions.dependency.resources.RES_DEPENDENCY_TOOLSTRIP");

    public static final String TAB_NAME = "simulink_project_dependency";
    private static final String TOOLSET_NAME = "simulink_project_dependency_toolset";
    /**
     * Resolved relative to the DependencyResources class.
     */
    private static final URL TOOLSET_URL = DependencyResources.class.getResource("DependencyToolSet.xml");

    /**
     * Contents are shared across tabs, and a new TSToolSet wrapping them is made on each
     * produceTab call.
     */
    private final TSToolSetContents fToolSetContents;
    private final TSTabConfiguration fConfiguration;
    private final Collection<Section> fSections = new ArrayList<Section>();

    /**
     * Stays false until configure is called. It is read only in produceTab.
     */
    private boolean fGraphAvailable;

    public DependencyToolstripFactory(String tabName) throws ProjectException {
        fGraphAvailable = false;
        try {
            fToolSetContents = getToolSetContents(TOOLSET_NAME, TOOLSET_URL);
            fConfiguration = new TSTabConfiguration(null, TAB_NAME, tabName, RESOURCE_BUNDLE, TOOLSET_NAME);
        } catch (Exception ex) {
            // Any failure while loading contents or building the configuration is rethrown as a
            // CoreProjectException.
            throw new CoreProjectException(ex);
        }
    }

    /**
     * customize runs right away, so a section changes the layout when it is added, while its tools
     * are only added later in produceTab. Sections therefore must be added before a tab is
     * produced.
     */
    public DependencyToolstripFactory addSection(Section section) {
        section.customize(fConfiguration);
        fSections.add(section);
        return this;
    }

    public DependencyToolstripFactory configure(boolean graphAvailable) {
        fGraphAvailable = graphAvailable;
        return this;
    }

    public ToolstripTab produceTab() throws ProjectException {
        try {
            TSToolSet toolSet = new TSToolSet(fToolSetContents);
            for (Section section : fSections) {
                // Sections run in the order they were added, all with the same graph flag.
                section.configure(toolSet, fGraphAvailable);
            }
            return TSFactory.createTab(fConfiguration, true, new TSToolSet[]{toolSet});
        } catch (Exception ex) {
            // Failures during tool setup or tab creation are wrapped in a
            // DependencyExtensionException.
            throw new DependencyExtensionException(ex);
        }
    }
    
    /**
     * Looks in the desktop toolstrip registry first. The XML is parsed and registered only when
     * the name is absent, so later factories reuse the parsed contents.
     */
    private static TSToolSetContents getToolSetContents(String name, URL url) throws IOException, DataFormatException {
        TSRegistry registry = MatlabDesktopServices.getDesktop().getToolstripRegistry();
        TSToolSetContents toolSetContents = registry.getToolSetContents(name);
        if(toolSetContents == null) {
            toolSetContents = new TSToolSetContents(SimpleDOMUtils.read(url));
            registry.addToolSetContents(toolSetContents);
        }
        return toolSetContents;
    }

    /**
     * customize is called once, from addSection. configure is called on each produceTab, with the
     * current graph flag.
     */
    public interface Section {
        void configure(TSToolSet toolSet, boolean graphAvailable);
        void customize(TSTabConfiguration configuration);
    }

}
