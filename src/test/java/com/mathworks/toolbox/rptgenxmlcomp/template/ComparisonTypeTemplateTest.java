package com.mathworks.toolbox.rptgenxmlcomp.template;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.comparisons.compare.ComparisonData;
import com.mathworks.comparisons.gui.SwingDTClientPlugin;
import com.mathworks.comparisons.register.ComparisonTypeDeterminant;
import com.mathworks.comparisons.register.datatype.CDataTypeBinary;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Templates are told apart by their package contents: template marker, content type and category. */
class ComparisonTypeTemplateTest {

    private static final ComparisonTypeTemplate MODEL_TEMPLATES = new ComparisonTypeTemplate(
            CDataTypeBinary.getInstance(), "Model templates", "SimulinkModel", "Model") {
        @Override
        protected SwingDTClientPlugin createConcreteComparison(ComparisonData data) {
            return null;
        }
    };

    private static File zip(Path dir, String name, String... entries) throws Exception {
        File file = dir.resolve(name).toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static boolean fits(File file) throws Exception {
        ComparisonSource source = FileUtils.convertFileToComparisonSource(file);
        Map<ComparisonTypeDeterminant, Object> values = new HashMap<>();
        for (ComparisonTypeDeterminant determinant : MODEL_TEMPLATES.getDeterminants()) {
            Object value = determinant.getValue(source);
            if (value != null) {
                values.put(determinant, value);
            }
        }
        return MODEL_TEMPLATES.checkDeterminantValues(values);
    }

    @Test
    void acceptsModelTemplatesOnly(@TempDir Path dir) throws Exception {
        String template = "<templateProperties/>";
        String model = "<mwcoreProperties><contentType>SimulinkModel</contentType></mwcoreProperties>";
        assertTrue(fits(zip(dir, "model.sltx", "metadata/templateProperties.xml", template,
                "metadata/mwcoreProperties.xml", model,
                "metadata/coreProperties.xml", "<cp:coreProperties><cp:category>model</cp:category></cp:coreProperties>")));
        assertFalse(fits(zip(dir, "library.sltx", "metadata/templateProperties.xml", template,
                "metadata/mwcoreProperties.xml", model,
                "metadata/coreProperties.xml", "<cp:coreProperties><cp:category>Library</cp:category></cp:coreProperties>")));
        assertFalse(fits(zip(dir, "plain.slx", "metadata/mwcoreProperties.xml", model)));
        assertEquals(Boolean.FALSE, OPCTemplateDeterminant.getInstance().getValue(
                FileUtils.convertFileToComparisonSource(zip(dir, "notes.zip", "readme.txt", "x"))));
    }
}
