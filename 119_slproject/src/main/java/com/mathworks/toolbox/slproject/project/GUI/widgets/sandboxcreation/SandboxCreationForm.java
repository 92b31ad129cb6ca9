/*
 * Lays out the sandbox creation form as labelled rows: adapter choice with its options, repository
 * path, sandbox folder, and a description of the selected adapter. All widgets share one
 * SandboxCreator. The description is filled from the creator's current repository at construction
 * and refreshed by a creator listener whenever the repository changes. Rows are rebuilt from
 * scratch on each layout pass, and a row is left out whenever its component is hidden, so hiding
 * the repository browser removes that row entirely. The class is marked for use on the event
 * dispatch thread only.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.sandboxcreation;

import com.mathworks.cmlink.management.sandboxcreation.AbstractSandboxCreatorEventListener;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.ScrollableJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.util.LabeledComponentLayoutBuilder;
import com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo.CurrentlySelectedAdapterDescription;
import com.mathworks.toolbox.slproject.project.retrieval.SandboxCreator;
import com.mathworks.toolbox.slproject.project.retrieval.widgets.CMAdapterSelectorWidget;
import com.mathworks.toolbox.slproject.project.retrieval.widgets.CMOptionsWidget;
import com.mathworks.toolbox.slproject.project.retrieval.widgets.RepositorySelectorWidget;
import com.mathworks.toolbox.slproject.project.retrieval.widgets.SandboxSelectorWidget;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@ThreadCheck(access = OnlyEDT.class)
class SandboxCreationForm extends ScrollableJPanel {

  private final RepositorySelectorWidget fRepositorySelectorWidget;
  private final JLabel fRepositorySelectorLabel;

  private final SandboxSelectorWidget fSandboxSelectorWidget;

  private final JLabel fSandboxSelectorLabel;

  private final CurrentlySelectedAdapterDescription fCMDescription;

  private final SandboxCreator fSandboxCreator;

  private final CMAdapterSelectorWidget fCmAdapterSelectorWidget;

  private final JLabel iCMAdapterSelectorLabel;
  /**
   * Options component made by CMOptionsWidget for the same creator; it sits east of the adapter
   * selector, in that selector's row.
   */
  private final JComponent fRepositoryOptionsWidget;

  private final JLabel fCMInfoLabel;

  SandboxCreationForm(final String sandboxTitleKey, final SandboxCreator iSandboxCreator) {
    fSandboxCreator = iSandboxCreator;
    
    iCMAdapterSelectorLabel = new MJLabel(SlProjectResources.getString("retrieval.interface.labels.cmAdapters"));
    fCmAdapterSelectorWidget = new CMAdapterSelectorWidget(iSandboxCreator);
    
    fRepositorySelectorLabel = new MJLabel(SlProjectResources.getString("retrieval.interface.labels.RepositoryPath"));

    fRepositorySelectorWidget = RepositorySelectorWidget.newInstance(iSandboxCreator);

    fRepositoryOptionsWidget = CMOptionsWidget.createOptionsWidgetFor(iSandboxCreator);
    
    // The key comes from the owning SandboxCreatorUI subclass, so each subclass can relabel the
    // sandbox row.
    fSandboxSelectorLabel = new MJLabel(SlProjectResources.getString(sandboxTitleKey)); //$NON-NLS-1$
    fSandboxSelectorWidget = new SandboxSelectorWidget(iSandboxCreator);

    fCMDescription = new CurrentlySelectedAdapterDescription();
    fCMInfoLabel = new MJLabel(SlProjectResources.getString("retrieval.interface.labels.cmInfo"));  //$NON-NLS-1$
    
    // The description is filled before the first layout, so the info row already shows content
    // when a repository is chosen at construction.
    handleRepositorySelection();
    updateLayout();
   
  }

  private void handleRepositorySelection() {
    InternalCMRepository cmRepository = fSandboxCreator.getCMRepository();
  	// With no repository selected yet, the description stays empty until the listener reports a
  	// selection.
  	if (cmRepository != null) {
  		setDescriptionPanel(cmRepository);
    }
    
    fSandboxCreator.addListener(new AbstractSandboxCreatorEventListener() {
      @Override
      public void sourceControlRepositoryChanged(final InternalCMRepository sourceControl) {
        setDescriptionPanel(sourceControl);
      }
    });
  }
  
  private void setDescriptionPanel(final InternalCMRepository repository) {
    final InternalCMAdapterFactory factory= fSandboxCreator.getFactoryFor(repository);
    fCMDescription.setDescriptionFor(factory);
  }

  private void updateLayout() {
    // Clearing first keeps repeated calls, one per visibility toggle, from appending duplicate
    // rows.
    removeAll();
    
    final LabeledComponentLayoutBuilder builder = new LabeledComponentLayoutBuilder();

    final JPanel adapterSelectAndOptionsPanel = new MJPanel(new BorderLayout());
    adapterSelectAndOptionsPanel.add(fCmAdapterSelectorWidget, BorderLayout.CENTER);
    adapterSelectAndOptionsPanel.add(fRepositoryOptionsWidget, BorderLayout.EAST);
    
    add(builder, iCMAdapterSelectorLabel, adapterSelectAndOptionsPanel);
    add(builder, fRepositorySelectorLabel, fRepositorySelectorWidget);
    add(builder, fSandboxSelectorLabel, fSandboxSelectorWidget);
    add(builder, fCMInfoLabel, fCMDescription.getComponent());
    
    // revalidate makes Swing recompute the layout for the new set of rows.
    builder.setPanelLayout(this, false);
    revalidate();
  }

  private void add(LabeledComponentLayoutBuilder builder, JLabel label, JComponent component) {
    // A hidden component gets no row, and neither does its label. Visibility is read only here, so
    // callers must change it before calling updateLayout, as setRepositoryBrowserVisible does.
    if (component.isVisible()) {
      builder.add(label, component);
    }
  }
  
  public void setRepositoryBrowserVisible(boolean visible) {
    fRepositorySelectorLabel.setVisible(visible);
    fRepositorySelectorWidget.setVisible(visible);
    // Label and widget are hidden or shown first, then the layout is rebuilt so the row is dropped
    // or restored.
    updateLayout();
  }

  public void setSandboxSelectorEnabled(boolean enabled) {
    // Only the enabled state changes; the row stays in the layout.
    fSandboxSelectorWidget.setEnabled(enabled);
  }
  
}
