/*
 * Base canvas child for creating a sandbox. It shows a scrollable form above a launch panel with
 * retrieve and cancel buttons, all wrapped in a source-control status enclosure whose component is
 * the one returned to the canvas. Pressing retrieve runs the work on the ProjectExecutor: the
 * pre-creation check, the creator's retrieval, then the subclass's post-creation action, with any
 * ProjectException reported against the component. Listeners on the shared SandboxCreator keep the
 * status enclosure in step with repository changes and disable both buttons while an action runs.
 * Subclasses supply the title, the button label, the sandbox label key, the post-creation work and
 * the close behaviour.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation;

import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.AbstractProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cmstatus.CmStatusEnclosure;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.project.sourcecontrol.ProjectCMControlSet;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

public abstract class SandboxCreatorUI extends AbstractProjectCanvasChild {

  /**
   * Shared with subclasses and the form; every widget here registers its listeners on this
   * creator.
   */
  protected final SandboxCreator fSandboxCreator;

  private final SandboxCreationForm fControlPanel;

  private final EnsureSandboxExistsDialog fEnsureSandboxExistsDialog;

  /**
   * Assigned in buildGUI rather than at declaration, so getComponent must not be called before
   * buildGUI has run.
   */
  private CmStatusEnclosure fCMStatusEnclosure;

  @ThreadCheck(access = OnlyEDT.class)
  public SandboxCreatorUI(SandboxCreator iSandboxCreator) {
    fSandboxCreator = iSandboxCreator;
    // getSandboxTitleKey, and getRetrieveButtonLabel inside buildGUI, are abstract calls made
    // during construction. They run before the subclass's own fields are assigned, so they must
    // not depend on them; the converter UI returns constants.
    fControlPanel = new SandboxCreationForm(getSandboxTitleKey(), iSandboxCreator);
    
    buildGUI();
    handleRepositorySelection();
    // Both setParentComponent and the dialog need getComponent, so they must come after buildGUI
    // creates the enclosure.
    fSandboxCreator.getProjectCMInteractor().setParentComponent(getComponent());
      
    fEnsureSandboxExistsDialog = new EnsureSandboxExistsDialog(fSandboxCreator,getComponent());
  }
  
  abstract protected boolean postCreationAction() throws ProjectException;

  /**
   * A false result makes retrieveProject return before anything is created.
   */
  protected boolean preCreationAction() {
    return fEnsureSandboxExistsDialog.ensureSandboxExists();
  }

  abstract protected void close();
  
  abstract public String getRetrieveButtonLabel();
  
  abstract public String getSandboxTitleKey();

  @Override
  @ThreadCheck(access = OnlyEDT.class)
  public JComponent getComponent() {
    return fCMStatusEnclosure.getComponent();
  }

  @ThreadCheck(access = OnlyEDT.class)
  private void buildGUI() {
    final MJScrollPane scrollPane = new MJScrollPane(fControlPanel);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.setOpaque(false);
    scrollPane.setBorder(null);

    final LaunchPanel launchPanel = new LaunchPanel();

    final JPanel controlPanel = new MJPanel();
    final GroupLayout layout = new GroupLayout(controlPanel);
    controlPanel.setLayout(layout);
    controlPanel.setName("projectRetriever");
    layout.setAutoCreateContainerGaps(true);
    layout.setHorizontalGroup(layout.createParallelGroup()
        .addComponent(scrollPane)
        .addComponent(launchPanel));
    // The unbounded preferred gap absorbs extra height, which pins the launch panel to the bottom
    // below the form.
    layout.setVerticalGroup(layout.createSequentialGroup()
        .addComponent(scrollPane)
        .addPreferredGap(ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
        .addComponent(launchPanel));
    
    fCMStatusEnclosure = new CmStatusEnclosure(controlPanel, fSandboxCreator.getProjectCMControlSet(), true);
  }

  @ThreadCheck(access = OnlyEDT.class)
  public void setRepositorySelectorVisible(boolean visible) {
    fControlPanel.setRepositoryBrowserVisible(visible);
  }
  
  @ThreadCheck(access = OnlyEDT.class)
  public void setSandboxSelectorEnabled(boolean enabled) {
    fControlPanel.setSandboxSelectorEnabled(enabled);
  }
    
  @ThreadCheck(access = OnlyEDT.class)
  private void populateCMStatusPanel(final ProjectCMControlSet controlSet) {
    fCMStatusEnclosure.setCMControlSet(controlSet);
  }
  
  private void handleRepositorySelection() {
    fSandboxCreator.addListener(new AbstractSandboxCreatorEventListener() {
      @Override
      public void sourceControlRepositoryChanged(final InternalCMRepository proposedSourceControl) {
        // The proposed repository argument is ignored; the creator's current control set is read
        // instead.
        populateCMStatusPanel(fSandboxCreator.getProjectCMControlSet());
      }
    });
  }
  
  @ThreadCheck(access = NotEDT.class)
  private void retrieveProject() {
    try {
      if (!preCreationAction()) {
        return;
      }
      // If retrieval throws, postCreationAction is skipped and the exception goes straight to the
      // handler.
      fSandboxCreator.retrieveProject();
      postCreationAction();
    } catch (ProjectException e) {
      ProjectExceptionHandler.handle(e, getComponent());
    }
  }

  @ThreadCheck(access = OnlyEDT.class)
  private class LaunchPanel extends MJPanel {
    private final JButton iRetrieveButton;
    private final JButton iCancelButton;

    LaunchPanel() {
      iRetrieveButton = new MJButton(getRetrieveButtonLabel());
      iRetrieveButton.setName("projectRetriever.retrieveButton");
      iCancelButton = new MJButton(SlProjectResources.getString("ui.button.cancel"));
      iCancelButton.setName("projectRetriever.cancelButton");
      
      addButtonListeners();
      handleRepositorySelection();
      layoutPanel();
    }

    private void addButtonListeners() {
      iRetrieveButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          // The click arrives on the event dispatch thread. Retrieval is handed to the
          // ProjectExecutor so the long work does not block the UI, as the NotEDT check on
          // retrieveProject requires.
          ProjectExecutor.getInstance().execute(new Runnable() {
            public void run() {
              retrieveProject();
            }
          });
        }
      });

      iCancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          close();
        }
      });
    }

    private void handleRepositorySelection() {
      fSandboxCreator.addListener(new AbstractSandboxCreatorEventListener() {
        // Both buttons are disabled for the whole action and re-enabled whatever the outcome, so
        // neither another retrieve nor a cancel can fire while an action runs.
        public void actionStarted() {
          iRetrieveButton.setEnabled(false);
          iCancelButton.setEnabled(false);
        }
    
        public void actionFinished(boolean success) { 
          iRetrieveButton.setEnabled(true);
          iCancelButton.setEnabled(true);
        }
      });
    }

    private void layoutPanel() {
      final GroupLayout layout = new GroupLayout(this);
      setLayout(layout);
      layout.setAutoCreateGaps(true);
      // The leading flexible gap pushes both buttons to the right edge.
      layout.setHorizontalGroup(layout.createSequentialGroup()
          .addPreferredGap(ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
          .addComponent(iRetrieveButton)
          .addComponent(iCancelButton));
      layout.setVerticalGroup(layout.createSequentialGroup()
          .addGroup(layout.createParallelGroup()
              .addComponent(iRetrieveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
              .addComponent(iCancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
    }
  }

}
