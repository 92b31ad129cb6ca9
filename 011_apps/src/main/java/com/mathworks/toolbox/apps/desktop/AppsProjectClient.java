/*
 * Builds the desktop panel for packaging an app from a project and keeps it in step with that
 * project. The constructor creates the toolbar label, the content pane and three sub-panels:
 * files, authoring and actions. loadingFinished then binds them to the loaded project, starts the
 * file analysis service and lays the panes out under a workflow header on the event dispatch
 * thread. Project property changes mark the action panel out of date, and an app-name change asks
 * for the project file to be renamed to match. Packaging goes through start, whose monitor reports
 * the end state back to the action panel, and projectClosed or switchToNoProjectMode tear the
 * layout down.
 */
package com.mathworks.toolbox.apps.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.cfbutils.FileUtils;
import com.mathworks.deployment.desktop.DottedLine;
import com.mathworks.deployment.desktop.FileAnalysisServiceClient;
import com.mathworks.deployment.model.DepfunEvent;
import com.mathworks.deployment.model.FileAnalysisServiceEventListener;
import com.mathworks.deployment.services.DefaultGuidManagement;
import com.mathworks.deployment.services.GuidManagement;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.util.ExplicitColorAndFontProvider;
import com.mathworks.mlwidgets.explorer.util.PrefUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.api.DeploymentProcessMonitor;
import com.mathworks.project.api.SubProcessType;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.ProjectPrefs;
import com.mathworks.project.impl.Utils;
import com.mathworks.project.impl.desktop.AbstractProjectClient;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.logui.BuildProgressTextArea;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.SaveErrorHandler;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.model.ActionDisabler;
import com.mathworks.toolbox.apps.model.ActionEnableCounter;
import com.mathworks.toolbox.apps.model.AppNameUtils;
import com.mathworks.toolbox.apps.services.AppsFileAnalysisService;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.desk.DTLocation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.border.EtchedBorder;

/**
 * Package App client.
 *
 */
public class AppsProjectClient extends AbstractProjectClient
		implements ExplicitColorAndFontProvider, SaveErrorHandler, FileAnalysisServiceClient, FileAnalysisServiceEventListener {

	/**
	 * Content pane; it is cleared and rebuilt on each loadingFinished and emptied again in
	 * projectClosed.
	 */
	private MJPanel fPane;
	
	public static final String NAME = "Package App";
	public static final String TITLE = "Package App";
	/**
	 * Holds the three titled panes added in loadingFinished; projectClosed removes them.
	 */
	private final WorkflowHeader fWorkflowHeader = new WorkflowHeader();

	private final MJPanel fToolbarPanel = new MJPanel();
	/**
	 * Shows the project file path; it is only changed through setProjectName.
	 */
	private final MJLabel fCurrentProjectLabel;

	private FileManager fFileManager;
	private AppAuthoringPanel fAuthoringPanel;
	private AppActionPanel fActionPanel;

	private ParamWidgetBinder fWidgetBinder;
	private AppsFileAnalysisService fAppsFileAnalysisService;
	private GuidManagement fGuidManagement;
	
	/**
	 * Recreated for each configuration around the action panel's blockable package component; the
	 * analysis strategies register with it through wirePackageDisabler.
	 */
	private ActionEnableCounter fPackageEnableCounter;
	
	public AppsProjectClient() {
		super(NAME, TITLE);

        // The label spans the 2dlu margin column and the growing column over two rows, which
        // leaves the 12dlu column empty on the right.
        fToolbarPanel.setLayout(new FormLayout("2dlu, fill:d:grow, 12dlu", "2dlu, fill:d:grow, 2dlu"));
        fCurrentProjectLabel = new MJLabel(" ");
        fToolbarPanel.add(fCurrentProjectLabel, new CellConstraints().xywh(1,1,2,2));
        
        fPane = new MJPanel();
        setContentPane(fPane);

        // Each sub-panel gets this client so it can call back; FileManager uses
        // getFileAnalysisService and wirePackageDisabler during its own setConfiguration.
        fFileManager = new FileManager(this);
        fAuthoringPanel = new AppAuthoringPanel(this);
        fActionPanel = new AppActionPanel(this);
        
        PrefUtils.manageBackgroundColor(this);
	}
	
	private void displayRemovalDialog() {
        final String[] opts = new String[] {
            BuiltInResources.getString("button.ok"),
            BuiltInResources.getString("button.help") };
        final int val = MJOptionPane.showOptionDialog(null,
            "<html><body><p style='width: 400px;'>" + 
        	AppsResourceUtils.getString("apps.packager.will.be.removed.message") +
            "</p></body></html>",
           	AppsResourceUtils.getString("apps.packager.will.be.removed.title"), JOptionPane.DEFAULT_OPTION,
            JOptionPane.INFORMATION_MESSAGE,null, opts, opts[0]);
        // Index 1 is the second option, Help, which opens the documentation topic; OK or closing
        // the dialog does nothing more.
        if(val == 1){
            MLHelpServices.cshDisplayTopic(
            		this,
                    MLHelpServices.getDocRoot()+File.separator+"matlab/helptargets.map",
                    "mltbx_create");
        }
    }

	public ParamWidgetBinder getWidgetBinder() {
		return fWidgetBinder;
	}
		
	/**
	 * The order matters: FileManager.setConfiguration reads the new analysis service and registers
	 * strategies with the new counter, so both must exist before it runs. The old widget binder is
	 * disposed before it is replaced.
	 */
	private void setConfiguration(final Project project) {
		fAppsFileAnalysisService = new AppsFileAnalysisService(project.getConfiguration(), getMessageHandler());
		if (fWidgetBinder != null) {
			fWidgetBinder.disposeWidgets();
		}

		fPackageEnableCounter = new ActionEnableCounter(fActionPanel.getBlockablePackageComponent());
		fWidgetBinder = new ParamWidgetBinder(project, true);
		fFileManager.setConfiguration(project);
		fAuthoringPanel.setConfiguration(project);
        fActionPanel.setConfiguration(project);
	}
	
	@Override
	public void loadingFinished(final Project project) {
		// The configuration's GUID is generated or fetched before the rest of the setup runs.
		fGuidManagement = new DefaultGuidManagement();
		fGuidManagement.generateOrGetGuid(project.getConfiguration());
		setConfiguration(project);
		// The listener can only be added after setConfiguration, because that call creates the
		// service.
		fAppsFileAnalysisService.addFileAnalysisServiceEventListener(this);

		// Builds "<app name>.prj" beside the current project file, for example app name Foo with
		// project Bar.prj gives Foo.prj in the same folder. If that is already the project file
		// nothing happens. If the move is accepted, the resource directory is refreshed, the title
		// updated and the new path stored as last open file. If it is refused, the app name is set
		// back to match the existing file.
		final RequestFilter rename = new RequestFilter(new Runnable() {
			@Override
			public void run() {
				final String name = project.getConfiguration().getParamAsString("param.appname");
				File file = new File(project.getFile().getParentFile(), name + ".prj");
				if (FileUtils.areFilesTheSame(file, project.getFile())) return;
				if (project.setFileWithUIOverwriteCheck(file)) {
					if (project.getConfiguration().getResourceManager() != null) {
						try {
							project.getConfiguration().getResourceManager().refreshResourceDirectory();
						} catch (final Exception e) {
							e.printStackTrace();
						}
					}
					AppsProjectClient.this.updateTitle();
					ProjectPrefs.LAST_OPEN_FILE.set(file.getAbsolutePath());
				} else {
					AppsProjectClient.this.getComponent().requestFocus();
					AppNameUtils.renameAppNameToMatch(project.getConfiguration());
				}
			}
		}, 500);
		// At load, the app name is aligned with the file name only when the project file exists on
		// disk.
		if (Files.exists(project.getFile().toPath())) {
			AppNameUtils.renameAppNameToMatch(project.getConfiguration());
		}

		fActionPanel.setOutOfDate();
		// Every property change marks the action panel out of date on the event dispatch thread.
		// An app-name change also requests the rename, and "@file" shows the new value's text as
		// the project name.
		project.addPropertyChangeListener(new PropertyChangeListener() {		
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				MJUtilities.runOnEventDispatchThread(new Runnable() {
					@Override
					public void run() {
						fActionPanel.setOutOfDate();	
					}
				});
				if (evt.getPropertyName().equals("param.appname")) {
					rename.request();
				} else if (evt.getPropertyName().equals("@file")) {
					setProjectName(evt.getNewValue().toString());					
				}
			}
		});	
		
		// The superclass step runs after the listeners and analysis service are in place.
		super.loadingFinished(project);
		
		MJUtilities.runOnEventDispatchThread(new Runnable() {
		    @Override
		    public void run() {
		    	// Clearing first keeps a repeated load from stacking a second set of panes.
		    	fPane.removeAll();

		    	// Three columns: a fixed 140dlu file pane, a growing describe pane and a
		    	// preferred-width package pane. Row one is the header and row two holds the panes.
		    	FormLayout layout = new FormLayout(
		    			"140dlu:none, fill:d:grow, left:p:none", //$NON-NLS-1$
		    			"fill:d, fill:d:grow");
		    	fPane.setLayout(layout);
		    	CellConstraints cell = new CellConstraints();
		
		        final MJScrollPane mainFilePane = new MJScrollPane();
		        mainFilePane.setBorder(new DottedLine());
		        mainFilePane.getViewport().add(fFileManager.getComponent());
		        
		        final MJScrollPane describePane = new MJScrollPane();
		        describePane.setBorder(new DottedLine());
		        describePane.getViewport().add(fAuthoringPanel.getComponent());
		        
		        final MJScrollPane packagePane = new MJScrollPane();
		        packagePane.setBorder(BorderFactory.createEmptyBorder());
		        packagePane.getViewport().add(fActionPanel.getComponent());
		        
		        fWorkflowHeader.addPane(AppsResourceUtils.getString("apps.pickMainFile"), mainFilePane);
		        fWorkflowHeader.addPane(AppsResourceUtils.getString("apps.describe"), describePane);
		        fWorkflowHeader.addPane(AppsResourceUtils.getString("apps.package"), packagePane);
		        // The header spans all three columns above the panes.
		        fPane.add(fWorkflowHeader.getComponent(), cell.xyw(1, 1, 3));
		        
		        fPane.add(mainFilePane, cell.xy(1, 2));
		        fPane.add(describePane, cell.xy(2, 2));
		        fPane.add(packagePane, cell.xy(3, 2));
		        
		        setProjectName(getProject().getFile().getAbsolutePath());
		        setPlatformWidgetVisibility(project);		        
		        
		        revalidate();
		        repaint();
		    }
		});
	}
	
	@Override
    public void loadingFailed() {
    	super.loadingFailed();
    	// Even after a failed load, the label still shows the project path when a project object
    	// exists.
    	if (getProject() != null) setProjectName(getProject().getFile().getAbsolutePath());
    }

	@Override
	protected void disableActionsRequiringOpenProject() {
		
	}

	@Override
	protected void enableActionsRequiringOpenProject() {
		
	}

	@Override
	/**
	 * @see AbstractProjectClient#projectClosed
	 */
	public void projectClosed() {
		// When no project is open, nothing happens. Analysis is cancelled first, and the UI
		// teardown is queued on the event dispatch thread. The service dispose and the superclass
		// call then run on the calling thread, so they can finish before that queued teardown.
		if (getProject() != null) {
			cancel();
			MJUtilities.runOnEventDispatchThread(new Runnable() {
				@Override
				public void run() {
					fWorkflowHeader.remove();
			    	fFileManager.close();
			    	fAuthoringPanel.close();
			    	fActionPanel.close();
					fPane.removeAll();
					fPane.revalidate();
				}
			});
			fAppsFileAnalysisService.dispose();
			super.projectClosed();
		}
	}

	/**
	 * Sets the current project name, which is shown in the toolbar.
	 * @param s the current project name
	 */
	private void setProjectName (final String s) {
		// A null name is ignored. Blank or whitespace-only text, such as the single space used in
		// no-project mode, gets an empty border; any other text gets a lowered etched border.
		if (s == null) return;
		MJUtilities.runOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				fCurrentProjectLabel.setText(s);
				fCurrentProjectLabel.setBorder(s.trim().isEmpty()
						? BorderFactory.createEmptyBorder() : BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
				repaint();
			}
		});
	}
	
	@Override
	protected void updateToolbar() {
		setToolbarComponent(fToolbarPanel, false);
	}


	public DTLocation getDefaultLocation() {
		return DTLocation.createExternal();
	}


	public void disableChangeActionsWhileRunning(DeploymentProcess process) {
	}

    public void start(final DeploymentProcess process) {
		startAndShowProgress(process);
    }


	private void startAndShowProgress(final DeploymentProcess process) {
		// The log area is attached to the process so a failure can pass its plain text to the
		// action panel.
		final BuildProgressTextArea logHolder = new BuildProgressTextArea();
		logHolder.setProcess(process);

		MJUtilities.runOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				// The process is registered as current before the monitor is added. Each of
				// finished, failed and canceled posts the matching action-panel update to the
				// event dispatch thread, then clears the current process through end.
				ProjectGUI.getInstance().setCurrentProcess(process);
				process.addMonitor(new DeploymentProcessMonitor() {

					private void end() {
						ProjectGUI.getInstance().setCurrentProcess(null);
					}
					
					public void subProcessStarted(SubProcessType subProcessName) {}
					public void commandStarted(String command) {}
					public void commandOutput(String output) {}
					public void commandError(String error) {}
					
					public void finished() {
						MJUtilities.runOnEventDispatchThread(new Runnable() {
							@Override
							public void run() {
								fActionPanel.finishPacking();
							}
						});
						end();
					}

					public void failed() {
						MJUtilities.runOnEventDispatchThread(new Runnable() {
							@Override
							public void run() {
								fActionPanel.failPacking(logHolder.getPlainText());
							}
						});
						end();
					}

					public void canceled() {
						MJUtilities.runOnEventDispatchThread(new Runnable() {
							@Override
							public void run() {
								fActionPanel.cancelPacking();
							}
						});
						end();
					}
				});
				
				// Started only after the monitor is attached.
				process.start();
			}
		});
	}


    public FileSetEditor getFileSetEditor(String id) {
        return fFileManager.getFileSetEditor(id);
    }

	/**
	 * Closes the current project, resets the label to a single space, and replaces this
	 * component's whole content with a scroll pane holding the toolbar and the no-project panel.
	 */
	protected void switchToNoProjectMode() {
		MJUtilities.runOnEventDispatchThread(new Runnable() {
			@Override
			public void run() {
				ProjectGUI.getInstance().closeCurrentProject();
				setProjectName(" ");
				updateToolbar();
				disableActionsRequiringOpenProject();
				removeAll();
			    CellConstraints cc = new CellConstraints();
				setLayout( new BorderLayout() );
				MJPanel p = new MJPanel(new FormLayout("2dlu, 2dlu, fill:d:grow, 2dlu","p, 2dlu, top:d:grow"));
				p.add(getToolbarComponent(), cc.xyw(1,1,3));
				p.add(new AppsNoProjectPanel(PluginManager.getTarget("target.mlapps"),
		    	AppsResourceUtils.getString("link.apps.noproject.workflow"),
		        AppsResourceUtils.getString("link.apps.noproject.desc")), cc.xy(3, 3));
			    final MJScrollPane mainToolsPane = new MJScrollPane();
			    mainToolsPane.getViewport().add(p);
		    	mainToolsPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		    	// Scroll steps of 10 are scaled for the screen resolution.
		    	mainToolsPane.getVerticalScrollBar().setUnitIncrement(ResolutionUtils.scaleSize(10));
		    	mainToolsPane.getHorizontalScrollBar().setUnitIncrement(ResolutionUtils.scaleSize(10));
				add(mainToolsPane, BorderLayout.CENTER);
				updateTitle();
				revalidate();
				repaint();
			}
		});
	}

	/**
	 * Returns the existing client's component if there is one. Otherwise it creates the next
	 * automatic project file in the working directory with the "target.mlapps" target, opens it
	 * and returns the new client's component.
	 */
	public static Component getInstance(){
		if(ProjectGUI.getInstance().getClient(true)!=null)
			return ProjectGUI.getInstance().getClient(true).getComponent();
		//otherwise create and open a new project in the working directory:
		String workingDir = System.getProperty("user.dir");	
		File file = Utils.getNextAutoProject(workingDir);
		ProjectGUI.getInstance().createAndOpen(file, PluginManager.getTarget("target.mlapps"));
		return ProjectGUI.getInstance().getCurrentClient().getComponent();
	}

	public void setPlatformWidgetVisibility(Project project){
		Collection<String> platforms = project.getConfiguration().getParamAsStringList("param.platforms");
		// The "param.platforms" list is copied into a set before it is handed to the authoring
		// panel.
		fAuthoringPanel.setPlatforms(new HashSet<String>(platforms));
	}

	public void saveFailed(Project project, IOException e) {
		// A failed save leaves the client in no-project mode.
		switchToNoProjectMode();
	}

	public void saveSuccessful(Project project) {
	}

	public AppsFileAnalysisService getFileAnalysisService() {
		return fAppsFileAnalysisService;
	}

	/**
	 * Requires loadingFinished to have created the analysis service.
	 */
	public void cancel() {
		fAppsFileAnalysisService.cancel();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fileAnalysisServiceCompleted(DepfunEvent event) {
		// Index 0 is a set of platforms and indexes 1 to 3 are lists. Any cast or index error is
		// swallowed, so the authoring panel keeps its previous platforms.
		try {
			// Unpack the analysis results; only the platforms are used
			Object[] objectData = event.getObjectData();
			Set<String> platforms = (Set<String>) objectData[0];
			List<String> toolkits = (List<String>) objectData[1];
			List<String> unparsedToolboxes = (List<String>) objectData[2];
			List<String> cannotFindDirs = (List<String>) objectData[3];

			fAuthoringPanel.setPlatforms(platforms);
		} 
		catch (Exception ignored) {
		}
	}

	@Override
	public void fileAnalysisServiceStarted() {
		updateAnalysisAffordances(true);
	}

	@Override
	public void fileAnalysisServiceStopped() {
		updateAnalysisAffordances(false);
	}
	
	/**
	 * Passing true while analysis runs marks the "fileset.depfun" section busy, and false clears
	 * it.
	 */
	private void updateAnalysisAffordances(boolean disable) {
		fFileManager.isBusy("fileset.depfun", disable);
	}

	/**
	 * Each registered disabler takes part in the counter that controls the package component.
	 */
	public void wirePackageDisabler(ActionDisabler disabler) {
		disabler.registerWithCounter(fPackageEnableCounter);
	}
}
