package com.mathworks.toolbox.parallel.hadoop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.util.ToolRunner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tool writes the configuration it was run with, a -D option included, as XML. */
class ParseConfigurationToolTest {
    @Test
    void writesTheConfigurationXmlWithAGivenOption(@TempDir Path dir) throws Exception {
        final File out = dir.resolve("c.xml").toFile();
        final int rc = ToolRunner.run(new Configuration(), new ParseConfigurationTool(),
                new String[] {"-D", "mathworks.try=yes", out.getPath()});
        assertEquals(0, rc);
        final String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        assertTrue(xml.contains("<name>mathworks.try</name><value>yes</value>"), xml);
        assertTrue(xml.contains("<name>fs.defaultFS</name>"));
    }
}
