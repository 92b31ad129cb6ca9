package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Three-way merge of base, mine and theirs: the pairwise comparisons are made by the XML kind's driver, joined into
 * the three-source tree comparison and its merge comparison as the three-way driver does after its licence check.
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

    @Test
    void conflictIsResolvedByChoosingTheirs(@TempDir Path dir) throws Exception {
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
        merge.dispose();
        fDrivers.forEach(XMLComparisonDriver::close);
    }
}
