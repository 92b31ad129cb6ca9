package com.mathworks.toolbox.slproject.extensions.dependency.loadsave;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.actions.LoadGraphAction;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalyzer;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalyzerListener;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.ConstantData;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.DependencyManagerBase;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.FileAnalysisRegistry;
import com.mathworks.toolbox.slproject.project.util.termination.PollTerminator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The dependency viewer saves its graph and loads it again: a graph written as GraphML
 * by the serializer the save action lists reads back with the same files, dependencies and data; a
 * dependency manager saves the data its views register (a layout) with its graph and loads it back.
 */
class GraphMLSaveLoadTest {

    @Test
    void aSavedGraphLoadsWithItsFilesDependenciesAndData(@TempDir Path dir) throws Exception {
        File root = dir.toFile().getCanonicalFile();
        String main = new File(root, "main.m").getPath();
        String util = new File(root, "util/helper.m").getPath();
        String data = new File(root, "data.mat").getPath();
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        builder.addDependency(main, util, main, "helper");
        builder.addDependency(main, data, main, "load");
        SimpleGraphContainer container = new SimpleGraphContainer(builder.build());
        container.addData(new ConstantData<>("note", DependencyGraph.class, "first run"));

        GraphSerializer serializer = null;
        for (GraphSerializer candidate : GraphSerializerFinder.getWriteCapableSerializers()) {
            if (candidate.canRead() && candidate.getFilter().accept(new File("graph.graphml"))) {
                serializer = candidate;
            }
        }
        assertNotNull(serializer, "GraphML is offered for saving and loading");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.createWriter(root).write(out, container);
        GraphContainer loaded = serializer.createReader(root).read(new ByteArrayInputStream(out.toByteArray()));

        DependencyGraph graph = loaded.getDependencyGraph();
        Set<String> files = new HashSet<>();
        for (DependencyVertex vertex : graph.getAllVertices()) {
            files.add(vertex.getPath());
        }
        assertEquals(Set.of(main, util, data), files);
        Set<String> edges = new HashSet<>();
        for (DependencyEdge edge : graph.getAllEdges()) {
            edges.add(graph.getUpstreamVertex(edge).getPath() + " -> " + graph.getDownstreamVertex(edge).getPath());
        }
        assertEquals(Set.of(main + " -> " + util, main + " -> " + data), edges);
        assertEquals("first run", loaded.<DependencyGraph>getData("note").transform(graph));
    }

    @Test
    void aManagerSavesTheDataItsViewsRegisterAndLoadsItBack(@TempDir Path dir) throws Exception {
        File root = dir.toFile().getCanonicalFile();
        String main = new File(root, "main.m").getPath();
        String util = new File(root, "util.m").getPath();
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        builder.addDependency(main, util, main, "util");
        DependencyManager saving = new DependencyManagerBase(null, analyzer());
        saving.setDependencyGraph(new SimpleGraphContainer(builder.build()));
        saving.registerData(() -> new ConstantData<>("layout", DependencyGraph.class, "VERTICAL"));
        GraphSerializer serializer = graphML();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        saving.save(serializer.createWriter(root), out);

        DependencyManager loading = new DependencyManagerBase(null, analyzer());
        loading.load(serializer.createReader(root), new ByteArrayInputStream(out.toByteArray()));

        DependencyGraph graph = loading.getDependencyGraph();
        assertEquals(1, graph.getAllEdges().size());
        assertEquals("VERTICAL", loading.<DependencyGraph>getData("layout").transform(graph));
    }

    /**
     * The open action loads the file chosen with Open; a file highlighted in the dialog before Cancel is
     * not loaded.
     */
    @Test
    void theOpenActionLoadsNothingWhenTheDialogIsCancelled(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        File root = dir.toFile().getCanonicalFile();
        String main = new File(root, "main.m").getPath();
        File declined = saveGraph(root, "declined.graphml", main, new File(root, "old.m").getPath());
        File chosen = saveGraph(root, "chosen.graphml", main, new File(root, "new.m").getPath());
        List<Set<String>> loads = new CopyOnWriteArrayList<>();
        DependencyManager manager = new DependencyManagerBase(null, analyzer()) {
            @Override
            public void load(GraphSerializer.Reader reader, InputStream in) throws ProjectException {
                super.load(reader, in);
                loads.add(edges(getDependencyGraph()));
            }
        };
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame("graph");
            f.setSize(300, 200);
            f.setVisible(true);
            return f;
        });
        List<Exception> errors = new CopyOnWriteArrayList<>();
        ViewContext context = new ViewContext() {
            public Component getComponent() {
                return frame;
            }

            public void handle(Exception e) {
                errors.add(e);
            }
        };
        LoadGraphAction action = new LoadGraphAction(manager, root, context);
        try {
            answerOpenDialog(action, chooser -> {
                chooser.setSelectedFile(declined);
                chooser.cancelSelection();
            });
            answerOpenDialog(action, chooser -> {
                chooser.setSelectedFile(chosen);
                chooser.approveSelection();
            });
            Set<String> chosenEdges = Set.of(main + " -> " + new File(root, "new.m").getPath());
            // Both clicks have returned, so any load they queued has started once the project threads are idle.
            waitFor(() -> loads.contains(chosenEdges) && projectThreadsIdle() ? true : null);
            assertEquals(List.of(chosenEdges), loads, "only the file chosen with Open is loaded");
            assertEquals(List.of(), errors);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    private static File saveGraph(File root, String name, String from, String to) throws Exception {
        DependencyGraphBuilder builder = new DependencyGraphBuilder();
        builder.addDependency(from, to, from, "call");
        File file = new File(root, name);
        try (OutputStream out = new FileOutputStream(file)) {
            graphML().createWriter(root).write(out, new SimpleGraphContainer(builder.build()));
        }
        return file;
    }

    private static Set<String> edges(DependencyGraph graph) {
        Set<String> edges = new HashSet<>();
        for (DependencyEdge edge : graph.getAllEdges()) {
            edges.add(graph.getUpstreamVertex(edge).getPath() + " -> " + graph.getDownstreamVertex(edge).getPath());
        }
        return edges;
    }

    /** Runs the action as a click would, answers its open dialog, and waits until the action has returned. */
    private static void answerOpenDialog(LoadGraphAction action, Consumer<JFileChooser> answer) throws Exception {
        FutureTask<Void> click = new FutureTask<>(() -> action.actionPerformed(null), null);
        SwingUtilities.invokeLater(click);
        JFileChooser chooser = waitFor(() -> onEdt(() -> {
            for (Window window : Window.getWindows()) {
                JFileChooser found = window.isShowing() ? findChooser(window) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        }));
        SwingUtilities.invokeAndWait(() -> answer.accept(chooser));
        click.get(30, TimeUnit.SECONDS);
    }

    private static JFileChooser findChooser(Component c) {
        if (c instanceof JFileChooser) {
            return (JFileChooser) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JFileChooser found = findChooser(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean projectThreadsIdle() {
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(t -> t.getKey().getName().startsWith("Project Thread"))
                .allMatch(t -> Arrays.stream(t.getValue()).anyMatch(f -> "getTask".equals(f.getMethodName())));
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        for (int i = 0; i < 150; i++) {
            T found = probe.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    private static GraphSerializer graphML() {
        for (GraphSerializer candidate : GraphSerializerFinder.getWriteCapableSerializers()) {
            if (candidate.canRead() && candidate.getFilter().accept(new File("graph.graphml"))) {
                return candidate;
            }
        }
        return null;
    }

    private static DependencyAnalyzer analyzer() {
        return new DependencyAnalyzer() {
            public DependencyRegistry getRegistry() {
                return FileAnalysisRegistry.getInstance();
            }

            public GraphContainer analyze(DependencyAnalysisRequest request, DependencyAnalyzerListener listener,
                                          PollTerminator terminator) {
                throw new UnsupportedOperationException("no analysis here");
            }
        };
    }
}
