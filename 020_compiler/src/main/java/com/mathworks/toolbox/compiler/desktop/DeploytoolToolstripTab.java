package com.mathworks.toolbox.compiler.desktop;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolClientBuilder;
import com.mathworks.toolbox.compiler.desktop.toolstrip.DeploytoolTab;
import com.mathworks.toolbox.compiler.desktop.toolstrip.SettingsToolstripSection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The <tt>DeploytoolToolstripTab</tt> class is the top-level toolstrip container.
 * It contains instances of the project toolstrip sections (the collection of 
 * toolstrip sections customized for different deploytool projects).
 */
public final class DeploytoolToolstripTab extends DeploytoolTab {
    
    private DeploytoolToolstripClient fClient = null;
    
    private List<ProjectToolstripSection> fSections;
    private ProjectToolstripSection fPackageToolstripSection = null;
    private SettingsToolstripSection fSettingsToolstripSection = null;
    private Configuration fConfiguration = null;
    private List<ProjectToolstripSection> fToolSections = null;
    
    /**
     * Constructs a new instance of <tt>DeploytoolToolstripTab</tt> with the specified
     * client as its parent.
     * 
     * @param client The <tt>DeploytoolToolstripClient</tt> containing the toolstrip.
     */
    public DeploytoolToolstripTab(final DeploytoolToolstripClient client) {
        super("deployment", MJUtilities.exciseMnemonic(CompilerResourceUtils.getString("toolstrip.deployment")));
        fClient = client;
    }

    public void setConfiguration(Configuration configuration){
        fConfiguration = configuration;
    }
    
    /**
     * <p>Obtains the sections contained in the tab from the tab builder and 
     * prepares them for addition to the tab. 
     * <p>Prior to initializing the tab, save the project's <tt>Configuration</tt> 
     * by calling <code>setConfiguration(Configuration)</code>. The tab-builder 
     * class uses the configuration to determine which sections to add to the 
     * toolstrip.
     * 
     * @param builder The builder for this tab.
     */
    @Override
    public void initializeToolstrip(final DeploytoolClientBuilder builder) {
        // The assert only runs with assertions enabled. Without it, a missing setConfiguration
        // call shows up as a NullPointerException later, at the latest at
        // addPropertyChangeListener.
        assert (fConfiguration != null);

        // One listener is shared by every editable section, so a change in any section
        // re-evaluates whether the package and tool sections are enabled.
        ChangeListener sectionListener = new ChangeListener() {
            public synchronized void stateChanged(final ChangeEvent e) {
                updateActivatableSections();
            }
        };
        
        // Get the correct set of sections from the builder: 
        fSections = builder.createEditableSections(fClient, fConfiguration);

        // Add all sections to this tab, and listen for their changes
        for (ProjectToolstripSection section : fSections) {
            getModel().add(section);
            section.addChangeListener(sectionListener);
        }

        // Build each section and add them to this tab:
        fSettingsToolstripSection = builder.createSettingsSection(fClient, fConfiguration);
        // The builder may return no settings section; it is added to the model only when present.
        if (fSettingsToolstripSection != null) {
            getModel().add(fSettingsToolstripSection);
        }
        
        
        fToolSections = builder.createToolsSection(fClient);
        // The tools list may be null or empty; either way no tool section is added.
        if (fToolSections != null && !fToolSections.isEmpty()) {
            for (ProjectToolstripSection section : fToolSections) {
                getModel().add(section);
            }
        }
        
        fPackageToolstripSection = builder.createPackageSection(fClient);
        getModel().add(fPackageToolstripSection);

        // Any property change on the configuration re-runs the package-ready check, not just
        // changes to selected parameters.
        fConfiguration.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                updateActivatableSections();
            }
        });

    }
    
    /**
     * Shows the settings dialog for the toolstrip.
     */
    public void showSettingsDialog() {
        fSettingsToolstripSection.showSettingsDialog();
    }
    
    /**
     * Gets the settings dialog of the settings section.
     * 
     * @return The settings dialog.
     */
    public SettingsDialog getSettingsDialog() {
        return fSettingsToolstripSection.getSettingsDialog();
    }
    
    /** {@inheritDoc} */
    @Override public void dispose() {
        // The size is read once because each removal shrinks the model. Removing index 0 that many
        // times empties it: 4 sections means remove(0) four times.
        int size = getModel().size();
        
        for (int i = 0; i < size; i++) {
            getModel().remove(0);
        }
        
        for (ProjectToolstripSection section : fSections) {
            section.dispose();
        }
        
        if (fSettingsToolstripSection != null) {
            fSettingsToolstripSection.dispose();
        }
        fPackageToolstripSection.dispose();
    }
    
    @Override
    public void updateActivatableSections() {
        // In test mode the package and tool sections keep whatever enabled state they already
        // have.
        if (!getClient().isInTestMode()) {
            if (fPackageToolstripSection != null) {
                fPackageToolstripSection.enableAction(enablePackage());
            }
            
            if (fToolSections != null && !fToolSections.isEmpty()) {
                for (ProjectToolstripSection section : fToolSections) {
                    // Tool sections follow the same readiness rule as the package button.
                    section.enableAction(enablePackage());
                }
            }
        }
    }
    
    @Override
    public void enableTab(final boolean enabled) {
        for (ProjectToolstripSection section : fSections) {
            section.enableAction(enabled);
        }
        
        if (fSettingsToolstripSection != null) {
            fSettingsToolstripSection.enableAction(enabled);
        }
        
        // Enabling does not simply switch the package and tool sections on. They get the result of
        // enablePackage(). Disabling turns them all off.
        if (enabled) {
            updateActivatableSections();
        }
        else {
            fPackageToolstripSection.enableAction(enabled);
            
            if (fToolSections != null) {
                for (ProjectToolstripSection section : fToolSections) {
                    section.enableAction(enabled);
                }
            }
        }
    }
   
    /**
     * Conditions for enabling package action in toolstrip:
     * 1) Class files present when class organization is enabled
     * 2) All editable sections and the settings section package-ready
     * 3) Valid target configuration
     * 
     * @return Whether to enable the toolstrip package button
     */
    private boolean enablePackage() {
        // Files count as missing only when the target has param.classorg, that parameter is
        // enabled, and the classes file set is empty. Targets without the parameter always pass.
        boolean filesPresent = !(fConfiguration.getTarget().getParam
                ("param.classorg") != null &&
                fConfiguration.isParamEnabled("param.classorg") &&
                fConfiguration.getFileSet("fileset.classes").isEmpty());
        
        boolean packageReady = true;
        for (ProjectToolstripSection section : fSections) {
            // The non-short-circuit & still calls readyForPackage() on every section after one
            // reports false.
            packageReady = packageReady & section.readyForPackage();
        }
        // The configuration is valid only when validate returns an empty list.
        boolean validConfig = (0 == fConfiguration.getTarget().validate
                (fConfiguration.getProject()).size());
        
        return filesPresent && packageReady &&
                (fSettingsToolstripSection == null || fSettingsToolstripSection.readyForPackage()) && validConfig;
    }
    
    /**
     * Gets the client of this tab.
     * 
     * @return The client of this tab.
     */
    protected DeploytoolToolstripClient getClient() {
        return fClient;
    }
    
    public void removeAllSections(){
        // This empties the model the same way dispose() does, but no section is disposed.
        int size = getModel().size();
        for (int i = 0; i < size; i++) {
            getModel().remove(0);
        }
    }
}
