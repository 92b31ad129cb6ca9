package com.mathworks.hadoopenvsparksubmit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The probe, started as its own program, prints the Hadoop variables that are set, then ok. */
class HadoopEnvironmentTest {
    @Test
    void printsTheSetHadoopHomeThenOk() throws Exception {
        ProcessBuilder pb = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), HadoopEnvironment.class.getName());
        pb.environment().put("HADOOP_HOME", "/opt/hadoop home");
        pb.environment().remove("HADOOP_PREFIX");
        pb.environment().remove("HADOOP_CONF_DIR");
        Process p = pb.redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(60, TimeUnit.SECONDS);
        assertEquals("HADOOP_HOME /opt/hadoop home" + System.lineSeparator() + "ok" + System.lineSeparator(), out);
        assertEquals(0, p.exitValue());
    }
}
