package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.util.CompareAndReturnWaiter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two XML files compared through the comparison tool: the plug-in's kind of comparison and its driver. */
class XMLComparisonPluginTest {

    static final String LEFT = "<library><book id=\"1\" title=\"Dune\"><author>Herbert</author></book>"
            + "<magazine name=\"Wired\"/></library>";
    static final String RIGHT = "<library><book id=\"1\" title=\"Dune Messiah\"><author>Herbert</author></book>"
            + "<journal name=\"Nature\"/></library>";

    static File write(Path dir, String name, String text) throws Exception {
        return Files.write(dir.resolve(name), ("<?xml version=\"1.0\"?>" + text).getBytes()).toFile();
    }

    @Test
    void comparisonNamesTheAddedRemovedAndChangedElements(@TempDir Path dir) throws Throwable {
        File left = write(dir, "left.xml", LEFT);
        File right = write(dir, "right.xml", RIGHT);
        CompareAndReturnWaiter waiter = new CompareAndReturnWaiter(left.getPath(), right.getPath(), new ComparisonParameterSetImpl());
        waiter.startComparison();
        AbstractComparisonDriver driver = (AbstractComparisonDriver) waiter.getComparisonResult().getDTClientPlugin();
        assertTrue(driver instanceof XMLComparisonDriver);
        DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> result = driver.getBaseComparison().getResult().get();
        Set<String> seen = new HashSet<>();
        for (TwoSourceDifference<LightweightNode> difference : result.getDifferences()) {
            LightweightNode l = difference.getLeftSnippet();
            LightweightNode r = difference.getRightSnippet();
            seen.add((l == null ? "-" : l.getTagName()) + ">" + (r == null ? "-" : r.getTagName())
                    + (TwoSourceDifferenceUtils.isChanged(difference) ? " changed" : ""));
        }
        assertTrue(seen.contains("magazine>-"), seen.toString());
        assertTrue(seen.contains("->journal"), seen.toString());
        assertTrue(seen.contains("book>book changed"), seen.toString());
        assertEquals(4, result.getDifferences().size(), seen.toString());
        driver.close();
    }
}
