package com.mathworks.toolbox.slprojectsharing.utils.repository.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slprojectsharing.utils.email.mailto.MailToMessageBuilder;
import com.mathworks.toolbox.slprojectsharing.utils.email.mapi.MAPIMessageBuilder;
import com.mathworks.toolbox.slprojectsharing.utils.email.resources.EmailResources;
import com.mathworks.toolbox.slprojectsharing.utils.repository.resources.RepositoryCreatorResources;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Holds the buttons for sharing the created repository; currently only an email button,
 * shown when a mail client can be used.
 */
class SocialMediaPanel implements ComponentBuilder
{
    private final JComponent fPanel;

    /**
     * Construct the social media tools.
     *
     * @param productName product name
     * @param accountName account name
     * @param repositoryName repository name, may be empty
     * @param projectUrl URL of the shared project
     */
    SocialMediaPanel(final String productName, final String accountName, final String repositoryName, final String projectUrl)
    {
        // Left-aligned with zero gaps and transparent, so the buttons sit flush on the success
        // form's background.
        fPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        fPanel.setOpaque(false);
        // Windows always gets the button, since it sends through MAPI. Other platforms get it only
        // when mailto is supported; otherwise the panel stays empty.
        if (PlatformInfo.isWindows() || MailToMessageBuilder.isSupported())
        {
            // An empty repository name selects the subject text that leaves the project name out.
            final String subject = (repositoryName.isEmpty()) ?
                RepositoryCreatorResources.getString("share.email.subjectNoProjectName", accountName, productName) :
                RepositoryCreatorResources.getString("share.email.subject", accountName, repositoryName, productName);
            final String message = RepositoryCreatorResources.getString("share.email.message", productName, projectUrl);
            fPanel.add(createEmailButton(subject, message));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent()
    {
        return fPanel;
    }

    /**
     * Create a mail client share button.
     *
     * @param subject GUI email subject
     * @param message GUI email message
     * @return the email button
     */
    private JComponent createEmailButton(final String subject, final String message)
    {
        // This repeats the constructor's platform test. On Windows the mailto support check is
        // never consulted, and only the MAPI builder is given a parent component.
        final ExceptionThrowingRunnable callback = PlatformInfo.isWindows() ? new ExceptionThrowingRunnable()
        {
            @Override
            public void run() throws Exception
            {
                new MAPIMessageBuilder().setSubject(subject).setMessage(message).setParent(getComponent()).send();
            }
        } : new ExceptionThrowingRunnable()
        {
            @Override
            public void run() throws Exception
            {
                new MailToMessageBuilder().setSubject(subject).setMessage(message).send();
            }
        };

        final JButton button = createButton(EmailResources.getIcon(EmailResources.ICON.EMAIL_16), callback);
        button.setText(RepositoryCreatorResources.getString("share.email"));
        return button;
    }

    /**
     * Create a configured button, with an action being carried from a runnable.
     *
     * @param icon icon to display
     * @param runnable action to perform
     * @return configured button
     */
    private JButton createButton(final Icon icon, final ExceptionThrowingRunnable runnable)
    {
        final MJButton button = new MJButton(icon);
        MJToolBar.configureButton(button);
        button.setOpaque(false);
        // The tooltip is always the email text. createButton only serves the email button.
        button.setToolTipText(RepositoryCreatorResources.getString("share.email.tooltip"));

        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event)
            {
                // Sending runs on the project executor, so a mail client call does not hold the
                // EDT. Any exception is reported against the panel.
                ProjectExecutor.getInstance().execute(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            runnable.run();
                        }
                        catch (final Exception e)
                        {
                            ProjectExceptionHandler.handle(e, fPanel);
                        }
                    }
                });
            }
        });

        return button;
    }
}
