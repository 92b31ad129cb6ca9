/*
 * Builds the Swing form in which a user fills in the inputs a RepositoryCreator needs and then
 * creates the repository. The input model wraps the creator, and every model change re-enables the
 * Create button only while no input is empty. Pressing Create disables the form and starts the
 * busy affordance on the EDT. A project executor thread then validates, asks for Yes/No
 * confirmation back on the EDT, calls create, and on success hands a RepositorySuccessForm to the
 * form manager. Progress text reaches the status label through a listener that is attached for one
 * attempt only, and the form is re-enabled on the EDT whatever the outcome.
 */
package com.mathworks.toolbox.slprojectsharing.utils.repository.gui;

import com.mathworks.cmlink.creation.ui.data.InputDataForm;
import com.mathworks.cmlink.creation.ui.data.InputDataModel;
import com.mathworks.cmlink.creation.ui.data.InputDataModelUtil;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;
import com.mathworks.toolbox.shared.computils.widgets.DisposableBusyAffordance;
import com.mathworks.toolbox.slproject.project.GUI.util.ProjectRootComponentFinder;
import com.mathworks.toolbox.slproject.project.sharing.IncompatibleExtensionException;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension.Customization;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension.Form;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension.FormManager;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension.Titled;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.Observable;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryCreator;
import com.mathworks.toolbox.slprojectsharing.utils.repository.resources.RepositoryCreatorResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Form for creating a repository.
 */
@ThreadCheck(access = OnlyEDT.class)
class RepositoryCreationForm implements Titled, ShareExtension.Form
{
    /**
     * Scaled for screen resolution and applied in the constructor as a fixed preferred width, so
     * the form is 500 unscaled pixels wide at any DPI.
     */
    private static final int PREFERRED_WIDTH = ResolutionUtils.scaleSize(500);

    private final JComponent fRoot;

    private final DisposableBusyAffordance fAffordance = new DisposableBusyAffordance();
    private final JLabel fStatusMessage = new MJLabel();
    /**
     * Field initializers run before the constructor body, so both buttons exist before
     * handleModelChanges and createGUI use them. The Create listener reads fRepositoryCreator and
     * the other final fields only when clicked, after the constructor has set them.
     */
    private final JComponent fCreateButton = createCreateButton();
    private final JComponent fCancelButton = createCancelButton();

    private final FormManager fFormManager;
    private final Customization fCustomization;
    private final RepositoryCreator fRepositoryCreator;
    /**
     * Backed by the creator: every value written through this model is stored in
     * fRepositoryCreator, which later validates and creates from it.
     */
    private final InputDataModel fInputDataModel;

    RepositoryCreationForm(
        final FormManager formManager,
        final Customization customization,
        final RepositoryCreator repositoryCreator)
    {
        fFormManager = formManager;
        fCustomization = customization;
        fRepositoryCreator = repositoryCreator;

        fInputDataModel = new RepositoryCreatorInputModel(repositoryCreator);
        // The button starts disabled (see createCreateButton) and stays so until a model change
        // reports that no input is empty.
        handleModelChanges();

        fCreateButton.setName("RepositoryCreateButton");
        fCancelButton.setName("RepositoryCancelButton");

        // Runs after the model and buttons are ready, because the layout embeds both.
        fRoot = createGUI();

        // Fix the preferred width, keep the computed height.
        final Dimension preferredSize = fRoot.getPreferredSize();
        // RepositorySuccessForm later copies this preferred size, so swapping forms does not
        // resize the host.
        fRoot.setPreferredSize(new Dimension(PREFERRED_WIDTH, preferredSize.height));
    }

    /**
     * Create the GUI layout.
     *
     * @return GUI
     */
    private JComponent createGUI()
    {
        final JComponent root = new MJPanel();
        root.setName("RepositoryCreationForm");
        // The input widgets are built from the same model that drives the Create button's enabled
        // state.
        final JComponent mainPanel = new InputDataForm(fInputDataModel).getComponent();

        // Use a group layout to minimise widget layout.
        final GroupLayout groupLayout = new GroupLayout(root);
        root.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(true);
        groupLayout.setAutoCreateContainerGaps(true);

        // We will lay components out horizontally...
        final GroupLayout.SequentialGroup statusGroup = groupLayout.createSequentialGroup();
        // The affordance is pinned to its preferred size, while the status label below may shrink
        // to zero or take all spare width, which keeps the two buttons at the right edge.
        statusGroup.addComponent(fAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        statusGroup.addComponent(fStatusMessage, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE);
        statusGroup.addComponent(fCreateButton);
        statusGroup.addComponent(fCancelButton);

        // ...or vertically.
        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup().addComponent(mainPanel).addGroup(statusGroup));

        // CENTER alignment lines the affordance, label and buttons up on a common vertical centre.
        final GroupLayout.ParallelGroup statusButtons = groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER);
        statusButtons.addComponent(fAffordance.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        statusButtons.addComponent(fStatusMessage);
        statusButtons.addComponent(fCreateButton);
        statusButtons.addComponent(fCancelButton);

        // Vertically the input panel comes first and the status row sits beneath it.
        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup().addComponent(mainPanel).addGroup(statusButtons));

        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle()
    {
        // Uses the same key and argument as RepositorySuccessForm, so the title does not change
        // when the success form replaces this one.
        return RepositoryCreatorResources.getString("forms.title", fCustomization.getName());
    }

    /**
     * Creates a confirmation dialog. Must be called outside the EDT.
     *
     * @param message message to display to user
     * @return user confirmation response
     * @throws InterruptedException if interrupted while waiting for the dialog
     * @throws ExecutionException if showing the dialog failed
     */
    private boolean showConfirmDialog(final String message) throws InterruptedException, ExecutionException
    {
        // Builds and shows the dialog on the EDT and blocks the calling worker until the callable
        // returns, so the creation thread pauses until the user answers.
        return ThreadUtils.callOnEDT(new Callable<Boolean>()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Boolean call()
            {
                // LinkedHashMap keeps insertion order, so Yes is listed before No; each label maps
                // to the Boolean handed back when that button is chosen.
                final Map<String, Boolean> buttons = new LinkedHashMap<>();
                buttons.put(SlProjectResources.getString("ui.button.yes"), true);
                buttons.put(SlProjectResources.getString("ui.button.no"), false);

                final HTMLMessageDialog dialog = new HTMLMessageDialog(
                    DialogResources.getString("warning.dialog.title"), message, HTMLMessageDialog.Type.WARNING, buttons, false, false,
                    ProjectRootComponentFinder.locateParent(getComponent()));
                dialog.setVisible(true);

                return (Boolean) dialog.getResult();
            }
        });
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
     * Disposes the form.
     */
    @Override
    public void dispose()
    {
        // The busy affordance is the only resource this form releases.
        fAffordance.dispose();
    }

    /**
     * Create the create button.
     *
     * @return the button
     */
    private JComponent createCreateButton()
    {
        final JButton createButton = new MJButton(RepositoryCreatorResources.getString("creation.create"));
        createButton.addActionListener(new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Runs on the EDT before any background work: both buttons are disabled and the
                // affordance started, so a second click cannot start another creation while one is
                // in progress.
                setEnabled(false);
                // Validation, confirmation and creation run on the project executor, keeping the
                // EDT free to show progress.
                final ExecutorService executor = ProjectExecutor.getInstance();

                executor.execute(new Runnable()
                {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void run()
                    {
                        // A fresh listener is added per attempt and removed in finally, so status
                        // messages reach the label only while this attempt runs.
                        final Observable.Listener listener = createRepositoryCreatorListener();
                        fRepositoryCreator.addListener(listener);

                        try
                        {
                            // The validation text becomes the warning body. Answering No returns
                            // early, but finally still detaches the listener and re-enables the
                            // form.
                            final String validationMessage = fRepositoryCreator.validate();
                            if (!showConfirmDialog(validationMessage))
                            {
                                return;
                            }

                            // Read before create and captured for the success form's Reload
                            // button.
                            final File projectRoot = fRepositoryCreator.getSandbox();

                            @SuppressWarnings("unchecked")
                            final List<String> result = fRepositoryCreator.create();
                            final String repositoryUrl = result.get(0);
                            final String accountName = result.get(1);
                            final String repositoryName = result.get(2);

                            // Form construction and display are posted to the EDT because this
                            // code runs on the worker thread.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                /**
                                 * {@inheritDoc}
                                 */
                                @Override
                                public void run()
                                {
                                    final Form form = new RepositorySuccessForm(fCustomization, projectRoot, repositoryUrl, accountName, repositoryName);
                                    // Reuses this form's size so the host keeps its dimensions
                                    // when the forms swap.
                                    form.getComponent().setPreferredSize(fRoot.getPreferredSize());
                                    fFormManager.display(form);
                                }
                            });
                        }
                        catch (final LinkageError e)
                        {
                            // LinkageError is an Error rather than an Exception, so it needs its
                            // own catch; it is wrapped in IncompatibleExtensionException before
                            // being reported.
                            fFormManager.handle(new IncompatibleExtensionException(e));
                        }
                        catch (final Exception e)
                        {
                            // Every other failure, including InterruptedException or
                            // ExecutionException from the confirmation dialog, is passed to the
                            // form manager.
                            fFormManager.handle(e);
                        }
                        finally
                        {
                            fRepositoryCreator.removeListener(listener);

                            // Posted after the success display, and invokeLater runs tasks in
                            // order, so on success the success form is shown before this form is
                            // re-enabled.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setEnabled(true);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Starts disabled; only the model listener in handleModelChanges turns it on.
        createButton.setEnabled(false);

        return createButton;
    }

    /**
     * Create the cancel button.
     *
     * @return the button
     */
    private JComponent createCancelButton()
    {
        final JButton cancelButton = new MJButton(RepositoryCreatorResources.getString("creation.cancel"));
        cancelButton.addActionListener(new ActionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Cancel is disabled during creation by setEnabled(false), so removal happens only
                // while no attempt is running.
                fFormManager.remove();
            }
        });

        return cancelButton;
    }

    /**
     * Update the GUI components to respect the current state.
     *
     * @param enabled if true, then the form is enabled, if false, disable the form.
     */
    private void setEnabled(final boolean enabled)
    {
        fCreateButton.setEnabled(enabled);
        fCancelButton.setEnabled(enabled);

        // On re-enable the status text is cleared, so progress messages from a finished attempt do
        // not linger.
        if (enabled)
        {
            fAffordance.stop();
            fStatusMessage.setText(null);
        }
        else
        {
            fAffordance.start();
        }
    }

    /**
     * Create an observable that will update the status message.
     *
     * @return the observable
     */
    private Observable.Listener createRepositoryCreatorListener()
    {
        return new Observable.Listener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void statusUpdate(final String message)
            {
                // statusUpdate is called from the worker thread, so the label update is posted to
                // the EDT.
                SwingUtilities.invokeLater(new Runnable()
                {
                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void run()
                    {
                        fStatusMessage.setText(message);
                    }
                });
            }
        };
    }

    /**
     * Enable the create button only while no input is empty.
     */
    private void handleModelChanges()
    {
        // The whole model is re-checked on every change. For example, with two inputs where one is
        // filled and one is empty, the button stays disabled, and filling the second enables it.
        // Clearing any input disables it again.
        fInputDataModel.addListener((data, value) -> fCreateButton.setEnabled(!InputDataModelUtil.hasEmptyData(fInputDataModel)));
    }
}
