/*
 * Menu action that retrieves a project from source control, plus a static query listing the
 * primary source control tools that can be offered. When the action fires, repository managers are
 * listed on the ProjectExecutor, one is chosen and stored in a SandboxCreator, and the retriever
 * dialog is then built and shown on the Swing event thread. The tool is chosen by the requested
 * ID, then the Git ID, then the first available repository. The DeferredComponentExceptionHandler
 * is created before the dialog exists and is given its component only once the dialog has been
 * built.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.actions.home;

import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation.ProjectRetrieverDialog;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMInteractor;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class NewProjectFromSourceControl extends MJAbstractAction {

    /**
     * Describes one offered tool. getToolId returns the value the String constructor takes, so an
     * entry from getAvailableTools can build an action for that tool.
     */
    public interface AvailableTool {
        String getName();
        String getFullName();
        String getToolId();
    }

    /**
     * Repository ID matched against InternalCMRepository.getID() each time the action runs.
     */
    private final String fToolId;
    // Git is the fallback when the requested tool is not available.
    private static final String DEFAULT_TOOL = "com.mathworks.cmlink.implementations.git.GitRepository";
    private final JComponent fParent;

    public NewProjectFromSourceControl() {
        this(DEFAULT_TOOL);
    }

    public NewProjectFromSourceControl(String toolId) {
        // Actions built without a parent pass null as the dialog parent.
        this(null, toolId);
    }
    public NewProjectFromSourceControl(JComponent parent, String toolId) {
        super(SlProjectResources.getString("canvas.menu.retrieveProject"));
        fToolId = toolId;
        fParent = parent;
    }

    public NewProjectFromSourceControl(final AvailableTool tool) {
        this(tool.getToolId());
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Listing repository managers runs off the event thread; only the dialog creation is
        // posted back with invokeLater.
        ProjectExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final DeferredComponentExceptionHandler exceptionHandler =
                    new DeferredComponentExceptionHandler();

                final SandboxCreator sandboxCreator = new SandboxCreator(exceptionHandler);

                final Collection<InternalCMRepository> packages =
                    sandboxCreator.getAvailableRepositoryManagers();

                InternalCMRepository repository = getRepositoryForID(fToolId, packages);
                if (repository == null) {
                    repository = getRepositoryForID(DEFAULT_TOOL, packages);
                }
                if (repository == null) {
                    // Neither the requested tool nor the default is available, so
                    // default to the first repository. It can be changed in the dialog.
                    repository = packages.iterator().next();
                }

                sandboxCreator.setCMRepository(repository);

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final ProjectRetrieverDialog retrieverDialog =
                            ProjectRetrieverDialog.show(fParent, sandboxCreator);
                        // The handler was made on the worker thread before any dialog existed, so
                        // it is bound to the dialog here, on the event thread, before the dialog
                        // is made visible.
                        exceptionHandler.setComponent(retrieverDialog);
                        retrieverDialog.setVisible(true);
                    }
                });
            }
        });
    }

    /**
     * Linear search by exact, case-sensitive ID that returns the first match, or null when none
     * matches. For example, if no registered repository has the Git ID, the DEFAULT_TOOL lookup
     * returns null and the caller moves on to the first repository.
     */
    private InternalCMRepository getRepositoryForID(final String id,
                                                    final Collection<InternalCMRepository> packages) {
        for (final InternalCMRepository repo : packages) {
            if (id.equals(repo.getID())) {
                return repo;
            }
        }
        return null;
    }

    /**
     * Maps each registered adapter factory to an AvailableTool when its repository is primary.
     * Factories that give no repository, or a non-primary one, map to null. Each tool reads its
     * names and ID from the repository on every call rather than storing them.
     */
    public static Collection<AvailableTool> getAvailableTools() {
        final ProjectCMInteractor projectCMInteractor = new ProjectCMInteractor();
        return ListTransformer.transform(
            SingletonCMAdapterFactoryList.getInstance().getFactories(),
            new SafeTransformer<InternalCMAdapterFactory, AvailableTool>() {
                public AvailableTool transform(final InternalCMAdapterFactory ex) {
                    final InternalCMRepository repo = ex.getRepository(projectCMInteractor);
                    if (repo == null) {
                        return null;
                    }
                    if (repo.isPrimary()) {
                        return new AvailableTool() {
                            @Override
                            public String getName() {
                                return repo.getShortSystemName();
                            }
                            @Override
                            public String getFullName() {
                                return repo.getSystemName();
                            }
                            @Override
                            public String getToolId() {
                                return repo.getID();
                            }
                        };
                    } else {
                        return null;
                    }
                }
            }
        );
    }
}
