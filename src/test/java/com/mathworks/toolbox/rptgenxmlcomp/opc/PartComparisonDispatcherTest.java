package com.mathworks.toolbox.rptgenxmlcomp.opc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.opc.PartBuilder;
import com.mathworks.comparisons.opc.PartComparisonSource;
import com.mathworks.comparisons.opc.PartDiffSet;
import com.mathworks.comparisons.opc.PartUtils;
import com.mathworks.comparisons.main.BasicComparisonServiceSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.CParameterServiceSet;
import com.mathworks.comparisons.source.impl.ZipEntrySource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Packaged files compared part by part: parts paired by path, each pair compared byte for byte. */
class PartComparisonDispatcherTest {

    private static File zip(Path dir, String name, Map<String, String> parts) throws Exception {
        File file = dir.resolve(name).toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> part : parts.entrySet()) {
                out.putNextEntry(new ZipEntry(part.getKey()));
                out.write(part.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static List<PartComparisonSource> parts(File file) throws Exception {
        List<PartComparisonSource> parts = new ArrayList<>();
        try (ZipFile zip = new ZipFile(file)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String path = "/" + entry.getName();
                parts.add(new PartComparisonSource(new PartBuilder().setID(path).setPath(path).setParent("/").build(),
                        new ZipEntrySource(file, entry)));
            }
        }
        return parts;
    }

    @Test
    void pairsPartsByPathAndShowsOnlyChangedAndOneSidedParts(@TempDir Path dir) throws Exception {
        Map<String, String> left = new LinkedHashMap<>();
        left.put("metadata/coreProperties.xml", "<cp:coreProperties><cp:category>Model</cp:category></cp:coreProperties>");
        left.put("simulink/blockdiagram.xml", "<ModelInformation><Model Name=\"pump\"/></ModelInformation>");
        left.put("simulink/old.xml", "<Old/>");
        Map<String, String> right = new LinkedHashMap<>();
        right.put("metadata/coreProperties.xml", "<cp:coreProperties><cp:category>Library</cp:category></cp:coreProperties>");
        right.put("simulink/blockdiagram.xml", "<ModelInformation><Model Name=\"pump\"/></ModelInformation>");
        right.put("simulink/new.xml", "<New/>");
        File leftFile = zip(dir, "left.slx", left);
        File rightFile = zip(dir, "right.slx", right);

        PartComparisonDispatcher dispatcher = new PartComparisonDispatcher(
                (a, b) -> PartUtils.pathEquals(a.getPart().getPath(), b.getPart().getPath()),
                (a, b) -> new DefaultBinaryPartComparison(a, b, new OPCPartNodeFactory()));
        Collection<PartComparison> comparisons = dispatcher.matchParts(parts(leftFile), parts(rightFile));
        assertEquals(4, comparisons.size());

        Map<String, PartComparison> byName = new LinkedHashMap<>();
        for (PartComparison comparison : comparisons) {
            comparison.performComparison(new ComparisonParameterSetImpl());
            PartComparisonSource source = comparison.getLeftPartSource() != null
                    ? comparison.getLeftPartSource() : comparison.getRightPartSource();
            byName.put(source.getName(), comparison);
        }
        PartComparison changed = byName.get("coreProperties.xml");
        assertEquals("coreProperties.xml", changed.getLeftRootNode().getName());
        assertEquals("coreProperties.xml", changed.getRightRootNode().getName());
        PartComparison same = byName.get("blockdiagram.xml");
        assertNull(same.getLeftRootNode());
        assertNull(same.getRightRootNode());
        assertNotNull(byName.get("old.xml").getLeftRootNode());
        assertNull(byName.get("old.xml").getRightRootNode());
        assertNull(byName.get("new.xml").getLeftRootNode());
        assertNotNull(byName.get("new.xml").getRightRootNode());
        for (PartComparison comparison : comparisons) {
            comparison.dispose();
        }
    }

    @Test
    void comparesAnXmlPartElementByElement(@TempDir Path dir) throws Exception {
        Map<String, String> left = new LinkedHashMap<>();
        left.put("metadata/coreProperties.xml", "<cp:coreProperties><cp:category>Model</cp:category><cp:title>Pump</cp:title></cp:coreProperties>");
        Map<String, String> right = new LinkedHashMap<>();
        right.put("metadata/coreProperties.xml", "<cp:coreProperties><cp:category>Library</cp:category><cp:title>Pump</cp:title></cp:coreProperties>");
        PartDiffSet everyPartIsARoot = new PartDiffSet() {
            @Override
            public boolean isHandledRoot(PartComparisonSource part) {
                return true;
            }

            @Override
            public boolean isHandledChild(PartComparisonSource part) {
                return false;
            }
        };
        PartComparisonDispatcher dispatcher = new PartComparisonDispatcher(
                (a, b) -> PartUtils.pathEquals(a.getPart().getPath(), b.getPart().getPath()),
                new DefaultPartComparisonFactory(everyPartIsARoot, everyPartIsARoot, new OPCPartNodeFactory()));
        PartComparison comparison = dispatcher.matchParts(parts(zip(dir, "left.slx", left)), parts(zip(dir, "right.slx", right)))
                .iterator().next();
        assertTrue(comparison instanceof XMLPartComparison, comparison.toString());
        // As the comparison of the packages hands on its parameters: with the comparison's services.
        ComparisonParameterSetImpl parameters = new ComparisonParameterSetImpl();
        parameters.setValue(CParameterServiceSet.getInstance(), new BasicComparisonServiceSet(dir.toFile()));
        comparison.performComparison(parameters);

        List<String> changed = new ArrayList<>();
        for (TwoSourceDifference<LightweightNode> difference
                : comparison.getHierarchicalComparison().getResult().get().getDifferences()) {
            if (TwoSourceDifferenceUtils.isChanged(difference)) {
                changed.add(difference.getLeftSnippet().getTagName());
            }
        }
        assertTrue(changed.contains("cp:category"), changed.toString());
        assertFalse(changed.contains("cp:title"), changed.toString());
        comparison.dispose();
    }
}
