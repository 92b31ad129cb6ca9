/*
 * Presents the available source control repositories in a combo box and keeps the SandboxCreator's
 * chosen repository in step with the selection. The constructor wraps each repository from
 * getAvailableRepositoryManagers in a CMRepositoryContainer and builds the combo from those
 * wrappers. It then either pushes the combo's initial selection into the creator or shows the
 * repository the creator already has. After that, each action event from the combo writes the
 * selected repository back through updateCMAdapter.
 */
package com.mathworks.toolbox.slproject.project.retrieval.widgets;

import com.mathworks.cmlink.management.sandboxcreation.CMRepositoryContainer;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Widget allowing the user to select a CMAdapter. This will, in turn, be used by the SandboxCreator.
 */
public class CMAdapterSelectorWidget extends ProjectRetrievalWidget
{
	private final SandboxCreator fSandboxCreator;
	private final MJComboBox fCMRepositoryList;

	private final List<CMRepositoryContainer> fCmRepositoryContainers;

	@ThreadCheck(access = OnlyEDT.class)
	public CMAdapterSelectorWidget(SandboxCreator sandboxCreator)
	{
		super(sandboxCreator);
		fSandboxCreator = sandboxCreator;
		fCmRepositoryContainers = new ArrayList<>();
		for (final InternalCMRepository repository : fSandboxCreator.getAvailableRepositoryManagers()) {
			fCmRepositoryContainers.add(new CMRepositoryContainer(repository));
		}
		// The combo items keep the order in which getAvailableRepositoryManagers returned the
		// repositories.
		fCMRepositoryList = new MJComboBox(fCmRepositoryContainers.toArray());
		fCMRepositoryList.setName("adapterSelector.adapterComboBox");

		layoutWidgets();
		addListeners();
		// With no repository chosen yet, the combo's default selection becomes the creator's
		// repository; otherwise the combo is moved to match the existing choice.
		if (fSandboxCreator.getCMRepository() == null) {
			updateCMAdapter();
		} else {
			showSelectedTool();
		}
	}

	private void showSelectedTool()
	{
		final String id = fSandboxCreator.getCMRepository().getID();
		for (final CMRepositoryContainer repositoryContainer : fCmRepositoryContainers) {
			// Matching is by ID, not by object identity. If no ID matches, the combo keeps its
			// default selection and the creator is left unchanged.
			if (id.equals(repositoryContainer.getCMRepository().getID())) {
				fCMRepositoryList.getModel().setSelectedItem(repositoryContainer);
				return;
			}
		}
	}

	@ThreadCheck(access = OnlyEDT.class)
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		fCMRepositoryList.setEnabled(enabled);
	}

	@ThreadCheck(access = OnlyEDT.class)
	private void layoutWidgets()
	{
		this.setLayout(new BorderLayout());
		this.add(fCMRepositoryList, BorderLayout.CENTER);
	}

	@ThreadCheck(access = OnlyEDT.class)
	private void addListeners()
	{
		fCMRepositoryList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateCMAdapter();
			}
		});
	}

	@ThreadCheck(access = OnlyEDT.class)
	private void updateCMAdapter()
	{
		// The combo holds only CMRepositoryContainer items, so the selection is unwrapped to its
		// repository before being handed to the creator.
		final InternalCMRepository repository = ((CMRepositoryContainer) fCMRepositoryList.getSelectedItem())
			.getCMRepository();
		fSandboxCreator.setCMRepository(repository);
	}
}
