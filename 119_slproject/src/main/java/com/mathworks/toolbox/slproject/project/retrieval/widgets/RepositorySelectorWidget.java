/*
 * Lets the user choose the repository path and, for some systems, the sandbox root for a
 * SandboxCreator. A RepositoryPathModel sits in the middle: edits in the path editor, or from the
 * embedded creation widget, pass through its listener into setRepositoryPath. Path changes coming
 * back from the creator are written into the model. The Change button runs a browse step on
 * ProjectExecutor and applies the result on the event thread. Changes of source control repository
 * re-key the editor and decide whether it may be edited. Build instances with newInstance, which
 * attaches the listeners after construction.
 */
package com.mathworks.toolbox.slproject.project.retrieval.widgets;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.cmlink.util.adapter.ImmutableSandboxMapping;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalRepositorySupportedFeature;
import com.mathworks.cmlink.util.internalapi.SandboxMapping;
import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.path.PathEditor;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Widget allowing a user to specify the repository path.
 */
public class RepositorySelectorWidget extends ProjectRetrievalWidget
{
	private final PathEditor fPathEditor;
	private final JButton fChangeButton;
	private final SandboxCreator fSandboxCreator;
	/**
	 * This component is used as the parent for error reports and the input dialog raised from
	 * background work.
	 */
	private final Component fRootAnchor;
	private final RepositoryPathModel fRepositoryPathModel;
	private final ComponentBuilder fRepositoryCreatorWidget;

	@ThreadCheck(access = OnlyEDT.class)
	private RepositorySelectorWidget(SandboxCreator sandboxCreator)
	{
		super(sandboxCreator);
		fSandboxCreator = sandboxCreator;
		fRepositoryPathModel = new RepositoryPathModel();
		// Every path change in the model goes to the creator. An empty path is passed on as null.
		fRepositoryPathModel.addListener(new PathChangeListener()
		{
			public void pathChanged(String newPath, Object newValue)
			{
				updateRepositoryPath(newPath);
			}
		});
		// The creator must already hold a repository here. Later repository changes re-key the
		// editor at the repositoryPathChanged listener.
		final String shortSystemName = sandboxCreator.getCMRepository().getShortSystemName();
		fPathEditor = new PathEditor(fRepositoryPathModel, shortSystemName);

		fChangeButton = new MJButton(SlProjectResources.getString("ui.button.change"));
		fChangeButton.setName("repositorySelector.changeButton");

		// The creation widget shares fRepositoryPathModel, so paths it sets reach the creator
		// through the same listener.
		fRepositoryCreatorWidget = NewBlankRepositoryCreationWidget.newInstance(
			fRepositoryPathModel,
			fSandboxCreator);

		layoutWidgets();
		fRootAnchor = this;
	}

	@ThreadCheck(access = OnlyEDT.class)
	public static RepositorySelectorWidget newInstance(SandboxCreator sandboxCreator)
	{
		// Both listeners are registered only after the constructor has finished building every
		// child component.
		final RepositorySelectorWidget result = new RepositorySelectorWidget(sandboxCreator);
		result.addChangeButtonListener();
		result.addSandboxCreatorListener();
		return result;
	}

	@ThreadCheck(access = OnlyEDT.class)
	public Dimension getPreferredSize()
	{
		if (isVisible()) {
			return super.getPreferredSize();
		} else {
			// When hidden, the widget reports zero height, so the layout gives it no vertical
			// room.
			return new Dimension(-1, 0);
		}
	}

	@ThreadCheck(access = OnlyEDT.class)
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// Disabling the panel alone would not disable its children in Swing, so each child is set
		// explicitly.
		fPathEditor.getComponent().setEnabled(enabled);
		fChangeButton.setEnabled(enabled);
		fRepositoryCreatorWidget.getComponent().setEnabled(enabled);
	}

	@ThreadCheck(access = OnlyEDT.class)
	private void layoutWidgets()
	{
		final GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally the editor takes any spare width, while both buttons stay fixed at their
		// preferred size.
		layout.setHorizontalGroup(layout.createSequentialGroup()
									  .addComponent(fPathEditor.getComponent())
									  .addComponent(fChangeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
										  GroupLayout.PREFERRED_SIZE)
									  .addComponent(fRepositoryCreatorWidget.getComponent(),
										  GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
										  GroupLayout.PREFERRED_SIZE));
		// Vertically the editor and both buttons sit side by side in one row.
		layout.setVerticalGroup(layout.createParallelGroup()
									.addComponent(fPathEditor.getComponent())
									.addComponent(fChangeButton)
									.addComponent(fRepositoryCreatorWidget.getComponent()));
	}

	@ThreadCheck(access = OnlyEDT.class)
	private void addChangeButtonListener()
	{
		fChangeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showPathSelector();
			}
		});
	}

	private void addSandboxCreatorListener()
	{
		fSandboxCreator.addListener(new AbstractSandboxCreatorEventListener()
		{
			@Override
			public void repositoryPathChanged(final String repositoryPath)
			{
				updateRepositoryTextField(repositoryPath);
			}

			@Override
			public void sourceControlRepositoryChanged(final InternalCMRepository sourceControlRepository)
			{
				fPathEditor.setKey(sourceControlRepository.getShortSystemName());
				// When the repository browses for a full sandbox mapping itself, typing a path is
				// turned off and the mapping comes from the Change button instead.
				final boolean editable =
					!sourceControlRepository.isInternalFeatureSupported(InternalRepositorySupportedFeature.BROWSE_FOR_SANDBOX_MAPPING);
				fPathEditor.setEnabled(editable);
			}
		});
	}

	private void showPathSelector()
	{
		// The repository and parent window are captured on the calling thread before the work
		// moves to the executor.
		final InternalCMRepository repository = fSandboxCreator.getCMRepository();
		final Window parentFrame = SwingUtilities.windowForComponent(this);
		ProjectExecutor.getInstance().submit(new Runnable()
		{
			public void run()
			{
				String currentRepositoryPath = fSandboxCreator.getRepositoryPath();
				if (currentRepositoryPath == null) {
					currentRepositoryPath = "";
				}
				SandboxMapping sandboxMapping;
				try {
					// There are three sources, in order: the repository's own mapping browser
					// (which may also supply a sandbox root), its repository-path browser, and a
					// plain input dialog.
					if (repository.isInternalFeatureSupported(InternalRepositorySupportedFeature.BROWSE_FOR_SANDBOX_MAPPING)){
						sandboxMapping = repository.browseForSandboxMapping(
							currentRepositoryPath, fSandboxCreator.getSandboxTarget(), parentFrame);
					}
					else if (browserAvailable(repository)){
						final String repositoryPath = repository.browseForRepositoryPath(currentRepositoryPath, parentFrame);
						// A null sandbox root means updateSandboxCreator leaves the sandbox target
						// as it is.
						sandboxMapping = new ImmutableSandboxMapping(repositoryPath, null);
					} else {
						final String repositoryPath = getPathFromDefaultSelector(currentRepositoryPath);
						sandboxMapping = new ImmutableSandboxMapping(repositoryPath, null);
					}
				}
				catch (ConfigurationManagementException e) {
					ProjectExceptionHandler.handle(e, fRootAnchor);
					return;
				}
				catch (ExecutionException e) {
					ProjectExceptionHandler.handle(e, fRootAnchor);
					return;
				}
				catch (InterruptedException e) {
					// The interrupt flag is restored, and the browse is abandoned without changing
					// anything.
					Thread.currentThread().interrupt();
					return;
				}

				// A null repository specifier leaves the creator untouched.
				if (sandboxMapping.getRepositorySpecifier() == null) {
					return;
				}

				// The creator is updated back on the event thread.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						if (sandboxMapping != null) {
							updateSandboxCreator(sandboxMapping);
						}
					}
				});
			}
		});
	}

	private static boolean browserAvailable(InternalCMRepository repository)
	{
		// A null repository counts as having no browser.
		return
			repository != null &&
				repository.isFeatureSupported(RepositorySupportedFeature.REPOSITORY_BROWSER);
	}

	private String getPathFromDefaultSelector(final String currentPath) throws InterruptedException, ExecutionException
	{
		// The dialog runs on the event thread. Waiting for it can throw InterruptedException or
		// ExecutionException, which showPathSelector handles.
		return ThreadUtils.callOnEDT(new Callable<String>()
		{
			@Override public String call() throws Exception
			{
				return MJOptionPane.showInputDialog(
					ProjectRootComponentFinder.locateParent(fRootAnchor),
					SlProjectResources.getString("retrieval.interface.specifyRepositoryPath"), currentPath);
			}
		});
	}

	@ThreadCheck(access = OnlyEDT.class)
	private void updateRepositoryTextField(final String newValue)
	{
		// Null becomes "" so it can be compared with the model's path.
		String newPath = (newValue == null) ? "" : newValue;
		String currentPath = fRepositoryPathModel.getPath();
		// An unchanged path is not set again, which avoids a redundant setPath on the model.
		if (currentPath.equals(newPath)) {
			return;
		}
		fRepositoryPathModel.setPath(newPath);
	}

	private void updateSandboxCreator(final SandboxMapping sandboxMap)
	{
		updateRepositoryPath(sandboxMap.getRepositorySpecifier());
		// The sandbox target is replaced only when the mapping supplies a root.
		if (sandboxMap.getSandboxRoot() != null) {
			fSandboxCreator.setSandboxTarget(sandboxMap.getSandboxRoot());
		}
	}

	private void updateRepositoryPath(String path)
	{
		// For example, "" and null both clear the creator's path, while "/repo" is passed through
		// unchanged.
		if (path == null || path.isEmpty()) {
			fSandboxCreator.setRepositoryPath(null);
		} else {
			fSandboxCreator.setRepositoryPath(path);
		}
	}
}
