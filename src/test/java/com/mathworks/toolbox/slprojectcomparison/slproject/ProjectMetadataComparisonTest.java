package com.mathworks.toolbox.slprojectcomparison.slproject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.util.CompareAndReturnWaiter;
import com.mathworks.toolbox.shared.computils.file.ComparisonsTempDirManager;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util.MetadataComparisonDriver;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Two revisions of a file's project metadata, compared by the comparison tool: the project metadata plug-in's driver shows the label taken off and the label put on. */
class ProjectMetadataComparisonTest {

    @Test
    void aChangedLabelIsShownAsOneTakenOffAndOnePutOn() throws Throwable {
        File dir = new File(ComparisonsTempDirManager.getRootDir(), UUID.randomUUID().toString());
        File left = new File(dir, "left/file.m.xml");
        File right = new File(dir, "right/file.m.xml");
        left.getParentFile().mkdirs();
        right.getParentFile().mkdirs();
        Files.writeString(left.toPath(), "<?xml version=\"1.0\"?><Info><Category UUID=\"c1\"><Label UUID=\"l1\"/></Category></Info>");
        Files.writeString(right.toPath(), "<?xml version=\"1.0\"?><Info><Category UUID=\"c1\"><Label UUID=\"l2\"/></Category></Info>");
        CompareAndReturnWaiter waiter = new CompareAndReturnWaiter(left.getPath(), right.getPath(), new ComparisonParameterSetImpl());
        waiter.startComparison();
        AbstractComparisonDriver driver = (AbstractComparisonDriver) waiter.getComparisonResult().getDTClientPlugin();
        assertTrue(driver instanceof MetadataComparisonDriver, driver.getClass().getName());
        DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result = driver.getBaseComparison().getResult().get();
        // labels pair by their UUID: l1 is only on the left, l2 only on the right
        List<String> changed = new ArrayList<>();
        List<String> unpaired = new ArrayList<>();
        for (TwoSourceDifference<LightweightNode> difference : result.getDifferences()) {
            if (TwoSourceDifferenceUtils.isChanged(difference)) {
                changed.add(difference.getLeftSnippet().getTagName());
            } else {
                LightweightNode node = difference.getLeftSnippet() != null ? difference.getLeftSnippet() : difference.getRightSnippet();
                for (LightweightParameter parameter : node.getAllParameters()) {
                    unpaired.add(node.getTagName() + " " + parameter.getName() + "=" + parameter.getValue());
                }
            }
        }
        assertTrue(unpaired.contains("Label UUID=l1") && unpaired.contains("Label UUID=l2"), unpaired.toString());
        assertEquals(false, changed.contains("Category"), changed.toString());
        driver.close();
    }
}
