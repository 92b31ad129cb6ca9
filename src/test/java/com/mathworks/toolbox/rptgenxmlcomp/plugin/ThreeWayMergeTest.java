package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.compare.MultiSourceComparisonData;
import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;
import com.mathworks.comparisons.difference.ComparisonCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.filter.definitions.FilterDefinition;
import com.mathworks.comparisons.gui.actions.AcceptActions;
import com.mathworks.comparisons.gui.hierarchical.find.LocationPath;
import com.mathworks.comparisons.gui.report.ComparisonReport;
import com.mathworks.comparisons.gui.hierarchical.merge.ThreeWayMergeUISideCustomization;
import com.mathworks.comparisons.gui.hierarchical.sub.SubUIInstanceData;
import com.mathworks.comparisons.gui.hierarchical.table.ColumnCellSet;
import com.mathworks.comparisons.gui.util.UIChangeNotifier;
import com.mathworks.comparisons.merge.MergeDiffComparison;
import com.mathworks.comparisons.main.BasicComparisonServiceSet;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.prefs.ThreeSourceColorProfile;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.comparisons.util.ChangeNotifier;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NodeMergeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.AlwaysAcceptMergeVeto;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.ThreeWayParameterMergeSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeSourceTreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.filter.ShowHideFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.gui.XMLComparisonReportCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.ChoiceParameterTableUI;
import com.mathworks.toolbox.rptgenxmlcomp.gui.three.ThreeSourceComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.gui.three.ThreeSourceNavigableReport;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Three-way merge of base, mine and theirs in its report window: the three-way driver (a test's subclass, whose
 * licence check always refuses and is not on this path) joins the XML kind's pairwise comparisons in the three-source
 * tree comparison and its merge comparison; the window shows the conflict; accept asks first while it is open; the
 * merge target's choice table resolves it by choosing theirs.
 */
class ThreeWayMergeTest {

    private final List<XMLComparisonDriver> fDrivers = new ArrayList<>();
    private final ComparisonParameterSet fParameters = new ComparisonParameterSetImpl();
    private final AtomicInteger fAccepted = new AtomicInteger();
    private ComparisonType fType;
    private ThreeWayMergeCollection<ComparisonSource> fSources;
    private BasicComparisonServiceSet fServices;
    private final Map<ComparisonSource, File> fFiles = new HashMap<>();

    private XMLComparison pair(ComparisonSource left, ComparisonSource right) throws Exception {
        List<ComparisonSource> sources = Arrays.asList(left, right);
        XMLComparisonDriver driver = (XMLComparisonDriver) fType.createComparison(
                new MultiSourceComparisonData(sources, fParameters));
        fDrivers.add(driver);
        return driver.createComparison();
    }

    private LocalFileSource source(Path dir, String name, String text) throws Exception {
        File file = Files.writeString(dir.resolve(name), "<?xml version=\"1.0\"?>" + text).toFile();
        LocalFileSource source = new LocalFileSource(file, name);
        fFiles.put(source, file);
        return source;
    }

    private static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component child : root.getComponents()) {
            T found = type.isInstance(child) && (name == null || name.equals(child.getName())) ? type.cast(child)
                    : child instanceof Container ? find((Container) child, type, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The host's three-way driver as a product that hosts the merge extends it. */
    private final class Driver extends ThreeSourceComparisonDriver {
        Driver() {
            super(new MultiSourceComparisonData(Arrays.asList(fSources.get(ThreeWayMergeChoice.THEIRS),
                    fSources.get(ThreeWayMergeChoice.BASE), fSources.get(ThreeWayMergeChoice.MINE)), fParameters));
        }

        protected ComparisonSource getIntermediateTargetSource() {
            return fSources.getTarget();
        }

        protected Action createHelpAction() {
            return null;
        }

        protected ComparisonCollection<FileInformation> createFileInformation(
                ChangeNotifier<ComparisonCollection<ComparisonSource>> sourceNotifier) {
            return side -> () -> fFiles.get(fSources.get(side));
        }

        protected ComparisonType getComparisonType() {
            return fType;
        }

        protected ThreeSourceTreeComparison createComparison() throws ComparisonException {
            try {
                ThreeSourceTreeComparison[] built = new ThreeSourceTreeComparison[1];
                built[0] = new ThreeSourceTreeComparison.Builder()
                        .setComparisonSources(fSources)
                        .setDataType(fType.getDataType())
                        .setComparisonType(fType)
                        .setNodeComparisonType(fType)
                        .setComparisonServiceSet(fServices)
                        .setBaseToMineComparison(pair(fSources.get(ThreeWayMergeChoice.BASE), fSources.get(ThreeWayMergeChoice.MINE)))
                        .setBaseToTheirsComparison(pair(fSources.get(ThreeWayMergeChoice.BASE), fSources.get(ThreeWayMergeChoice.THEIRS)))
                        .setMineToTheirsComparison(pair(fSources.get(ThreeWayMergeChoice.MINE), fSources.get(ThreeWayMergeChoice.THEIRS)))
                        .setDifferenceComparator(Comparator.comparing(Object::toString))
                        .setParameterMergeSetFactory((node, nodeResult, parameterResult, serviceSet) -> {
                            ConflictDetector<LightweightParameter, ThreeWayMergeParameterDifference> conflicts =
                                    new ConflictDetector<>(new ThreeWayConflictPredicate<>(parameterResult.getDifferenceGraphModel()));
                            MergeController<LightweightParameter, ThreeWayMergeParameterDifference> controller =
                                    NodeMergeUtils.createParameterMergeController(node, parameterResult, conflicts, () -> nodeResult,
                                            built[0].getCustomizationHandler(), serviceSet, ThreeWayMergeChoice.TARGET,
                                            new AlwaysAcceptMergeVeto<>());
                            return new ThreeWayParameterMergeSet<>(controller, conflicts, d -> false);
                        })
                        .build();
                built[0].addListener(new AutomergeOnComparisonCompletion(built[0], comparison -> { }, result -> d -> false));
                return built[0];
            } catch (ComparisonException e) {
                throw e;
            } catch (Exception e) {
                throw new ComparisonException(e);
            }
        }

        protected void closeDocuments() {
        }

        protected FilterDefinition getTurnedOffFilterDefinition() {
            return ShowHideFilterState.toFilterDefinition(new ShowHideFilterState());
        }

        protected void checkoutLicenses() throws ComparisonException {
            throw new ComparisonException("No licence for three-way merge");
        }

        protected XMLComparisonReportCustomization<ThreeSourceTreeComparison> addOptionalReportFeatures(
                SettableChangeNotifier<Boolean> actionsEnabledNotifier, SettableChangeNotifier<LocationPath> overviewTabTargetedNotifier,
                ThreeSourceNavigableReport threeSourceNavigableReport) {
            return threeSourceNavigableReport;
        }

        protected AcceptActions getAcceptActions() {
            Action accept = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    fAccepted.incrementAndGet();
                }
            };
            return new AcceptActions() {
                public Action getAcceptAction() {
                    return accept;
                }

                public Action getSaveAction() {
                    return null;
                }
            };
        }

        protected ShowHideFilterState createInitialFilterState() {
            return new ShowHideFilterState();
        }

        protected void runPreComparisonLoadActions(MutableProgressTask task) {
        }
    }

    @Test
    void reportShowsTheConflictResolvedByChoosingTheirs(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LocalFileSource base = source(dir, "base.xml", "<pump><speed value=\"1200\"/><name value=\"P1\"/></pump>");
        LocalFileSource mine = source(dir, "mine.xml", "<pump><speed value=\"1300\"/><name value=\"P1\"/></pump>");
        LocalFileSource theirs = source(dir, "theirs.xml", "<pump><speed value=\"1500\"/><name value=\"P1\"/></pump>");
        LocalFileSource target = source(dir, "target.xml", "<pump><speed value=\"1300\"/><name value=\"P1\"/></pump>");
        fServices = new BasicComparisonServiceSet(dir.toFile());
        fParameters.setValue(CParameterServiceSet.getInstance(), fServices);
        fType = XMLCompUtils.getXMLComparisonType(Arrays.asList(base, mine));
        fSources = new ThreeWayMergeCollection<ComparisonSource>(theirs, base, mine, target);
        Driver driver = new Driver();
        AtomicReference<JFrame> frame = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            frame.set(new JFrame("Three-way merge"));
            frame.get().setContentPane(new ComparisonReport("Three-way merge", driver));
            frame.get().setSize(1100, 600);
            frame.get().setVisible(true);
            driver.compareAndDisplay();
        });

        // The merge target's tree marks the speed element as an unresolved conflict.
        for (int i = 0; i < 100 && speedMark(frame.get()) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("Unresolved conflict", speedMark(frame.get()));
        MergeDiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> result = driver.getComparison().getResult().get();
        assertEquals(1, result.getMergeMetrics().countUnResolvedConflicts());

        // Accept in the Merge tab asks first while the conflict is open; "No" leaves the merge unaccepted.
        AbstractButton accept = onEdt(() -> find(frame.get(), AbstractButton.class, "accept"));
        SwingUtilities.invokeLater(accept::doClick);
        AbstractButton no = null;
        for (int i = 0; i < 100 && no == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                no = window.isShowing() && window != frame.get() && no == null ? onEdt(() -> findText(window, "No")) : no;
            }
        }
        assertNotNull(no, "no confirmation");
        SwingUtilities.invokeAndWait(no::doClick);
        assertEquals(0, fAccepted.get());

        ThreeWayMergeDifference<LightweightNode> speedDifference = null;
        for (ThreeWayMergeDifference<LightweightNode> difference : result.getDifferences()) {
            if ("speed".equals(difference.getSnippet(ThreeWaySourceChoice.BASE).getTagName())) {
                speedDifference = difference;
            }
        }
        MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference> parameters =
                (MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference>)
                        result.getSubComparisons().get(speedDifference).getResult().get();
        ThreeWayMergeParameterDifference value = parameters.getDifferences().iterator().next();
        assertTrue(value.getState().isConflicted());
        assertEquals("1300", value.getTargetSnippet().getValue());

        // The merge target's choice table of the speed element: choose theirs.
        MergeDiffComparison<LightweightParameter, ThreeWayMergeParameterDifference> speedComparison =
                (MergeDiffComparison<LightweightParameter, ThreeWayMergeParameterDifference>) result.getSubComparisons().get(speedDifference);
        AtomicReference<JRadioButton> theirsChoice = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            ChoiceParameterTableUI<ThreeWayMergeParameterDifference> choices = new ChoiceParameterTableUI<>(fServices,
                    new UIChangeNotifier<SubUIInstanceData<MergeDiffComparison<LightweightParameter, ThreeWayMergeParameterDifference>>>(
                            () -> speedComparison),
                    new ThreeWayMergeUISideCustomization(new ThreeSourceColorProfile()), new ColumnCellSet() {
                        public TableCellRenderer getCellRenderer(int column) {
                            return new DefaultTableCellRenderer();
                        }

                        public TableCellEditor getCellEditor(int column) {
                            return null;
                        }
                    });
            frame.get().getContentPane().add(choices.getComponent(), BorderLayout.SOUTH);
            frame.get().validate();
            JTable table = find(frame.get(), JTable.class, "targetParameterTable");
            table.editCellAt(0, 2);
            theirsChoice.set((JRadioButton) table.getEditorComponent());
        });
        assertEquals("theirs", theirsChoice.get().getName());
        SwingUtilities.invokeAndWait(theirsChoice.get()::doClick);

        assertEquals("1500", value.getTargetSnippet().getValue());
        assertEquals(0, result.getMergeMetrics().countUnResolvedConflicts());
        assertEquals("", speedMark(frame.get()));
        SwingUtilities.invokeAndWait(accept::doClick);
        assertEquals(1, fAccepted.get());
        driver.close();
        SwingUtilities.invokeAndWait(() -> frame.get().dispose());
        fDrivers.forEach(XMLComparisonDriver::close);
        fServices.dispose();
    }

    /** The tooltip of the merge target tree's speed row ("" for none), or null while the row is not shown. */
    private static String speedMark(JFrame frame) throws Exception {
        AtomicReference<String> mark = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            JTree tree = find(frame, JTree.class, "TARGET");
            for (int row = 0; row < tree.getRowCount(); row++) {
                JLabel cell = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree,
                        tree.getPathForRow(row).getLastPathComponent(), false, true, true, row, false);
                mark.set("speed".equals(cell.getText()) ? String.valueOf(cell.getToolTipText()).replace("null", "") : mark.get());
            }
        });
        return mark.get();
    }

    private static AbstractButton findText(Container root, String text) {
        for (Component child : root.getComponents()) {
            AbstractButton found = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                    ? (AbstractButton) child : child instanceof Container ? findText((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
