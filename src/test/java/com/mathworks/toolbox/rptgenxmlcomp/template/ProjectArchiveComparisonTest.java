package com.mathworks.toolbox.rptgenxmlcomp.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;
import com.mathworks.toolbox.rptgenxmlcomp.util.CompareAndReturnWaiter;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two project archives compared as the comparison tool picks their kind: part by part, the project's files as one part. */
class ProjectArchiveComparisonTest {

    private static File archive(Path dir, String name, String project, String... files) throws Exception {
        File file = dir.resolve(name).toFile();
        String[] entries = {"metadata/templateProperties.xml", "<templateProperties/>",
            "metadata/mwcoreProperties.xml", "<mwcoreProperties><contentType>application/vnd.mathworks.project.archive</contentType></mwcoreProperties>",
            "metadata/coreProperties.xml", "<cp:coreProperties xmlns:cp=\"urn:cp\"><cp:category>Project</cp:category></cp:coreProperties>",
            "metadata/projectProperties.xml", "<projectProperties><name>" + project + "</name></projectProperties>"};
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] list : new String[][] {entries, files}) {
                for (int i = 0; i < list.length; i += 2) {
                    out.putNextEntry(new ZipEntry(list[i]));
                    out.write(list[i + 1].getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
            }
        }
        return file;
    }

    @Test
    void comparesTheArchivesPartByPart(@TempDir Path dir) throws Throwable {
        NativeMatlab.startEngine(false);
        File left = archive(dir, "a.zip", "Demo", "fsroot/main.m", "disp(1)", "fsroot/util/b.m", "x = 1;");
        File right = archive(dir, "b.zip", "Demo2", "fsroot/main.m", "disp(1)", "fsroot/util/b.m", "x = 2;");
        CompareAndReturnWaiter waiter = new CompareAndReturnWaiter(left.getPath(), right.getPath(), new ComparisonParameterSetImpl());
        waiter.startComparison();
        AbstractComparisonDriver driver = (AbstractComparisonDriver) waiter.getComparisonResult().getDTClientPlugin();
        assertTrue(driver instanceof TemplateComparisonDriver);
        Set<String> changed = new HashSet<>();
        for (var difference : driver.getBaseComparison().getResult().get().getDifferences()) {
            assertEquals(String.valueOf(difference.getLeftSnippet()), String.valueOf(difference.getRightSnippet()));
            changed.add(String.valueOf(difference.getLeftSnippet()));
        }
        // The project's files differ (b.m), and the project properties' name; the core properties do not.
        assertEquals(Set.of("Comparison Root", "Project Files", "projectProperties", "name"), changed);
    }
}
