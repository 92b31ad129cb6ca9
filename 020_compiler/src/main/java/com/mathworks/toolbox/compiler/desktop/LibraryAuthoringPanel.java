/*
 * Builds the library-target authoring area of the deployment tool on top of
 * AbstractDeploytoolAuthoringPanel. createCustomContent must run before createPanel, because
 * createPanel places fClassOrgPanel and fRuntimeSettings, which createCustomContent builds. The
 * runtime section is a TwistOpenPanel that stacks a documentation link, the library parameter set
 * and the general runtime parameter set. The listener from createTargetChangeListener recomputes
 * which of these pieces show each time the target changes. Class-table edits are forwarded to the
 * class organization panel.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamSetPanel;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LibraryAuthoringPanel extends AbstractDeploytoolAuthoringPanel{
    /**
     * Collapsible runtime section. The target-change listener hides it first and shows it again
     * only if some parameter in either parameter set is visible.
     */
    private MJPanel fRuntimeSettings;
    private ParamSetPanel fRuntimeParamSetPanel;
    private ParamSetPanel fLibraryParamSetPanel;
    /**
     * Holds only the .NET documentation link, and is shown only when the target type is
     * "subtarget.net.component".
     */
    private MJPanel fNonParamPanel;
    private ClassOrganizationPanel fClassOrgPanel;
    
    //Link to the .NET framework docs
    private HyperlinkMJLabel fDotNetDocLink;

    public LibraryAuthoringPanel(DeploytoolToolstripClient client) {
        super(client);
    }

    @Override
    protected String getInformationHeaderLabel() {
        return CompilerResourceUtils.getString("details.libraryauthoringheader");
    }

    @Override
    protected void createCustomContent(Configuration configuration) {

        createNonParamPanel();     
        fRuntimeParamSetPanel = new ParamSetPanel(configuration.getProject(), configuration.getTarget().getParamSet("paramset.runtime"), false ,true);
        // BorderLayout stacks three parts here: the link panel in NORTH, the library settings in
        // CENTER and the general runtime settings in SOUTH.
        MJPanel runtimeForNetAndDotnetPanel = new MJPanel(new BorderLayout());
        fLibraryParamSetPanel = new ParamSetPanel(configuration.getProject(), 
                configuration.getTarget().getParamSet("paramset.runtime.library"), false ,true);
        if(fLibraryParamSetPanel != null){
            // Added without a constraint, so BorderLayout puts it in CENTER, between the link
            // panel and the general runtime settings.
            runtimeForNetAndDotnetPanel.add(fLibraryParamSetPanel.getComponent());
        }
        runtimeForNetAndDotnetPanel.add(fNonParamPanel, BorderLayout.NORTH);
        runtimeForNetAndDotnetPanel.add(fRuntimeParamSetPanel.getComponent(), BorderLayout.SOUTH);
        
        String settingsLabel = CompilerResourceUtils.getString("details.advancedruntimesettings");
        fRuntimeSettings = new TwistOpenPanel(settingsLabel, "runtime.settings", runtimeForNetAndDotnetPanel, true);
     
        // Shares the client's widget binder, so its widgets bind to the same parameter model as
        // the rest of the client.
        fClassOrgPanel = new ClassOrganizationPanel(configuration, this.getClient().getWidgetBinder());
        
        final ParamWidgetBinder binder = this.getClient().getWidgetBinder();
       
        // Calls refreshOutputs each time the widget bound to param.namespace reports a change.
        binder.get(configuration.getTarget().getParam("param.namespace")).addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e){
                refreshOutputs();
            }
        });
        
        // Any property change on the classes fileset asks the project tab to re-evaluate which
        // sections can be activated.
        configuration.getFileSet("fileset.classes").addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                getClient().getProjectTab().updateActivatableSections();
            }
        });
        
    }

    private void createNonParamPanel() {
        fNonParamPanel = new MJPanel();
        fNonParamPanel.setOpaque(false);
        
        // On mouse release, runs a helpview command in the MATLAB console. The command takes the
        // doc root plus the compiler_sdk map file and a topic id.
        fDotNetDocLink = new HyperlinkMJLabel(CompilerResourceUtils.getString("details.net.framework.doc"), new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                new Matlab().evalConsoleOutput("helpview('" + MLHelpServices.getDocRoot() + "/compiler_sdk/compiler_sdk.map" + "','matlab_builder_ne_prerequisites','CSHelpWindow')");
            }
        }, "microsoft.framework.doc.link");

        // One column and three rows: a 2dlu gap, the link row and another 2dlu gap. This is why
        // the link goes in cell (1, 2).
        fNonParamPanel.setLayout(new FormLayout("left:d:none", "2dlu, fill:d:none, 2dlu"));
        final CellConstraints cc = new CellConstraints();
        fNonParamPanel.add(fDotNetDocLink, cc.xy(1, 2));
        
    }

    @Override
    protected void createPanel(MJPanel panel, 
                               Component authoring, 
                               Component install, 
                               Component classesField,
                               Component classesTable,
                               Component runtimeSettings) {
        // The column spec is a growing content column between two 4dlu margins. The 15 rows
        // alternate gaps with top-aligned preferred-height rows, so content sits in rows 2, 4, …,
        // 14, the rows used by the seven adds below.
        panel.setLayout(new FormLayout("4dlu:none, fill:d:grow, 4dlu:none", "10dlu:none, top:pref:none, "+ 
                                                                                  "5dlu:none, top:pref:none, 5dlu:none, top:pref:none, "+
                                                                                  "5dlu:none, top:pref:none, 5dlu:none, top:pref:none, "+
                                                                                  "5dlu:none, top:pref:none, 5dlu:none, top:pref:none, 5dlu:none"));
        final CellConstraints cc = new CellConstraints();
        panel.add(authoring, cc.xy(2, 2));
        panel.add(install, cc.xy(2, 4));
        panel.add(fClassOrgPanel, cc.xy(2, 6));
        panel.add(classesField, cc.xy(2, 8));
        panel.add(classesTable, cc.xy(2, 10));
        panel.add(runtimeSettings, cc.xy(2, 12));
        panel.add(fRuntimeSettings, cc.xy(2, 14));
        
    }
    
    /**
     * Hides the parameter panel, then shows it and the container as soon as the configuration
     * reports one of its parameters visible. The container is never hidden here, so the caller
     * must hide it first. With an empty parameter list the panel stays hidden and the container is
     * left as it was.
     */
    private void determineParamsAndPanelVisibility(Project project, ParamSetPanel paramSetPanel, MJPanel container){        
        paramSetPanel.getComponent().setVisible(false);
        final List<Param> paramList = paramSetPanel.getParamSet().getParams();
        boolean visible;
        for(Param param : paramList){
            visible = project.getConfiguration().isParamVisible(param.getKey());
            if(visible){
                paramSetPanel.getComponent().setVisible(true);
                container.setVisible(true);
                break;
            }
        }
    }
    
    @Override
    protected ChangeListener createTargetChangeListener(final Project project){
    	return new ChangeListener(){
    		public void stateChanged(ChangeEvent e) {
    		    // Hiding first lets the two calls below decide alone whether the section
    		    // reappears. They can only turn it back on.
    		    fRuntimeSettings.setVisible(false);
    		    
                if (fLibraryParamSetPanel != null){
                       determineParamsAndPanelVisibility(project, fLibraryParamSetPanel, fRuntimeSettings);
                }
                determineParamsAndPanelVisibility(project, fRuntimeParamSetPanel, fRuntimeSettings);
                
                // The link panel shows only for the .NET component subtarget and is hidden for
                // every other type.
                fNonParamPanel.setVisible(project.getConfiguration().getParamAsString("param.target.type").equals("subtarget.net.component"));
                
                updateInstallNotesComponents(project.getConfiguration());
                
                if(fClassOrgPanel!=null){
                    fClassOrgPanel.updateVisibility();
                }
                // Runs last, after all the visibility changes above.
                refreshOutputs();
                
    		}
   		
    	};    	
    }
    
    @Override
    public void addMethodToClassTable(File f, String name) {
        // Does nothing while the class organization panel has not yet been built.
        if(fClassOrgPanel!=null){
            fClassOrgPanel.addMethodToClassTable(f,name);
        }
        
    }
    
    @Override
    public void removeMethodFromClass(List<File> files, String methodName) {
        if(fClassOrgPanel!=null)
            fClassOrgPanel.removeMethodFromClass(files, methodName);
        
    }

}
