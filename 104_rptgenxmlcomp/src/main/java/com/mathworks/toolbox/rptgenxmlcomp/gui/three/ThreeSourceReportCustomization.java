/*
 * Builds the central view of a three-way merge report and handles its toolstrip, disposal and
 * close checks. The constructor stores the supplied notifiers, settings and services and then
 * creates one HierarchicalUI from them, using a three-way side customization and colour profile.
 * That UI is registered for disposal and becomes the component returned by both component getters.
 * Closing is decided by whatever veto the shared AtomicReference holds at the time of the call. A
 * static factory reference, which can be swapped process-wide, builds the default veto. When the
 * parameters mark an external SCM tool launch, that veto is combined with a MATLAB close check.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.three;

import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.gui.hierarchical.HierarchicalUI;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.hierarchical.merge.MergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.merge.ThreeWayMergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.three.ThreeWaySideHeadings;
import com.mathworks.comparisons.gui.hierarchical.util.UIServiceSet;
import com.mathworks.comparisons.gui.report.CloseMATLABUICloseVeto;
import com.mathworks.comparisons.gui.report.CompoundUICloseVeto;
import com.mathworks.comparisons.gui.report.DefaultUserUICloseVetoFactory;
import com.mathworks.comparisons.gui.report.LegendType;
import com.mathworks.comparisons.gui.report.ReportListener;
import com.mathworks.comparisons.gui.report.UICloseVeto;
import com.mathworks.comparisons.gui.report.UICloseVetoFactory;
import com.mathworks.comparisons.gui.scrolling.LinkScrollBarsSetting;
import com.mathworks.comparisons.gui.util.SettableDeferredChangeNotifier;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.merge.MergeModeNotifier;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.prefs.ColorProfile;
import com.mathworks.comparisons.prefs.ThreeSourceColorProfile;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.scm.CParameterExternalSCMTool;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.ImmutableChangeNotifier;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeSourceTreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.toolstrip.CoreMergeTabConfigurationFactory;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ComparisonReportListener;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ThreeSourceReportCustomization implements XMLComparisonReportCustomization<ThreeSourceTreeComparison> {

  private final JComponent fPanel;
  /**
   * Assigned once while the constructor builds the panel; afterwards it is only handed to the
   * disposal list.
   */
  private volatile HierarchicalUI<LightweightNode, ThreeWayMergeDifference<LightweightNode>> fThreeSourceUI;
  private final ReportListener fReportListener;
  /**
   * Everything added here is disposed by dispose(); the copy-on-write list lets that loop iterate
   * a snapshot even if another thread adds an entry meanwhile.
   */
  private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();
  private final UIServiceSet fUIServiceSet;
  private final SettableChangeNotifier<LocationPath> fCurrentLocationNotifier;
  /**
   * Passed to the three-way side customization, so it decides the colours of the merge view.
   */
  private final ColorProfile fColorProfile = new ThreeSourceColorProfile();
  /**
   * Held by reference rather than by value so that the veto can be replaced after construction;
   * canClose reads the current one on each call.
   */
  private final AtomicReference<UICloseVeto> fUICloseVeto;
  private final LinkScrollBarsSetting fLinkScrollBarsSetting;
  private final Object fThreeComparisonDriver;
  private final SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>
      fFilteredComparisonNotifier;
  private final SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>
      fBaseComparisonNotifier;
  private final SettableChangeNotifier<? extends ComparisonCollection<? extends ComparisonSource>> fSourceNotifier;
  private final ComparisonCollection<FileInformation> fFileInformation;
  private final Action fHelpAction;

  /**
   * Static and shared by all instances: replacing it through getAndSetUICloseVetoFactory changes
   * the base veto built by every later getDefaultUserUICloseVeto call.
   */
  private static final AtomicReference<UICloseVetoFactory> UI_CLOSE_VETO_FACTORY =
      new AtomicReference<UICloseVetoFactory>(new DefaultUserUICloseVetoFactory());

  public ThreeSourceReportCustomization(final ReportListener reportListener, final UIServiceSet uiServiceSet,
    final SettableChangeNotifier<LocationPath> currentLocationNotifier, final AtomicReference<UICloseVeto> uiCloseVeto,
    final LinkScrollBarsSetting linkScrollBarsSetting, final Object comparisonDriver,
    final ComparisonCollection<FileInformation> fileInformation,
    final SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>
        sourceNotifier,
    final SettableDeferredChangeNotifier<MergeDiffComparison<LightweightNode, ThreeWayMergeDifference<LightweightNode>>>
        baseNotifier,
    final SettableChangeNotifier<? extends ComparisonCollection<? extends ComparisonSource>> displayNamesNotifier,
    final Action helpAction) {

    this.fReportListener = reportListener;
    this.fUIServiceSet = uiServiceSet;
    this.fCurrentLocationNotifier = currentLocationNotifier;
    this.fUICloseVeto = uiCloseVeto;
    this.fLinkScrollBarsSetting = linkScrollBarsSetting;
    this.fThreeComparisonDriver = comparisonDriver;
    this.fFilteredComparisonNotifier = sourceNotifier;
    this.fBaseComparisonNotifier = baseNotifier;
    this.fSourceNotifier = displayNamesNotifier;
    this.fFileInformation = fileInformation;
    this.fHelpAction = helpAction;
    // Must stay last, because createMainPanel reads the fields assigned above; moving it earlier
    // would build the UI from null notifiers and settings.
    this.fPanel = createMainPanel();
  }

  public Component createCentralComponent() {
    return fPanel;
  }

  private JComponent createMainPanel() {
    final JPanel mainPanel = new MJPanel();
    mainPanel.setBorder(null);

    final MergeModeNotifier mergeModeNotifier = new MergeModeNotifier(true);
    // The cast through MergeUISideCustomization<?, ?> is needed because the three-way customization's
    // type does not convert directly to the generic parameter. The cast is unchecked.
    fThreeSourceUI = new HierarchicalUI<LightweightNode, ThreeWayMergeDifference<LightweightNode>>(fLinkScrollBarsSetting,
        fCurrentLocationNotifier, fUIServiceSet, fFilteredComparisonNotifier, fBaseComparisonNotifier,
        (MergeUISideCustomization<LightweightNode, ThreeWayMergeDifference<LightweightNode>>)
            (MergeUISideCustomization<?, ?>) new ThreeWayMergeUISideCustomization(fColorProfile),
        fFileInformation, new ThreeWaySideHeadings(), fSourceNotifier, mergeModeNotifier);
    // Registering the UI here is what lets dispose() release it when the report goes away.
    fDisposables.add(fThreeSourceUI);

    JComponent comp = fThreeSourceUI.getComponent();
    // The name and the two client properties let code that holds only the component find it and
    // fetch the user-action executor and comparison driver by these keys.
    comp.setName("MainPanel");
    comp.putClientProperty("ExecutorService", fUIServiceSet.getUserActionExecutor());
    comp.putClientProperty("comparisonDriver", fThreeComparisonDriver);

    return comp;
  }

  /**
   * Reorders the tabs: COMPARISON is dropped, and VIEW is captured before its removal so it can be
   * re-added after the core merge tab. Starting from COMPARISON, VIEW, the result therefore ends
   * with the merge tab followed by VIEW.
   */
  public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration trc) {
    trc.removeTab("COMPARISON");

    final ToolstripTabConfiguration sourceTab = trc.getTabConfiguration("VIEW");
    trc.removeTab("VIEW");
    trc.addTab(new CoreMergeTabConfigurationFactory(fHelpAction).createConfiguration());
    trc.addTab(sourceTab);

    return trc;
  }

  public void disableControls() {
    // Do Nothing
  }

  public void enableControls() {
    // Do Nothing
  }

  /**
   * Disposes every registered item in the order it was added, which here is just the hierarchical
   * UI.
   */
  public void dispose() {
    for (Disposable disposable : fDisposables) {
      disposable.dispose();
    }
  }

  public JComponent getCentralComponent() {
    return fPanel;
  }

  /**
   * The UI is wired to the change notifiers when it is built, so a comparison passed here is not
   * used.
   */
  public void setXMLComparison(ThreeSourceTreeComparison comparison) {
    // UI already created, nothing to do
  }

  public ReportListener getReportListener() {
    return fReportListener;
  }

  /**
   * A fresh fixed-value notifier is returned on each call; the legend is always NONE for this
   * view.
   */
  public ChangeNotifier<LegendType> getLegendType() {
    return new ImmutableChangeNotifier<LegendType>(LegendType.NONE);
  }

  /**
   * Listener registration is not supported by this customization, and any call fails with
   * UnsupportedOperationException.
   */
  public void addListener(ComparisonReportListener listener) {
    throw new UnsupportedOperationException();
  }

  /**
   * Fires the data-model destruction event of the shared service set so that listeners on it can
   * release their resources before the report closes.
   */
  public void reportClosing() {
    fUIServiceSet.getDataModelDestructionNotifier().notifyOfEvent();
  }

  public boolean canClose() {
    return fUICloseVeto.get().canClose();
  }

  /**
   * The factory is read at call time, so a factory installed earlier through
   * getAndSetUICloseVetoFactory takes effect here. If the external-SCM parameter is absent or
   * false, the base veto is returned unchanged.
   */
  public static UICloseVeto getDefaultUserUICloseVeto(final UIServiceSet uiServiceSet,
                                                      final Retriever<JComponent> mainComponent,
                                                      final ComparisonParameterSet parameters) {
    UICloseVeto baseCloseVeto = UI_CLOSE_VETO_FACTORY.get().create(uiServiceSet, mainComponent);

    // When launched from an external SCM tool, closing the report may also close MATLAB,
    // so that check is added to the veto.
    if (parameters.hasParameter(CParameterExternalSCMTool.getInstance()) &&
        parameters.getValue(CParameterExternalSCMTool.getInstance()).equals(Boolean.TRUE)) {
      return new CompoundUICloseVeto(baseCloseVeto, new CloseMATLABUICloseVeto(mainComponent));
    } else {
      return baseCloseVeto;
    }
  }

  /**
   * Returns the factory it replaces, so a caller can install its own and later put the previous
   * one back.
   */
  public static UICloseVetoFactory getAndSetUICloseVetoFactory(UICloseVetoFactory newFactory) {
    return UI_CLOSE_VETO_FACTORY.getAndSet(newFactory);
  }
}
