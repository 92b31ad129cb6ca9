package com.mathworks.toolbox.matlab.appdesigner.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.comparisons.main.ComparisonTool;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.param.parameter.CParameterIgnoreWhitespace;
import com.mathworks.comparisons.param.parameter.CParameterShowDifferencesOnly;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The app designer's comparison plug-in as the comparison tool loads it: two app files are offered
 * the app comparison, other files are not; a comparison's parameters that the caller set stay, the
 * others come from the preferences.
 */
class MlappComparisonTypeTest {

    private static List<ComparisonType> typesFor(Path dir, String extension) throws Exception {
        Path left = Files.writeString(dir.resolve("left." + extension), "a");
        Path right = Files.writeString(dir.resolve("right." + extension), "b");
        List<ComparisonSource> sources = Arrays.asList(new LocalFileSource(left.toFile(), "left." + extension),
                new LocalFileSource(right.toFile(), "right." + extension));
        return ComparisonTool.getInstance().getCompatibleComparisonTypes(sources, null);
    }

    @Test
    void appFilesGetTheAppComparisonWithTheCallersParameters(@TempDir Path dir) throws Exception {
        List<ComparisonType> types = typesFor(dir, "mlapp");
        assertTrue(types.get(0) instanceof MlappComparisonType, types.toString());
        assertEquals("App Designer App Comparison", types.get(0).toString());
        assertFalse(typesFor(dir, "m").stream().anyMatch(t -> t instanceof MlappComparisonType));

        ComparisonParameterSetImpl parameters = new ComparisonParameterSetImpl();
        parameters.setValue(CParameterIgnoreWhitespace.getInstance(), true);
        ((MlappComparisonType) types.get(0)).prepareForComparison(parameters);
        assertEquals(true, parameters.getValue(CParameterIgnoreWhitespace.getInstance()));
        assertEquals(false, parameters.getValue(CParameterShowDifferencesOnly.getInstance()));
    }
}
