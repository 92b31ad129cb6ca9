/*
 * Lets the user define or edit a project entry point in a dialog whose editor panel and OK/Cancel
 * buttons share one data model. newInstance seeds that model from the current file selection, and
 * acquireInput shows the dialog and, once it is dismissed, returns the model or null. OK validates
 * the model and only then hides the dialog. Cancel clears the model's file, which is the signal
 * acquireInput reads to return null. Errors are reported through a handler on the content pane,
 * and all of it is confined to the EDT.
 */
package com.mathworks.toolbox.slproject.project.GUI.dialogs;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.view.EntryPointDataModel;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.view.EntryPointEditorPanel;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.SelectedFileContext;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.creation.EntryPointValidator;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.LayoutStyle;

/**
 * The dialog allowing manipulation of {@link com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint
 * EntryPoint} information.
 */
@ThreadCheck(access = OnlyEDT.class)
public class EntryPointSpecificationDialog extends ProjectDialog
{
	private static final String NAME = "ShortcutCreationDialog";

	/**
	 * Edited in place by the panel and returned as the result on OK; its file also serves as the
	 * cancel marker.
	 */
	private final EntryPointDataModel fEntryPointDataModel;
	private final EntryPointEditorPanel fEntryPointEditorPanel;
	private final EntryPointValidator fValidator;
	/**
	 * Reports validation and editor errors against the dialog's content pane.
	 */
	private final DeferredComponentExceptionHandler fViewContext;

	/**
	 * Constructs an instance with the specified properties.
	 *
	 * @param title  the dialog title
	 * @param manager  the project manager
	 * @param parentComponent  the parent component
	 * @param entryPoint  the entry point object being used to prime the dialog editors
	 */
	public EntryPointSpecificationDialog(String title,
	                                            ProjectManager manager,
	                                            Component parentComponent,
	                                            EntryPoint entryPoint)
	{
		super(title, parentComponent);
		setName(NAME);

		// The model wraps a new EntryPointDefinition built from the given entry point. The
		// validator and the panel are both built over that same model, so validation sees the
		// panel's edits.
		fEntryPointDataModel = new EntryPointDataModel(new EntryPointDefinition(entryPoint), manager.getEntryPointManager());
        fValidator = new EntryPointValidator(fEntryPointDataModel);
		fViewContext = new DeferredComponentExceptionHandler(getContentPane());
        fEntryPointEditorPanel = createEntryPointEditorPanel(fEntryPointDataModel, manager, fViewContext);
		buildGui();

		pack();
		// The height comes from pack, while the width is fixed at 450 pixels scaled for
		// resolution.
		setSize(ResolutionUtils.scaleSize(450), getSize().height);
		setStoreSize(false);
	}

	/**
	 * Constructs an instance with the specified properties.
	 *
	 * @param app  the project manager
	 * @param parentComponent  the parent component
	 * @param entryPoint  the entry point object being used to prime the dialog editors
	 */
	public EntryPointSpecificationDialog(ProjectManager app,
	                                            Component parentComponent,
	                                            EntryPoint entryPoint)
	{
		this(SlProjectResources.getString("interface.dialog.defineEntryPoint"), app, parentComponent,
				entryPoint);
	}

    public static EntryPointSpecificationDialog newInstance(ProjectManager manager, SelectedFileContext fileContext, Component parentComponent)
    {
        MutableEntryPoint initialEntryPoint = new EntryPointDefinition();
        Collection<File> files = fileContext.getFiles();
        // Only a single selected file seeds the dialog: an existing entry point for it is reused
        // and made visible, otherwise a new definition for that file is started. With zero or
        // several files the definition is empty, has no file, and browsing stays enabled; for
        // example, selecting two files opens a blank dialog.
        if (files.size() == 1)
        {
            File file = files.iterator().next();
            EntryPoint entryPoint = getEntryPoint(manager, file);
            initialEntryPoint = (entryPoint == null) ?
                        new EntryPointDefinition(file) :
                        new EntryPointDefinition(entryPoint).setIsVisible(true);
        }

        return new EntryPointSpecificationDialog(manager, parentComponent, initialEntryPoint);
    }

    private static EntryPointEditorPanel createEntryPointEditorPanel(EntryPointDataModel entryPointDataModel, ProjectManager manager, ViewContext viewContext)
    {
        EntryPointEditorPanel entryPointEditorPanel = new EntryPointEditorPanel(entryPointDataModel, manager, viewContext);
        if (entryPointDataModel.getFile() != null)
        {
            // A preselected file cannot be changed through browsing
            entryPointEditorPanel.disableBrowse();
        }
        return entryPointEditorPanel;
    }

	/**
	 * Hiding the dialog is what lets the blocked acquireInput call continue; the editor panel is
	 * disposed at the same point.
	 */
	private void returnControlToCaller()
	{
		setVisible(false);
		fEntryPointEditorPanel.dispose();
	}

	private class OkAction implements Runnable
	{
		@Override
		public void run()
		{
            // A failed validation shows the error and returns early, keeping the dialog open for
            // correction.
            try
            {
                fValidator.validate();
            }
            catch (ProjectException projException)
            {
                fViewContext.handle(projException);
                return;
            }
            returnControlToCaller();
		}
	}

	private class CancelAction implements Runnable
	{
		@Override
		public void run()
		{
			// Clearing the file is what makes acquireInput return null.
			fEntryPointDataModel.setFile(null);
			returnControlToCaller();
		}
	}

	private void buildGui()
	{
		Container contentPane = getContentPane();
		GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);

        JComponent okCancelPanel = constructControlPanel();

		layout.setAutoCreateContainerGaps(true);
		layout.setAutoCreateGaps(true);
		// The stretchable gap between the editor and the buttons absorbs any extra height, while
		// the button panel is held at its preferred height.
		layout.setVerticalGroup(layout.createSequentialGroup()
		                              .addComponent(fEntryPointEditorPanel.getComponent())
		                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED,
		                                               GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
		                              .addComponent(okCancelPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
		                                            GroupLayout.PREFERRED_SIZE));
		// Horizontally, both components span the same width.
		layout.setHorizontalGroup(layout.createParallelGroup()
		                                .addComponent(fEntryPointEditorPanel.getComponent())
		                                .addComponent(okCancelPanel));
	}

	private JComponent constructControlPanel()
	{
		return new OkCancelPanel(new OkAction(), new CancelAction()).getComponent();
	}

	/**
	 * Displays this dialog, blocking until the dialog is dismissed.
	 *
	 * @return  the edited entry point object, or <code>null</code> if the operation was canceled
	 */
	public EntryPoint acquireInput()
	{
		setVisible(true);

        /*
         * The data model will be returned if the user hits OK.
         * The file will be null if the user clicks cancel inside of the dialog
         */

		return (fEntryPointDataModel.getFile() == null ? null : fEntryPointDataModel);
	}

    /**
     * Returns null both when no entry point is registered for the file and when the lookup throws.
     * The exception is only logged, so newInstance then treats the file as new.
     */
    private static EntryPoint getEntryPoint(ProjectManager manager, File file)
    {
        EntryPoint entryPoint;
        try
        {
            entryPoint = manager.getEntryPointManager().getEntryPoint(file);
        }
        catch (ProjectException e)
        {
            ProjectExceptionHandler.logException(e);
            return null;
        }

        if (entryPoint == null)
        {
            return null;
        }

        /*
         * copy the entrypoint so the dialog works on its own instance.
         */
        return new EntryPointDefinition(entryPoint).setIsVisible(true);
    }
}
