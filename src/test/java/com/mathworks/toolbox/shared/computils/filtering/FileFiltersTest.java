package com.mathworks.toolbox.shared.computils.filtering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.mwswing.FileExtensionFilter;
import com.mathworks.toolbox.shared.computils.filtering.filters.FileTypeFilter;
import com.mathworks.toolbox.shared.computils.filtering.operators.AndOperator;
import com.mathworks.toolbox.shared.computils.filtering.operators.NotOperator;
import com.mathworks.toolbox.shared.computils.filtering.operators.OrOperator;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Filters over files: operators combine type filters, a folder named like a file never passes,
 * and the description brackets only where operators mix.
 */
class FileFiltersTest {

    @Test
    void combinedFiltersSelectFilesAndDescribeThemselves(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("a.m"), "");
        Files.writeString(dir.resolve("a.txt"), "");
        Files.writeString(dir.resolve("b.p"), "");
        Files.createDirectory(dir.resolve("d.m"));
        Filter<File, Void, RuntimeException> code = new FileTypeFilter<>(new FileExtensionFilter("Code", "m", false));
        Filter<File, Void, RuntimeException> text = new FileTypeFilter<>(new FileExtensionFilter("Text", "txt", false));
        Filter<File, Void, RuntimeException> filter =
                new OrOperator<>(code, new AndOperator<>(text, new NotOperator<>(code)));

        List<String> passed = new ArrayList<>();
        for (String name : new String[] {"a.m", "a.txt", "b.p", "d.m"}) {
            if (filter.isApplicable(dir.resolve(name).toFile(), null)) {
                passed.add(name);
            }
        }
        assertEquals(List.of("a.m", "a.txt"), passed);
        assertEquals("Type is Code OR (Type is Text AND NOT Type is Code)", filter.getDescription());
    }
}
