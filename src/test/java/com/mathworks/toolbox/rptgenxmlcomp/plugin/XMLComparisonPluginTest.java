package com.mathworks.toolbox.rptgenxmlcomp.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.main.ComparisonTool;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonTempDirManager;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.coreproperties.CorePropertiesXmlComparisonType;
import com.mathworks.toolbox.rptgenxmlcomp.util.CompareAndReturnWaiter;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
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

    /** A stop added after its same-named siblings leaves each earlier stop paired with its own. */
    @Test
    void addedSiblingKeepsTheEarlierPairs(@TempDir Path dir) throws Throwable {
        String line = "<network><line name=\"7\"><stop name=\"Harbour\" minutes=\"0\"/><stop name=\"Mill Street\" minutes=\"%s\"/>%s</line></network>";
        File left = write(dir, "left.xml", String.format(line, "6", ""));
        File right = write(dir, "right.xml", String.format(line, "8", "<stop name=\"Cathedral\" minutes=\"11\"/>"));
        CompareAndReturnWaiter waiter = new CompareAndReturnWaiter(left.getPath(), right.getPath(), new ComparisonParameterSetImpl());
        waiter.startComparison();
        AbstractComparisonDriver driver = (AbstractComparisonDriver) waiter.getComparisonResult().getDTClientPlugin();
        Set<String> seen = new HashSet<>();
        for (TwoSourceDifference<LightweightNode> difference : driver.getBaseComparison().getResult().get().getDifferences()) {
            seen.add(stop(difference.getLeftSnippet()) + ">" + stop(difference.getRightSnippet()));
        }
        // The unchanged Harbour pairs with its own and is no difference.
        assertEquals(new HashSet<>(Arrays.asList("network>network", "7>7", "Mill Street>Mill Street", "->Cathedral")), seen);
        driver.close();
    }

    /** A jar added to an indented pantry: the indentation is no text of the pantry, which only holds the new jar. */
    @Test
    void addedElementLeavesTheIndentedParentUnchanged(@TempDir Path dir) throws Throwable {
        String pantry = "<pantry>\n  <jar label=\"Honey\"/>\n  <jar label=\"Salt\"/>\n%s</pantry>\n";
        File left = write(dir, "left.xml", String.format(pantry, ""));
        File right = write(dir, "right.xml", String.format(pantry, "  <jar label=\"Thyme\"/>\n"));
        CompareAndReturnWaiter waiter = new CompareAndReturnWaiter(left.getPath(), right.getPath(), new ComparisonParameterSetImpl());
        waiter.startComparison();
        AbstractComparisonDriver driver = (AbstractComparisonDriver) waiter.getComparisonResult().getDTClientPlugin();
        Set<String> seen = new HashSet<>();
        for (TwoSourceDifference<LightweightNode> difference : driver.getBaseComparison().getResult().get().getDifferences()) {
            seen.add(stop(difference.getLeftSnippet()) + ">" + stop(difference.getRightSnippet())
                    + (TwoSourceDifferenceUtils.isChanged(difference) ? " changed" : ""));
        }
        assertEquals(new HashSet<>(Arrays.asList("pantry>pantry", "->jar")), seen);
        driver.close();
    }

    /** Two core properties files through the Core Properties kind that the tool offers for them: the changed creator. */
    @Test
    void corePropertiesKindNamesTheChangedCreator(@TempDir Path dir) throws Throwable {
        String core = "<cp:coreProperties xmlns:cp=\"http://schemas.openxmlformats.org/package/2006/metadata/core-properties\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:creator>%s</dc:creator><cp:revision>3</cp:revision></cp:coreProperties>";
        List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(
                write(dir, "left.xml", String.format(core, "Ines")), write(dir, "right.xml", String.format(core, "Ravi"))));
        List<ComparisonType> types = ComparisonTool.getInstance().getCompatibleComparisonTypes(sources, null);
        assertTrue(types.contains(CorePropertiesXmlComparisonType.getInstance()), types.toString());
        ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
        builder.addComparisonSources(sources);
        builder.setComparisonType(CorePropertiesXmlComparisonType.getInstance());
        AbstractComparisonDriver driver = (AbstractComparisonDriver) XMLCompUtils.compareAndReturn(builder.build()).getDTClientPlugin();
        // The root shows its children as parameters: the changed root holds the creator of each side.
        Set<String> changed = new HashSet<>();
        for (TwoSourceDifference<LightweightNode> difference : driver.getBaseComparison().getResult().get().getDifferences()) {
            if (TwoSourceDifferenceUtils.isChanged(difference)) {
                changed.add(creator(difference.getLeftSnippet()) + ">" + creator(difference.getRightSnippet()));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("Ines>Ravi")), changed);
        driver.close();
    }

    /** A comparison registered twice and then deleted: the latest folder is the one registered before it. */
    @Test
    void deletedComparisonLeavesTheEarlierFolderLatest(@TempDir Path dir) throws Exception {
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        File firstDir = Files.createDirectory(dir.resolve("first")).toFile();
        File secondDir = Files.createDirectory(dir.resolve("second")).toFile();
        XMLComparisonTempDirManager.setTempDirForComparison(first, firstDir);
        XMLComparisonTempDirManager.setTempDirForComparison(second, secondDir);
        XMLComparisonTempDirManager.setTempDirForComparison(second, secondDir);
        assertTrue(XMLComparisonTempDirManager.deleteTempDirForComparison(second));
        assertEquals(firstDir, XMLComparisonTempDirManager.getLatestTempDir());
        assertTrue(XMLComparisonTempDirManager.deleteTempDirForComparison(first));
    }

    /** A new comparison folder is writable by its owner, not by every other user. */
    @Test
    void newTempDirIsNotWritableByOthers(@TempDir Path dir) throws Exception {
        File made = XMLComparisonTempDirManager.createTempDir(dir.toFile());
        Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(made.toPath());
        assertTrue(permissions.contains(PosixFilePermission.OWNER_WRITE), permissions.toString());
        assertFalse(permissions.contains(PosixFilePermission.OTHERS_WRITE), permissions.toString());
    }

    private static String creator(LightweightNode node) {
        return node.getParameters().stream().filter(p -> "creator".equals(p.getName()))
                .map(LightweightParameter::getValue).findFirst().orElse(null);
    }

    private static String stop(LightweightNode node) {
        return node == null ? "-" : node.getParameters().stream().filter(p -> "name".equals(p.getName()))
                .map(LightweightParameter::getValue).findFirst().orElse(node.getTagName());
    }
}
