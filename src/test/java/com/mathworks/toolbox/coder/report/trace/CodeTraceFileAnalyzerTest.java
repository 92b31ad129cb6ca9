package com.mathworks.toolbox.coder.report.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The code analyzer that finds the blocks of a generated C file for tracing. */
class CodeTraceFileAnalyzerTest {

    @Test
    void findsTheIfBlockBesideIdentifiersAndQuotedApostrophes(@TempDir Path dir) throws Exception {
        String code = "double mag(double x) {\n"
                + "    double shift = fabs(x);\n"
                + "    printf(\"'%f'\", shift);\n"
                + "    if (x < 0) {\n"
                + "        x = -x;\n"
                + "    }\n"
                + "    return x;\n"
                + "}\n";
        File file = dir.resolve("mag.c").toFile();
        Files.write(file.toPath(), code.getBytes("UTF-8"));

        CodeTraceFileAnalyzer analyzer = new CodeTraceFileAnalyzer(file);
        analyzer.process();
        Map<Integer, CodeTraceFileAnalyzer.BlockDefinition> blocks = analyzer.getBlocks();

        assertEquals(1, blocks.size(), blocks.keySet().toString());
        CodeTraceFileAnalyzer.BlockDefinition block = blocks.get(code.indexOf("if ("));
        assertEquals("if", block.getBlockType());
        assertEquals(code.indexOf("    }") + 4, block.getEnd());
    }
}
