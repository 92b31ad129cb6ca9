/*
 * Accumulates dependency vertices and edges, then wraps them in an immutable graph that can also
 * look up vertices by file. Every addDependency overload ends in the one that takes vertices plus
 * full per-end details. That overload resolves type strings through DependencyType and turns each
 * end into a component. Components are pooled in a map keyed by path and vertex, so repeated
 * references to the same place share one object. Edges are compared by their two components and
 * two types. Call build once all additions are done.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.graph;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.ThreadConfined;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices.FileVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices.VertexCreator;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.util.graph.graph.AbstractGraphBuilder;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ThreadCheck(access = ThreadConfined.class)
public class DependencyGraphBuilder extends AbstractGraphBuilder<DependencyGraph, DependencyVertex, DependencyEdge> {
    
    /**
     * Pool of components built so far, mapping each component to itself so that an equal new
     * instance can be swapped for the stored one. Equality here is path plus vertex only. This is
     * a plain HashMap, and the class is annotated as thread-confined.
     */
    private final Map<DependencyComponent, DependencyComponent> fComponentMap;
    
    public DependencyGraphBuilder() {
        fComponentMap = new HashMap<DependencyComponent, DependencyComponent>();
    }

    /**
     * Creates the vertex through VertexCreator from the type array and path, then hands it to the
     * base builder's addVertex, whose result is returned.
     */
    public DependencyVertex addVertex(final String[] vertexType, final String path) {
        return addVertex(VertexCreator.create(vertexType, path));
    }
    
    /**
     * Shortcut for adding a plain file vertex at the given path.
     */
    public DependencyVertex addFile(final String path) {
        return addVertex(new FileVertex(path));
    }
    
    /**
     * Convenience form whose relationship is always "Source". The name serves both as the
     * reference type and as each end's component type name.
     */
    public DependencyEdge addDependency(final DependencyVertex upstreamVertex, final String upstreamPath,
            final DependencyVertex downstreamVertex, final String downstreamPath, final String name) {
        return addDependency(upstreamVertex, upstreamPath, downstreamVertex, downstreamPath, "Source", name);
    }
    
    public DependencyEdge addDependency(final DependencyVertex upstreamVertex, final String upstreamPath,
            final DependencyVertex downstreamVertex, final String downstreamPath, final String relationship, final String name) {
        return addDependency(upstreamVertex, upstreamPath, name, 0, "", "", "", "", "",
                    downstreamVertex, downstreamPath, name, 0, "", "", "", "", "", relationship, name);
    }
    
    /**
     * Core overload. It converts the relationship and reference strings to DependencyType values
     * and builds or reuses a component for each end. It then passes an edge carrying those
     * components and types to the base addEdge and returns that call's result.
     */
    public DependencyEdge addDependency(final DependencyVertex upstreamVertex, final String upstreaPath,
            final String upstreamName, final int upstreamLine, final String upstreamFunc, final String upstreamBlock, final String upstreamSID, final String upstreamDesc, final String upstreamID,
            final DependencyVertex downstreamVertex, final String downstreamPath,
            final String downstreamName, final int downstreamLine, final String downstreamFunc, final String downstreamBlock, final String downstreamSID, final String downstreamDesc, final String downstreamID,
            final String relationship, final String name) {
        final DependencyType refType = DependencyType.getType(name);
        final DependencyType relationshipType = DependencyType.getType(relationship);
        // Only the upstream end passes true for removeLineNumber, so only its displayed name can
        // turn a bare number such as "42" into a readable line label. The downstream name keeps
        // the raw last path element. Either component is null when its path is null or empty.
        final DependencyComponent upstreamComponent = getComponent(upstreaPath, upstreamVertex, DependencyType.getType(upstreamName), upstreamLine, upstreamFunc, upstreamBlock, upstreamSID, upstreamDesc, upstreamID, refType, true);
        final DependencyComponent downstreamComponent = getComponent(downstreamPath, downstreamVertex, DependencyType.getType(downstreamName), downstreamLine, downstreamFunc, downstreamBlock, downstreamSID, downstreamDesc, downstreamID, refType, false);
        return addEdge(upstreamVertex, downstreamVertex, new ImmutableDependencyEdge(
                upstreamComponent,
                downstreamComponent,
                relationshipType, refType));
    }
    
    /**
     * Same as the core overload, except that both vertices are first created from their type
     * arrays and vertex paths via VertexCreator.
     */
    public DependencyEdge addDependency(final String[] upstreamVertexType, final String upstreamVertexPath, final String upstreamPath,
            final String upstreamName, final int upstreamLine, final String upstreamFunc, final String upstreamBlock, final String upstreamSID, final String upstreamDesc, final String upstreamID,
            final String[] downstreamVertexType, final String downstreamVertexPath,
            final String downstreamPath, final String downstreamName, final int downstreamLine, final String downstreamFunc, final String downstreamBlock, final String downstreamSID, final String downstreamDesc, final String downstreamID,
            final String relationship, final String name) {
        final DependencyVertex upstreamVertex = VertexCreator.create(upstreamVertexType, upstreamVertexPath);
        final DependencyVertex downstreamVertex = VertexCreator.create(downstreamVertexType, downstreamVertexPath); 
        return addDependency(upstreamVertex, upstreamPath, upstreamName, upstreamLine, upstreamFunc, upstreamBlock, upstreamSID, upstreamDesc, upstreamID,
                    downstreamVertex, downstreamPath, downstreamName, downstreamLine, downstreamFunc, downstreamBlock, downstreamSID, downstreamDesc, downstreamID,
                    relationship, name);
    }
    
    /**
     * File-to-file form: both ends become FileVertex objects. The downstream path is null, so the
     * edge has no downstream component.
     */
    public DependencyEdge addDependency(final String upstreamFile, final String downstreamFile, final String upstreamPath, final String name) {        
        return addDependency(new FileVertex(upstreamFile), upstreamPath,
                new FileVertex(downstreamFile), null, name);
    }
    
    @Override
    public DependencyGraph build() {
        // The returned graph also indexes every file vertex by its file; see
        // ImmutableDependencyGraph.
        return new ImmutableDependencyGraph(this);
    }
    
    /**
     * Returns null for a null or empty path; otherwise it returns the pooled component equal to a
     * newly built candidate. Equality ignores the type, line, function, block, SID and requirement
     * fields. So the first component seen for a given path and vertex keeps its details and
     * display names, and later calls with different details get that first object back.
     */
    private DependencyComponent getComponent(final String path, final DependencyVertex vertex,
            final DependencyType type, final int lineNumber, final String funcName, final String blockPath, final String sid, final String description,
            final String requireID, final DependencyType referenceType, final boolean removeLineNumber) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        final ImmutableDependencyComponent component = new ImmutableDependencyComponent(path, vertex, type, lineNumber, funcName, blockPath, sid, description, requireID, referenceType, removeLineNumber);
        DependencyComponent result = fComponentMap.get(component);
        if (result == null) {
            fComponentMap.put(component, component);
            result = component;
        }
        return result;
    }

    /**
     * Edge identity covers the two components and both types. This matches areEdgesEqual, so equal
     * edges hash alike. Objects.hash and Objects.equals accept the null components that
     * getComponent can return.
     */
    @Override
    protected int getEdgeHash(final DependencyEdge edge) {
        return Objects.hash(edge.getUpstreamComponent(),
                edge.getDownstreamComponent(),
                edge.getReferenceType(),
                edge.getRelationshipType());
    }

    @Override
    protected boolean areEdgesEqual(final DependencyEdge edge, final DependencyEdge other) {
        return Objects.equals(edge.getUpstreamComponent(), other.getUpstreamComponent()) &&
                Objects.equals(edge.getDownstreamComponent(), other.getDownstreamComponent()) && 
                Objects.equals(edge.getReferenceType(), other.getReferenceType()) && 
                Objects.equals(edge.getRelationshipType(), other.getRelationshipType());
    }
    
    /**
     * A plain value holder for an edge; either component may be null.
     */
    private static class ImmutableDependencyEdge implements DependencyEdge {

        private final DependencyComponent fUpstreamComponent;
        private final DependencyComponent fDownstreamComponent;
        private final DependencyType fRelationshipType;
        private final DependencyType fReferenceType;
        
        ImmutableDependencyEdge(final DependencyComponent upstreamComponent, final DependencyComponent downstreamComponent,
                final DependencyType relationshipType, final DependencyType referenceType) {
            fUpstreamComponent = upstreamComponent;
            fDownstreamComponent = downstreamComponent;
            fRelationshipType = relationshipType;
            fReferenceType = referenceType;
        }
        
        @Override
        public DependencyComponent getUpstreamComponent() {
            return fUpstreamComponent;
        }

        @Override
        public DependencyComponent getDownstreamComponent() {
            return fDownstreamComponent;
        }

        @Override
        public DependencyType getRelationshipType() {
            return fRelationshipType;
        }
        
        @Override
        public DependencyType getReferenceType() {
            return fReferenceType;
        }
        
        @Override
        public String toString() {
            // A null component, left by an empty path, prints as *root*. For example, an edge from
            // an empty upstream path to a/b.m with reference X and relationship Source prints
            // "*root* -> a/b.m (X : Source)".
            final String upstreamPath = fUpstreamComponent == null ? "*root*" :
                    fUpstreamComponent.getPath();
            final String downstreamPath = fDownstreamComponent == null ? "*root*" :
                fDownstreamComponent.getPath();
        
            return String.format("%s -> %s (%s : %s)", upstreamPath, downstreamPath, fReferenceType, fRelationshipType);
        }
    }
    
    private static class ImmutableDependencyComponent implements DependencyComponent {
        
        /**
         * Splits on the platform separator, on a forward slash, or on the ||TestHarness|| marker.
         * quoteReplacement doubles a backslash separator so it stays a literal inside the
         * character class.
         */
        private static final Pattern NAME_REGEX = Pattern.compile(
                "[" + Matcher.quoteReplacement(File.separator) + "/]|(\\|\\|TestHarness\\|\\|)");
        private static final Pattern TEST_HARNESS_REGEX = Pattern.compile("\\|\\|TestHarness\\|\\|");
        /**
         * Matches a whole string of digits, or two digit runs joined by a hyphen, capturing each
         * run.
         */
        private static final Pattern LINE_NUMBER_REGEX = Pattern.compile("^(\\d+)(?:-(\\d+))?$");

        private final String fDisplayName;
        private final String fDisplayPath;
        private final String fPath;
        private final DependencyVertex fVertex;
        private final DependencyType fType;
        private final int fLineNumber;
        private final String fEnclosingFunction;
        private final String fBlockPath;
        private final String fSID;
        private final String fRequirementDescription;
        private final String fRequirementID;
        
        private ImmutableDependencyComponent(final String path, final DependencyVertex vertex, final DependencyType type, final int lineNumber, 
                final String funcName, final String blockPath, final String sid, final String description, final String requireID, final DependencyType referenceType, final boolean removeLineNumber) {
            // The display name keeps the last element after splitting on any separator or harness
            // marker, while the display path splits only on the marker. For
            // "m||TestHarness||h/sub/7" the name is "7", or a line label when line handling
            // applies, and the display path is "h/sub/7".
            fDisplayName = customize(path, NAME_REGEX, referenceType, removeLineNumber);
            fDisplayPath = customize(path, TEST_HARNESS_REGEX, referenceType, removeLineNumber);
            fPath = path;
            fVertex = vertex;
            fType = type;
            fLineNumber = lineNumber;
            fEnclosingFunction = funcName;
            fBlockPath = blockPath;
            fSID = sid;
            fRequirementDescription = description;
            fRequirementID = requireID;
        }
        
        private String customize(final String source, final Pattern pattern, final DependencyType type, final boolean removeLineNumber) {
            final String[] pathElements = pattern.split(source);
            // Pattern.split drops trailing empty strings. A source made only of separators, such
            // as "/", yields no elements, so the name falls back to an empty string, while "a/b/"
            // yields "b".
            final String name = pathElements.length == 0 ? "" : pathElements[pathElements.length - 1];
            
            if (removeLineNumber && isCodeReference(type)) {
                // Replace a bare line number or line range with a readable label.
                // Extract a number from string of form:
                //   "<number>"
                //   "<number1>-<number2>"
                final Matcher matcher = LINE_NUMBER_REGEX.matcher(name);
                if (!matcher.matches()) {
                    return name;
                }
                
                // Group 2 is null when no hyphen range was present, which selects the single-line
                // label. "12-15" selects the range label with 12 and 15.
                final String num1 = matcher.group(1);
                final String num2 = matcher.group(2);
                if (num2 == null) {
                    return DependencyResources.getString("vertex.name.decoration.line", num1);
                } else {
                    return DependencyResources.getString("vertex.name.decoration.lines", num1, num2);
                }
            } else {
                return name;
            }
        }
        
        /**
         * A type counts as code when its base type is MATLAB_FILE, or when it is identical to
         * C_SOURCE or GENERATED_CODE.
         */
        private boolean isCodeReference(final DependencyType type) {
            return type.getBaseType() ==
                    Types.MATLAB_FILE ||
                    type == Types.C_SOURCE ||
                    type == Types.GENERATED_CODE;
        }
        
        @Override
        public String getName() {
            return fDisplayName;
        }
        
        @Override
        public String getDisplayPath() {
            return fDisplayPath;
        }
        
        @Override
        public String getPath() {
            return fPath;
        }
        
        @Override
        public DependencyVertex getVertex() {
            return fVertex;
        }
        
        @Override
        public DependencyType getType() {
            return fType;
        }
        
        @Override
        public int getLineNumber() {
            return fLineNumber;
        }
        
        @Override
        public String getEnclosingFunction() {
            return fEnclosingFunction;
        }
        
        @Override
        public String getBlockPath() {
            return fBlockPath;
        }
        
        @Override
        public String getSID() {
            return fSID;
        }
        
        @Override
        public String getRequirementID() {
            return fRequirementID;
        }
        
        @Override
        public String getRequirementDescription() {
            return fRequirementDescription;
        }
        
        @Override
        public boolean equals(final Object obj) {
            // Accepts any DependencyComponent implementation but compares only path and vertex,
            // consistent with hashCode. The other fields play no part, which is what lets
            // getComponent pool components by location.
            return obj instanceof DependencyComponent && equals((DependencyComponent) obj);
        }

        public boolean equals(final DependencyComponent other) {
            return other.getPath().equals(fPath) &&
                    other.getVertex().equals(fVertex);
        }
        
        @Override
        public int hashCode() {
            return Objects.hash(fVertex, fPath);
        }
        
        @Override
        public String toString() {
            return fPath;
        }
    }
    
    /**
     * An immutable graph built from the builder, plus an index from file to vertex.
     */
    private static class ImmutableDependencyGraph extends ImmutableGraph<DependencyVertex, DependencyEdge> implements DependencyGraph {
        
        private final Map<File, DependencyVertex> fFileMap;
        
        ImmutableDependencyGraph(final DependencyGraphBuilder builder) {
            super(builder);
            fFileMap = new ConcurrentHashMap<File, DependencyVertex>();
            // Only file vertices are indexed. If two vertices report the same file, the later one
            // in iteration order replaces the earlier one in the map.
            for (DependencyVertex vertex : getAllVertices()) {
                if (vertex.isFile()) {
                    final File file = vertex.getFile();
                    fFileMap.put(file, vertex);
                }
            }
        }


        @Override
        public Collection<File> getAllFiles() {
            // Returns a read-only view of the index's keys, not a copy.
            return Collections.unmodifiableSet(fFileMap.keySet());
        }

        @Override
        public DependencyVertex findVertex(File file) {
            // Returns null for a file with no file vertex; GraphUtils.getVertices relies on that
            // to skip the file.
            return fFileMap.get(file);
        }
        
    }
}
