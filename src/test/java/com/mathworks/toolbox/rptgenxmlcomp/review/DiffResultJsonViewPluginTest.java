package com.mathworks.toolbox.rptgenxmlcomp.review;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mathworks.comparisons.compare.Comparison;
import com.mathworks.comparisons.compare.MultiSourceComparisonData;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The JSON view of a diff, with the factories the host's review view hands in. */
class DiffResultJsonViewPluginTest {

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String createJson(List<ComparisonSource> sources) {
        DiffResultJsonViewPlugin<LightweightNode> plugin = new DiffResultJsonViewPlugin<>(
                images -> snippet -> ((LightweightNode) snippet).getTagName(),
                (parameters, services, tempDir) -> (l, r) -> {
                    List<ComparisonSource> pair = Arrays.asList(l, r);
                    AbstractComparisonDriver driver = (AbstractComparisonDriver) XMLCompUtils.getXMLComparisonType(pair)
                            .createComparison(new MultiSourceComparisonData(pair, parameters));
                    driver.setComparisonEventDispatcher(new ComparisonEventDispatcher());
                    return (Comparison) driver.compareAndReturnHierarchicalResult();
                },
                result -> () -> { },
                comparison -> Collections.emptyMap());
        return plugin.createJson(new MultiSourceComparisonData(sources, new ComparisonParameterSetImpl()));
    }

    private static List<ComparisonSource> sources(Path dir, String left, String right) throws Exception {
        return ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(
                write(dir, "left.xml", left), write(dir, "right.xml", right)));
    }

    private static File write(Path dir, String name, String text) throws Exception {
        return Files.write(dir.resolve(name), ("<?xml version=\"1.0\"?>" + text).getBytes()).toFile();
    }

    private static void collect(JsonElement differences, Set<String> seen) {
        for (JsonElement element : differences.getAsJsonArray()) {
            JsonObject difference = element.getAsJsonObject();
            seen.add(name(difference, "left") + ">" + name(difference, "right") + " " + difference.get("state").getAsString());
            collect(difference.get("children"), seen);
        }
    }

    private static String name(JsonObject difference, String side) {
        return difference.has(side) ? difference.get(side).getAsString() : "-";
    }

    @Test
    void jsonNamesTheAddedRemovedAndChangedElements(@TempDir Path dir) throws Exception {
        String json = createJson(sources(dir, "<library><book id=\"1\" title=\"Dune\"><author>Herbert</author></book>"
                + "<magazine name=\"Wired\"/></library>",
                "<library><book id=\"1\" title=\"Dune\"><author>Frank Herbert</author></book>"
                + "<journal name=\"Nature\"/></library>"));
        Set<String> seen = new HashSet<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        assertTrue(root.has("differences"), json);
        collect(root.get("differences"), seen);
        assertTrue(seen.contains("magazine>- DELETED"), json);
        assertTrue(seen.contains("->journal INSERTED"), json);
        assertTrue(seen.contains("author>author MODIFIED"), json);
    }

    @Test
    void identicalFilesGiveTheIdenticalReport(@TempDir Path dir) throws Exception {
        JsonObject identical = JsonParser.parseString(createJson(sources(dir, "<a><b/></a>", "<a><b/></a>"))).getAsJsonObject();
        assertTrue(identical.get("identical").getAsBoolean());
        assertEquals(0, identical.get("differences").getAsJsonArray().size());
    }
}
