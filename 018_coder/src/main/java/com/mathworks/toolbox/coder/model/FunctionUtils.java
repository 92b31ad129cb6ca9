/*
 * Helpers that turn MATLAB source, parsed into MTree trees, into coder model data: entry-point
 * descriptions, function names and signatures, specialized functions, and document intervals for
 * call sites and variables. Files are read through fileToEntryPointPrototype, which first parses
 * only the leading statement incrementally and falls back to parsing the whole source.
 * Node-to-offset lookups go through MTreeUtils and return null when a position is unavailable. The
 * class keeps no state beyond a compiled newline pattern and cannot be instantiated.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.plugin.EntryPoint;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

public final class FunctionUtils {

    /**
     * Matches CRLF before a lone LF or CR, so a Windows line break counts as one line end.
     */
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("\\r\\n|\\n|\\r");

    private FunctionUtils() {
    }

    @NotNull
    public static String getFunctionName(final File file) {
        // Any failure, such as a null prototype or a tree with no FUNCTION node, falls through to
        // the catch and uses the file name without its extension.
        try {
            final MTree prototype = fileToEntryPointPrototype(file);
            return prototype.findAsList(MTree.NodeType.FUNCTION).iterator().next().getFunctionName().getText();
        } catch (Exception e) {
            //name before the dot...
            return new FileLocation(file).getNameBeforeDot();
        }
    }

    @NotNull
    public static Function createSpecialization(@NotNull final Function function,
                                                final int algIdx,
                                                @NotNull final FunctionSpecializationId specializationId,
                                                @NotNull final FunctionFactory factory) {
        // The class uid of the specialization id does not appear in the generated name; only the
        // specialization id does.
        final String specParentName = "f" + algIdx + "_" + function.getName();
        // Example: function "foo" with algorithm index 2 and specialization id 3 gives "f2_foo_s3".
        final String specName = specParentName + "_s" + specializationId.getSpecializationId();
        return factory.createFunction(function.getFile(), function.getName(), specName, specializationId);
    }

    @Nullable
    public static MTree.Node getParentOfType(final MTree.Node startingNode, MTree.NodeType... nodeTypeToMatch) {
        MTree.Node parent = startingNode;
        while (parent != null && parent != MTree.NULL_NODE && !MTreeUtils.isType(parent, nodeTypeToMatch)) {
            parent = parent.getTrueParent();
        }
        return parent != null && Arrays.asList(nodeTypeToMatch).contains(parent.getType()) ? parent : null;
    }

    @Nullable
    public static MTree.Node getCallNode(final MTree.Node symbolNode) {
        MTree.Node callSubNode = symbolNode;
        // For a bracketed output list on the left of an assignment, such as [a, b] = foo(x), the
        // search moves to the right-hand side so that the call foo(x) is found.
        if (symbolNode.getType() == MTree.NodeType.LEFT_BRACKET &&
            symbolNode.getTrueParent().getParent() != null &&
            symbolNode.getTrueParent().getType() == MTree.NodeType.EQUALS &&
            symbolNode.getTrueParent().getRight() != null) {
            callSubNode = symbolNode.getTrueParent().getRight();
        }

        if (callSubNode.getType() == MTree.NodeType.CALL || callSubNode.getType() == MTree.NodeType.SUBSCR) {
            return callSubNode;
        } else {
            // Falls back to the nearest enclosing CALL or SUBSCR.
            final MTree.Node ancestor = getParentOfType(callSubNode, MTree.NodeType.CALL, MTree.NodeType.SUBSCR);
            if (ancestor != null) {
                return ancestor;
            } else if (symbolNode.getParent().getType() == MTree.NodeType.DOT &&
                       symbolNode.getParent().getRight().getType() == MTree.NodeType.FIELD &&
                       symbolNode.getParent().getParent().getType() == MTree.NodeType.SUBSCR) {
                return symbolNode.getParent().getParent();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns null when the caret is outside every function, for example in a script's top-level
     * code.
     */
    public static String getContainingFunctionName(final int caretPosition,
                                                   final NideSourceArtifact artifact) {
        final MTree.Node selectedNode = MTreeUtils.getNodeAtPosition(artifact.getCurrentMTree(),
                                                                     caretPosition,
                                                                     artifact.getCurrentDocument(),
                                                                     true);
        final MTree.Node containingFunctionNode = getParentOfType(selectedNode, MTree.NodeType.FUNCTION);
        return containingFunctionNode != null ? containingFunctionNode.getFunctionName().getText() : null;
    }

    /**
     * Only the first FUNCTION node in the prototype describes the entry point. Returns null when
     * the file cannot be read.
     */
    @Nullable
    public static EntryPoint getEntryPoint(@NotNull final File function) {
        final MTree prototype = fileToEntryPointPrototype(function);
        if (prototype == null) {
            return null;
        }
        final List<MTree.Node> funDefs = prototype.findAsList(MTree.NodeType.FUNCTION);

        final String fileName = function.getName();

        String funName;
        // When there is no function definition, these defaults stay in place: zero outputs, no
        // varargout and a null signature, with the name "unknown".
        int numOutputs = 0;
        boolean hasVarargout = false;
        String funDec = null;
        if (!funDefs.isEmpty()) {
            funName = funDefs.get(0).getFunctionName().getText();
            List<MTree.Node> outNodes = funDefs.get(0).getOutputArguments();
            // The output count includes varargout when it is declared, and hasVarargout records
            // its presence separately.
            numOutputs = outNodes.size();
            for (MTree.Node outNode : outNodes) {
                if (outNode.isTextSupported()) {
                    if (outNode.getText().equals("varargout")) {
                        hasVarargout = true;
                        break;
                    }
                }
            }
            funDec = getFunctionSignature(funDefs.get(0));
        } else {
            funName = "unknown";
        }

        final EntryPoint entryPoint = new EntryPoint(fileName, funName, numOutputs, hasVarargout);

        final List<String> varInfo = new ArrayList<String>(0);
        // Utilities.getEntryPointInputNames fills varInfo, and each name becomes an input owned by
        // the new entry point.
        Utilities.getEntryPointInputNames(prototype, varInfo);
        for (String vName : varInfo) {
            entryPoint.addInput(new InputDataProperty(entryPoint, vName));
        }
        entryPoint.setFunctionSignature(funDec);

        return entryPoint;
    }

    /**
     * Rebuilds a one-line declaration from the parsed arguments. An argument without text, such as
     * an ignored input, prints as "~". Example: outputs a and b with inputs x and an ignored
     * argument give "function [a, b] = foo(x, ~)". A function with no outputs and no inputs gives
     * "function [] = foo()".
     */
    private static String getFunctionSignature(final MTree.Node functionNode) {
        final List<MTree.Node> outputArgs = functionNode.getOutputArguments();
        final List<MTree.Node> inputArgs = functionNode.getInputArguments();

        final StringBuilder dec = new StringBuilder("function [");
        // The same formatter fills both the output list and the input list, appending ", " between
        // items but not after the last one.
        ParameterRunnable<List<MTree.Node>> pr = new ParameterRunnable<List<MTree.Node>>() {
            @Override
            public void run(List<MTree.Node> nodes) {
                for (int i = 0; i < nodes.size(); i++) {
                    MTree.Node n = nodes.get(i);
                    if (n.isTextSupported()) {
                        dec.append(n.getText());
                    } else {
                        dec.append("~");
                    }
                    if (i != nodes.size() - 1) {
                        dec.append(", ");
                    }
                }
            }
        };
        pr.run(outputArgs);
        dec.append("]");
        dec.append(" = ");
        dec.append(functionNode.getFunctionName().getText());
        dec.append("(");
        pr.run(inputArgs);
        dec.append(")");
        return dec.toString();
    }

    @Nullable
    public static MTree incrementalCodeToEntryPointPrototype(@NotNull final String file) {
        final Matcher newlineMatcher = NEWLINE_PATTERN.matcher(file);

        // trimInPlace writes the trimmed start and exclusive end of the current line into this
        // array, so no substring is created per line.
        int[] bounds = new int[2];
        int lastNewlineEnd = 0;
        StringBuilder contents = null;
        // Counts nesting of %{ and %} markers, which take effect only when they stand alone on a
        // trimmed line. Lines inside a block are skipped even if they do not start with %.
        int blockCommentDepth = 0;
        MTree result = null;

        while (newlineMatcher.find()) {
            final int newlineStart = newlineMatcher.start();
            final int newlineEnd = newlineMatcher.end();

            // Once accumulation has started, comment detection stops, and every later line is
            // appended unconditionally.
            if (contents == null) {
                final int length = trimInPlace(file, lastNewlineEnd, newlineStart, bounds);
                if (length <= 0) {
                    // skip empty lines
                } else if (length == 2 && file.regionMatches(bounds[0], "%{", 0, 2)) {
                    ++blockCommentDepth;
                } else if (length == 2 && file.regionMatches(bounds[0], "%}", 0, 2)) {
                    --blockCommentDepth;
                } else if (blockCommentDepth == 0 && file.charAt(bounds[0]) != '%') {
                    /* start of function or other noncomment statement. */
                    contents = new StringBuilder(newlineEnd - bounds[0]);
                }
            }

            if (contents != null) {
                // Appends from the previous line end, so the first line is added with its leading
                // whitespace and its line break.
                contents.append(file.substring(lastNewlineEnd, newlineEnd));
                // Reparses the whole accumulated text after each line, so a declaration that spans
                // several lines with continuations becomes valid only once its last line is in.
                result = MTree.parse(contents.toString());
                if (!result.isEmpty() && result.isValid()) {
                    return result;
                }
                // Clears a partial parse so that a failed final attempt returns null rather than
                // an invalid tree.
                result = null;
            }

            lastNewlineEnd = newlineEnd;
        }

        return result;
    }

    /**
     * Parses the file's first complete statement, normally the function declaration, falling back to the whole source.
     */
    @Nullable
    public static MTree fileToEntryPointPrototype(@NotNull final File file) {
        String contents;
        try {
            // A read failure is treated the same as missing content, and the method returns null.
            contents = CoderFileSupport.readMatlabSource(file);
        } catch (IOException e) {
            contents = null;
        }

        if (contents == null) {
            return null;
        }

        MTree prototype = incrementalCodeToEntryPointPrototype(contents);
        if (prototype == null) {
            prototype = MTree.parse(contents); // Fall back to parsing entire code
        }

        return prototype;
    }

    /**
     * Trims whitespace from the range starting at offset and ending before the third argument,
     * which is used as an exclusive end index. Returns the trimmed length. A range that is all
     * whitespace leaves both bounds at 0 and returns 0. Example: the text "  %{ " starting at
     * offset 10 gives bounds 12 and 14 and returns 2.
     */
    private static int trimInPlace(@NotNull final String str,
                                   final int offset,
                                   final int length,
                                   @NotNull final int[] bounds) {
        bounds[0] = 0;
        for (int i = offset; i < length; ++i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                bounds[0] = i;
                break;
            }
        }

        bounds[1] = 0;
        for (int i = length - 1; i >= offset; --i) {
            if (!Character.isWhitespace(str.charAt(i))) {
                bounds[1] = i + 1;
                break;
            }
        }

        return bounds[1] - bounds[0];
    }

    @Nullable
    public static Interval getCallSiteIntervalFromSource(@NotNull final NideSourceArtifact artifact,
                                                         final int caretPosition) {
        // Uses the baseline tree and document, not the current ones, and the screener's MTreeUtils
        // variant for the node lookup.
        final MTree.Node symbolNode = com.mathworks.toolbox.coder.screener.MTreeUtils.getNodeAtPosition(artifact.getBaselineMTree(), caretPosition, artifact.getBaselineDocument(), false);
        if (symbolNode != null) {
            final MTree.Node callNode = getCallNode(symbolNode);
            if (callNode != null) {
                return getIntervalForNode(callNode, artifact.getBaselineDocument());
            }
        }
        return null;
    }

    @Nullable
    public static Interval getIntervalForNode(final MTree.Node node,
                                              final BaseDocument document) {
        final int callSiteStart = MTreeUtils.getMinimumPosition(node, document);
        final int callSiteEnd = MTreeUtils.getMaximumPosition(node, document);
        // A negative start or end from MTreeUtils means the node has no position in the document,
        // so no interval is made.
        return callSiteStart >= 0 && callSiteEnd >= 0 ? new Interval(callSiteStart, callSiteEnd) : null;
    }

    @NotNull
    public static Function unspecialize(final Function function) {
        // Builds the unspecialized function from only the file and name, dropping the
        // specialization.
        return Function.unspecializedFunction(function.getFile(), function.getName());
    }

    @NotNull
    public static Map<Variable, List<Interval>> getVariableIntervals(final Collection<Variable> variables,
                                                                     final NideSourceArtifact artifact) {
        final Map<Function, Set<Variable>> reducedVariables = new HashMap<>();
        for (Variable variable : variables) {
            final Function function = unspecialize(variable.getFunction());
            Set<Variable> variablesInFcn = reducedVariables.get(function);
            if (variablesInFcn == null) {
                reducedVariables.put(function, variablesInFcn = new HashSet<>());
            }
            variablesInFcn.add(variable);
        }

        // The capacity of size / 0.75 lets the map hold every entry without rehashing at the
        // default load factor.
        final Map<Function, MTree.Node> pertinentFunctions = new HashMap<>((int) Math.ceil(reducedVariables.size() / 0.75));
        final List<MTree.Node> functions = new LinkedList<>(artifact.getCurrentMTree().findAsList(MTree.NodeType.FUNCTION));
        final Set<Function> functionSet = reducedVariables.keySet();
        for (Function function : functionSet) {
            // Removes each matched definition from the working list, so a definition is paired
            // with at most one function. Non-FUNCTION nodes are pruned on the first pass.
            for (Iterator<MTree.Node> itr = functions.iterator(); itr.hasNext(); ) {
                final MTree.Node node = itr.next();
                if (node.getType() != MTree.NodeType.FUNCTION) {
                    itr.remove();
                } else if (node.getFunctionName().getText().equals(function.getName())) {
                    pertinentFunctions.put(function, node);
                    itr.remove();
                }
            }
        }

        final Map<Variable, List<Interval>> result = new HashMap<>((int) Math.ceil(variables.size() / 0.75));
        final Set<Map.Entry<Function, Set<Variable>>> entries = reducedVariables.entrySet();
        for (Map.Entry<Function, Set<Variable>> varsPerFunction : entries) {
            final Function function = varsPerFunction.getKey();
            final MTree.Node functionNode = pertinentFunctions.get(function);
            if (functionNode == null) {
                continue;
            }

            // Groups the function's variables by name. Several variables can share a name, and
            // each of them receives every interval found for that name.
            final Map<String, Collection<Variable>> anonymousVariableMap = new HashMap<>((int) Math.ceil(varsPerFunction.getValue().size() / 0.75));
            for (Variable variable : varsPerFunction.getValue()) {
                if (!variable.getName().equals("~")) {
                    Collection<Variable> acc = anonymousVariableMap.get(variable.getName());
                    if (acc == null) {
                        anonymousVariableMap.put(variable.getName(), acc = new LinkedList<>());
                    }
                    acc.add(variable);
                } else {
                    // A variable named "~" matches each NOT-typed argument node of the definition,
                    // rather than matching by name.
                    final List<MTree.Node> outputNodes = functionNode.getInputArguments();
                    for (MTree.Node node : outputNodes) {
                        if (node.getType() == MTree.NodeType.NOT) {
                            addToVarIntervalMap(variable, getIntervalForNode(node, artifact.getCurrentDocument()), result);
                        }
                    }
                }
            }

            final List<MTree.Node> subNodes = functionNode.getSubtree();

            for (MTree.Node subNode : subNodes) {
                // A name with a dot, such as s.f, matches a DOT node whose left child is an
                // identifier and whose right child is a field. On a match, the continue skips the
                // plain-identifier check for that node.
                if (subNode.getType() == MTree.NodeType.DOT && subNode.getLeft() != null && subNode.getLeft().getType() == MTree.NodeType.ID &&
                    subNode.getRight() != null && subNode.getRight().getType() == MTree.NodeType.FIELD) {

                    final String nameString = (subNode.getLeft().isTextSupported() ? subNode.getLeft().getText() : "") + '.' +
                                        (subNode.getRight().isTextSupported() ? subNode.getRight().getText() : "");
                    if (anonymousVariableMap.containsKey(nameString)) {
                        final Collection<Variable> vars = anonymousVariableMap.get(nameString);
                        for (Variable variable : vars) {
                            addToVarIntervalMap(variable, getIntervalForNode(subNode, artifact.getCurrentDocument()), result);
                        }
                        continue;
                    }
                }

                // Only identifiers the parser marks as variables are matched, so a function call
                // with the same name is not counted.
                if (subNode.getType() == MTree.NodeType.ID && subNode.getAttribute() == MTree.Attribute.VARIABLE &&
                    anonymousVariableMap.containsKey(subNode.getText())) {

                    final Collection<Variable> vars = anonymousVariableMap.get(subNode.getText());
                    for (Variable variable : vars) {
                        addToVarIntervalMap(variable, getIntervalForNode(subNode, artifact.getCurrentDocument()), result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Appends the interval to the variable's list, creating the list the first time the variable
     * is seen.
     */
    private static void addToVarIntervalMap(final Variable variable,
                                            final Interval interval,
                                            final Map<Variable, List<Interval>> intervalCollection) {
        List<Interval> acc = intervalCollection.get(variable);
        if (acc == null) {
            intervalCollection.put(variable, acc = new LinkedList<>());
        }
        acc.add(interval);
    }

    @Nullable
    private static MTree.Node findFunctionNode(final MTree mTree, final String functionName) {
        final List<MTree.Node> functionDefs = mTree.findAsList(MTree.NodeType.FUNCTION);
        for (MTree.Node functionDef : functionDefs) {
            if (functionDef.getType() != MTree.NodeType.FUNCTION) {
                continue;
            }
            if (functionDef.getFunctionName().getText().equals(functionName)) {
                return functionDef;
            }
        }
        return null;
    }

    public static int getFunctionLineNumber(final MTree mTree, final String functionName) {
        final MTree.Node functionDef = findFunctionNode(mTree, functionName);
        // Returns 0 when the function is not defined in the tree.
        return functionDef != null ? functionDef.getStartLine() : 0;
    }

    public static boolean isWithinFunction(final String functionName,
                                           final MTree tree,
                                           final BaseDocument document,
                                           final int caretPosition) {
        final MTree.Node functionDef = findFunctionNode(tree, functionName);

        // The range includes the definition's start and excludes its end, so a caret exactly at
        // the end counts as outside.
        return functionDef != null &&
               MTreeUtils.getMinimumPosition(functionDef, document) <= caretPosition &&
               MTreeUtils.getMaximumPosition(functionDef, document) > caretPosition;
    }

    public static Set<String> getFunctionNames(final MTree tree) {
        final List<MTree.Node> functionDefs = tree.findAsList(MTree.NodeType.FUNCTION);
        final Set<String> functionNames = new HashSet<>();
        for (MTree.Node functionDef : functionDefs) {
            if (functionDef.getType() != MTree.NodeType.FUNCTION) {
                continue;
            }
            // Skips definitions whose name node is the Java null node, so unnamed definitions add
            // no entry.
            if (functionDef.getFunctionName().getType() != MTree.NodeType.JAVA_NULL_NODE) {
                functionNames.add(functionDef.getFunctionName().getText());
            }
        }
        return functionNames;
    }

    @Nullable
    public static Interval getFunctionSignatureInterval(final MTree tree,
                                                        final String functionName,
                                                        final BaseDocument document) {
        Interval signatureInterval = null;
        final MTree.Node functionDef = findFunctionNode(tree, functionName);
        // The interval runs from the start of the definition to the end of its left child. It is
        // null if the function is missing, has no body or left child, or lacks a document
        // position.
        if (functionDef != null && functionDef.getBody() != null && functionDef.getLeft() != null) {
            final int defStart = MTreeUtils.getMinimumPosition(functionDef, document);
            final int sigEnd = MTreeUtils.getMaximumPosition(functionDef.getLeft(), document);
            if (defStart > -1 && sigEnd > -1) {
                signatureInterval = new Interval(defStart, sigEnd);
            }
        }
        return signatureInterval;
    }

    @NotNull
    public static Map<File, Map<String, List<Function>>> mapSpecializations(final Map<File, List<Function>> reducedFuncs) {
        final Map<File, Map<String, List<Function>>> specializationsPerFile = new HashMap<>((int) Math.ceil(reducedFuncs.size() / 0.75));
        final Set<Map.Entry<File, List<Function>>> entries = reducedFuncs.entrySet();
        for (Map.Entry<File, List<Function>> e : entries) {
            final Map<String, List<Function>> specializations = new HashMap<>((int) Math.ceil(e.getValue().size() / 0.75));
            specializationsPerFile.put(e.getKey(), specializations);
            for (Function specialization : e.getValue()) {
                if (!specialization.isSpecialized()) {
                    continue;
                }
                List<Function> acc = specializations.get(specialization.getName());
                if (acc == null) {
                    specializations.put(specialization.getName(), acc = new LinkedList<>());
                }
                acc.add(specialization);
            }
        }
        return specializationsPerFile;
    }
}
