package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.mathworks.comparisons.compare.MergeDiffResult;
import com.mathworks.comparisons.compare.MultiSourceComparisonData;
import com.mathworks.comparisons.compare.three.ThreeWayConflictPredicate;
import com.mathworks.comparisons.difference.three.ThreeWayMergeChoice;
import com.mathworks.comparisons.difference.three.ThreeWayMergeCollection;
import com.mathworks.comparisons.difference.three.ThreeWayMergeDifference;
import com.mathworks.comparisons.difference.three.ThreeWaySourceChoice;
import com.mathworks.comparisons.main.BasicComparisonServiceSet;
import com.mathworks.comparisons.merge.ConflictDetector;
import com.mathworks.comparisons.merge.MergeController;
import com.mathworks.comparisons.merge.ThreeWayAutoMerge;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.ThreeWayMergeParameterDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NodeMergeUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.AlwaysAcceptMergeVeto;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.parameter.ThreeWayParameterMergeSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.MergeNotificationAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeSourceTreeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.three.ThreeWayMergeComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import com.mathworks.comparisons.gui.actions.AcceptActions;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.util.SettableNotifyOnChange;
import com.mathworks.comparisons.util.SettableChangeNotifier;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ReportCustomizationDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.three.ThreeSourceSaveableReport;
import com.mathworks.toolbox.rptgenxmlcomp.gui.toolstrip.CoreMergeTabConfigurationFactory;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Three-way merge of base, mine and theirs: the pairwise comparisons are made by the XML kind's driver, joined into
 * the three-source tree comparison and its merge comparison as the three-way driver does after its licence check;
 * the three-way report's accept asks first while a conflict is open.
 */
class ThreeWayMergeTest {

    private final List<XMLComparisonDriver> fDrivers = new ArrayList<>();
    private final ComparisonParameterSet fParameters = new ComparisonParameterSetImpl();

    private XMLComparison pair(ComparisonSource left, ComparisonSource right) throws Exception {
        List<ComparisonSource> sources = Arrays.asList(left, right);
        ComparisonType type = XMLCompUtils.getXMLComparisonType(sources);
        XMLComparisonDriver driver = (XMLComparisonDriver) type.createComparison(
                new MultiSourceComparisonData(sources, fParameters));
        fDrivers.add(driver);
        return driver.createComparison();
    }

    private static LocalFileSource source(Path dir, String name, String text) throws Exception {
        File file = Files.writeString(dir.resolve(name), "<?xml version=\"1.0\"?>" + text).toFile();
        return new LocalFileSource(file, name);
    }

    private static final class Enabled extends SettableNotifyOnChange<Boolean> implements SettableChangeNotifier<Boolean> {
        Enabled() {
            super(true);
        }
    }

    private static JButton button(Container root, String text) {
        for (Component child : root.getComponents()) {
            JButton found = child instanceof JButton && text.equals(((JButton) child).getText()) ? (JButton) child
                    : child instanceof Container ? button((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The accept tool of the three-way report's toolstrip, over an accept that counts. */
    private Action acceptAction(MergeDiffResult<?, ?> result, AtomicInteger accepted) {
        Action count = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                accepted.incrementAndGet();
            }
        };
        ToolstripConfiguration toolstrip = new ToolstripConfiguration();
        toolstrip.addTab(new CoreMergeTabConfigurationFactory(null).createConfiguration());
        new ThreeSourceSaveableReport(new ReportCustomizationDecorator<ThreeSourceTreeComparison>(null, null) {
            public JComponent getCentralComponent() {
                return new JPanel();
            }
            public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
                return configuration;
            }
        }, new AcceptActions() {
            public Action getAcceptAction() {
                return count;
            }
            public Action getSaveAction() {
                return null;
            }
        }, fParameters, result::getMergeMetrics, new Enabled()).getToolstripConfiguration(toolstrip);
        return toolstrip.getTabConfiguration("MERGE").getTSToolSet("comparison_accept").getAction("accept");
    }

    @Test
    void conflictIsResolvedByChoosingTheirs(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        LocalFileSource base = source(dir, "base.xml", "<pump><speed value=\"1200\"/><name value=\"P1\"/></pump>");
        LocalFileSource mine = source(dir, "mine.xml", "<pump><speed value=\"1300\"/><name value=\"P1\"/></pump>");
        LocalFileSource theirs = source(dir, "theirs.xml", "<pump><speed value=\"1500\"/><name value=\"P1\"/></pump>");
        LocalFileSource target = source(dir, "target.xml", "<pump><speed value=\"1300\"/><name value=\"P1\"/></pump>");
        BasicComparisonServiceSet services = new BasicComparisonServiceSet(dir.toFile());
        fParameters.setValue(CParameterServiceSet.getInstance(), services);
        ComparisonType type = XMLCompUtils.getXMLComparisonType(Arrays.asList(base, mine));

        ThreeSourceTreeComparison[] built = new ThreeSourceTreeComparison[1];
        ThreeSourceTreeComparison comparison = built[0] = new ThreeSourceTreeComparison.Builder()
                .setComparisonSources(new ThreeWayMergeCollection<ComparisonSource>(theirs, base, mine, target))
                .setDataType(type.getDataType())
                .setComparisonType(type)
                .setNodeComparisonType(type)
                .setComparisonServiceSet(services)
                .setBaseToMineComparison(pair(base, mine))
                .setBaseToTheirsComparison(pair(base, theirs))
                .setMineToTheirsComparison(pair(mine, theirs))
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
        comparison.startComparison();

        ThreeWayMergeComparison merge = new ThreeWayMergeComparison(comparison, comparison.getSubComparisons(),
                comparison.getCustomizationHandler(), new ThreeWayAutoMerge<>(), new MergeNotificationAdapter(),
                services.getLogger(), result -> d -> false);
        MergeDiffResult<LightweightNode, ThreeWayMergeDifference<LightweightNode>> result = merge.getResult().get();
        assertEquals(1, result.getMergeMetrics().countUnResolvedConflicts());
        // Accept asks first while the conflict is open; "No" leaves the merge unaccepted.
        AtomicInteger accepted = new AtomicInteger();
        Action accept = acceptAction(result, accepted);
        Thread asking = new Thread(() -> accept.actionPerformed(null));
        asking.start();
        JButton no = null;
        for (int i = 0; i < 100 && no == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                no = window.isShowing() ? button(window, "No") : no;
            }
        }
        assertNotNull(no, "no confirmation");
        SwingUtilities.invokeAndWait(no::doClick);
        asking.join(10000);
        assertEquals(0, accepted.get());

        ThreeWayMergeDifference<LightweightNode> speed = null;
        for (ThreeWayMergeDifference<LightweightNode> difference : result.getDifferences()) {
            if ("speed".equals(difference.getSnippet(ThreeWaySourceChoice.BASE).getTagName())) {
                speed = difference;
            }
        }
        assertNotNull(speed);
        MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference> parameters =
                (MergeDiffResult<LightweightParameter, ThreeWayMergeParameterDifference>)
                        result.getSubComparisons().get(speed).getResult().get();
        assertEquals(1, parameters.getDifferences().size());
        ThreeWayMergeParameterDifference value = parameters.getDifferences().iterator().next();
        assertTrue(value.getState().isConflicted());
        assertEquals("1300", value.getTargetSnippet().getValue());

        parameters.getMergeSet().getMergeController().merge(value, ThreeWaySourceChoice.THEIRS);

        assertEquals("1500", value.getTargetSnippet().getValue());
        assertTrue(parameters.getMergeSet().getConflictDetector().isResolved(value));
        assertEquals(0, result.getMergeMetrics().countUnResolvedConflicts());
        accept.actionPerformed(null);
        assertEquals(1, accepted.get());
        merge.dispose();
        fDrivers.forEach(XMLComparisonDriver::close);
    }
}
