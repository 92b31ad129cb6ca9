package com.mathworks.toolbox.coder.target;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.coder.app.CoderRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A project's hardware target settings are read per board with their types, changed and saved with the project; a
 * value its type cannot hold reads as none. */
class CoderTargetSettingsTest {

    @TempDir
    Path dir;

    @Test
    void boardSettingsAreReadChangedAndSaved() throws Exception {
        File file = dir.resolve("blink.prj").toFile();
        Files.write(file.toPath(), ("<deployment-project plugin=\"plugin.coder\"><configuration name=\"blink\" target=\"target.unifiedcoder\">"
                + "<param.target.Data><ctdata><configuredHardware><hardware version=\"1.0\"><name>Blink Board</name><customValues>"
                + "<entries key=\"ClockMHz\" value=\"48\" dataType=\"INTEGER\"/>"
                + "<entries key=\"Gain\" value=\"fast\" dataType=\"DOUBLE\"/>"
                + "<entries key=\"Verbose\" value=\"true\" dataType=\"BOOLEAN\"/>"
                + "<entries key=\"Port\" value=\"COM3\" dataType=\"STRING\"/>"
                + "</customValues></hardware></configuredHardware></ctdata></param.target.Data>"
                + "</configuration></deployment-project>").getBytes(StandardCharsets.UTF_8));

        Configuration configuration = CoderRegistry.getInstance().loadAndRegisterProject(file).getConfiguration();
        Map<String, Object> board = CoderTargetUtils.getTargetSettings(configuration, "Blink Board");
        assertEquals(48, board.get("ClockMHz"));
        assertEquals(Boolean.TRUE, board.get("Verbose"));
        assertEquals("COM3", board.get("Port"));
        assertNull(board.get("Gain"));
        assertTrue(CoderTargetUtils.getTargetSettings(configuration, "Other Board").isEmpty());

        Map<String, Object> changed = new HashMap<>(board);
        changed.put("ClockMHz", 72);
        changed.put("Gain", 0.5);
        CoderTargetUtils.marshalToConfiguration(Collections.singletonMap("Blink Board", changed),
                Collections.singletonMap("Blink Board", "1.1"), configuration);
        ProjectManager.forceSave(configuration.getProject());

        Configuration saved = ProjectManager.load(file, false, false).getConfiguration();
        Map<String, Object> reread = CoderTargetUtils.getTargetSettings(saved, "Blink Board");
        assertEquals(72, reread.get("ClockMHz"));
        assertEquals(0.5, reread.get("Gain"));
        assertEquals("COM3", reread.get("Port"));
        assertEquals("1.1", CoderTargetUtils.unmarshallFromConfiguration(saved).findByName("Blink Board").getVersion());
    }

    @Test
    void wholeNumberBeyondIntRangeReadsBack() throws Exception {
        File file = dir.resolve("clock.prj").toFile();
        Files.write(file.toPath(), ("<deployment-project plugin=\"plugin.coder\"><configuration name=\"clock\" target=\"target.unifiedcoder\">"
                + "</configuration></deployment-project>").getBytes(StandardCharsets.UTF_8));
        Configuration configuration = CoderRegistry.getInstance().loadAndRegisterProject(file).getConfiguration();

        CoderTargetUtils.marshalToConfiguration(Collections.singletonMap("Clock Board",
                Collections.<String, Object>singletonMap("TicksPerDay", 8640000000L)),
                Collections.singletonMap("Clock Board", "1.0"), configuration);
        assertEquals(8640000000L, CoderTargetUtils.getTargetSettings(configuration, "Clock Board").get("TicksPerDay"));
    }
}
