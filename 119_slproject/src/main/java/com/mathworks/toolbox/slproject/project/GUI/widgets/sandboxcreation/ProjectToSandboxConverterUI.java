/*
 * Turns an existing project folder into a source-control sandbox shown on the project canvas. The
 * nested converter uses local folder conversion when the selected repository supports it, and
 * otherwise uses the inherited strategy. The UI hides the repository selector in the first case
 * and shows it in the second, following repository changes through a creator listener. The sandbox
 * selector stays disabled, so the form never lets the user pick another target folder. Once the
 * base class has run the creation, auxiliary source-control files are written into the sandbox and
 * added to the project, and the canvas then switches to a project checker for that folder.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.cmlink.management.sandboxcreation.SandboxCreationStrategy;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.integrity.ProjectCheckerCanvasChild;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.UserProjectControlSet;
import com.mathworks.toolbox.slproject.project.retrieval.LocalConversionBasedSandboxCreationStrategy;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

import javax.swing.SwingUtilities;

public class ProjectToSandboxConverterUI extends SandboxCreatorUI {

  public static class ProjectToCMConverter extends SandboxCreator {

    public ProjectToCMConverter(final File iTargetFolder, ExceptionHandler iExceptionHandler) {
      super(iTargetFolder, iExceptionHandler);
    }

    @Override
    protected SandboxCreationStrategy<ProjectException> provideSandboxCreationStrategy(InternalCMRepository sourceControl) {
      // Repositories that can convert a folder in place get the local conversion strategy; any
      // other repository gets whatever SandboxCreator provides by default.
      if (sourceControl.isFeatureSupported(RepositorySupportedFeature.CONVERT_FOLDER_TO_SANDBOX)) {
        return new LocalConversionBasedSandboxCreationStrategy(sourceControl);
      }
      return super.provideSandboxCreationStrategy(sourceControl);
    }

  }

  /**
   * Canvas hosting this UI: close() removes the current child from it, and addProjectFilesToCM
   * later replaces that child with the checker.
   */
  private final ProjectCanvasController fProjectCanvasController;

  public ProjectToSandboxConverterUI(final ProjectCanvasController projectCanvasController, final ProjectToCMConverter iSandboxCreator) {
    super(iSandboxCreator);
    fProjectCanvasController = projectCanvasController;
    setSandboxSelectorEnabled(false);
    
    // The listener is registered before the initial visibility is set, so the selector follows
    // both the repository selected now and any later change. The creator must already hold a
    // repository here, because shouldRepositorySelectorBeShown calls a method on it.
    handleSourceControlSelection();
    final InternalCMRepository currentRepository = fSandboxCreator.getCMRepository();
    boolean browseRepositoryIsVisible = shouldRepositorySelectorBeShown(currentRepository);
    setRepositorySelectorVisible(browseRepositoryIsVisible);
  }

  @Override
  protected void close() {
    fProjectCanvasController.removeCurrentChild();
  }

  private void handleSourceControlSelection() {
    fSandboxCreator.addListener(new AbstractSandboxCreatorEventListener() {
      @Override
      public void sourceControlRepositoryChanged(InternalCMRepository sourceControl) {
        boolean showDialog = shouldRepositorySelectorBeShown(sourceControl);
        setRepositorySelectorVisible(showDialog);
      }
    });  
    
  }

  /**
   * Uses the same feature test as provideSandboxCreationStrategy, so a repository path is asked
   * for exactly when the fallback strategy will be used.
   */
  private static boolean shouldRepositorySelectorBeShown(
      InternalCMRepository currentRepository) {
    return !currentRepository.isFeatureSupported(RepositorySupportedFeature.CONVERT_FOLDER_TO_SANDBOX);
  }

  @Override
  public String getTitle() {
    return SlProjectResources.getString("convertToSandbox.interface.title");
  }
  
  @Override
  public boolean postCreationAction() throws ProjectException {
    createAuxFilesAndAddToProject();
    addProjectFilesToCM();
    return true;
  }

  private void addProjectFilesToCM() throws ProjectException {
    try {
      // The checker is built on the calling thread, which is the executor thread from
      // SandboxCreatorUI.retrieveProject. Only the swap onto the canvas is posted to the event
      // dispatch thread.
      final ProjectCheckerCanvasChild cmStatusChecker = new ProjectCheckerCanvasChild(fSandboxCreator.getSandboxTarget());
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          fProjectCanvasController.setChild(cmStatusChecker);
        }
      });
    } catch (ConfigurationManagementException e) {
      ProjectExceptionHandler.handle(e, getComponent());
    }
  }

  private void createAuxFilesAndAddToProject() throws ProjectException {
    try {
      final File sandboxTarget = fSandboxCreator.getSandboxTarget();
      final InternalCMRepository currentRepository = fSandboxCreator.getCMRepository();
      final InternalCMAdapterFactory factory = fSandboxCreator.getFactoryFor(currentRepository);
      // The adapter is bound to the new sandbox folder, and the files writeAuxFiles reports are
      // the ones then added to the project.
      final InternalCMAdapter adapter = factory.getAdapterForThisSandboxDir(sandboxTarget, new NullApplicationInteractor());
      final Collection<File> filesResults = adapter.writeAuxFiles();
    
      final UserProjectControlSet controlSet = new UserProjectControlSet(sandboxTarget);
      final ProjectManager manager = controlSet.getProjectManager();
      // The finally disposes the status cache and the manager even when add throws, so the control
      // set opened on the sandbox is released on every path.
      try {
        manager.add(filesResults);
      } finally {
        controlSet.getProjectCMStatusCache().dispose();
        manager.dispose();
      }
    } catch (ConfigurationManagementException e) {
      ProjectExceptionHandler.handle(e, getComponent());
    }
  }
  
  @Override
  public String getRetrieveButtonLabel() {
    return SlProjectResources.getString("convertToSandbox.interface.labels.convert");
  }

  @Override
  public String getSandboxTitleKey() {
    // Returns a resource key rather than text; SandboxCreationForm looks it up through
    // SlProjectResources to label the sandbox row.
    return "retrieval.interface.labels.sandbox";
  }
}
