package com.mathworks.toolbox.parallel.hadoop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.hadoop.conf.Configuration;
import org.junit.jupiter.api.Test;

/** The job's configuration reaches the engine as text: it must come back whole. */
class SerializationUtilsTest {
    @Test
    void configurationRoundTripsThroughItsTextForm() throws Exception {
        final Configuration config = new Configuration(false);
        config.set("a", "b");
        final Configuration back = SerializationUtils.deserializeConfiguration(
                SerializationUtils.serializeConfiguration(config));
        assertEquals("b", back.get("a"));
    }
}
