/*
 * Assembles the project-setup welcome overlay. Callers chain addTile and addStep, or the
 * addProjectPath and addStartupShutdown helpers that each add one tile and one matching
 * scroll-wrapped step, and then call one of the two show methods. Each show method builds a
 * WelcomePanel around the collected tiles and displays it in the project UI's overlay panel. The
 * from-files variant hands the collected steps to a ProjectOverlayStackView when its button is
 * pressed. The empty-project variant offers only a help button and a skip link, and the step list
 * keeps the order of the addStep calls.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.Applyable;
import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.StartupShutdownEditingPanel;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.GUI.references.path.ProjectPathView;
import com.mathworks.toolbox.slproject.project.HelpRequestDispatcher;
import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectUICustomization;
import com.mathworks.toolbox.slproject.resources.SlProjectIcons;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.event.HyperlinkListener;

public class WelcomePanelBuilder implements ProjectUICustomization.WelcomePageBuilder
{
    public static final String SETUP_BUTTON_NAME = "CreateFromFilesWelcomePanelNextButton";
    public static final String CLOSE_BUTTON_NAME = "CreateFromFilesWelcomePanelCloseButton";

    public static final String LEARN_MORE_TEXT = SlProjectResources.getString("interface.project.creationFromFolder.learnMore");
    public static final String SETUP_PROJECT_TEXT = SlProjectResources.getString("interface.project.creationFromFolder.setUpProject");

    private final ProjectUI fProjectUI;
    /**
     * Collects the cards shown as tiles; the same builder is passed to whichever WelcomePanel is
     * shown.
     */
    private final TaskCardsPanelBuilder fTileBuilder = new TaskCardsPanelBuilder();
    /**
     * Holds the steps in the order they were added. Copy-on-write iteration works on a snapshot,
     * so a forEach over the list does not throw if the list is cleared at the same time.
     */
    private final List<DisposableComponent> fSteps = new CopyOnWriteArrayList<>();

    public WelcomePanelBuilder(final ProjectUI projectUI)
    {
        fProjectUI = projectUI;
    }

    /**
     * Adds only a card, so pairing it with a step is left to the caller; it returns this for
     * chaining.
     */
    public WelcomePanelBuilder addTile(final String title,
                                       final Icon icon)
    {
        fTileBuilder.addCard(title, icon);

        return this;
    }

    public WelcomePanelBuilder addStep(final DisposableComponent step)
    {
        fSteps.add(step);
        return this;
    }

    /**
     * Adds the project path card and, as its step, a ProjectPathView built on the project manager
     * and the error handler, wrapped so that it scrolls.
     */
    public WelcomePanelBuilder addProjectPath()
    {
        addTile(SlProjectResources.getString("interface.project.creationFromFolder.pathCard.title"),
                SlProjectIcons.getIcon("interface.project.creationFromFolder.projectPath"));

        addStep(new ScrollPaneWrapper(new ProjectPathView(fProjectUI.getProjectControlSet().getProjectManager(),
                                                          fProjectUI.getHandler())));

        return this;
    }

    public WelcomePanelBuilder addStartupShutdown()
    {
        final StartupShutdownEditingPanel startupShutdownEditor = StartupShutdownEditingPanel.newInstance(fProjectUI.getProjectControlSet().getProjectManager(),
                                                                                                          fProjectUI.getHandler());

        final BroadcastingApplyable<ProjectException> applyable = startupShutdownEditor.getApplyable();
        // Applies edits as soon as they are reported instead of waiting for an explicit apply. The
        // hasChanges check skips apply when a change event leaves nothing pending. A
        // ProjectException from apply goes to the UI's handler instead of escaping the listener.
        applyable.add(new Applyable.Listener()
        {
            @Override
            public void changed()
            {
                if (applyable.hasChanges())
                {
                    try
                    {
                        applyable.apply();
                    } catch (ProjectException e)
                    {
                        fProjectUI.getHandler().handle(e);
                    }
                }
            }
        });

        addTile(SlProjectResources.getString("interface.project.creationFromFolder.startupShutdownCard.title"),
                SlProjectIcons.getIcon("interface.project.creationFromFolder.runAtStartup"));

        // The wrapper forwards dispose to the editor, so disposing the step list also disposes the
        // editor.
        addStep(new ScrollPaneWrapper(startupShutdownEditor));

        return this;
    }

    /**
     * Shows the welcome panel with a learn-more button and a skip link. Both close the overlay,
     * and neither uses the collected steps.
     */
    public void showEmptyProjectWelcome()
    {
        final JButton learnMore = new MJButton(LEARN_MORE_TEXT);
        learnMore.setName(SETUP_BUTTON_NAME);
        learnMore.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Requests the help page for this component and then closes the overlay.
                HelpRequestDispatcher.getHelpAsynchronously("Projectbrowser",
                                                            learnMore);

                fProjectUI.getOverlayPanel().close();
            }
        });

        final HTMLMessagePane skip = new HTMLMessagePane(false);
        skip.setName(CLOSE_BUTTON_NAME);
        // The href is empty because the text is only styled as a link; the click is handled by the
        // mouse listener below.
        skip.setText("<a href=\"\">" + SlProjectResources.getString("interface.project.creationFromFolder.skip") + "</a>");

        // Removing the pane's existing hyperlink listeners leaves the mouse listener below as the
        // only click handling, so clicking the link does nothing except close the overlay.
        for(final HyperlinkListener listener : skip.getHyperlinkListeners())
        {
            skip.removeHyperlinkListener(listener);
        }

        // This fires on a click anywhere in the pane, not only on the link text.
        skip.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                fProjectUI.getOverlayPanel().close();
            }
        });

        showOverlay(new WelcomePanel(fTileBuilder, Arrays.asList(learnMore, skip))
                            .setTitle(SlProjectResources.getString("interface.project.creationFromFolder.noActionGreeting"))
                            .setInstruction(SlProjectResources.getString("interface.project.creationFromFolder.noActionInstructionText")));
    }

    /**
     * Shows the welcome panel whose button opens the step stack. The addDisposable callback
     * disposes whatever steps are still in fSteps when the panel is disposed.
     */
    public void showFromFilesWelcome()
    {
        final JButton next = new MJButton(SETUP_PROJECT_TEXT);
        next.setName(SETUP_BUTTON_NAME);
        next.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final ProjectOverlayStackView stackView = new ProjectOverlayStackView(fProjectUI.getOverlayPanel(),
                                                                                      fProjectUI.getProjectControlSet().getProgressController(),
                                                                                      fSteps);

                // Clearing the list after handing the steps over means a later show call starts
                // with no steps. It also means the panel's dispose callback skips the steps that
                // are now shown in the stack.
                fSteps.clear();

                stackView.update();
            }
        });

        showOverlay(new WelcomePanel(fTileBuilder, Collections.singleton(next))
                            .setInstruction(SlProjectResources.getString("interface.project.creationFromFolder.mainInstructionText"))
                            .addDisposable(() -> fSteps.forEach(Disposable::dispose)));
    }

    /**
     * Opens an overlay window for the content with the shared creation title. The window does not
     * stretch in either direction, and the startup/shutdown UI stays visible.
     */
    private void showOverlay(final DisposableComponent component)
    {
        fProjectUI.getOverlayPanel().newWindow(component.getClass())
                  .setTitle(SlProjectResources.getString("interface.project.creationFromFolder.title"))
                  .setContent(component)
                  .setStretchX(false)
                  .setStretchY(false)
                  .setHideStartupShutdownUI(false)
                  .show();
    }

    /**
     * Shows a step inside a scroll pane while keeping the step's own disposal. The scroll pane is
     * built once in the constructor, getComponent returns it, and dispose goes only to the
     * delegate.
     */
    private static class ScrollPaneWrapper implements DisposableComponent
    {
        private final DisposableComponent fDelegate;
        private final JComponent fComponent;

        public ScrollPaneWrapper(final DisposableComponent delegate)
        {
            fDelegate = delegate;
            fComponent = new MJScrollPane(fDelegate.getComponent());
        }

        @Override
        public void dispose()
        {
            fDelegate.dispose();
        }

        @Override
        public JComponent getComponent()
        {
            return fComponent;
        }
    }
}
