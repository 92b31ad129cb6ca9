package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.event.ChangeListener;

/**
 * Subclass of AbstractDeploytoolAuthoringPanel within which standalone specific content is contained.
 */
public class StandaloneAuthoringPanel extends AbstractDeploytoolAuthoringPanel
{
    private MJPanel fRuntimeSettings;
    private ParamSetPanel fRuntimeParamSetPanel;
    
    /**
     * Constructor method for StandaloneAuthoringPanel class.  The majority of initialization
     * is performed by the constructor for AbstractDeploytoolAuthoringPanel.
     * @param dtClient Client in contact with the toolstrip.
     */
    public StandaloneAuthoringPanel(final DeploytoolToolstripClient dtClient)
    {
        super(dtClient);
    }
    
    /**
     * Returns the standalone information header title.
     */
    @Override
    protected String getInformationHeaderLabel()
    {
        return CompilerResourceUtils.getString("details.authoringheader");
    }
    
    /**
     * Creates the runtime settings components.
     * @param config The configuration the components are created for.
     */
    @Override
    protected void createCustomContent(final Configuration config)
    {
        // Initialize runtime settings components.
        fRuntimeParamSetPanel = new ParamSetPanel(config.getProject(), 
                config.getTarget().getParamSet("paramset.runtime"), false, true);
        MJPanel runtimeInternalPanel = new MJPanel(new BorderLayout());
        runtimeInternalPanel.add(fRuntimeParamSetPanel.getComponent(), BorderLayout.CENTER);
        
        final String runtimeSettings = CompilerResourceUtils.getString("details.advancedruntimesettings");
        fRuntimeSettings = new TwistOpenPanel(runtimeSettings, "runtime.settings", runtimeInternalPanel, true);
    }
    
    /**
     * Lays out the given components and the runtime settings in the base panel.
     * @param panel The base panel.
     */
    @Override
    protected void createPanel(final MJPanel panel, final Component INFO_HEADER_LABEL, final Component RUNTIME_SETTINGS_COMPONENT, 
            final Component COMPONENTS_HEADER_LABEL, final Component FILTER_VIEW, final Component CMPMETHODS_HEADER_LABEL)
    {
        // A 10dlu top gap, then six top-aligned rows at 2, 4, 6, 8, 10 and 12 separated by 5dlu
        // gaps, plus a trailing 5dlu gap; column 2 grows and holds every component.
        panel.setLayout(new FormLayout("4dlu:none, fill:d:grow, 4dlu:none",
                ("10dlu:none, top:pref:none, " + "5dlu:none, top:pref:none, " + "5dlu:none, top:pref:none, " + "5dlu:none, top:pref:none, " + "5dlu:none, top:pref:none, " + "5dlu:none, top:pref:none, " + "5dlu:none")));
        
        final CellConstraints CONSTRAINTS = new CellConstraints();
        panel.add(INFO_HEADER_LABEL, CONSTRAINTS.xy(2, 2));
        panel.add(RUNTIME_SETTINGS_COMPONENT, CONSTRAINTS.xy(2, 4));
        panel.add(COMPONENTS_HEADER_LABEL, CONSTRAINTS.xy(2, 6));
        panel.add(FILTER_VIEW, CONSTRAINTS.xy(2, 8));
        panel.add(CMPMETHODS_HEADER_LABEL, CONSTRAINTS.xy(2, 10));
        // The runtime settings panel is placed last, at row 12.
        panel.add(fRuntimeSettings, CONSTRAINTS.xy(2, 12));
    }
    
    /**
     * Unused for standalone targets.
     * @param project The project for which this listener would be created.
     */
    @Override
    protected ChangeListener createTargetChangeListener(final Project project)
    {
        // Returns null; this panel creates no target change listener.
        return null;
    }
    
    /**
     * This class has no components that are influenced by a file change.
     */
    @Override
    public void addMethodToClassTable(File classSelected, String methodSelected)
    {
        // This class has no components that are influenced by a file change.
    }
    
    /**
     * This class has no components that are influenced by a file change.
     */
    @Override
    public void removeMethodFromClass(List<File> filesRemoved, String methodName)
    {
        // This class has no components that are influenced by a file change.
    }
}
