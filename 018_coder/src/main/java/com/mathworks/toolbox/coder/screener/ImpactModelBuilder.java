/*
 * Builds a call-tree impact model for MATLAB files aimed at code generation: each root file's
 * dependency tree is walked, each reachable MATLAB source (or the .m beside a .p) is parsed, and
 * the problems the target cannot handle are recorded per file. The walk then recurses into the
 * callees found at call sites. MTree gives the structure, MLexer tokens find coder.extrinsic
 * declarations, and MLint messages of severity 2 or more become syntax errors. One set of visited
 * locations is shared by all root walks, so each file is analysed once. Calls arrive through a
 * receiver, and each level waits on a latch until its file's calls are finished.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Holder;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.Tree;
import com.mathworks.widgets.text.mcode.MLexer;
import com.mathworks.widgets.text.mcode.MTokenInfo;
import com.mathworks.widgets.text.mcode.MLint;
import com.mathworks.widgets.text.mcode.MLintConfiguration;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;
import com.mathworks.widgets.text.mcode.MTree.NodeType;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringEscapeUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances only carry per-walk settings; buildImpactModel creates one for each root file and the
 * rest of the work is done by static helpers.
 */
public final class ImpactModelBuilder {
    private final ScreenerTarget fTarget;
    private final MatlabFunctionSupport fFunctionSupport;
    /**
     * When true, an interrupt or the shared flag ends the walk with false; when false, an
     * InterruptedException while waiting is rethrown as IllegalStateException.
     */
    private final boolean fRespectInterrupt;

    /**
     * Returns null only when interrupts are respected and a root file's walk reported that it
     * should stop; an IOException ends the loop and the model built so far is returned, including
     * files analysed before it.
     */
    @Nullable
    public static CallTreeImpactModel buildImpactModel(List<File> files, ScreenerTarget target,
            @Nullable MatlabFunctionSupport functionSupport, boolean respectInterrupt,
            AtomicBoolean interruptMatlab) {
        CallTreeImpactModel model = new CallTreeImpactModel(target);
        model.setRootFiles(files);
        try {
            // Shared by every root walk, so a file reached from two roots is analysed only the
            // first time.
            final Set<FileLocation> allFiles = new HashSet<FileLocation>();
            for (final File file : files) {
                // Each root file gets its own DependencyFileSystem rooted at that file, and the
                // walk starts at its ROOT location with no caller and an empty name stack.
                DependencyFileSystem dependencyFileSystem = new DependencyFileSystem(
                        RealFileSystem.getInstance().getEntry(new FileLocation(file)), target);
                final boolean keepGoing = new ImpactModelBuilder(target, functionSupport, respectInterrupt)
                        .addDependenciesRecursively(model, dependencyFileSystem, FileLocation.ROOT,
                                null, null, null, new LinkedHashSet<String>(),
                                new RescursionHelper(), allFiles, interruptMatlab);
                if (!keepGoing && respectInterrupt) {
                    return null;
                }
            }
        }
        catch (IOException ignore) {
        }
        return model;

    }

    /**
     * A null functionSupport is replaced with a default instance; MatlabFunctionSupport.init runs
     * at once on the MATLAB thread, otherwise it is handed to Matlab.whenMatlabReady.
     */
    private ImpactModelBuilder(ScreenerTarget target, @Nullable MatlabFunctionSupport functionSupport,
            boolean respectInterrupt) {
        fTarget = target;
        fRespectInterrupt = respectInterrupt;
        fFunctionSupport = functionSupport != null ? functionSupport : new MatlabFunctionSupport();
        if (NativeMatlab.nativeIsMatlabThread()) {
            MatlabFunctionSupport.init();
        }
        else {
            Matlab.whenMatlabReady(new Runnable() {
                @Override
                public void run() {
                    MatlabFunctionSupport.init();
                }
            });
        }
    }

    /**
     * Analyses the file at location and then recurses into each non-toolbox callee the file
     * actually calls; returns false to ask callers to stop, true otherwise, including for skipped
     * or already-seen files.
     */
    private boolean addDependenciesRecursively(CallTreeImpactModel model,
            DependencyFileSystem dependencyTree, FileLocation location,
            @Nullable String functionName, @Nullable FileLocation callerLocation,
            @Nullable Node callerNode, Set<String> functionNameStack,
            RescursionHelper recursionHelper, Set<FileLocation> allFiles,
            final AtomicBoolean interruptMatlab) {
        // Thread.interrupted also clears the thread's interrupt status, so the interrupt is
        // consumed by the first level that sees it.
        if (fRespectInterrupt && (Thread.interrupted() || interruptMatlab.get())) {
            return false;
        }
        // Released by the receiver's finished() or by the IOException handler, so the method never
        // returns before the file's calls have been read.
        final CountDownLatch latch = new CountDownLatch(1);
        final FileLocation actualLocation = dependencyTree.getLocation(location);
        final File actualFile = actualLocation.toFile();
        File sourceFile = actualFile;
        // The name is pushed before the visited check, so the caller's copy of the stack includes
        // it even when this file is skipped.
        if (functionName != null) {
            functionNameStack.add(functionName);
        }
        if (!allFiles.add(actualLocation)) {
            return true;
        }
        // Non-source files are skipped unless they are .p files with a usable sibling .m; the
        // model is still keyed by the .p file while the .m text is analysed.
        if (!CoderFileSupport.isMatlabSourceFile(actualFile)) {
            if (MLFileUtils.isPFile(actualFile.getPath())) {
                final File maybeSourceFile = findPSource(actualFile);
                if (maybeSourceFile == null) {
                    return true;
                }
                sourceFile = maybeSourceFile;
            }
            else {
                return true;
            }
        }
        // A holder because the anonymous receiver must write it; it keeps the result of the most
        // recent recursive call.
        final Holder<Boolean> keepGoingHolder = new Holder<Boolean>(true);

        try {
            final String source = CoderFileSupport.readMatlabSource(sourceFile);
            final MTree tree = MTree.parse(source, true);

            final Set<MTree.Node> extrinsicCallNodes = new HashSet<MTree.Node>();
            final ExtrinsicMap extrinsics = new ExtrinsicMap();
            // Maps each called name to its call nodes, leaving out "end" and names declared
            // extrinsic; extrinsics is filled here and used again below.
            final Map<String, List<Node>> callSites = findCallSites(fTarget, source, tree,
                    extrinsics, extrinsicCallNodes);
            // MLint runs with an empty configuration and the "eml" content type; its messages only
            // feed the syntax-error check in buildFileImpactModel.
            List<MLint.Message> msgs = MLint.getMessages(source, actualFile.getAbsolutePath(),
                    MLintConfiguration.createEmpty(), new MLint.DefaultCodeAnalyzerContentType(true,
                            "eml"));
            final FileImpactModel fileModel = buildFileImpactModel(fTarget, actualFile, msgs, tree,
                    extrinsics, source);
            // The file model is stored before any callee is visited, so toolbox problems found
            // later in the receiver are added to the stored instance.
            model.setFileImpact(actualFile, fileModel);

            dependencyTree.getList(location).readFunctions(
                    new AsyncReceiver<DependencyFileSystem.Call>() {
                        @Override
                        public boolean receive(DependencyFileSystem.Call call) {
                            final String functionName = call.getFunctionName();
                            String sourceFunctionName = call.getSourceFunctionName();
                            // Stays null when the call has no source function name, and in that
                            // case the callee is always followed.
                            Boolean nameStackContains = null;
                            if (sourceFunctionName != null) {
                                // False when the edge caller→callee would close a cycle in the
                                // call graph, which stops the recursion below.
                                nameStackContains = recursionHelper.add(sourceFunctionName,
                                        functionName);
                                if (functionNameStack.isEmpty()) {
                                    functionNameStack.add(sourceFunctionName);
                                }
                            }
                            final FileSystemEntry entry = call.getEntry();
                            boolean keepGoing = true;
                            // Only callees that this file's parse tree shows as call sites are
                            // recorded and followed.
                            if (callSites.containsKey(functionName)) {
                                final FileLocation location = dependencyTree
                                        .getLocation(entry.getLocation());
                                model.addInvocation(actualFile, location.toFile());
                                // Toolbox functions are never recursed into; unsupported ones
                                // become problems at every call site of that name.
                                if (DependencyFileSystem.isInToolbox(location.toString())) {
                                    if (!fFunctionSupport.isSupported(location, functionName,
                                            model.getTarget())) {
                                        fileModel.add(location.toFile(), functionName,
                                                callSites.get(functionName));
                                    }
                                }
                                else if (nameStackContains == null || nameStackContains) {
                                    // The name stack is copied, so names pushed while walking one
                                    // callee are not seen by its siblings.
                                    keepGoing = addDependenciesRecursively(model, dependencyTree,
                                            entry.getLocation(), functionName, actualLocation,
                                            tree.getRoot(), new LinkedHashSet<String>(
                                                    functionNameStack), recursionHelper, allFiles,
                                            interruptMatlab);
                                    keepGoingHolder.set(keepGoing);
                                }
                            }
                            // Returning false tells readFunctions to stop delivering calls.
                            return keepGoing;
                        }

                        @Override
                        public void finished() {
                            // Problems are sorted only once all calls for this file have been
                            // delivered, then the waiting thread is released.
                            fileModel.sortProblems();
                            latch.countDown();
                        }
                    }, interruptMatlab);
        }
        catch (IOException ignore) {
            // Without this the await below would block forever when reading or parsing the source
            // fails.
            latch.countDown();
        }
        try {
            latch.await();
        }
        catch (InterruptedException e) {
            if (fRespectInterrupt) {
                keepGoingHolder.set(false);
            }
            else {
                throw new IllegalStateException(e);
            }
        }
        return keepGoingHolder.get();
    }

    /**
     * Climbs from child and returns the first ancestor of the given type, or null at the top; a
     * step where current is the parent's next node is skipped, so a node that only follows a
     * matching node does not count as inside it.
     */
    @Nullable
    private static Node findParent(Node child, NodeType type) {
        Node current = child;
        while (current.getParent() == null || !current.getParent().getType().equals(type)
                || current.equals(current.getParent().getNext())) {
            if (current.getParent() == null || current.getParent() == MTree.NULL_NODE) {
                return null;
            }
            current = current.getParent();
        }
        return current.getParent();
    }

    /**
     * A function counts as nested when an enclosing FUNCTION exists and the function is not simply
     * that node's next node in sequence.
     */
    private static boolean isNestedFunction(Node functionNode) {
        Node parent = findParent(functionNode, NodeType.FUNCTION);
        if (parent == null) {
            return false;
        }
        return !functionNode.equals(parent.getNext());
    }

    /**
     * Runs each check in turn on one parsed file and adds what it finds; the target hook and the
     * syntax errors come last.
     */
    private static FileImpactModel buildFileImpactModel(ScreenerTarget target, File file,
            List<MLint.Message> syntaxErrors, MTree tree, ExtrinsicMap extrinsics, String source) {
        final FileImpactModel fileModel = new FileImpactModel(target, file, tree);

        // Curly braces directly under a CASE or anywhere inside ATTRIBUTES are not counted, nor
        // are cells indexed as varargin or varargout.
        if (!target.isSupportsCellArrays()) {
            fileModel.add(ScreenerProblemType.CELL_ARRAY, filter(MTreeUtils.findAsList(target,
                    source, tree, NodeType.LEFT_CURLY_BRACE), new Predicate<MTree.Node>() {
                @Override
                public boolean accept(Node node) {
                    return !NodeType.CASE.equals(node.getParent().getType())
                            && findParent(node, NodeType.ATTRIBUTES) == null;
                }
            }), filter(MTreeUtils.findAsList(target, source, tree, NodeType.CELL),
                    new Predicate<MTree.Node>() {
                        @Override
                        public boolean accept(Node node) {
                            if (node.getLeft().isTextSupported()
                                    && (node.getLeft().getText().equals("varargin") || node
                                            .getLeft().getText().equals("varargout"))) {
                                return false;
                            }
                            return true;
                        }
                    }));
        }

        // For HDL, every while loop is flagged, along with each break, continue or return that has
        // an enclosing for.
        if (target == ScreenerTarget.HDL) {
            fileModel.add(
                    ScreenerProblemType.UNSUPPORTED_HDL_CONTROL_FLOW,
                    MTreeUtils.findAsList(target, source, tree, NodeType.WHILE),
                    filter(MTreeUtils.findAsList(target, source, tree, NodeType.BREAK,
                            NodeType.CONTINUE, NodeType.RETURN), new Predicate<MTree.Node>() {
                        @Override
                        public boolean accept(Node node) {
                            return findParent(node, NodeType.FOR) != null;
                        }
                    }));
        }

        final List<Node> functionNodes = MTreeUtils.findAsList(target, source, tree,
                NodeType.FUNCTION);
        final List<Node> classNodes = MTreeUtils.findAsList(target, source, tree, NodeType.CLASSDEF);
        // Each nested function is reported as its own problem; files with no function or classdef
        // node skip the scan.
        if (!target.isSupportsNestedFunctions() && (!functionNodes.isEmpty() || !classNodes.isEmpty())) {
            for (Node functionNode : functionNodes) {
                if (isNestedFunction(functionNode)) {
                    fileModel.add(ScreenerProblemType.NESTED_FUNCTION, Arrays.asList(functionNode));
                }
            }
        }

        // An extrinsic declaration counts as misuse only when it sits inside a loop or a branch of
        // if, switch, elseif or else.
        fileModel.add(ScreenerProblemType.MISUSE_OF_EXTRINSIC,
                filter(findExtrinsicNodes(target, source, tree, extrinsics),
                        new Predicate<MTree.Node>() {
                            @Override
                            public boolean accept(Node node) {
                                return findParent(node, NodeType.FOR) != null
                                        || findParent(node, NodeType.WHILE) != null
                                        || findParent(node, NodeType.IF) != null
                                        || findParent(node, NodeType.PARFOR) != null
                                        || findParent(node, NodeType.SWITCH) != null
                                        || findParent(node, NodeType.ELSEIF) != null
                                        || findParent(node, NodeType.ELSE) != null;
                            }
                        }));

        target.extendAnalysis(tree, source, fileModel);

        // Only messages of severity 2 or higher are kept; each is tied to the node nearest its
        // position and its HTML escapes are decoded.
        for (MLint.Message msg : syntaxErrors) {
            if (msg.getSeverity() >= 2) {
                Node node = findNode(tree, msg);
                List<Node> nodeList = Arrays.asList(node);
                fileModel.add(ScreenerProblemType.SYNTAX_ERROR,
                        StringEscapeUtils.unescapeHtml(msg.getMessage()), nodeList);
            }
        }

        return fileModel;
    }

    /**
     * Maps each declaration offset to the nearest FIELD node at or before it; for example, a
     * declaration argument at offset 120 with a FIELD at 111 and none in 112 to 120 steps down to
     * 111.
     */
    private static List<Node> findExtrinsicNodes(ScreenerTarget target, String source, MTree tree,
            ExtrinsicMap extrinsics) {
        List<Node> result = new LinkedList<Node>();
        Map<Integer, Node> resultsByPosition = new HashMap<Integer, Node>();
        for (Node fieldNode : MTreeUtils.findAsList(target, source, tree, NodeType.FIELD)) {
            resultsByPosition.put(fieldNode.getPosition(), fieldNode);
        }
        for (int position : extrinsics.getPositions()) {
            // Declarations with no FIELD at or before them run down to -1 and add nothing.
            while (position >= 0 && !resultsByPosition.containsKey(position)) {
                --position;
            }
            if (resultsByPosition.containsKey(position)) {
                result.add(resultsByPosition.get(position));
            }
        }
        return result;
    }

    /**
     * Keeps the input order and returns a new list.
     */
    private static List<Node> filter(List<Node> nodes, Predicate<Node> predicate) {
        List<Node> filtered = new ArrayList<Node>();
        for (Node node : nodes) {
            if (predicate.accept(node)) {
                filtered.add(node);
            }
        }
        return filtered;
    }

    /**
     * The token scan for extrinsic declarations runs only when some field is accessed on "coder".
     */
    private static Map<String, List<Node>> findCallSites(ScreenerTarget target, String source,
            MTree tree, ExtrinsicMap extrinsics, Set<Node> extrinsicCallNodes) {
        if (mightHaveExtrinsics(target, source, tree)) {
            findExtrinsics(source, extrinsics);
        }
        final List<Call> calls = findCalls(target, source, tree);
        Map<String, List<Node>> functionNames = new HashMap<String, List<Node>>();

        for (Call call : calls) {
            final String functionName = call.getName();
            final Node callNode = call.getCallNode();
            // Collects calls made before the declaration: with the declaration at offset 50, a
            // call at 20 is collected and a call at 80 is not.
            if (extrinsics.isExtrinsic(functionName)
                    && !extrinsics.isExtrinsic(functionName, callNode.getPosition())) {
                extrinsicCallNodes.add(callNode);
            }
            // A name declared extrinsic anywhere in the file is never a call site, whatever the
            // call's position.
            if (!functionName.equals("end") && !extrinsics.isExtrinsic(functionName)) {
                List<Node> nodes = functionNames.get(functionName);
                if (nodes == null) {
                    nodes = new LinkedList<Node>();
                    functionNames.put(functionName, nodes);
                }
                nodes.add(callNode);
            }

        }
        return functionNames;
    }

    /**
     * True as soon as any FIELD node's dotted base is the identifier "coder".
     */
    private static boolean mightHaveExtrinsics(ScreenerTarget target, String source, MTree tree) {
        for (Node fieldNode : MTreeUtils.findAsList(target, source, tree, NodeType.FIELD)) {
            Node dot = fieldNode.getParent().getLeft();
            if (dot.isTextSupported() && dot.getText().equals("coder")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFunctionOrClassDefToken(String source) {
        final char[] chars = source.toCharArray();
        final MTokenInfo info = MLexer.getInstance().tokenizeLines(
                MLexer.getInstance().getInitialTokenizerState(), chars, 0, chars.length);

        /* Locate any possible function/classdef tokens. */
        for (int i = 0; i < info.getNumTokens(); ++i) {
            if (info.getToken(i) == 1 || info.getToken(i) == 25) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans token triples coder . extrinsic and records each string argument after them with its
     * source offset, up to the closing token.
     */
    private static void findExtrinsics(String source, ExtrinsicMap table) {
        final char[] chars = source.toCharArray();
        final MTokenInfo info = MLexer.getInstance().tokenizeLines(
                MLexer.getInstance().getInitialTokenizerState(), chars, 0, chars.length);

        /* Locate any 'extrinsics' declarations. */
        for (int i = 2; i < info.getNumTokens(); ++i) {
            if (info.getToken(i) == 40
                    && getToken(info, chars, i).equals("extrinsic")
                    && getToken(info, chars, i - 1).equals(".")
                    && getToken(info, chars, i - 2).equals("coder")) {
                /* We find a "coder.extrinsic" call; collect its string arguments */
                for (++i; i < info.getNumTokens() && info.getToken(i) != 53; ++i) {
                    if (info.getToken(i) == 44) {
                        String token = getToken(info, chars, i);
                        // Quoted tokens lose their first and last characters; for 'sin' the stored
                        // name is sin. A repeated name keeps only its last offset.
                        if (token.startsWith("'"))
                            token = token.substring(1, token.length() - 1);
                        table.declareExtrinsic(token, info.getOffset(i));
                    }
                }
            }
        }
    }

    /**
     * Cuts the token's text out of the source using its offset and length.
     */
    private static String getToken(MTokenInfo info, char[] chars, int i) {
        return new String(chars, info.getOffset(i), info.getTokenLength(i));
    }

    /**
     * Returns the node starting exactly at the message's line and column; otherwise the node whose
     * start and end lines are both strictly closer to the message line than the best so far.
     */
    private static MTree.Node findNode(MTree tree, MLint.Message msg) {
        MTree.Node candidate = null;
        int line = msg.getLineNumber();
        int col = msg.getStartColumn();
        int candidateStartLine = 0;
        int candidateEndLine = Integer.MAX_VALUE;
        for (Iterator<MTree.Node> i = tree.iterator(); i.hasNext();) {
            final MTree.Node node = i.next();
            if (node.getStartLine() == line && node.getStartColumn() == col) {
                return node;
            }
            else if (Math.abs(node.getStartLine() - line) < Math.abs(candidateStartLine - line)
                    && Math.abs(node.getEndLine() - line) < Math.abs(candidateEndLine - line)) {
                candidate = node;
                candidateStartLine = candidate.getStartLine();
                candidateEndLine = candidate.getEndLine();
            }
        }
        return candidate;
    }

    /**
     * Gathers three kinds of calls: CALL and DCALL nodes with a named function, top-level dotted
     * names as qualified names, and superclasses named in "a < b" expressions.
     */
    private static List<Call> findCalls(ScreenerTarget target, String source, final MTree tree) {
        List<Call> results = new ArrayList<Call>();
        for (Node node : MTreeUtils.findAsList(target, source, tree, NodeType.CALL, NodeType.DCALL)) {
            if (node.getLeft().isTextSupported()) {
                results.add(new Call(node.getLeft().getText(), node));
            }
        }
        Tree<MTree.Node> dotTree = MTreeUtils.findAsTree(target, source, tree, NodeType.DOT,
                NodeType.ID, NodeType.FIELD);
        MTree.Node dotRoot = dotTree.getRoot();
        final int dotChildCount = dotTree.getChildCount(dotRoot);
        // Only direct children of the dot tree's root are used, so the inner parts of a dotted
        // chain are not added as separate calls.
        for (int i = 0; i < dotChildCount; i++) {
            MTree.Node child = dotTree.getChild(dotRoot, i);
            if (child.getType() == NodeType.DOT) {
                results.add(new Call(assembleQualifiedName(child), child));
            }
        }

        /*
         * Handle cexpressions of the form: a < wg;
         */
        for (Node cexpr : MTreeUtils.findAsList(target, source, tree, NodeType.CEXPR)) {
            if (cexpr.getRight().getType() == NodeType.LT && cexpr.getRight().getRight() != MTree.NULL_NODE
                    && cexpr.getRight().getRight().isTextSupported()) {
                //ignore if a primitive base class
                if(!MatlabFunctionSupport.isPrimitiveBaseClass(cexpr.getRight().getRight().getText())) {
                    results.add(new Call(cexpr.getRight().getRight().getText(),  cexpr.getRight().getRight()));
                }
            }
        }
        
        return results;
    }

    /**
     * Builds the name recursively; for example, a.b.c parses as DOT(DOT(a,b),c) and gives "a.b.c".
     * An empty left part adds no leading dot, and any other node type gives "".
     */
    public static String assembleQualifiedName(Node node) {
        if (node.getType() == NodeType.DOT) {
            StringBuilder sb = new StringBuilder(assembleQualifiedName(node.getLeft()));
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(assembleQualifiedName(node.getRight()));
            return sb.toString();
        }
        else if ((node.getType() == NodeType.ID && node.isTextSupported())
                || (node.getType() == NodeType.FIELD) && node.isTextSupported()) {
            return node.getText();
        }
        else {
            return "";
        }
    }

    @Nullable
    private static File findPSource(File file) {
        // find the corresponding .m file if it exists
        assert (file.getName().endsWith(".p") || file.getName().endsWith(".P"));
        // Looks for a sibling with the same base name ending in .m, then .M, and returns null when
        // neither exists.
        String fileWithoutDotP = (new FileLocation(file)).getNameBeforeDot();
        File sibling = new File(file.getParentFile(), fileWithoutDotP + ".m");

        if (!sibling.exists()) { // try capital M
            sibling = new File(file.getParentFile(), fileWithoutDotP + ".M");
            if (!sibling.exists()) {
                return null;
            }
        }
        if (sibling.lastModified() > file.lastModified()) {
            return null; // the .m file is newer than the .p file, so it is not taken as its source
        }
        else {
            return sibling;
        }
    }
    
    /**
     * Pairs a called name with the node where the call occurs.
     */
    private static final class Call {
        private final String fName;
        private final MTree.Node fCallNode;

        Call(String name, MTree.Node callNode) {
            fName = name;
            fCallNode = callNode;
        }

        public String getName() {
            return fName;
        }

        public MTree.Node getCallNode() {
            return fCallNode;
        }
    }

    /**
     * Maps each extrinsic name to the source offset of its last declaration.
     */
    private static class ExtrinsicMap {
        private final Map<String, Integer> fExtrinsicPosition = new HashMap<String, Integer>();

        ExtrinsicMap() {
        }

        public boolean isExtrinsic(String name) {
            return fExtrinsicPosition.containsKey(name);
        }

        public boolean isExtrinsic(String name, int position) {
            return isExtrinsic(name) && fExtrinsicPosition.get(name) <= position;
        }

        public void declareExtrinsic(String name, int position) {
            fExtrinsicPosition.put(name, position);
        }

        public List<Integer> getPositions() {
            return new ArrayList<Integer>(fExtrinsicPosition.values());
        }
    }

    /**
     * Call-graph node whose identity is its name alone; equals and hashCode both use only fName.
     */
    private static class CallNode {
        private final Set<CallNode> fOutbound;
        private final String fName;
        /**
         * Soft-cached set of every node reachable from this one, including itself; it may be
         * cleared by the garbage collector or by an edge change and is rebuilt on demand.
         */
        private SoftReference<Set<CallNode>> fAllDownstream;

        CallNode(@NotNull String name) {
            fName = name;
            fOutbound = new HashSet<CallNode>();
        }

        /**
         * Refuses a self edge or an edge whose target already reaches this node: with a→b present,
         * adding b→a fails because a's closure contains b. Returns true even when the edge already
         * existed.
         */
        boolean addOutbound(CallNode callNode) {
            if (equals(callNode) || callNode.getClosureForNode().contains(this)) {
                return false;
            }
            if (fOutbound.add(callNode)) {
                fAllDownstream = null;
            }
            return true;
        }

        @NotNull
        private Set<CallNode> getClosureForNode() {
            Set<CallNode> allDownstream = fAllDownstream != null ? fAllDownstream.get() : null;
            if (allDownstream == null) {
                // Sized at four times the outbound count, but never below 16.
                allDownstream = new HashSet<CallNode>(Math.max(fOutbound.size() * 4, 16));
                allDownstream.add(this);
                for (CallNode node : fOutbound) {
                    allDownstream.addAll(node.getClosureForNode());
                }
                fAllDownstream = new SoftReference<Set<CallNode>>(allDownstream);
            }
            return allDownstream;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            CallNode callNode = (CallNode) o;

            if (!fName.equals(callNode.fName)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return fName.hashCode();
        }
    }

    /**
     * One instance per root walk, holding one node per function name.
     */
    private static class RescursionHelper {
        private final Map<String, CallNode> fNodes = new HashMap<String, CallNode>(30);

        RescursionHelper() {
        }

        /**
         * Returns whether the edge from caller to callee is allowed; known separates a new edge
         * from one already present, so only a new edge clears the caches.
         */
        boolean add(String sourceFunctionName, String callee) {
            final CallNode caller = getNode(sourceFunctionName);
            final CallNode calleeNode = getNode(callee);
            final boolean known = caller.fOutbound.contains(calleeNode);
            final boolean added = caller.addOutbound(calleeNode);
            if (added && !known) {
                // Any upstream closure may now be out of date, so all cached closures are dropped.
                for (CallNode node : fNodes.values()) {
                    node.fAllDownstream = null;
                }
            }
            return added;
        }

        @NotNull
        CallNode getNode(String functionName) {
            CallNode node = fNodes.get(functionName);
            if (node == null) {
                node = new CallNode(functionName);
                fNodes.put(functionName, node);
            }
            return node;
        }
    }
}
