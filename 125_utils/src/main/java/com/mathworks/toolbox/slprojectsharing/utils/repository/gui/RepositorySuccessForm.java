/*
 * Builds the form shown once a repository exists: a wrapping HTML message containing the
 * repository URL, a SocialMediaPanel for emailing the link, and a Reload button. The Reload button
 * adds the project root as a top-level project on the project executor. Apart from its root
 * component it keeps only the customization, which it uses for the title, so dispose has nothing
 * to release.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectStoreManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension.Customization;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension.Titled;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slprojectsharing.utils.repository.resources.RepositoryCreatorResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.ExecutorService;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Shown after a repository has been created successfully.
 */
@ThreadCheck(access = OnlyEDT.class)
class RepositorySuccessForm implements Titled, ShareExtension.Form
{
    private final JComponent fRoot;
    private final Customization fCustomization;

    RepositorySuccessForm(final Customization customization, final File projectRoot, final String projectUrl, final String accountName, final String repositoryName)
    {
        // Do not track the viewport width; the pane wraps its own text.
        final HTMLMessagePane messagePane = new HTMLMessagePane()
        {
            @Override
            public boolean getScrollableTracksViewportWidth()
            {
                return false;
            }
        };
        messagePane.setWrapping(true);
        // The URL is supplied for two separate arguments of the message resource.
        messagePane.setText(RepositoryCreatorResources.getString("success.message", projectUrl, projectUrl));
        messagePane.setName("RepositoryMessagePane");

        final JScrollPane messageScrollPane = new MJScrollPane(messagePane);
        // Only vertical scrolling is switched off; the horizontal policy keeps its default.
        messageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // A transparent viewport and no border let the message blend into the panel background.
        messageScrollPane.setOpaque(false);
        messageScrollPane.getViewport().setOpaque(false);
        messageScrollPane.setBorder(null);

        // The customization name is passed as the product name used in the email subject and body.
        final JComponent socialMediaDock = new SocialMediaPanel(customization.getName(), accountName, repositoryName, projectUrl).getComponent();
        final JComponent reloadButton = createReloadButton(projectRoot);

        final JComponent root = new MJPanel();
        root.setName("RepositorySuccessForm");
        reloadButton.setName("RepositoryReloadButton");

        // Use a group layout to minimise widget layout.
        final GroupLayout groupLayout = new GroupLayout(root);
        // Horizontally the message spans the full width, with the social dock on the left beneath
        // it and the Reload button pushed right by an elastic gap. Vertically an elastic gap
        // between the message and the bottom row keeps that row at the bottom when the form is
        // taller than needed, as it is when given the creation form's preferred size.
        root.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(true);
        groupLayout.setAutoCreateContainerGaps(true);

        // We will lay components out horizontally...
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup()
            .addComponent(messageScrollPane, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(groupLayout.createSequentialGroup()
                .addComponent(socialMediaDock)
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(reloadButton)));

        // ...or vertically.
        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
            .addComponent(messageScrollPane)
            .addGap(0, 0, Short.MAX_VALUE)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(socialMediaDock, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(reloadButton)));

        // Fields are assigned once the layout is built; fCustomization is read only by getTitle.
        fCustomization = customization;
        fRoot = root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        // Same key and argument as RepositoryCreationForm, so the host's title stays the same
        // across the swap.
        return RepositoryCreatorResources.getString("forms.title", fCustomization.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }

    /**
     * Dispose the form.
     */
    @Override
    public void dispose()
    {
    }

    /**
     * Create a reload button to open the created project.
     *
     * @param projectFile project to open
     * @return a configured button
     */
    private JComponent createReloadButton(final File projectFile)
    {
        final JButton reloadButton = new MJButton(RepositoryCreatorResources.getString("success.reload"));
        reloadButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event)
            {
                // Opening the project runs on the project executor rather than on the EDT.
                final ExecutorService executor = ProjectExecutor.getInstance();
                executor.execute(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            final ProjectStoreManager projectStore = SingletonProjectStore.getInstance();
                            // projectFile is the sandbox folder that RepositoryCreationForm read
                            // before calling create.
                            projectStore.addTopLevelProject(projectFile);
                        }
                        catch (final Exception e)
                        {
                            // Failures are reported with this form's root component as the parent.
                            ProjectExceptionHandler.handle(e, getComponent());
                        }
                    }
                });
            }
        });

        return reloadButton;
    }
}
