/*
 * Settings panel for the MapReduce (Hadoop) target, which implements the authoring-panel
 * interfaces directly. The constructor builds only the outer panel. setConfiguration forces the
 * target type to Hadoop, calls initializeComponents to build the widgets and the combined
 * resources-and-dependencies fileset, then calls createPanel to lay them out. close disposes
 * objects created in setConfiguration, so it expects that call to have happened. Until then, the
 * HadoopConfigFileWriter registered there keeps the settings file updated from the widgets. The
 * class-table and support-package callbacks do nothing.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.desktop.MinimalAuthoringPanel;
import com.mathworks.deployment.model.AnalyzableHybridFileset;
import com.mathworks.deployment.widgets.SupportPackageData;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetFilter;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.project.impl.settingsui.WatermarkedStringWidget;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.model.DeploytoolFilesetValidator;
import com.mathworks.toolbox.compiler.plugin.HadoopConfigFileWriter;
import com.mathworks.toolbox.compiler.widgets.CustomFileSetEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.text.JTextComponent;

/**
 * MapReduce-specific settings panel
 */
public class MapReduceAuthoringPanel implements ProjectComponent, DeploytoolAuthoringPanel {
    /**
     * Outer container returned by getComponent. setConfiguration adds a fresh details panel to its
     * center.
     */
    private MJPanel fPanel;
    private MJPanel fDetailsPanel;
    private MinimalAuthoringPanel fAuthoringPanel;
    private MJPanel fAuthoringTwistPanel;
    private final DeploytoolToolstripClient fClient;
    private CustomFileSetEditor fFileAnalysisServiceFiles;
    private HadoopConfigFileWriter fHadoopConfigFileWriter;
    /**
     * Joins the resources fileset and the depfun fileset into one set. It is registered with the
     * client's file analysis service both as an analyzable fileset and as a file consumer.
     */
    private AnalyzableHybridFileset fResourcesAndFileAnalysisServiceFileset;
    
    /**
     * Background color shared by the outer panel and the details panel.
     */
    public static final Color BACKGROUND = new Color(240,240,241);

    public MapReduceAuthoringPanel(DeploytoolToolstripClient client){
        fClient = client;
        
        // Create and populate the content panel
        fPanel = new MJPanel(new BorderLayout());
        fPanel.setBackground(BACKGROUND);
    }
    
    private void initializeComponents(Configuration configuration) { 
        
        ParamWidgetBinder widgetBinder = fClient.getWidgetBinder();
        fAuthoringPanel = new MinimalAuthoringPanel();
        
        // The binder creates the widget for the read-only settings-file parameter. Its text field
        // is then made non-editable and disabled. The cast expects the binder to return a
        // WatermarkedStringWidget for this parameter.
        final Param uneditableParam = configuration.getTarget().getParam("param.settings.file.uneditable");
        Component uneditableTextField = widgetBinder.createAndRegister(uneditableParam);
        JTextComponent uneditableTextFieldTextField = ((WatermarkedStringWidget)widgetBinder.get(uneditableParam)).getField();
        uneditableTextFieldTextField.setEditable(false);
        uneditableTextFieldTextField.setEnabled(false);     
        
        final Param editableParam = configuration.getTarget().getParam("param.settings.file.editable");
        Component editableTextField = widgetBinder.createAndRegister(editableParam);
        
        MJPanel container = new MJPanel();
        container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
        // The box takes its title from the read-only parameter's description and stacks the two
        // settings-file fields vertically.
        container.setBorder(BorderFactory.createTitledBorder(uneditableParam.getDescription()));
        container.setOpaque(false);
        container.add(uneditableTextField);
        container.add(editableTextField);
        
        // One column: the minimal authoring panel in row 1, a 5dlu gap, and the settings-file box
        // in row 3.
        MJPanel details = new MJPanel(
                new FormLayout("fill:d:grow", "center:d:none, 5dlu:none, center:d:none"));
        CellConstraints cc = new CellConstraints();
        details.add(fAuthoringPanel.getComponent(), cc.xy(1,1));
        details.add(container, cc.xy(1, 3));
        
        fAuthoringTwistPanel = new TwistOpenPanel(CompilerResourceUtils.getString("details.mapreduceheader"), "authoring", details, false);

        fResourcesAndFileAnalysisServiceFileset = new AnalyzableHybridFileset(configuration.getFileSet("fileset.resources"), configuration.getFileSet("fileset.depfun"));
        // Registering the merged fileset lets file analysis results flow into it.
        fClient.getFileAnalysisService().addAnalyzableFileset(fResourcesAndFileAnalysisServiceFileset);        
        fClient.getFileAnalysisService().addFileConsumer(fResourcesAndFileAnalysisServiceFileset);
        fResourcesAndFileAnalysisServiceFileset.setValidator(new DeploytoolFilesetValidator(configuration, fClient.getMessageHandler(), true));
        
        fFileAnalysisServiceFiles = new CustomFileSetEditor(configuration.getTarget().getResourceString("fileset.resources"),
                new FileSetFilter(BuiltInResources.getString("filter.allfiles")),
                fResourcesAndFileAnalysisServiceFileset);
        fFileAnalysisServiceFiles.setToolTip(BuiltInResources.getString("build.addtnfiles.tooltip"));
        // Fills the editor from the merged fileset right after it is built.
        fFileAnalysisServiceFiles.refresh();
        
        fClient.getProjectTab().updateActivatableSections();        
    }
    
    public Component getComponent() {
        return fPanel;
    }
    /**
     * Only hides the panel. The writer and the fileset are released in close.
     */
    public void dispose() {
        fPanel.setVisible(false);
    }
    
    private void createPanel(MJPanel panel){
        // A 10dlu top margin, the authoring twist panel in row 2, a 5dlu gap, the files editor in
        // row 4 and a closing 5dlu gap.
        panel.setLayout(new FormLayout("fill:d:grow", "10dlu:none, top:d:none, 5dlu:none, top:d:none, 5dlu:none"));
        
        CellConstraints cc = new CellConstraints();
        panel.add(fAuthoringTwistPanel, cc.xy(1, 2));
        panel.add(fFileAnalysisServiceFiles.getComponent(), cc.xy(1, 4));
    }
    
    public void setConfiguration(Project project) { 
        fDetailsPanel = new MJPanel();
        
        // Hard code target type to hadoop
        project.getConfiguration().setParamAsString("param.target.type", "subtarget.hadoop");
        // Runs after the target type is set to Hadoop, so the components are built for that type.
        this.initializeComponents(project.getConfiguration());

        // fAuthoringPanel is created in initializeComponents, so configuring it has to come after
        // that call.
        fAuthoringPanel.setConfiguration(project, fClient.getWidgetBinder(), null, false, ResourceUtils.APP_INNER_BACKGROUND); 
        
        // Keeps the Hadoop settings file updated from the bound widgets until close disposes the
        // writer.
        fHadoopConfigFileWriter = HadoopConfigFileWriter.registerUpdater(project.getConfiguration(), fClient.getWidgetBinder());
        
        this.createPanel(fDetailsPanel);
        fDetailsPanel.setBackground(BACKGROUND);
        
        fPanel.add(fDetailsPanel, BorderLayout.CENTER);        
    }

    public void close() {
        // The Swing teardown is queued on the event dispatch thread. The writer and the fileset
        // below are disposed right away on the calling thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() {            
            @Override
            public void run() {
                fPanel.removeAll();
                fPanel.invalidate();
            }
        });        
        // Stop updating the configuration file.
        fHadoopConfigFileWriter.dispose();
        fResourcesAndFileAnalysisServiceFileset.dispose();
    }

    @Override
    public void refreshOutputs() {
        // fFileAnalysisServiceFiles is null until initializeComponents runs, so this does nothing
        // before setConfiguration.
        if(fFileAnalysisServiceFiles!=null){
            fFileAnalysisServiceFiles.refresh();
        }        
    }

    @Override
    public void addMethodToClassTable(File f, String name) {
              
    }
    
    @Override
    public void removeMethodFromClass(List<File> classes, String name) {
               
    }

    @Override
    public void updateSupportPackageData(Map<String, SupportPackageData> name2Data) {
    }
}
