/*
 * Project client for the coder toolstrip. Its content area puts the open project's path above a
 * split pane that holds a file navigator and a code viewer. A navigator selection change sends the
 * single selected file, or null, to the viewer. updateToolbar refreshes the label and rebuilds the
 * navigator from the project's file sets. getFileSetEditor is forwarded to the navigator, so it
 * finds editors only after a rebuild has created them.
 */
package com.mathworks.toolbox.coder.toolstrip;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.ExplorerExtensionRegistry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.project.api.DeploymentProcess;
import com.mathworks.project.impl.desktop.AddFilesDropDownButton;
import com.mathworks.project.impl.desktop.ToolstripProjectClient;
import com.mathworks.project.impl.desktop.ToolstripUtils;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.TSPanel;
import com.mathworks.toolstrip.sections.ToolstripSections;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class CoderClient extends ToolstripProjectClient
{

    private static final String NAME = "CoderClient";

    /**
     * Starts as a single space rather than empty text, likely so the label already has a line's
     * height before a project loads.
     */
    private final MJLabel fCurrentProjectLabel = new MJLabel(" ");
    private final FileNavigator fFileNavigator = new FileNavigator();
    private final CodeViewer fCodeViewer = new CodeViewer();

    public CoderClient()
    {
        super(NAME, CoderResources.getString("toolstrip.client.title"));

        final MJPanel contentPanel = new MJPanel(new GridBagLayout());

        // Navigator on the left and viewer on the right. The divider starts 250 pixels in and is 6
        // pixels wide. Continuous layout redraws both sides while it is dragged.
        final MJSplitPane browserArea = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, fFileNavigator.getComponent(), fCodeViewer.getComponent());
        browserArea.setDividerLocation(250);
        browserArea.setDividerSize(6);
        browserArea.setBorder(null);
        browserArea.setContinuousLayout(true);

        // Lay these two areas vertically
        GridBagConstraints gridBagCons = new GridBagConstraints();
        // Row 0 holds the label with weighty 0, so it gets only its preferred height.
        // GridBagLayout copies the constraints on add, so changing gridBagCons afterwards leaves
        // the label's row as it is.
        gridBagCons.insets = new Insets(6, 6, 6, 6);
        gridBagCons.gridx = 0;
        gridBagCons.gridy = 0;
        gridBagCons.weightx = 1;
        gridBagCons.weighty = 0;
        gridBagCons.fill = GridBagConstraints.HORIZONTAL;
        contentPanel.add(fCurrentProjectLabel, gridBagCons);

        gridBagCons.gridy++;
        gridBagCons.fill = GridBagConstraints.BOTH;
        // Row 1 takes all extra height. Zeroing the right and bottom insets lets the split pane
        // reach those edges, while the top and left keep the 6 pixel margin.
        gridBagCons.weighty = 1;
        gridBagCons.insets.right = 0;
        gridBagCons.insets.bottom = 0;
        contentPanel.add(browserArea, gridBagCons);

        setContentPane(contentPanel);

        configureToolstrip();

        // The navigator returns null when nothing is selected, or when several files are selected
        // in one file set. displayFile ignores null, so the viewer keeps showing the previous file
        // in those cases.
        fFileNavigator.addSelectionChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ignored)
            {
                fCodeViewer.displayFile(fFileNavigator.getSelectedFile());
            }
        });
    }

    private void configureToolstrip()
    {
        // A one-cell grid holds the add-files drop-down in the SETUP section.
        TSPanel setupPanel = new TSPanel(new GridLayout(1, 1, 0, 0));
        setupPanel.add(new AddFilesDropDownButton(this).getComponent());

        final ToolstripTab homeTab = getHomeTab();
        homeTab.getModel().add(
                ToolstripSections.newSectionBuilder("SETUP", CoderResources.getString("toolstrip.setup"))
                    .add(setupPanel)
                .build());

        // A one-row, two-column grid places the MEX button left of the C button.
        TSPanel codegenPanel = new TSPanel(new GridLayout(1, 2, 0, 0));
        codegenPanel.add(ToolstripUtils.createVerticalButton(new StartMexWorkflowAction(this, getToolstrip())));
        codegenPanel.add(ToolstripUtils.createVerticalButton(new StartCWorkflowAction(this, getToolstrip())));

        // The code generation section is added to the same home tab, after SETUP.
        final ToolstripTab buildTab = homeTab;
        buildTab.getModel().add(
                ToolstripSections.newSectionBuilder("CODE GENERATION",
                        CoderResources.getString("toolstrip.codegen"))
                        .add(codegenPanel).build());
    }

    @Override
    protected void updateToolbar()
    {
        final Project project = getProject();
        // Without a project, the label and navigator keep whatever they showed before.
        if (project == null) {
            return;
        }
        final File file = project.getFile();
        fCurrentProjectLabel.setText(file.getAbsolutePath());
        // The icon is looked up through the real file system for the project file's location.
        fCurrentProjectLabel.setIcon(UiFileSystemUtils.getIconEvenIfNonExistent(RealFileSystem.getInstance(),
                                            new FileLocation(file), ExplorerExtensionRegistry.getInstance()));

        List<FileSetInstance> fileSets = new ArrayList<>();
        // The raw key set is cast to strings. Every file set except "fileset.package" is passed
        // on, in the order the configuration returns the keys.
        for (final String key : (Set<String>) (Set) project.getConfiguration().getFileSetKeys()) {
            if (!key.equals("fileset.package")) {
               fileSets.add(project.getConfiguration().getFileSet(key));
            }
        }
        fFileNavigator.setup(project, fileSets);
    }

    @Override
    protected void disableActionsRequiringOpenProject()
    {

    }

    @Override
    protected void enableActionsRequiringOpenProject()
    {
        
    }

    @Override
    public void projectClosed()
    {
    }

    @Override
    public void start(DeploymentProcess deploymentProcess)
    {
    }

    @Override
    public FileSetEditor getFileSetEditor(String key)
    {
        // Returns whatever the navigator's last setup registered under this key. The skipped
        // "fileset.package" key therefore never has an editor here.
        return fFileNavigator.getFileSetEditor(key);
    }

    @Override
    public void disableChangeActionsWhileRunning(DeploymentProcess process)
    {
    }
}
