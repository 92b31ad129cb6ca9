package com.mathworks.toolbox.coder.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The circuit graph viewer's reading and layout: a text network is read and laid out left to right by dot. */
class GraphViewerTest {

    @Test
    void readsATextNetworkAndLaysItOut(@TempDir Path dir) throws IOException {
        File file = dir.resolve("net.txt").toFile();
        Files.write(file.toPath(), "_in1\n< add1\nadd1\n> _in1\n< unitDelay1\nunitDelay1\n> add1\n".getBytes());
        Network network = SimpleNetworkReader.read(file);

        assertEquals(ComponentKind.PORT, network.getComponent("_in1").getType());
        assertEquals(ComponentKind.ADD, network.getComponent("add1").getType());
        assertEquals(ComponentKind.UNIT_DELAY, network.getComponent("unitDelay1").getType());
        assertEquals("[add1] -> [unitDelay1]", network.getComponent("unitDelay1").getInputs().get(0));

        Map<CircuitComponent, Dimension> sizes = new HashMap<CircuitComponent, Dimension>();
        for (CircuitComponent c : network.getComponents()) {
            sizes.put(c, new Dimension(30, 30));
        }
        Map<CircuitComponent, Rectangle> bounds = GraphvizAPI.layout(network, sizes);
        assertTrue(bounds.get(network.getComponent("_in1")).x < bounds.get(network.getComponent("add1")).x);
        assertTrue(bounds.get(network.getComponent("add1")).x < bounds.get(network.getComponent("unitDelay1")).x);
    }

    @Test
    void refusesAnUnknownComponentKind(@TempDir Path dir) throws IOException {
        File file = dir.resolve("bad.txt").toFile();
        Files.write(file.toPath(), "flux1\n".getBytes());
        assertThrows(IllegalArgumentException.class, () -> SimpleNetworkReader.read(file));
    }
}
