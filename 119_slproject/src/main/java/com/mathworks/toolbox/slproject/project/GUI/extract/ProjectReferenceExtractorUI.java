/*
 * Builds the dialog that extracts a folder of the current project into a new project. The form
 * shows the source path, the project name, the target folder, the reference type and the
 * extraction options, which are hidden by default; OK, Cancel and Help controls sit below. The
 * constructor creates a ProjectCreator with a default name and a folder beside the current project
 * root. It wraps that creator in a single ProjectExtractor, which the name, folder, reference and
 * option widgets all read and update. When Extract is pressed, the code confirms and validates,
 * closes the dialog, and then hands the extraction to ProjectExecutor as an undoable command.
 */
package com.mathworks.toolbox.slproject.project.GUI.extract;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.file.widgets.DefaultDirectoryNaming;
import com.mathworks.toolbox.shared.computils.file.widgets.DirectorySelector;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.creation.ProjectFolderCreationDialog;
import com.mathworks.toolbox.slproject.project.GUI.creation.widgets.AdvancedHidingButton;
import com.mathworks.toolbox.slproject.project.GUI.creation.widgets.ProjectNameWidget;
import com.mathworks.toolbox.slproject.project.GUI.util.LabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.project.HelpRequestDispatcher;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.references.extraction.ProjectExtractor;
import com.mathworks.toolbox.slproject.project.undo.Undoable;
import com.mathworks.toolbox.slproject.project.undo.commands.NullCommand;
import com.mathworks.toolbox.slproject.project.util.file.PathUtils;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ProjectReferenceExtractorUI implements DisposableComponent
{
    private final ProjectExtractor fProjectExtractor;
    private final JPanel fRoot = new MJPanel();
    private final DirectorySelector fExtractionLocationWidget;
    private final ProjectNameWidget fNameEntry;
    private final OkCancelPanel fExtractControl;
    private final ExtractionTaskPanel fExtractionTaskPanel;
    private final Runnable fCloseAction;
    private final AdvancedHidingButton fAdvancedButton = new AdvancedHidingButton();
    private final ReferenceChooser fReferenceChooser;
    private final JComponent fSourcePathLabel;
    /**
     * The extraction is run through this Undoable so that it is executed as a command rather than
     * being called directly.
     */
    private final Undoable fUndoable;

    private static final String HELP_LOCATION_STRING = "extractreferencedproject";

    public ProjectReferenceExtractorUI(final ProjectManagementSet projectManagementSet, final File extractionSourceFolder, final Runnable closeAction)
    {
        fRoot.setName("ProjectReferenceExtraction");

        fUndoable = projectManagementSet.getUndoable();

        final ProjectManager projectForExtract = projectManagementSet.getProjectManager();
        fCloseAction = closeAction;

        final ProjectCreator creator = new ProjectCreator();
        final String defaultProjectName = SlProjectResources.getString("interface.project.creation.defaultProjectName");
        // The default target sits beside the current project. For example, a project root of
        // /work/proj gives /work/<default project name>.
        creator.setProjectDirectory(new File(projectForExtract.getProjectRoot().getParent(), defaultProjectName));
        creator.setProjectName(defaultProjectName);

        // The CM adapter argument is null when the project has no CM status cache (see
        // getCMAdapter).
        fProjectExtractor = new ProjectExtractor(creator, extractionSourceFolder, projectForExtract, getCMAdapter(projectManagementSet), projectManagementSet.getProgressController());

        // The supplied close action serves as the Cancel handler, and the extract action runs on
        // OK.
        fExtractControl = new OkCancelPanel(createExtractAction(), closeAction, helpAction(), SlProjectResources.getString("referenceExtractor.ui.extract"));
        fSourcePathLabel = createSourceFolderLabel(extractionSourceFolder);
        fExtractionTaskPanel = new ExtractionTaskPanel(fProjectExtractor);


        fExtractionLocationWidget = new DirectorySelector(fRoot);
        // The name widget shares the same creator, and its default naming follows the location
        // selector, starting from the creator's initial directory.
        fNameEntry = new ProjectNameWidget(creator, new AtomicReference<>(new DefaultDirectoryNaming(fExtractionLocationWidget, creator.getProjectDirectory())));

        fReferenceChooser = new ReferenceChooser(fProjectExtractor);

        // Until the user picks a folder in the selector, the extractor keeps whatever target
        // folder it already had.
        handleTargetDirSelection();
        layoutWidget();
    }

    private static InternalCMAdapter getCMAdapter(final ProjectManagementSet projectManagementSet)
    {
        final CmStatusCache cmStatusCache = projectManagementSet.getProjectCMStatusCache();
        if(cmStatusCache == null){
            return null;
        }else{
            return cmStatusCache.getAdapter();
        }
    }

    private JComponent createSourceFolderLabel(final File source)
    {
        final JPanel panel = new MJPanel(new BorderLayout());
        panel.add(new MJLabel(getExtractLocation(source)), BorderLayout.CENTER);
        return panel;
    }

    private String getExtractLocation(final File source)
    {
        try {
            // Shows the source folder relative to the project root. If that fails with an
            // IOException, the exception is logged and the absolute path is shown instead, so
            // building the dialog does not stop.
            return PathUtils.removeProjectRoot(fProjectExtractor.getProjectRoot(), source);
        }
        catch (IOException e) {
            ProjectExceptionHandler.logException(e);
            return source.getAbsolutePath();
        }
    }


    private void handleTargetDirSelection()
    {
        fExtractionLocationWidget.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                fProjectExtractor.setTargetFolder(fExtractionLocationWidget.getFile());
            }
        });
    }


    private Runnable createExtractAction()
    {
        return new Runnable()
        {
            public void run()
            {
                // Errors found before the dialog closes are reported through this handler, with
                // the dialog root as their component.
                final ViewContext context = new DeferredComponentExceptionHandler(getComponent());

                // If the user declines to create a missing target folder, the action returns and
                // the dialog stays open.
                if(!ProjectFolderCreationDialog.askToCreateProjectFolder(fProjectExtractor.getTargetFolder(), context)){
                    return;
                }

                try{
                    // Validation happens before the dialog closes, so a bad name or folder is
                    // reported while the user can still correct it.
                    fProjectExtractor.getProjectCreator().validate();
                }catch(ProjectException e){
                    context.handle(e);
                    return;
                }

                // The dialog closes only after both checks pass; the extraction itself then runs
                // without the dialog.
                fCloseAction.run();

                ProjectExecutor.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            final String description = SlProjectResources.getString("undo.command.reference.extract");

                            // The NullCommand gets the description as both of its text arguments
                            // and the source folder path as its only path. isExecutable is forced
                            // to true and execute is overridden so that running the command
                            // performs the extraction.
                            fUndoable.execute(new NullCommand(description, description, Arrays.asList(fProjectExtractor.getSourceFolder().getPath()))
                            {
                                @Override
                                public boolean isExecutable()
                                {
                                    return true;
                                }

                                @Override
                                public void execute() throws ProjectException
                                {
                                    fProjectExtractor.extract();
                                }
                            });
                        }
                        catch (ProjectException e) {
                            // A ProjectException thrown from the command is reported against
                            // getComponent(), which is the root of the dialog that has already
                            // closed.
                            ProjectExceptionHandler.handle(e, getComponent());
                        }
                    }
                });
            }
        };
    }


    private Runnable helpAction()
    {
        return new Runnable(){
            public void run()
            {
                // Requests the help topic named by HELP_LOCATION_STRING, with the dialog root as
                // its component.
                HelpRequestDispatcher.getHelpAsynchronously(HELP_LOCATION_STRING, getComponent());
            }
        };
    }

    private void layoutWidget(){
        final MJPanel editArea = new MJPanel();

        final LabeledComponentLayoutBuilder lcd = new LabeledComponentLayoutBuilder();
        lcd.add("referenceExtractor.ui.folderToExtract", fSourcePathLabel);
        lcd.add("referenceExtractor.ui.name", fNameEntry.getComponent());
        lcd.add("referenceExtractor.ui.folder", fExtractionLocationWidget);
        lcd.add("referenceExtractor.ui.referenceType", fReferenceChooser.getComponent());
        lcd.add(fAdvancedButton.getComponent());
        // The options row is registered with the advanced button, so it can be shown or hidden as
        // a whole.
        addHideablePair(lcd, "referenceExtractor.ui.options", fExtractionTaskPanel.getComponent());


        // The dialog starts collapsed, so the extraction options stay hidden until the advanced
        // button is used.
        fAdvancedButton.setShowAdvanced(false);
        final boolean showName = false;
        lcd.setPanelLayout(editArea, showName);

        // Only the form scrolls. The OK/Cancel panel stays below the scroll pane, outside it, and
        // is always visible.
        final JScrollPane scrollPane = new MJScrollPane(editArea);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Both components are in a parallel horizontal group and a sequential vertical group, so
        // each spans the full width, with the form above the buttons.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(scrollPane)
                .addComponent(fExtractControl.getComponent()));

        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(scrollPane)
                .addComponent(fExtractControl.getComponent()));



    }


    private void addHideablePair(final LabeledComponentLayoutBuilder lcd, final String key, final JComponent comp)
    {
        final MJLabel label = new MJLabel(SlProjectResources.getString(key));
        // Both the label and the component are registered, so toggling the advanced button hides
        // the label as well as the control.
        lcd.add(label, comp);
        fAdvancedButton.addHideable(label);
        fAdvancedButton.addHideable(comp);
    }


    public JComponent getComponent()
    {
        return fRoot;
    }


    public void dispose(){

    }
}
