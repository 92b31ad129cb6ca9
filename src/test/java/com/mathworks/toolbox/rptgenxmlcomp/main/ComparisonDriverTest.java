package com.mathworks.toolbox.rptgenxmlcomp.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.rptgenxmlcomp.build.util.AlgorithmManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArgumentType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.ComparisonArguments;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileWrapper;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Core job: two XML files, one element removed, one added and one changed. */
class ComparisonDriverTest {

    private static ComparisonNode child(Node parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (ComparisonNode) n;
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    void marksRemovedAddedAndChangedElements(@TempDir Path dir) throws Exception {
        Path left = Files.writeString(dir.resolve("left.xml"),
                "<config><name>pump</name><speed unit=\"rpm\">1200</speed><valve id=\"v1\"/></config>");
        Path right = Files.writeString(dir.resolve("right.xml"),
                "<config><name>pump</name><speed unit=\"rps\">1500</speed><sensor id=\"s1\"/></config>");
        ComparisonArguments arguments = new ComparisonArguments(
                new ComparisonSourceFileWrapper(left.toString()), new ComparisonSourceFileWrapper(right.toString()));
        arguments.removeArgumentsByType(ComparisonArgumentType.PATHS);

        ComparisonDriver driver = ComparisonDriver.createDriver(arguments);
        driver.analyzeNodeTypes(true);
        driver.markEdits(false);

        Element leftRoot = driver.getLeftComparisonDocument().getDocumentElement();
        Element rightRoot = driver.getRightComparisonDocument().getDocumentElement();
        ComparisonNode name = child(leftRoot, "name");
        assertTrue(name.hasPartner());
        assertFalse(name.hasEditType(ComparisonNode.CompositeEditType.SELF_OR_DESCENDANT));
        ComparisonNode speed = child(leftRoot, "speed");
        assertEquals(child(rightRoot, "speed"), speed.getPartner());
        assertTrue(speed.hasEditType(ComparisonNode.EditType.ATTR));
        assertTrue(speed.hasEditType(ComparisonNode.EditType.TEXT));
        assertTrue(child(leftRoot, "valve").hasEditType(ComparisonNode.EditType.UNMATCHED));
        assertTrue(child(rightRoot, "sensor").hasEditType(ComparisonNode.EditType.UNMATCHED));
        driver.dispose();
    }

    @Test
    void refusesDifferentRootsAndMissingArguments(@TempDir Path dir) throws Exception {
        Path left = Files.writeString(dir.resolve("left.xml"), "<pump/>");
        Path right = Files.writeString(dir.resolve("right.xml"), "<valve/>");
        ComparisonArguments arguments = new ComparisonArguments(
                new ComparisonSourceFileWrapper(left.toString()), new ComparisonSourceFileWrapper(right.toString()));
        arguments.removeArgumentsByType(ComparisonArgumentType.PATHS);
        ComparisonDriver driver = ComparisonDriver.createDriver(arguments);
        UnsupportedOperationException roots = assertThrows(UnsupportedOperationException.class,
                () -> driver.analyzeNodeTypes(true));
        assertTrue(roots.getMessage().contains("pump") && roots.getMessage().contains("valve"), roots.getMessage());

        arguments.removeArgumentsByType(ComparisonArgumentType.CONFIGURATION);
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
                () -> ComparisonDriver.createDriver(arguments));
        assertTrue(missing.getMessage().contains("Configuration"), missing.getMessage());
    }

    /** One short name asked for in two packages: each package answers with its own class. */
    @Test
    void resolvesAShortNameInEachPackageItIsAskedFor() {
        assertEquals("java.util.List", AlgorithmManager.resolveFullClassName("java.util", "List"));
        assertEquals("java.awt.List", AlgorithmManager.resolveFullClassName("java.awt", "List"));
    }
}
