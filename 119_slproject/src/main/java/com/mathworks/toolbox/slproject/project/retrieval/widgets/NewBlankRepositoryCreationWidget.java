/*
 * Provides a "new repository" dropdown button whose menu lists repository-location creators
 * registered for the current source control system. newInstance subscribes the widget to the
 * SandboxCreator, so every repository change updates fRepository. The button is shown only when at
 * least one creation factory exists for that repository's short system name. Each click rebuilds
 * the popup from the current factories. Each menu item runs a RepositoryCreationAction against the
 * shared path model.
 */
package com.mathworks.toolbox.slproject.project.retrieval.widgets;

import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.registration.OsgiRepositoryLocationCreationFactoryProvider;
import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.path.RepositoryCreationAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.DropdownButton;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * Create a repository button.
 */
public class NewBlankRepositoryCreationWidget implements ComponentBuilder
{
	public static final String NAME = "createRepositoryButton";
	private final JComponent fRoot;
	private final RepositoryPathModel fPathModel;
	private final NullApplicationInteractor fApplicationInteractor;

	/**
	 * The field is volatile because sandbox-creator callbacks write it and click handlers read it;
	 * volatile makes the latest repository visible to the reader's thread.
	 */
	private volatile InternalCMRepository fRepository;

	private NewBlankRepositoryCreationWidget(final RepositoryPathModel pathModel)
	{
		fPathModel = pathModel;
		// Creators get the frame containing this button as the parent for any windows they open.
		fApplicationInteractor = new NullApplicationInteractor()
		{
			@Override
			public Frame getParentFrame()
			{
				return JOptionPane.getFrameForComponent(getComponent());
			}
		};
		DropdownButton button = new DropdownButton() {{ setText(CMUtilResources.getString("ui.repoBrowser.button.new")); }};
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		{
			//Clear the pre-defined action listeners of the button itself.
			final ActionListener[] allPredefinedListeners = button.getActionListeners();
			// This loop removes DropdownButton's own listeners, so a click runs only the popup
			// listener added below.
			for (ActionListener predefinedListener : allPredefinedListeners) {
				button.removeActionListener(predefinedListener);
			}
		}
		// The listener is attached once, but it builds its menu on every click, so the items track
		// repository changes.
		final ActionListener actionListener = makeCreationMenus(button);
		button.addActionListener(actionListener);
		button.setName(NAME);
		fRoot = button;
	}

	public void setCMRepository(InternalCMRepository repository)
	{
		fRepository = repository;
		// Visibility is recomputed on each repository change. For example, a system with no
		// registered factories hides the button.
		fRoot.setVisible(!getRepositoryCreationFactories().isEmpty());
	}

	private ActionListener makeCreationMenus(final JComponent parent)
	{
		return new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				MJPopupMenu factoryMenu = new MJPopupMenu();
				for (RepositoryLocationCreatorFactory creatorFactory : getRepositoryCreationFactories()) {
					// Each click produces a fresh creator from every factory, bound to this
					// widget's interactor.
					RepositoryLocationCreator creator = creatorFactory.produce(fApplicationInteractor);
					String description = getMenuTextFor(creator);
					final MJMenuItem menuItem = new MJMenuItem(description);
					// The action is given the shared path model, the same one passed in by
					// newInstance.
					menuItem.addActionListener(new RepositoryCreationAction(creator, parent, fPathModel));
					factoryMenu.add(menuItem);
				}

				// Right align menu with dropdown button.
				int xOffset = fRoot.getWidth() - factoryMenu.getPreferredSize().width;
				// For example, with a 120-pixel-wide button and a 200-pixel-wide menu, xOffset is
				// -80, so the menu's right edge lines up with the button's. Setting yOffset to the
				// button height places the menu just below the button.
				int yOffset = parent.getSize().height;
				factoryMenu.show(parent, xOffset, yOffset);
			}
		};
	}

	public static String getMenuTextFor(RepositoryLocationCreator creator)
	{
		// For example, a description of "Local" becomes the menu text "Local...".
		return creator.getDescription() + "...";
	}

	public static NewBlankRepositoryCreationWidget newInstance(RepositoryPathModel pathModel, SandboxCreator sandboxCreator)
	{
		final NewBlankRepositoryCreationWidget newBlankRepositoryCreationWidget = new NewBlankRepositoryCreationWidget(pathModel);
		// This listener keeps fRepository and the button's visibility in step with later
		// repository changes.
		sandboxCreator.addListener(new AbstractSandboxCreatorEventListener()
		{
			@Override public void sourceControlRepositoryChanged(InternalCMRepository sourceControlRepository)
			{
				newBlankRepositoryCreationWidget.setCMRepository(sourceControlRepository);
			}
		});
		// The explicit first call syncs the widget with whatever repository the creator already
		// holds.
		newBlankRepositoryCreationWidget.setCMRepository(sandboxCreator.getCMRepository());

		return newBlankRepositoryCreationWidget;
	}

	private Collection<RepositoryLocationCreatorFactory> getRepositoryCreationFactories()
	{
		Collection<RepositoryLocationCreatorFactory> creatorFactories = new ArrayList<RepositoryLocationCreatorFactory>();
		final String shortSystemName = fRepository.getShortSystemName();
		// A null short system name yields an empty list, which hides the button.
		if (shortSystemName == null) {
			return new ArrayList<RepositoryLocationCreatorFactory>();
		}
		// Factories are looked up through the OSGi provider, keyed by the repository's short
		// system name.
		creatorFactories.addAll(OsgiRepositoryLocationCreationFactoryProvider.getInstance()
											.listProviders(shortSystemName));
		return creatorFactories;
	}

	public JComponent getComponent()
	{
		return fRoot;
	}
}
