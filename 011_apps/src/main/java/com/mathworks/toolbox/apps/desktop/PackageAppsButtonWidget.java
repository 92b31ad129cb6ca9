/*
 * Collapsible panel that holds the Package button and a status area showing busy, success or
 * failure for a packaging run. A click starts the build through PackageAction and also calls
 * pack(), which shows the busy state and prepares the output hyperlink. finish() and fail(log)
 * then switch to the success or failure view, and backToNormal() hides everything again.
 * updatePackagingButton recomputes the button's enabled state from the blocked and analysis flags,
 * the main file set, the validator and fPacking. The listeners installed by setConfiguration call
 * it, and so do most state changes. Once it passes the blocked and analysis checks it reads
 * fProject, so setConfiguration must run before packaging starts.
 */
package com.mathworks.toolbox.apps.desktop;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.deployment.DeploymentResourceUtils;
import com.mathworks.deployment.model.DepfunEvent;
import com.mathworks.deployment.model.FileAnalysisServiceEventListener;
import com.mathworks.mde.editor.MatlabEditorApplication;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.FileChooser;
import com.mathworks.project.impl.HyperlinkMJLabel;
import com.mathworks.project.impl.ResourceUtils;
import com.mathworks.project.impl.desktop.TwistOpenPanel;
import com.mathworks.project.impl.filesetui.FileChangeNotifier;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetFilter;
import com.mathworks.project.impl.model.FileSetRule;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.util.SystemCommands;
import com.mathworks.toolbox.apps.AppsResourceUtils;
import com.mathworks.toolbox.apps.model.BlockableComponent;
import com.mathworks.toolbox.apps.settingsui.validation.Validator;
import com.mathworks.util.Disposable;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.BusyAffordance;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PackageAppsButtonWidget extends TwistOpenPanel implements BlockableComponent, Disposable
{
    /**
     * Built by the public constructor with a FormLayout; every status widget sits in its middle
     * column.
     */
    private MJPanel fContentPanel;
    private Project fProject;
    private AppsProjectClient fClient;
    private MJButton fPackageButton;
    private final CellConstraints fConstraints;
    private final BusyAffordance fLoadingIndicator;
    private final MJLabel fPackingText;
    private final MJLabel fPackingIcon;
    private final MJLabel fPackedIcon;
    private final MJLabel fCheckIcon;
    private final MJLabel fFailIcon;
    /**
     * Replaced on each pack() and fail(); pack() creates the success link, which finish() later
     * adds to row 5.
     */
    private HyperlinkMJLabel fOutFileLabel;
    private final static Color PANEL_BACKGROUND = ResourceUtils.APP_INNER_BACKGROUND;
    private final static String HYPERLINK_SUCCESS = BuiltInResources.getString("details.build.hyperlink"); //$NON-NLS-1$
    private final static String HYPERLINK_FAIL = BuiltInResources.getString("dialog.title.savelog"); //$NON-NLS-1$
    private final static String APP_EXTENSION = ".mlappinstall";
    private final static String LOG_FILE_EXTENSION = ".txt";
    private final static String LOG_FILE_NAME = BuiltInResources.getString("workflow.output.tab.log"); //$NON-NLS-1$
    private final static String MAIN_FILE_MISSING_TEXT = 
            BuiltInResources.getString("apps.pickMainFile"); //$NON-NLS-1$
    private final static String MAIN_FILE_DOESNT_EXIST_TEXT = AppsResourceUtils.getString("apps.main.is.gone"); //$NON-NLS-1$
    
    private final static String MAIN_FILESET = "fileset.main";
    private final static String PACKAGING_STRING = BuiltInResources.getString("details.build.package");
    private final static String PACKAGING_COMPLETE = BuiltInResources.getString("details.build.complete"); //$NON-NLS-1$
    private final static String PACKAGING_FAILED = BuiltInResources.getString("savelog.error.nonwritable.title");
    /**
     * True from pack() until finish(), fail() or backToNormal(); it keeps the button disabled and
     * stops setOutOfDate from clearing the status.
     */
    private boolean fPacking;
    private FileChangeNotifier fNotifier;
    /**
     * Set by block() and cleared by unblock().
     */
    private boolean fPackagingBlocked;
    /**
     * True while the file analysis service reports a running analysis; the button stays disabled
     * meanwhile.
     */
    private boolean fAnalysisIsRunning;
    
   public PackageAppsButtonWidget(AppsProjectClient client)
    {
        // Middle column is the 80dlu content column. Rows 1 to 3 hold the large icon, the small
        // status icon and the text, row 5 the hyperlink, row 7 the button, and rows 4, 6 and 8 are
        // fixed gaps.
        this (client, new MJPanel(new FormLayout("1dlu:grow, 80dlu:grow, 1dlu:grow", 
                "fill:d:grow, fill:d:grow, fill:d:grow, 4dlu:none, fill:d:grow, 4dlu:none, fill:d:grow, 8dlu:none"))); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    private PackageAppsButtonWidget(AppsProjectClient client, MJPanel contentPanel)
    {
        // The same resource string serves as the panel title and as the button label below.
        super( AppsResourceUtils.getString("build.button1"), //$NON-NLS-1$
                "outdir.selection.twist", //$NON-NLS-1$
                contentPanel, 
                false);
        
        fClient = client;
        fContentPanel = contentPanel;
        fOutFileLabel = null;
        fPackageButton = new MJButton(AppsResourceUtils.getString("build.button1")); //$NON-NLS-1$
        fPackageButton.setName("sally.package.button"); //$NON-NLS-1$
        // Two listeners: PackageAction starts the build, and the second shows the busy state
        // through pack().
        fPackageButton.addActionListener(new PackageAction(client, this));
        fPackageButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                pack();
            }
        });
        
        setName("toolbox.apps.buttonHolder"); //$NON-NLS-1$
        
        fLoadingIndicator = new BusyAffordance();
        fLoadingIndicator.getComponent().setName("toolbox.apps.loadingIcon"); //$NON-NLS-1$
        
        fPackingText = new MJLabel();
        fPackingText.setHorizontalAlignment(SwingConstants.CENTER);
        fPackingText.setBackground(PANEL_BACKGROUND);
        fPackingText.setFont(AppsNoProjectPanel.TEXT_FONT);
        fPackingText.setBorder(BorderFactory.createEmptyBorder());
        fPackingText.setName("toolbox.apps.statusText"); //$NON-NLS-1$
        
        fPackingIcon = new MJLabel(DeploymentResourceUtils.PACKAGE_INACTIVE_ICON);
        fPackingIcon.setName("toolbox.apps.packingIcon"); //$NON-NLS-1$
        
        fPackedIcon = new MJLabel(DeploymentResourceUtils.PACKAGE_ACTIVE_ICON);
        fPackedIcon.setName("toolbox.apps.packedIcon"); //$NON-NLS-1$
        
        fCheckIcon = new MJLabel(ResourceUtils.STEP_PASSED);
        fCheckIcon.setName("toolbox.apps.checkIcon"); //$NON-NLS-1$
        
        fFailIcon = new MJLabel(ResourceUtils.STEP_FAILED);
        fFailIcon.setName("toolbox.apps.failIcon"); //$NON-NLS-1$
        
        fConstraints = new CellConstraints();
        
        // Several widgets share a cell: the packed and packing icons share (2,1), and the check,
        // fail and loading indicator share (2,2). Only visibility decides which one shows.
        fContentPanel.add(fPackedIcon, fConstraints.xy(2,1));
        fContentPanel.add(fCheckIcon, fConstraints.xy(2,2));
        fContentPanel.add(fPackingText, fConstraints.xy(2,3));
        fContentPanel.add(fPackingIcon, fConstraints.xy(2,1));
        fContentPanel.add(fFailIcon, fConstraints.xy(2,2));
        fContentPanel.add(fLoadingIndicator.getComponent(), fConstraints.xy(2, 2));
        fContentPanel.add(fPackageButton, fConstraints.xy(2, 7));
        
        add(fContentPanel, fConstraints.xy(1, 2));
        
        // Starts with every status widget hidden; fOutFileLabel is still null here, so nothing is
        // removed.
        initialState();
        
        fPacking = false;
    }
    
    /**
     * Button state is re-evaluated when the app name or version widget changes, when the main file
     * set changes, and when file analysis starts, completes or stops.
     */
    public void setConfiguration(Project project)
    {
        fProject = project;
        
        ChangeListener changeListener = new ChangeListener()
        {
            public void stateChanged (ChangeEvent e)
            {
                updatePackagingButton();
            }
        };
        
        fClient.getWidgetBinder().get(fProject.getConfiguration().getTarget().getParam("param.appname")).addChangeListener(changeListener);
        fClient.getWidgetBinder().get(fProject.getConfiguration().getTarget().getParam("param.version")).addChangeListener(changeListener);
        
        // Kept in a field so dispose() can release the notifier.
        fNotifier = new FileChangeNotifier (fProject.getConfiguration().getFileSet(MAIN_FILESET), 
                new ParameterRunnable<File>(){
            public void run (File f)
            {
                updatePackagingButton();
            }
        });
        
        fClient.getFileAnalysisService().addFileAnalysisServiceEventListener(new FileAnalysisServiceEventListener()
        {
            public void fileAnalysisServiceCompleted (final DepfunEvent event)
            {
                // Both completion and stop clear the flag, so the button can become enabled again
                // after either.
                fAnalysisIsRunning = false;
                updatePackagingButton();
            }

            public void fileAnalysisServiceStarted ()
            {
                fAnalysisIsRunning = true;
                updatePackagingButton();
            }

            public void fileAnalysisServiceStopped ()
            {
                fAnalysisIsRunning = false;
                updatePackagingButton();
            }
        });
    }
    
    /**
     * Shows the success view: the packed icon, the check mark, the completion text and the output
     * hyperlink prepared by pack(). It relies on pack() having run first, because fOutFileLabel is
     * added here without being created.
     */
    public void finish()
    {
        fLoadingIndicator.stop();
        backToNormal();
        fPackedIcon.setVisible(true);
        fCheckIcon.setVisible(true);
        fPackingText.setName("toolbox.apps.successText"); //$NON-NLS-1$
        fPackingText.setText(PACKAGING_COMPLETE);
        fPackingText.setVisible(true);
        fOutFileLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fContentPanel.add(fOutFileLabel, fConstraints.xy(2, 5));
        fPacking = false;
        updatePackagingButton();
    }
    
    /**
     * The log text is captured by the hyperlink and written to disk only if the user clicks it and
     * picks a file.
     */
    public void fail(final String logOutput)
    {
        backToNormal();
        
        fOutFileLabel = new HyperlinkMJLabel(HYPERLINK_FAIL, new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                Configuration config = fProject.getConfiguration();
                
                List<FileSetFilter> ioFilters = new ArrayList<FileSetFilter>();
                FileSetFilter textFilter = new FileSetFilter(BuiltInResources.getString("details.textfiles")); //$NON-NLS-1$
                // A single filter that accepts "*.txt" files.
                textFilter.addRule(new FileSetRule("*" + LOG_FILE_EXTENSION, false)); //$NON-NLS-1$
                ioFilters.add(textFilter);
                
                FileChooser fc = FileChooser.create (
                        PackageAppsButtonWidget.this,
                        BuiltInResources.getString("dialog.title.savelog"),
                        config.getParamAsFile("param.output"), false, ioFilters); //$NON-NLS-1$
                
                // Suggests the localized log name plus ".txt" inside the configured output folder.
                fc.setDefaultFile(new File(config.getParamAsFile("param.output"), LOG_FILE_NAME + LOG_FILE_EXTENSION));
                File file = fc.showSaveDialog();
                // A null result means the dialog was cancelled, so nothing is written.
                if(file == null)
                {
                    return;
                }
                
                try (FileWriter out = new FileWriter(file))
                {
                    out.write(logOutput);
                    out.flush();
                    out.close();
                    
                    // The log opens in the editor only after a successful write; an IOException
                    // from opening, writing or closing shows the error dialog instead.
                    MatlabEditorApplication.getInstance().openEditor(file);
                }
                catch (IOException ex)
                {
                    JOptionPane.showMessageDialog(PackageAppsButtonWidget.this, BuiltInResources.getString("savelog.error"), //$NON-NLS-1$
                            BuiltInResources.getString("savelog.error.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                }
            }
        });
        
        fOutFileLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fOutFileLabel.setName("toolbox.apps.logFileHyperlink"); //$NON-NLS-1$
        fContentPanel.add(fOutFileLabel, fConstraints.xy(2, 5));
        fPackingIcon.setVisible(true);
        fFailIcon.setVisible(true);
        fPackingText.setName("toolbox.apps.failText"); //$NON-NLS-1$
        fPackingText.setVisible(true);
        fPackingText.setText(PACKAGING_FAILED);
        fPacking = false;
        updatePackagingButton();
    }
    
    public void cancel()
    {
        
    }
    
    /**
     * Switches to the busy view and prepares, but does not add, the hyperlink that finish() shows
     * on success.
     */
    public void pack()
    {
        backToNormal();
        
        fOutFileLabel = new HyperlinkMJLabel(HYPERLINK_SUCCESS, new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Path of the package, for example output folder "/out" and configuration "myapp"
                // give "/out/myapp.mlappinstall".
                File appToBeOpened = new File(fProject.getConfiguration().getParamAsString("param.output") + File.separator +   //$NON-NLS-1$
                        fProject.getConfiguration().getName() + APP_EXTENSION);
                try
                {
                    // If the package exists the file itself goes to the file browser; otherwise
                    // its parent folder does, with the flag set to false.
                    if(appToBeOpened.exists())
                    {
                        SystemCommands.openFileBrowser(appToBeOpened, true);
                    }
                    else
                    {
                        SystemCommands.openFileBrowser(appToBeOpened.getParentFile(), false);
                    }
                }
                catch (IOException ex)
                {
                    JOptionPane.showMessageDialog(PackageAppsButtonWidget.this, BuiltInResources.getString("error.open.browser"), //$NON-NLS-1$
                            BuiltInResources.getString("error.open.browser.title"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                }
            }
        });
        fOutFileLabel.setName("toolbox.apps.outputFileHyperlink"); //$NON-NLS-1$
        
        // The busy view shows the packing icon, the spinning indicator and the packaging text; the
        // button is then disabled because fPacking is true.
        fPackingIcon.setVisible(true);
        fLoadingIndicator.getComponent().setVisible(true);
        fLoadingIndicator.start();
        fPackingText.setVisible(true);
        fPackingText.setText(PACKAGING_STRING);
        fPacking = true;
        updatePackagingButton();
    }
    
    /**
     * Stops the indicator, clears fPacking, re-evaluates the button, then hides all status widgets
     * and removes any hyperlink.
     */
    public void backToNormal()
    {
        fLoadingIndicator.stop();
        fPacking = false;
        updatePackagingButton();
        initialState();
    }
    
    private void initialState()
    {
        fLoadingIndicator.getComponent().setVisible(false);
        fPackingText.setVisible(false);
        fPackingIcon.setVisible(false);
        fPackedIcon.setVisible(false);
        fCheckIcon.setVisible(false);
        fFailIcon.setVisible(false);
        // Null until the first pack() or fail(), so there is nothing to remove before then.
        if (fOutFileLabel != null)
            fContentPanel.remove(fOutFileLabel);
    }
    
    /**
     * A running packaging keeps its status view; otherwise the status is cleared and the panel is
     * laid out again. The button is re-evaluated in both cases.
     */
    public void setOutOfDate()
    {
        if(!fPacking)
        {
            backToNormal();
            fContentPanel.revalidate();
            fContentPanel.repaint();
        }
        updatePackagingButton();
    }

    /**
     * Posted to the event dispatch thread so any thread can call it. The checks run in order:
     * blocked or analysing disables without touching the tooltip. An empty main set, or a missing
     * first main file, disables with an explaining tooltip. A configuration with no validation
     * errors while not packing enables and clears the tooltip. Any other case disables and keeps
     * the previous tooltip.
     */
    private void updatePackagingButton()
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                if (fPackagingBlocked || fAnalysisIsRunning)
                {
                    fPackageButton.setEnabled(false);
                }
                else
                {
                    Configuration config = fProject.getConfiguration();
                    if (config.getFileSet(MAIN_FILESET).isEmpty())
                    {
                        fPackageButton.setEnabled(false);
                        fPackageButton.setToolTipText(MAIN_FILE_MISSING_TEXT);
                    }
                    else if (!config.getFileSet(MAIN_FILESET).getFiles().iterator().next().exists())
                    {
                        fPackageButton.setEnabled(false);
                        fPackageButton.setToolTipText(MAIN_FILE_DOESNT_EXIST_TEXT);
                    }
                    else if (new Validator().validate(fProject.getConfiguration()).isEmpty() && !fPacking)
                    {
                        fPackageButton.setEnabled(true);
                        fPackageButton.setToolTipText(null);
                    }
                    else
                    {
                        fPackageButton.setEnabled(false);
                    }
                }
            } 
        });
    }

    /**
     * Safe to call before setConfiguration, when no notifier has been created yet.
     */
    public void dispose()
    {
        if (fNotifier != null)
        {
            fNotifier.dispose();
        }
    }

    /**
     * Disables the button at once without the other checks; unblock() runs the full evaluation
     * again.
     */
    public void block()
    {
        fPackagingBlocked = true;
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                fPackageButton.setEnabled(false);
            } 
        });
    }

    public void unblock()
    {
        fPackagingBlocked = false;
        updatePackagingButton();
    }
}
