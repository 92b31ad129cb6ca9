/*
 * Builds the details panel of a deployment project, with authoring info, install path, logo,
 * install notes, support packages and two file lists, and binds each target param to a widget
 * through the client's ParamWidgetBinder. The constructor only creates the outer container.
 * setConfiguration creates every widget through initializeComponents and then hands the pieces to
 * the subclass's createPanel for layout. Subclasses also supply the header label, target-specific
 * content and an optional target-type listener. Install-notes text is filled in asynchronously by
 * evaluating a MATLAB function. setConfiguration must run before close, dispose, refreshOutputs,
 * updateSupportPackageData or updateInstallNotesComponents, because those methods use fields that
 * it creates.
 */
package com.mathworks.toolbox.compiler.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.desktop.AuthoringPanel;
import com.mathworks.deployment.filesetui.UIFileset;
import com.mathworks.deployment.model.AnalyzableHybridFileset;
import com.mathworks.deployment.model.DefaultUIFileset;
import com.mathworks.deployment.widgets.ScreenshotPicker;
import com.mathworks.deployment.widgets.SupportPackageData;
import com.mathworks.deployment.widgets.SupportPackageWidget;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetFilter;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.XslInput;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.project.impl.settingsui.StringWidget;
import com.mathworks.project.impl.settingsui.WatermarkedStringWidget;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.model.DeploytoolFilesetValidator;
import com.mathworks.toolbox.compiler.model.UniqueNameFilesetListener;
import com.mathworks.toolbox.compiler.widgets.CustomFileSetEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public abstract class AbstractDeploytoolAuthoringPanel implements ProjectComponent, DeploytoolAuthoringPanel {
   /**
    * Outer container returned by getComponent; it stays empty until setConfiguration adds the
    * details panel to its center.
    */
   private MJPanel fPanel;
   private MJPanel fDetailsPanel;
   private AuthoringPanel fAuthoringPanel;
   private MJPanel fAuthoringTwistPanel;
   private MJPanel fAdditionalInstallOptsPanel;
   private AnalyzableHybridFileset fResourcesAndFileAnalysisServiceFileset;
   private final DeploytoolToolstripClient fClient;
   private Param fParamInstallPathCombo;
   private Param fParamInstallPathString;
   private Param fParamTargetInstallNotes;
   private Param fParamInstallNotes;
   private Param fParamLogo;
   private Param fParamSupportPackages;
   private Component fParamInstallPathComboComponent;
   private Component fParamInstallPathStringComponent;
   private Component fParamLogoComponent;
   private ParamWidget fParamInstallNotesWidget;
   private ParamWidget fParamTargetInstallNotesWidget;
   private CustomFileSetEditor fFileAnalysisServiceFiles;
   private CustomFileSetEditor fAdditionalFiles;
   private FileSetFilter fAllFilesFilter;
   private FileSetFilter fFileAnalysisServiceFilesFilter;
   private SupportPackageWidget fParamSupportPackagesWidget;
   
   /**
    * Preference keys passed to AuthoringPanel, used for the default author, email and company
    * values.
    */
   public static final String PREF_VAR_DEFAULT_AUTHOR = "pEZDeployDefaultAuthor";
   public static final String PREF_VAR_DEFAULT_EMAIL = "pEZDeployDefaultEmail";
   public static final String PREF_VAR_DEFAULT_COMPANY = "pEZDeployDefaultCompany";

   private UIFileset fPackageFileset;
   
   /**
    * Only the outer panel is built here, because every param widget needs a Configuration, which
    * arrives later in setConfiguration.
    */
   public AbstractDeploytoolAuthoringPanel(DeploytoolToolstripClient client){
      fClient = client;
      fPanel = new MJPanel(new BorderLayout());
      fPanel.setBackground(ResourceUtils.APP_BACKGROUND);
   }
   
   /**
    * Creates and registers all widgets for cfg and builds the install-options twist panel.
    * createCustomContent runs after both filesets exist and before the layout, and the support
    * package widget is created last because it needs the install-notes widget and the finished
    * install-options panel.
    */
   private void initializeComponents(Configuration cfg){
      ParamWidgetBinder binder = fClient.getWidgetBinder();
      fAuthoringPanel = new AuthoringPanel(PREF_VAR_DEFAULT_AUTHOR,
                                           PREF_VAR_DEFAULT_EMAIL, 
                                           PREF_VAR_DEFAULT_COMPANY);
      fAuthoringTwistPanel = new TwistOpenPanel(getInformationHeaderLabel(), "authoring", 
              (MJPanel) fAuthoringPanel.getComponent(), false);
      
      MJLabel paramInstallPathLabel = new MJLabel(CompilerResourceUtils.getString("details.defaultinstallfolder"));
      // param install.path.combo
      fParamInstallPathCombo = cfg.getTarget().getParam("param.installpath.combo");
      // The combo widget is created directly and then registered, so its component can be kept for
      // the layout grid.
      ParamWidget paramWidget = fParamInstallPathCombo.getType().createWidget(
              fParamInstallPathCombo, cfg.getProject(), false);
      binder.register(fParamInstallPathCombo, paramWidget);
      fParamInstallPathComboComponent = paramWidget.getComponent();
      // param install.path.string
      fParamInstallPathString = cfg.getTarget().getParam("param.installpath.string");
      fParamInstallPathStringComponent = binder.createAndRegister(fParamInstallPathString);
      
      // normalize the stored install path to the platform's file separator
      String installPathStringValue = cfg.getParamAsString(fParamInstallPathString.getKey());
      // Rewrites both slash kinds to File.separator. For example, with "/" as the separator,
      // "C:\Apps\My" becomes "C:/Apps/My". Matcher.quoteReplacement is needed because a "\"
      // separator would otherwise be read as an escape in the replacement text.
      if (installPathStringValue != null && !installPathStringValue.isEmpty()) {
          if (installPathStringValue.contains("\\")) {
              installPathStringValue = installPathStringValue.replaceAll("\\\\", Matcher.quoteReplacement(File.separator));
          }
          if (installPathStringValue.contains("/")) {
              installPathStringValue = installPathStringValue.replaceAll("/", Matcher.quoteReplacement(File.separator));
          }
          
          // The value is written back only when normalizing changed it, so an already-normalized
          // path leaves the configuration untouched.
          if (!installPathStringValue.equals(cfg.getParamAsString(fParamInstallPathString.getKey()))) {
              cfg.setParamAsString(fParamInstallPathString.getKey(), installPathStringValue);
          } 
      }
      
      // param install.notes
      fParamInstallNotes = cfg.getTarget().getParam("param.install.notes");
      binder.createAndRegister(fParamInstallNotes);
      fParamInstallNotesWidget = binder.get(fParamInstallNotes);

      // param target.install.notes
      fParamTargetInstallNotes = cfg.getTarget().getParam("param.target.install.notes");
      binder.createAndRegister(fParamTargetInstallNotes);
      fParamTargetInstallNotesWidget = binder.get(fParamTargetInstallNotes);
      // The target notes field only shows text supplied by deriveDefaultNotes, so the user can't
      // edit it. The cast requires the bound widget to be a StringWidget.
      JTextComponent field = ((StringWidget)fParamTargetInstallNotesWidget).getField();
      field.setEditable(false);
      field.setEnabled(false);
      
      String notesValue = cfg.getParamAsString(fParamInstallNotes.getKey());
      // Only when the install notes still equal the param's default is that stored value passed to
      // deriveDefaultNotes as the function name, with no arguments; notes the user has edited are
      // left alone.
      if(notesValue != null && notesValue.equals(fParamInstallNotes.evaluateDefault(cfg.getProject())))
      {
            deriveDefaultNotes(binder.get(fParamInstallNotes), notesValue , null);
      }
      
      if(cfg.isParamVisible(fParamTargetInstallNotes.getKey()))
      {
            // The target type's display string is lowercased with the English locale and spaces
            // become underscores; for example "Standalone Application" becomes
            // "standalone_application". The fixed locale keeps the result the same on every
            // locale, including Turkish with its dotless i.
            String targetType = cfg.getResourceString(cfg.getParamAsString("param.target.type")).toLowerCase(Locale.ENGLISH).replaceAll(" ", "_");
            fParamTargetInstallNotesWidget.getComponent().setVisible(true);
            deriveDefaultNotes(fParamTargetInstallNotesWidget, "compiler.internal.getDefaultTargetInstallNotes" , new String[]{targetType});
      }
      else
      {
            fParamTargetInstallNotesWidget.getComponent().setVisible(false);
       }
      // param logo
      fParamLogo = cfg.getTarget().getParam("param.logo");
      ParamWidget paramLogoWidget = new ScreenshotPicker(fParamLogo, 
                                                         cfg.getProject(),
                                                         CompilerResourceUtils.getString("details.selectcustomlogo"), 
                                                         CompilerResourceUtils.getString("details.restoredefaultlogo"), 
                                                         CompilerResourceUtils.DEFAULT_LOGO);
      ((ScreenshotPicker) paramLogoWidget).setFixedAspectRatio(2.0);
      binder.register(fParamLogo, paramLogoWidget, true);
      fParamLogoComponent = paramLogoWidget.getComponent();
      // Size limits keep the logo small in the six-column grid, where it spans the path row and
      // the notes row.
      fParamLogoComponent.setMinimumSize(new Dimension(30, 60));
      fParamLogoComponent.setPreferredSize(new Dimension(50,100));   
      
      fPackageFileset = new DefaultUIFileset(cfg.getFileSet("fileset.package"));
      fAllFilesFilter =  new FileSetFilter(BuiltInResources.getString("filter.allfiles"));
      fAdditionalFiles = new CustomFileSetEditor(
              cfg.getTarget().getResourceString("fileset.package"), 
              fAllFilesFilter, fPackageFileset);
      fAdditionalFiles.setData(new HashSet<File>());
      fAdditionalFiles.setToolTip(BuiltInResources.getString("build.addtnfiles.tooltip"));
      fAdditionalFiles.refresh();
      // Duplicate-name problems in the package fileset are reported through the client's message
      // handler.
      fPackageFileset.addUIFilesetChangeListener(new UniqueNameFilesetListener(fPackageFileset, fClient.getMessageHandler()));
      
      
      //now get the fileset stuff... first the files and ...
      fFileAnalysisServiceFilesFilter = new FileSetFilter(BuiltInResources
            .getString("filter.allfiles"));
      // Resources and depfun filesets are joined into one fileset. The file analysis service both
      // analyzes it and feeds its results back into it, and dispose releases it.
      fResourcesAndFileAnalysisServiceFileset = new AnalyzableHybridFileset(
              cfg.getFileSet("fileset.resources"),
              cfg.getFileSet("fileset.depfun"));
      fClient.getFileAnalysisService().addAnalyzableFileset(fResourcesAndFileAnalysisServiceFileset);
      fClient.getFileAnalysisService().addFileConsumer(fResourcesAndFileAnalysisServiceFileset);
      // use the deploytool fileset validator for resources and file analysis service files validation.
      fResourcesAndFileAnalysisServiceFileset
            .setValidator(new DeploytoolFilesetValidator(cfg, fClient.getMessageHandler(), true));
      fFileAnalysisServiceFiles = new CustomFileSetEditor(cfg.getTarget()
            .getResourceString("fileset.resources"), fFileAnalysisServiceFilesFilter,
            fResourcesAndFileAnalysisServiceFileset);
      fFileAnalysisServiceFiles.setToolTip(BuiltInResources.getString("build.depfiles.tooltip"));
      fFileAnalysisServiceFiles.refresh();
      
      //target-specific details
      createCustomContent(cfg);      
      //layout additional install options panel...
      MJPanel paramPanel = new MJPanel(new FormLayout("left:d:none, 5dlu:none, right:pref:none, fill:pref:grow, 5dlu:none, fill:p:grow","center:d:none, 5dlu:none, center:d:none"));
      CellConstraints cc = new CellConstraints();
      paramPanel.add(paramInstallPathLabel, cc.xy(1,1));
      paramPanel.add(fParamInstallPathComboComponent, cc.xy(3,1));
      paramPanel.add(fParamInstallPathStringComponent, cc.xy(4,1));
      paramPanel.add(fParamLogoComponent, cc.xywh(6,1,1,3));      
      //build up the panel layout for target.install.notes and install.notes
     MJPanel notesPanel = new MJPanel(new FormLayout("fill:d:grow", "bottom:d:none, top:d:none"));
      notesPanel.setOpaque(false);
      notesPanel.setBorder(BorderFactory.createTitledBorder(
        cfg.getTarget().getParam("param.target.install.notes").getName()));
  

      notesPanel.add(fParamTargetInstallNotesWidget.getComponent(), cc.xy(1, 1));
      notesPanel.add(fParamInstallNotesWidget.getComponent(), cc.xy(1, 2));
      paramPanel.add(notesPanel, cc.xyw(1, 3, 4));
      
      //now tie them together
      fAdditionalInstallOptsPanel = new TwistOpenPanel(CompilerResourceUtils.getString("details.additionalinstalleroptions"), "additional.install", paramPanel, true);
      
      fParamSupportPackages = cfg.getTarget().getParam("param.support.packages");
      fParamSupportPackagesWidget = new SupportPackageWidget(fParamSupportPackages, 
                                                     cfg.getProject(),
                                                     binder.get(fParamInstallNotes),
                                                     (TwistOpenPanel) fAdditionalInstallOptsPanel);
      binder.register(fParamSupportPackages, fParamSupportPackagesWidget);
   }

   /**
    * Clears the widget, then asks the MVM executor to evaluate the MATLAB function named by target
    * for one output, with args or an empty argument array. When the result arrives, a String
    * result is shown; any other result, an interruption or an execution error leaves the widget
    * empty.
    */
   private void deriveDefaultNotes(final ParamWidget paramWidget , String target , String[] args)
   {
        
            paramWidget.setData("");
            MatlabFevalRequest request;
            if (args != null && args.length > 0) {
                request = new MatlabFevalRequest(target, Integer.valueOf(1), args);
            } else {
                request = new MatlabFevalRequest(target, Integer.valueOf(1), new Object[0]);
            }
            final FutureFevalResult ffResults = MvmContext.get().getExecutor().submit(request);
            final MvmSwingWorker worker = new MvmSwingWorker<Object[]>(ffResults) {
                @Override
                protected void done() {
                    String strNotes  = "";
                    try {
                        Object ret = ffResults.get();
                        if(ret != null && ret instanceof String)
                        {
                            strNotes = (String)ret;
                        }
                    } catch (InterruptedException e) {

                    } catch (MvmExecutionException e) {

                    }
                    
                    // If the client is no longer showing, the result is dropped and the widget
                    // keeps the empty text set at the start.
                    if(fClient.isShowing())
                    paramWidget.setData(strNotes);
                }

            };
            // Starts the worker. The calling thread doesn't wait for the MATLAB result.
            worker.runWhenReady();
      
   }
    public Component getComponent() {
        return fPanel;
    }

    /**
     * Each call builds a new details panel and reruns initializeComponents, which registers new
     * widgets with the binder. The icon picker is created only when the icons param's visible
     * attribute is true for the project's XSL input; otherwise null is passed to the authoring
     * panel.
     */
    public void setConfiguration(Project project) {
        // Lazily create the authoring panel when configuration has actually been specified
        fDetailsPanel = new MJPanel();
        Configuration cfg = project.getConfiguration();
        initializeComponents(cfg);
        
        ParamWidgetBinder binder = fClient.getWidgetBinder();
        Param iconsParam = project.getConfiguration().getTarget().getParam("param.icons");
        DeploytoolIconPicker iconPickerWidget = null;
        
        XslInput xslInput = new XslInput(ProjectManager.configurationToXslInput(project));
        if (iconsParam.getVisibleAttribute().evaluateBoolean(xslInput)) {
            iconPickerWidget = new DeploytoolIconPicker(iconsParam, project);
        }
        
        fAuthoringPanel.setConfiguration(project, binder, iconPickerWidget,
                CompilerResourceUtils.getString("details.selectcustomsplashscreen"),
                CompilerResourceUtils.getString("details.restoredefaultsplashscreen"),
                CompilerResourceUtils.DEFAULT_SPLASH,
                false,
                ResourceUtils.APP_INNER_BACKGROUND);
        
        fAuthoringPanel.setToolTipText(CompilerResourceUtils.getString("details.tooltip"));
        
        createPanel(fDetailsPanel, 
                fAuthoringTwistPanel,
                fParamSupportPackagesWidget.getComponent(),
                fAdditionalInstallOptsPanel,
                fFileAnalysisServiceFiles.getComponent(),
                fAdditionalFiles.getComponent());
        
        fDetailsPanel.setBackground(ResourceUtils.APP_BACKGROUND);
        fPanel.add(fDetailsPanel, BorderLayout.CENTER);
        
        // Refresh the file lists whenever the application name changes.
        binder.get(fAuthoringPanel.getMinimalAuthoringPanel().getAppnameParam()).
                addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                refreshOutputs();
            }
        });
        
        // Let the subclass react to changes of the target type.
        ChangeListener l = createTargetChangeListener(project);
        // A subclass returns null when it needn't react to target-type changes.
        if (l != null) {
            binder.get(project.getConfiguration().getTarget().getParam("param.target.type")).addChangeListener(l);
        }
    }

    /**
     * Repeats the visibility choice made in initializeComponents for the current target type. The
     * install-notes watermark is on only while the target notes are shown. The casts require the
     * install-notes widget to be a WatermarkedStringWidget and the target-notes widget to be a
     * StringWidget.
     */
    protected void updateInstallNotesComponents(Configuration cfg)
    {
           String targetType = cfg.getResourceString(cfg.getParamAsString(
                    "param.target.type")).toLowerCase(Locale.ENGLISH)
                    .replaceAll(" ", "_");
           if (cfg.isParamVisible(fParamTargetInstallNotes.getKey())) {
               fParamTargetInstallNotesWidget.getComponent().setVisible(true);
                deriveDefaultNotes(fParamTargetInstallNotesWidget,
                        "compiler.internal.getDefaultTargetInstallNotes",
                        new String[] { targetType });
                ((WatermarkedStringWidget)fParamInstallNotesWidget).enableWatermark(true);
            } else {
                  fParamTargetInstallNotesWidget.getComponent().setVisible(false);
                  ((WatermarkedStringWidget)fParamInstallNotesWidget).enableWatermark(false);
            }
    }
    
    /**
     * Closes the authoring panel, schedules the removal of the outer panel's children on the event
     * dispatch thread, then calls dispose.
     */
    public void close() {
        fAuthoringPanel.close();
        
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fPanel.removeAll();
                fPanel.invalidate();
            }
        });
        dispose();
    }
    
    /**
     * Releases the authoring panel and both filesets, then hides the outer panel.
     */
    public void dispose() {
        fAuthoringPanel.dispose();
        fPackageFileset.dispose();
        fResourcesAndFileAnalysisServiceFileset.dispose();
        fPanel.setVisible(false);
    }

    /**
     * Rebuilds both file-list views from their filesets.
     */
    public void refreshOutputs() {
        fAdditionalFiles.refresh();
        fFileAnalysisServiceFiles.refresh();
    }

    /**
     * Passes the new package list straight to the support package widget.
     */
    public void updateSupportPackageData(Map<String,SupportPackageData> supportPackageListMap) {
        fParamSupportPackagesWidget.updatePackageList(supportPackageListMap);
    }
    
    protected DeploytoolToolstripClient getClient() {
        return fClient;
    }
    
    /**
     * Text for the authoring twist panel's header; read during initializeComponents.
     */
    protected abstract String getInformationHeaderLabel();
    
    /**
     * Called in the middle of initializeComponents, after the filesets are built and before the
     * install-options layout.
     */
    protected abstract void createCustomContent(Configuration cfg);
    
    /**
     * Returns the listener added to the target-type widget, or null for none.
     */
    protected abstract ChangeListener createTargetChangeListener(Project project);
    
    /**
     * Lays out the five components that setConfiguration passes into container, in the order of
     * the parameters.
     */
    protected abstract void createPanel(MJPanel container, 
    		Component authoringTwistPanel,
            Component supportPackageWidget,
            Component additionalInstallOptsPanel,
    		Component fileAnalysisServiceComponent,
    		Component additionalComponent);
}
