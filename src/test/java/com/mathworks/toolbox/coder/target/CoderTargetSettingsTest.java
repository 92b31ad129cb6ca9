package com.mathworks.toolbox.coder.target;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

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

    @Test
    void settingStoredAsTextReadsBackAsItsValue() {
        InvocationHandler board = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getId": return "Clock Board";
                case "isSaveAsString": return true;
                case "getDoNotStoreStorageKeys": return Collections.emptySet();
                case "getParameterInfo": return Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[] {CtParameterInfo.class}, (p, m, a) -> Collections.emptyList());
                default: return null;
            }
        };
        StorageModel storage = new StorageModel(new IntegratedCoderTargetManager.DefaultSerializer()) {
            @Override protected void persistChanges(Map<String, Map<String, Object>> data) {}
            @Override public Set<String> getStoredTargets() { return Collections.emptySet(); }
            @Override public String getStoredTargetVersion(String id) { return null; }
            @Override public String getSerialized() { return null; }
        };
        CoderTarget target = new CoderTarget((CoderTargetTemplate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CoderTargetTemplate.class}, board), storage, null, null);

        target.setStorageValue("Baud", 9600);
        assertEquals(9600, target.getStorageValue("Baud"));
        assertEquals("9600", storage.getPersistableData().get("Clock Board").get("Baud"));
    }

    @Test
    void resetBoardForgetsItsSettings() {
        CtDataMap map = CtDataMap.createDebugDataMap();
        map.setValue("board.port", "COM3");
        map.getNode("board").reset();
        assertNull(map.getNode("board.port").getValue());
    }
}
