package com.mathworks.toolbox.testmeas.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The test and measurement string helpers: a template file is read in the default charset and its
 * tokens are replaced.
 */
class TMStringUtilTest {

    @Test
    void templateWithNonAsciiTextKeepsJustItsOwnChars(@TempDir Path dir) throws Exception {
        Path template = dir.resolve("template.m");
        Files.write(template, "% Größe: VALUE µs\n".getBytes(Charset.defaultCharset()));
        HashMap map = new HashMap();
        map.put("VALUE", "12");
        assertEquals("% Größe: 12 µs\n", TMStringUtil.processTokenizedString(template.toString(), map));
    }
}
