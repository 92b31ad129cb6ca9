/*
 * Panel that shows a namespace field above a class-organization table, both bound to target params
 * through the given binder. The table widget is built from the exports and classes filesets and
 * keeps the config so that updateVisibility can read the current target type. updateVisibility
 * limits extra classes for the two Excel target types and shows or hides the namespace field and
 * the whole panel. The add and remove methods pass method edits straight to the table widget.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.compiler.widgets.ClassOrganizationWidget;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;

public class ClassOrganizationPanel extends MJPanel implements ProjectComponent{
    private Param fParamClassOrgTable;
    private ClassOrganizationWidget fParamClassOrgWidget;
    private Param fParamNamespace;
    private Component fParamNamespaceComponent;
    private Configuration fConfig;

    public ClassOrganizationPanel(Configuration cfg,
            ParamWidgetBinder binder) {
        fConfig = cfg;       
        fParamNamespace = cfg.getTarget().getParam("param.namespace");
        fParamNamespaceComponent =  binder.createAndRegister(fParamNamespace);
        
        fParamClassOrgTable = cfg.getTarget().getParam("param.classorg");
        fParamClassOrgWidget = new ClassOrganizationWidget(cfg,
                cfg.getFileSet("fileset.exports"),cfg.getFileSet("fileset.classes"));
        binder.register(fParamClassOrgTable, fParamClassOrgWidget);
        fParamClassOrgWidget.getSetClassFiles();
        
        // layout
        setBackground(ResourceUtils.APP_INNER_BACKGROUND);
        // One column, two rows: namespace field on top and the class table below, both filling the
        // space they get.
        this.setLayout(new FormLayout("fill:d:grow", "fill:d:grow, fill:d:grow"));
        CellConstraints cc = new CellConstraints();
        this.add(fParamNamespaceComponent, cc.xy(1, 1));
       
        ((MJPanel)fParamNamespaceComponent).setBorder(
                 BorderFactory.createCompoundBorder(
                 BorderFactory.createEmptyBorder(0,0,8,0),
                 BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
        this.add(fParamClassOrgWidget.getComponent(), cc.xy(1, 2));
        this.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new Color(223,224,222), 1),
                        BorderFactory.createEmptyBorder(10, 10, 2, 10)));

    }
   
    public void updateVisibility()
    {
        // Extra classes are disabled only for the Excel add-in and Excel production-server
        // subtargets and are enabled for every other target type.
        if ((fConfig.getParamAsString("param.target.type").equals("subtarget.ex.addin")) ||
              (fConfig.getParamAsString("param.target.type").equals("subtarget.mps.excel")))
            fParamClassOrgWidget.disableExtraClassesForExcelAddinTarget();
        else
            fParamClassOrgWidget.enableExtraClassesForExcelAddinTarget();
        
        this.fParamNamespaceComponent.setVisible(fConfig.isParamVisible(fParamNamespace.getKey()));
        // The panel stays visible while either child is visible and hides only when both are
        // hidden.
        this.setVisible(this.fParamNamespaceComponent.isVisible() || this.fParamClassOrgWidget.getComponent().isVisible());
        
    }
    
    public void addMethodToClassTable(File exportFile, String className)
    {
        fParamClassOrgWidget.addMethodToClass(exportFile, className,false);        
    }
    
    public void removeMethodFromClass(List<File> existingImports,String rmvdMethodFullName)
    {
        fParamClassOrgWidget.removeMethodFromClass(existingImports, rmvdMethodFullName,true);
    }
    
    public Component getComponent() {
        return this;
    }

    /**
     * Releases only the class table widget; the namespace component stays with the binder.
     */
    public void dispose() {
      fParamClassOrgWidget.dispose();
      
    }

 

}
