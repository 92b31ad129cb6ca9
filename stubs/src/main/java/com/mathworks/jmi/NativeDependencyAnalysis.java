package com.mathworks.jmi;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisOption;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.DependencyAnalysisRequest;
import com.mathworks.toolbox.slproject.extensions.dependency.analysis.RequestBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.SimpleGraphContainer;
import com.mathworks.toolbox.slproject.extensions.dependency.loadsave.util.AnalysisOptionDataFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.managers.NativeDependencyManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the engine stand-in (see NativeMatlab): the engine's dependency analysis of a project,
 * which the project tool's dependency manager drives through an engine-side container
 * (Simulink.ModelManagement.Project.Dependency.Container.*). It is no full analysis: the files it
 * analyses are the host code files (.m), the analyzable extension its registry reports
 * (Simulink.ModelManagement.Project.Dependency.getRegistryInfo); every project file is a vertex, and
 * a code file that names another project code file's function (outside comments and strings)
 * depends on it ("a.m calls b" gives the edge a.m -> b.m). The container reports its progress and
 * hands each new graph to the manager's adaptor (statusUpdated, graphUpdated), as the engine does,
 * with the options it was given (incremental, user-requested) as the graph's analysis option data;
 * a graph set from Java is handed back the same way. It keeps no cache file. A rename's refactoring
 * (Simulink.ModelManagement.Project.Dependency.refactor) updates a use of a renamed code file: where the
 * using file's code (or the renamed file's own, for its declared name) names the old file's function,
 * it names the new file's.
 */
public final class NativeDependencyAnalysis {

    private static final String CONTAINER = "Simulink.ModelManagement.Project.Dependency.Container.";
    private static final String REGISTRY_INFO = "Simulink.ModelManagement.Project.Dependency.getRegistryInfo";
    private static final String REFACTOR = "Simulink.ModelManagement.Project.Dependency.refactor";
    private static final String CODE_EXTENSION = ".m";
    private static final String REFERENCE_TYPE = "MATLABFile,FunctionCall";
    private static final String NAME_TYPE = "MATLABFile,Name";
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z]\\w*");
    private static final Pattern STRING = Pattern.compile("\"[^\"]*\"|(?<![\\w)\\]}'.])'[^']*'");

    private NativeDependencyAnalysis() {
    }

    /** The engine's answer to this call, or null when it is none of the dependency analysis's. */
    public static Object answer(final String function, final Object[] args) {
        if (REGISTRY_INFO.equals(function)) {
            return new Object[] {new String[] {CODE_EXTENSION}, new String[] {REFERENCE_TYPE, NAME_TYPE}, new String[0]};
        }
        if (REFACTOR.equals(function)) {
            refactor(((DependencyVertex) args[1]).getFile(), baseName(((DependencyVertex) args[2]).getFile()),
                     baseName(new File((String) args[4])));
            return null;
        }
        if ((CONTAINER + "createContainer").equals(function)) {
            return new MLArrayRef(new Container((NativeDependencyManager.AnalysisAdaptor) args[0]));
        }
        if (args == null || args.length == 0 || !(args[0] instanceof MLArrayRef)
                || !(((MLArrayRef) args[0]).getData() instanceof Container)) {
            return null;
        }
        final Container container = (Container) ((MLArrayRef) args[0]).getData();
        if ((CONTAINER + "graphInNativeContainerIsEmpty").equals(function)) {
            return new boolean[] {container.fGraph.getDependencyGraph().getAllVertices().isEmpty()};
        } else if ((CONTAINER + "setJavaGraphInNativeContainer").equals(function)) {
            container.setGraph((GraphContainer) args[1]);
        } else if ("analyze".equals(function)) {
            container.analyze(new RequestBuilder().setOption(DependencyAnalysisOption.INCREMENTAL_ANALYSIS, (Boolean) args[1])
                    .setOption(DependencyAnalysisOption.USER_REQUESTED, (Boolean) args[2]).create());
        } else if ("setCachePath".equals(function)) {
            container.fCachePath = (String) args[1];
        } else if ("getCachePath".equals(function)) {
            return container.fCachePath;
        }
        return null;
    }

    private static String baseName(final File file) {
        return file.getName().replaceFirst("\\.[^.]*$", "");
    }

    /** The code of a line: its strings blanked (the same length), its comment left out. */
    private static String codeOf(final String line) {
        final String code = STRING.matcher(line).replaceAll(string -> " ".repeat(string.group().length()));
        return code.indexOf('%') < 0 ? code : code.substring(0, code.indexOf('%'));
    }

    /** The file's code names the function to instead of from (comments and strings stay). */
    private static void refactor(final File file, final String from, final String to) {
        try {
            final String[] lines = Files.readString(file.toPath(), StandardCharsets.UTF_8).split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                final StringBuilder line = new StringBuilder(lines[i]);
                final Matcher identifiers = IDENTIFIER.matcher(codeOf(lines[i]));
                for (int shift = 0; identifiers.find(); ) {
                    if (identifiers.group().equals(from)) {
                        line.replace(identifiers.start() + shift, identifiers.end() + shift, to);
                        shift += to.length() - from.length();
                    }
                }
                lines[i] = line.toString();
            }
            Files.writeString(file.toPath(), String.join("\n", lines), StandardCharsets.UTF_8);
        } catch (IOException unwritable) {
            throw new UncheckedIOException(unwritable);
        }
    }

    private static final class Container {
        private final NativeDependencyManager.AnalysisAdaptor fAdaptor;
        private GraphContainer fGraph = new SimpleGraphContainer(new DependencyGraphBuilder().build());
        private String fCachePath;

        Container(final NativeDependencyManager.AnalysisAdaptor adaptor) {
            fAdaptor = adaptor;
        }

        void setGraph(final GraphContainer graph) {
            fGraph = graph;
            fAdaptor.graphUpdated(graph);
        }

        void analyze(final DependencyAnalysisRequest options) {
            final Map<String, File> codeFiles = new LinkedHashMap<String, File>();
            final Set<File> files = new LinkedHashSet<File>();
            for (final char[] row : fAdaptor.getProjectFiles()) {
                final File file = new File(new String(row).trim());
                if (file.isFile()) {
                    files.add(file);
                    final String name = file.getName();
                    if (name.endsWith(CODE_EXTENSION)) {
                        codeFiles.put(name.substring(0, name.length() - CODE_EXTENSION.length()), file);
                    }
                }
            }
            fAdaptor.statusUpdated("AnalysisStarted", codeFiles.size(), "");

            final DependencyGraphBuilder builder = new DependencyGraphBuilder();
            final Map<File, DependencyVertex> vertices = new LinkedHashMap<File, DependencyVertex>();
            for (final File file : files) {
                vertices.put(file, builder.addFile(file.getPath()));
            }
            int count = 0;
            for (final File file : codeFiles.values()) {
                if (fAdaptor.statusUpdated("AnalyzingNode", ++count, file.getPath())) {
                    fAdaptor.statusUpdated("AnalysisFinished", count, "");
                    return;
                }
                for (final String name : namesUsed(file)) {
                    final File called = codeFiles.get(name);
                    if (called != null && !called.equals(file)) {
                        builder.addDependency(vertices.get(file), file.getPath(),
                                              vertices.get(called), called.getPath(), REFERENCE_TYPE);
                    }
                }
            }
            fAdaptor.statusUpdated("AnalysisFinishing", count, "");
            setGraph(new SimpleGraphContainer(builder.build()).addData(new AnalysisOptionDataFactory(options).create()));
            fAdaptor.statusUpdated("AnalysisFinished", count, "");
        }

        /** The identifiers of the code, its comments and strings left out. */
        private static Set<String> namesUsed(final File file) {
            final Set<String> names = new LinkedHashSet<String>();
            try {
                for (final String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    final Matcher identifiers = IDENTIFIER.matcher(codeOf(line));
                    while (identifiers.find()) {
                        names.add(identifiers.group());
                    }
                }
            } catch (IOException unreadable) {
                // An unreadable file names nothing.
            }
            return names;
        }
    }
}
