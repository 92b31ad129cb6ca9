/*
 * Turns a type inference result into this model's functions, variables, expressions, errors, class
 * infos and call tree, and resolves variables by function and location ID. setData drives it: a
 * first pass creates a base Function for each inferred function that has a script and counts class
 * and function specializations, and a second pass parses each user-visible script and walks its
 * locations in parse-tree order. Variable references go to a PartialVariableTracker, which groups
 * them into PartialVariable trees, builds Variables and registers an MxContext per location in
 * fMxContexts; other locations become Expressions. Results are published together in one batch of
 * change events.
 */
package com.mathworks.toolbox.coder.model;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.mi.LineMapper;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;
import com.mathworks.util.MutableInt;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

/**
 * A specialized model implementation for inference results produced by the Coder Inference module.
 */
public class InferenceModel extends UnifiedModel {
   /**
    * Lower-case inference node type names treated as variable references; processMxInfoLocation
    * lower-cases each location's type with the English locale before testing membership. The "."
    * and "struct_val" entries mark field accesses, which the tracker handles as unordered,
    * qualified references.
    */
   private static final Set<String> INFERENCE_VARIABLE_NODE_TYPES = Utilities.constantSet(new String[]{"var", //NON-NLS
                                                                               "globalvar", //NON-NLS
                                                                               "persistentvar", //NON-NLS
                                                                               "inputvar", //NON-NLS
                                                                               "outputvar", //NON-NLS
                                                                               "globalvar", //NON-NLS
                                                                               ".", //NON-NLS
                                                                               "struct_val", //NON-NLS
                                                                               "(type cast)"}); //NON-NLS
   /**
    * Matches each parenthesized span non-greedily, from an opening parenthesis to the nearest
    * closing one, so index and argument text can be stripped from access paths: "s(2).f(k)"
    * becomes "s.f".
    */
   private static final Pattern QUALIFIED_NAME_CLEANER = Pattern.compile("(\\().*?(\\))");

   /**
    * Functions that received a parse tree in setData, in inference order; getFunctions, findFile
    * and getMainFunction read this list, and setData clears it first.
    */
   private final List<Function> fFunctions = new ArrayList<Function>();
   /**
    * Canonical files of scripts flagged user visible; the call tree only links functions whose
    * files are in this set.
    */
   private final Set<File> fUserScripts = new HashSet<File>();
   /**
    * One-based inference IDs (array index plus one) of functions whose script is user visible,
    * rebuilt by each setData.
    */
   private final Set<Integer> fUserFunctionIds = new HashSet<Integer>();
   /**
    * The three-argument createFunction throws IllegalStateException when this is null, so it works
    * only while setData runs.
    */
   private FunctionSpecializationHelper fFunctionSpecHelper; // Only kept around during setData

   /**
    * Maps subsets of the source code text for a given function to information encapsulated in {@link InferenceMI.MxInfo}
    * objects.
    */
   private Map<MxKey, MxContext> fMxContexts;

   /**
    * Maps function ID values assigned by inference to built-time Function objects.
    */
   private Map<Integer, Function> fFunctionsById;

   /**
    * When true, the tracker keys each variable name by its mxInfo ID, so one name inferred with
    * several types yields several specializations, and doBuildVariables builds FineGrainedVariable
    * objects that carry source spans.
    */
   public boolean isSupportsVariableSpecialization() {
      return true;
   }

   /**
    * When true, processFunction names functions by class UID and specialization number, and
    * FunctionSpecializationHelper counts methods per classdef UID instead of pooling them under
    * the null key.
    */
   protected boolean isFirstClassClassSupport() {
      return true;
   }

   @Override
   public List<Function> getFunctions() {
      // A copy, so callers cannot change this model's list and do not see it rebuilt by a later
      // setData.
      return new ArrayList<Function>(fFunctions);
   }

   public Set<File> getUserScripts() {
      return Collections.unmodifiableSet(fUserScripts);
   }

   /**
    * Retrieve the {@link Variable} instance whose inferred type information contains the variable represented in
    * {@code variableLocation}.
    *
    * @param function       Function context of the variable reference
    * @param variableLocation Location ID of the variable in {@code function}
    * @return The corresponding {@link Variable} instance whose type information contains the entity represented by
    *         {@code variableLocation}, or {@code null} if not found
    */
   @Nullable
   public final Variable getVariableByLocationId(Function function, int variableLocation) {
      // Only contexts registered by doBuildVariables for a location of this function qualify; a
      // location that became only an expression, or was never visited, gives null.
      final MxContext ctx = getMxContext(function, variableLocation, MxEntityType.VARIABLE);
      return ctx != null ? ctx.getVariable() : null;
   }

   /**
    * Returns the {@link Function} instance associated to the specified ID assigned by inference.
    *
    * @param functionId Absolute ID (positive) assigned by inference.
    * @return The function whose inference ID was {@code functionId}, or {@code null} if none.
    */
   @Nullable
   public Function getFunctionById(final int functionId) {
      // Keys are the inference array index plus one. The map is null before the first setData with
      // data and after setData(null), so lookups then return null.
      return fFunctionsById != null ? fFunctionsById.get(functionId) : null;
   }

   /**
    * Retrieve the child {@link Variable} instance associated to the variable at {@code variableLocation} whose base
    * (unqualified) name matches {@code name}.
    *
    * @param function       Function context
    * @param variableLocation Location ID of the parent variable in {@code function}
    * @param name           Simple variable name (non-qualified with parent variable name) of the child to retrieve
    * @return The matching {@link Variable} child instance, or {@code null} if not found
    */
   @Nullable
   public final Variable getChildVariable(final Function function,
                                          final int variableLocation,
                                          final String name) {
      // Resolution tries three steps: a registered location key for the child, then a structural
      // search through the parent's child tree, then the parent variable itself. The structural
      // search tokenizes name and treats its first token as the parent, so "s.f" under parent s
      // finds field f, while a single token gives the parent. Once a parent context is found, the
      // result is never null.
      final MxContext parentContext = getMxContext(function, variableLocation, MxEntityType.VARIABLE);
      if (parentContext != null) {
         // A child without any source location is stored with a null key, so this step fails for
         // it and the structural search below is used.
         final MxKey childKey = parentContext.getChildKey(name);
         if (childKey != null) {
            final MxContext ctx = fMxContexts.get(childKey);
            if (ctx != null && ctx.getMxEntityType() == MxEntityType.VARIABLE) {
               return ctx.getVariable();
            }
         }

         final Variable childVariable = parentContext.getChildVariable(name);
         return childVariable != null ? childVariable : parentContext.getVariable();
      }

      return null;
   }

   /**
    * Retrieve the context associated to {@code function} and {@code variableLocation}.
    *
    * @param function       A function instance
    * @param variableLocation Location in {@code function}
    * @param type           The context type (i.e. {@link MxEntityType#VARIABLE} expected
    * @return An {@link MxContext} instance associated to {@code function} and {@code variableLocation},
    *         or {@code null} none found
    */
   @Nullable
   private MxContext getMxContext(final Function function,
                                  final int variableLocation,
                                  @Nullable final MxEntityType type) {
      // Keys compare by function and location ID, so a freshly built MxKey finds the registered
      // context. A null type accepts any context kind.
      final MxContext ctx = fMxContexts != null ? fMxContexts.get(new MxKey(function, variableLocation)) : null;
      return ctx != null && (type == null || ctx.getMxEntityType() == type) ? ctx : null;
   }

   /**
    * Rebuilds the whole model from inference, or clears it when inference is null. Order matters:
    * every function must be created and registered with the class and specialization trackers
    * before the second pass asks for specialization IDs, and all functions must be processed
    * before call sites are resolved, since call sites refer to functions by ID. Expressions,
    * errors, class infos and the call tree are handed to the model only at the end.
    */
   @SuppressWarnings({"NestedTryStatement", "ConstantConditions"})
   public final void setData(final InferenceMI.Inference inference) {
      final List<Expression> expressions = new LinkedList<Expression>();
      final List<BuildError> errors = new LinkedList<BuildError>();
      Map<Function, ClassInfo> classInfos = null;

      // Shared state is reset first, so a call with null inference leaves no functions, scripts or
      // metadata from earlier data.
      fFunctionsById = null;
      fFunctions.clear();
      setVariableKinds(new MetadataTree<VariableKind>());
      setFieldNatures(new MetadataTree<FieldNature>());

      final CallTree callTree = new CallTree();
      fUserFunctionIds.clear();
      fUserScripts.clear();

      // Maps each raw script path to its canonical File, so every Function created for one script
      // shares that File and set lookups on files agree.
      final Map<File, File> scriptFiles = new HashMap<File, File>();

      if (inference != null) {
         final InferenceData data = new InferenceData(inference);

         // Create a set of unique File entities for use in the Function constructor
         for (final InferenceMI.InferScript script : inference.scripts) {
            final File scriptFile = CoderFileSupport.getCanonicalFile(script.scriptPath);
            scriptFiles.put(script.scriptPath, scriptFile);
            // Functions from scripts that are not user visible are still created, but they are
            // left out of the call tree.
            if (script.isUserVisible) {
               fUserScripts.add(scriptFile);
            }
         }

         // Indexed by 0-based position in inference.functions; a slot stays null for a function
         // with no script or no name, and the later loops skip such slots.
         final Function[] inferenceFunctions = new Function[inference.functions.length];
         // The capacity divides by the default 0.75 load factor so the map need not grow: 30
         // functions give ceil(40.0) = 40.
         fFunctionsById = new HashMap<Integer, Function>((int) Math.ceil(inferenceFunctions.length / 0.75));
         // Parse trees are cached per 0-based script index, so a script holding several functions
         // is parsed once.
         final MTree[] functionTrees = new MTree[inference.scripts.length];

         // One document reused for every function; its text is replaced with the function's script
         // before error positions are turned into parse-tree nodes.
         final BaseDocument doc =
            new BaseDocument(MLanguage.INSTANCE.createDefaultKit().getClass(), false);
         // Script texts are keyed by canonical file; the LineMapper below reads them to turn
         // call-site offsets into line numbers.
         final Map<File, String> scriptTexts = new HashMap<File, String>((int) Math.ceil(inferenceFunctions.length / 0.75));
         final ClassSpecializationTracker classSpecTracker = new ClassSpecializationTracker();
         fFunctionSpecHelper = new FunctionSpecializationHelper();
         // Supplies text only for scripts whose text was collected; any other file gets a null
         // reader.
         final LineMapper lineMapper = new LineMapper() {
            @Override
            @Nullable
            protected Reader getReader(final File file) throws IOException {
               return scriptTexts.containsKey(file) ? new StringReader(scriptTexts.get(file)) : null;
            }
         };
         // A fresh context map for this run; doBuildVariables fills it and asserts that no key is
         // registered twice.
         fMxContexts = new HashMap<MxKey, MxContext>(100);

         // Create Functions and scan for first-class coder.classdef classes
         for (int i = 0; i < inference.functions.length; i++) {
            final InferenceMI.InferFcnInfo fcn = inference.functions[i];
            // scriptID is 1-based; a value of zero or below means no script, and the function is
            // then skipped in both passes.
            if (fcn.scriptID - 1 >= 0) {
               final InferenceMI.InferScript theScript = inference.scripts[fcn.scriptID - 1];
               // Gives null when the inference function has no name; otherwise the helper also
               // counts the new Function toward specialization numbering.
               inferenceFunctions[i] = createFunction(theScript, fcn, scriptFiles);
               if (theScript.isUserVisible) {
                  fUserFunctionIds.add(i + 1);
               }
               // Stored under the canonical file so the line mapper and the call tree use the same
               // key.
               if (theScript.scriptText != null) {
                  scriptTexts.put(scriptFiles.get(theScript.scriptPath), theScript.scriptText);
               }
               // Only methods with both a class UID and a class name are registered, and the class
               // table below is sized from the largest of these UIDs.
               if (fcn.classdefUID > -1 && fcn.className != null) {
                  classSpecTracker.registerFunctionClass(fcn);
               }
            }
         }

         // Must come after the loop, because the table is indexed by classdef UID and sized from
         // the largest UID registered.
         final ClassInfo[] classInfoTable = classSpecTracker.createAndGetClassInfos();
         classInfos = new HashMap<Function, ClassInfo>((int) Math.ceil(inferenceFunctions.length / 0.75));

         // Counting is complete only now; postProcess settles the counters that
         // getNextSpecializationId hands out in the next loop.
         fFunctionSpecHelper.postProcess();

         for (int i = 0; i < inference.functions.length; i++) {
            final InferenceMI.InferFcnInfo fcn = inference.functions[i];
            Function fcnLibFcn = inferenceFunctions[i];
            // Second pass: only functions created in the first pass take part.
            if (fcnLibFcn != null && fcn.scriptID - 1 >= 0) {
               final int scriptIdx = fcn.scriptID - 1;
               final InferenceMI.InferScript theScript = inference.scripts[scriptIdx];
               MTree scriptTree = functionTrees[scriptIdx];

               if (scriptTree == null) {
                  // A function whose script is not user visible or has no text is skipped: it gets
                  // no parse tree, no entry in fFunctions or fFunctionsById, and no variables.
                  // Because the tree then stays null, each later function of that script meets the
                  // same test and is skipped too.
                  if (theScript == null || !theScript.isUserVisible || theScript.scriptText == null || theScript.scriptText.isEmpty()) {
                     continue;
                  }

                  functionTrees[scriptIdx] = scriptTree = MTree.parse(theScript.scriptText, true);
               }

               // Replaces the base Function with its specialized form; writing it back into the
               // array makes the call-tree loop use the same instance.
               fcnLibFcn = inferenceFunctions[i] = processFunction(
                  fcnLibFcn, fFunctionSpecHelper.getNextSpecializationId(fcn, fcnLibFcn),
                  i);
               // Registered under its 1-based ID, the same IDs that call sites use and
               // getFunctionById expects.
               fFunctionsById.put(i + 1, fcnLibFcn);

               if (fcn.classdefUID > -1) {
                  // Slots for UIDs that were never registered are null and add nothing.
                  final ClassInfo cls = classInfoTable[fcn.classdefUID];
                  if (cls != null) {
                     classInfos.put(fcnLibFcn, cls);
                  }
               }

               fFunctions.add(fcnLibFcn);

               try {
                  // Loads this function's script into the shared document so the error loop below
                  // resolves offsets against the right text; removing 0 to the current length and
                  // inserting at 0 are always valid positions, so a BadLocationException is turned
                  // into an IllegalStateException.
                  doc.remove(0, doc.getLength());
                  doc.insertString(0, theScript.scriptText, null);
               } catch (BadLocationException ex) {
                  throw new IllegalStateException(ex);
               }
               
               // A new tracker per function, so variable specializations and the remembered
               // previous variable never span two functions.
               final PartialVariableTracker variableBuilder = new PartialVariableTracker();

               // Create child expressions from the tree
               if (!scriptTree.isValid()) {
                  // Without a valid parse tree, fall back to the unordered location information
                  // provided by inference.
                  for (int mxInfoLocIdx = 0; mxInfoLocIdx < fcn.mxInfoLocations.length; mxInfoLocIdx++) {
                     // Without a valid tree, locations are handled in inference order with a null
                     // node, so only the node-type name decides what is a variable; location IDs
                     // are the 1-based array index.
                     final InferenceMI.MxInfoLocation loc =
                        fcn.mxInfoLocations[mxInfoLocIdx];

                     processMxInfoLocation(loc,
                        variableBuilder,
                        mxInfoLocIdx + 1,
                        i + 1,
                        data,
                        theScript,
                        fcnLibFcn,
                        expressions,
                        null);
                  }
               } else {
                  // Pre-map the InferenceMI mxInfo locations to the sorted nodes of our parse tree
                  // so that variables are processed in tree order.
                  final Map<Integer, List<Pair<InferenceMI.MxInfoLocation, Integer>>> relevantLocations =
                     new HashMap<Integer, List<Pair<InferenceMI.MxInfoLocation, Integer>>>((int) (fcn.mxInfoLocations.length / 0.75));
                  // Groups locations by 0-based text start, each paired with its 1-based location
                  // ID; entries sharing a start keep inference order within their list.
                  for (int mxInfoLocIdx = 0; mxInfoLocIdx < fcn.mxInfoLocations.length; mxInfoLocIdx++) {
                     final InferenceMI.MxInfoLocation loc =
                        fcn.mxInfoLocations[mxInfoLocIdx];

                     final Integer textStart = loc.textStart;
                     List<Pair<InferenceMI.MxInfoLocation, Integer>> list = relevantLocations.get(textStart);

                     if (list == null) {
                        list = new LinkedList<Pair<InferenceMI.MxInfoLocation, Integer>>();
                        list.add(new Pair<InferenceMI.MxInfoLocation, Integer>(loc, mxInfoLocIdx + 1));
                        relevantLocations.put(textStart, list);
                     } else {
                        list.add(new Pair<InferenceMI.MxInfoLocation, Integer>(loc, mxInfoLocIdx + 1));
                     }
                  }

                  // Walks nodes in the tree's iteration order. A node's position is one greater
                  // than the matching inference offset, so a node at position 5 takes the
                  // locations whose textStart is 4; locations whose start matches no node position
                  // are not processed.
                  for (final MTree.Node node : scriptTree) {
                     final List<Pair<InferenceMI.MxInfoLocation, Integer>> nodeLocs =
                        relevantLocations.get(node.getPosition() - 1);
                     if (nodeLocs != null) {
                        for (final Pair<InferenceMI.MxInfoLocation, Integer> nodeLoc : nodeLocs) {
                           processMxInfoLocation(nodeLoc.getFirst(),
                              variableBuilder,
                              nodeLoc.getSecond(),
                              i + 1,
                              data,
                              theScript,
                              fcnLibFcn,
                              expressions,
                              node);
                        }
                     }
                  }
               }

               // Runs after all locations are in, so deferred field accesses have been applied and
               // every span is known; it is called for its effects on fMxContexts and the type and
               // kind maps.
               variableBuilder.buildVariables(fcnLibFcn, i + 1, inference);

               // finally, we can get the errors
               for (final InferenceMI.ErrorMessage message : fcn.messages) {
                  final MTree.Node node =
                     message.textStart != -1 ? MTreeUtils.getNodeAtPosition(scriptTree, message.textStart, doc, false) : null;
                  // Message type names are upper-cased with the English locale to match
                  // BuildErrorSeverity constants; a name with no matching constant makes valueOf
                  // throw IllegalArgumentException.
                  final BuildErrorSeverity severity = BuildErrorSeverity.valueOf(message.msgTypeName.toUpperCase(Locale.ENGLISH));

                  errors.add(new BuildError(fcnLibFcn,
                     message.textStart,
                     node != null ? node.getStartLine() : 0,
                     message.textLength,
                     severity,
                     message.msgText,
                     message.ordinal));
               }
            }
         }

         // One scratch list reused for every function and cleared before each use.
         List<InferenceMI.InferCallSite> scratch = new LinkedList<InferenceMI.InferCallSite>();
         for (int calledFcnIdx = 0; calledFcnIdx < inference.functions.length; calledFcnIdx++) {
            final Function calledFunction = inferenceFunctions[calledFcnIdx];
            // Only functions from user-visible scripts contribute call sites.
            if (calledFunction != null && fUserScripts.contains(calledFunction.getFile())) {
               final InferenceMI.InferFcnInfo calledFcn =
                  inference.functions[calledFcnIdx];

               // Holds this function's call sites so a site equal to one already added, by
               // CallSite.equals, enters the tree only once, in first-seen order.
               final Set<CallTree.CallSite> filter = new LinkedHashSet<CallTree.CallSite>((int) Math.ceil(calledFcn.callSites.length));
               scratch.clear();
               // Error-transparent callees are expanded here, so their inner calls appear at the
               // outer call's text span.
               for (final InferenceMI.InferCallSite callSite : getEffectiveCallSites(calledFcn, inference.functions, scratch, null)) {
                  // The function at calledFcnIdx owns these call sites, so offsets are mapped to
                  // lines in its file; callerFunction here holds each site's target, looked up by
                  // 1-based ID, and it must also come from a user-visible script.
                  final Function callerFunction = inferenceFunctions[callSite.calledFunctionID - 1];
                  if (callerFunction != null &&
                     inferenceFunctions[calledFcnIdx] != null &&
                     fUserScripts.contains(callerFunction.getFile())) {
                     final CallTree.CallSite cs =
                        new CallTree.CallSite(callSite.textStart, inferenceFunctions[calledFcnIdx], callerFunction,
                                              lineMapper.map(calledFunction.getFile(), callSite.textStart));
                     if (filter.add(cs)) {
                        callTree.add(cs);
                     }
                  }
               }
            }
         }
      }

      // Dropped once setData is done, so createFunction cannot be used outside it.
      fFunctionSpecHelper = null;

      // Both are null exactly when no inference was given, since classInfos is only assigned
      // inside the data branch.
      assert (classInfos == null) == (inference == null);

      // Batching starts before the setters, so their property change events are held and then sent
      // together by fireBatchedPropertyChangeEvents after fireChange.
      startBatchingPropertyChangeEvents();

      setClassInfos(classInfos);
      // The key tree and the variable names both come from the variable-kind tree that
      // doBuildVariables filled.
      setKeyTree(getVariableKinds());
      setVariableNames(getVariableKinds());
      setExpressions(expressions);
      setCallTree(callTree);
      setErrors(errors);
      setCallTree(callTree);

      fireChange();
      fireBatchedPropertyChangeEvents();
   }

   /**
    * Turns one inference location into a variable reference, an expression, or both. With a parse
    * tree, only identifier nodes marked as variables whose type is in the variable set reach the
    * tracker; with no tree, the type test alone decides.
    */
   private void processMxInfoLocation(InferenceMI.MxInfoLocation loc,
                                      PartialVariableTracker variableBuilder,
                                      Integer inferenceLocationIdx,
                                      Integer inferenceFunctionIdx,
                                      InferenceData data,
                                      InferenceMI.InferScript theScript,
                                      Function fcnLibFcn,
                                      Collection<Expression> expressions,
                                      @Nullable MTree.Node node) {
      // Lower-cased with the English locale so comparisons with lower-case literals do not depend
      // on the default locale.
      final String nodeTypeName = loc.nodeTypeName.toLowerCase(Locale.ENGLISH);
      // mxInfoID is 1-based into the inference's mxInfos array.
      final InferenceMI.MxInfo mxInfo = data.get().mxInfos[loc.mxInfoID - 1];
      // Built for every location because the expression branch below needs it even when the
      // location is also a variable.
      final MatlabType type = createMatlabType(mxInfo, data);
      boolean expressionHandled = false;

      // Does the node represent a variable?
      if ((node == null || node.getType() == MTree.NodeType.ID && node.getAttribute() == MTree.Attribute.VARIABLE) &&
         INFERENCE_VARIABLE_NODE_TYPES.contains(nodeTypeName)) {
         // Passes the location's own source text: textStart 10 with textLength 3 takes characters
         // 10 to 12. Field accesses are flagged unordered so the tracker can attach them to the
         // variable they qualify.
         expressionHandled = variableBuilder.addVariable(
            theScript.scriptText.substring(loc.textStart, loc.textStart + loc.textLength),
            mxInfo,
            loc,
            data,
            inferenceLocationIdx,
            inferenceFunctionIdx,
            nodeTypeName.equals(".") || nodeTypeName.equals("struct_val")); // NON-NLS
      }

      // An expression is also recorded for constants, calls, NOT nodes and any node type
      // containing a non-letter, and whenever the tracker rejects the location. A field access of
      // type "." fails the letters-only test, so it becomes both a variable span and an
      // expression.
      if (!expressionHandled || nodeTypeName.equals("const") || // NON-NLS
         nodeTypeName.equals("call") || // NON-NLS
         !nodeTypeName.matches("^[a-zA-Z]+$") || // NON-NLS
         (node != null && node.getType() == MTree.NodeType.NOT)) {
         // The type is stored against the new expression in the shared type map, and the
         // expression is collected for setData to publish.
         final Expression jExp = new Expression(fcnLibFcn, loc.textStart, loc.textLength);
         getMatlabTypes().put(jExp, type);
         expressions.add(jExp);
      }
   }

   /*
    * Collects the call sites of a function into the accumulator. Calls to error-transparent functions are
    * replaced by the calls those functions make, positioned at the outermost call site.
    */
   @NotNull
   private List<InferenceMI.InferCallSite> getEffectiveCallSites(@NotNull final InferenceMI.InferFcnInfo info,
                                                                 @NotNull final InferenceMI.InferFcnInfo[] allFunctions,
                                                                 @NotNull final List<InferenceMI.InferCallSite> acc,
                                                                 @Nullable final InferenceMI.InferCallSite parent) {
      // Each site's callee is found by 1-based ID. Non-transparent callees are kept, as is at the
      // top level or as a copy of ID plus the outermost span when reached through a transparent
      // function; transparent callees are expanded recursively with the first transparent site as
      // span. Example: A calls transparent T at offset 50, length 5, and T calls B at offset 10;
      // A's list gets a site to B at offset 50, length 5.
      for (final InferenceMI.InferCallSite site : info.callSites) {
         final InferenceMI.InferFcnInfo callee = allFunctions[site.calledFunctionID - 1];
         if (!callee.isErrorTransparent) {
            if (parent == null) {
               acc.add(site);
            } else {
               final InferenceMI.InferCallSite mySite = new InferenceMI.InferCallSite();
               mySite.calledFunctionID = site.calledFunctionID;
               mySite.textStart = parent.textStart;
               mySite.textLength = parent.textLength;
               acc.add(mySite);
            }
         } else {
            getEffectiveCallSites(callee, allFunctions, acc, parent != null ? parent : site);
         }
      }
      return acc;
   }

   /**
    * If specialized functions must generate custom code paths, this method should be overridden, and return a
    * non-{@code null} value representing the path to the custom code to use for the function.
    * <p/>
    *
    * @param funcName The name of the specialized function (base name, no qualification)
    * @param fcnHash  The function's hashcode
    * @return A path to custom code, or {@code null} if no custom code exists.
    */
   @Nullable
   @SuppressWarnings("UnusedDeclaration")
   protected String customScriptPath(final String funcName,
                                     final String fcnHash) {
      return null;
   }

   /**
    * Create a function instance with id-based runtime names.
    *
    * @param baseFunction         The base function, as created by a prior call to {@link #createFunction(com.mathworks.toolbox.coder.mi.InferenceMI.InferScript,InferenceMI.InferFcnInfo,Map)}
    * @param inferenceFunctionId The specialization ID of the function
    * @return A new {@link Function} instance with the appropriate runtime name
    */
   @NotNull
   private Function createClassScopedFunction(final Function baseFunction,
                                              final FunctionSpecializationId inferenceFunctionId) {
      // Appends class UID and specialization number to the runtime name only when a number is set:
      // base name foo with class UID 3 and number 2 gives "foo,3,2", while -1 keeps "foo". The
      // display name stays the base name and the file is shared.
      final String function;
      if (inferenceFunctionId.getSpecializationId() != -1) {
         function = baseFunction.getName() + ',' + inferenceFunctionId.getClassUid() + ',' + inferenceFunctionId.getSpecializationId();
      } else {
         function = baseFunction.getName();
      }

      return getFunctionFactory().createFunction(baseFunction.getFile(), baseFunction.getName(), function, inferenceFunctionId);
   }

   @NotNull
   private static MatlabType createMatlabType(final InferenceMI.MxInfo mxInfo,
                                              final InferenceData data) {
      // The struct test runs first, so a struct with class properties still gets STRUCT; CELL
      // applies only when neither struct nor object matched, and other classes get no flag.
      MatlabType.TypeFlag flag = null;
      if (mxInfo.className.equals("struct")) { // NON-NLS
         flag = MatlabType.TypeFlag.STRUCT;
      } else if (mxInfo.classProperties != null || mxInfo.sEACompID > 0) {
         flag = MatlabType.TypeFlag.OBJECT;
      } else if (mxInfo.className.equals("cell")) { // NON-NLS
         flag = MatlabType.TypeFlag.CELL;
      }

      final InferenceMI.Inference inference = data.get();
      // Are there any matrix info structs to create types objects from?
      IDPFimath fimath = null;
      NumericType numericType = null;

      // Fixed-point data is read only when the inference carries mxArrays; an ID of zero or less,
      // or one not listed, leaves fimath or numeric type null.
      if (inference.mxArrays != null) {
         final InferenceMI.FimathInfo srcFimath = data.getFimathInfo(mxInfo.fiMathID);
         if (srcFimath != null) {
            fimath = fimathInfoToFimath(srcFimath, mxInfo.fiMathLocal);
         }

         final InferenceMI.NumericTypeInfo srcTypeInfo = data.getNumericTypeInfo(mxInfo.numericTypeID);
         if (srcTypeInfo != null) {
            numericType = numericTypeInfoToNumericType(srcTypeInfo);
         }
      }

      return new MatlabType(mxInfo.className, mxInfo.size, mxInfo.sizeDynamic,
                            mxInfo.complex, numericType, fimath, mxInfo.fiMathLocal,
                            flag);
   }

   @NotNull
   private static IDPFimath fimathInfoToFimath(final InferenceMI.FimathInfo info, final boolean local) {
      // Copies each fimath field one to one; the local flag comes from the mxInfo rather than from
      // the fimath record.
      final IDPFimath fimath = new IDPFimath();
      fimath.setFimathIsLocal(local);
      fimath.setCastBeforeSum(info.castBeforeSum);
      fimath.setRoundingMethod(info.roundingMethod);
      fimath.setOverflowAction(info.overflowAction);
      fimath.setProductMode(info.productMode);
      fimath.setProductFractionLength(info.productFractionLength);
      fimath.setProductWordLength(info.productWordLength);
      fimath.setSumMode(info.sumMode);
      fimath.setSumFractionLength(info.sumFractionLength);
      fimath.setSumWordLength(info.sumWordLength);
      return fimath;
   }

   @NotNull
   private static NumericType numericTypeInfoToNumericType(final InferenceMI.NumericTypeInfo info) {
      return new NumericType(NumericType.Signedness.fromValueString(info.signedness),
                             info.wordLength, info.fractionLength, false, false);
   }

   /**
    * Given a simple filename (no path delimiters), return the first matching MATLAB source file
    * from the list of inferred functions.
    *
    * @param simpleName Simple filename (no path delimiters) of the script function to reverse-lookup
    */
   public File findFile(final String simpleName) {
      // Returns the first match in fFunctions order, comparing file names without extension; null
      // when none matches.
      for (Function func : fFunctions) {
         // Only MATLAB source files are considered a match.
         if (new FileLocation(func.getFile()).getNameBeforeDot().equals(simpleName) &&
            CoderFileSupport.isMatlabSourceFile(func.getFile())) {
            return func.getFile();
         }
      }

      return null;
   }

   /**
    * Get the main function associated to the given MATLAB source file.
    *
    * @param file A MATLAB source file
    * @return A {@link Function} instance, or {@code null} if {@code file} is not actually in this model
    */
   public Function getMainFunction(final File file) {
      FileLocation fileLocation = new FileLocation(file);

      // For a file that is not MATLAB source, a source file with the same base name is looked up
      // among known functions; null if there is none.
      if (!CoderFileSupport.isMatlabSourceFile(file)) {
         // Not a MATLAB source file - find a matching MATLAB source file by name
         // from the list of functions
         final File findFile = findFile(fileLocation.getNameBeforeDot());
         if (findFile == null) {
            return null;
         }

         fileLocation = new FileLocation(findFile);
      }

      final String shortName = fileLocation.getNameBeforeDot();
      Function lastHit = null;
      // Prefers the function named like the file, otherwise the last function of that file in list
      // order. Example: if foo.m holds helper then foo, the loop stops at foo; if it holds only
      // helper1 and helper2, helper2 is returned.
      for (final Function function : fFunctions) {
         if (function.getFile().equals(fileLocation.toFile())) {
            lastHit = function;
            if (function.getName().equals(shortName)) {
               break;
            }
         }
      }

      return lastHit;
   }

   @NotNull
   private static VariableKind determineVariableKind(final InferenceMI.MxInfoLocation loc) {
      // Node types without a mapped kind count as LOCAL.
      VariableKind ret = VariableKind.mapFromInferenceNodeType(loc.nodeTypeName);
      if (ret == null) {
         ret = VariableKind.LOCAL;
      }

      return ret;
   }

   @Nullable
   protected Function createFunction(final InferenceMI.InferScript theScript,
                                     final InferenceMI.InferFcnInfo fcn,
                                     final Map<File, File> scriptFiles) {
      // setData sets the helper before creating functions and clears it afterwards, so this
      // overload works only inside setData.
      if (fFunctionSpecHelper == null) {
         throw new IllegalStateException(
            "The specialization help should not be null if this method implementation is used."); // NON-NLS
      }

      return createFunction(theScript, fcn, fFunctionSpecHelper, scriptFiles);
   }

   @NotNull
   protected Function processFunction(final Function baseFunction,
                                      final FunctionSpecializationId specId,
                                      final int idx) {
      // With first-class class support, as here, names come from class UID and specialization
      // number; otherwise FunctionUtils builds the specialization from the 1-based function ID.
      return isFirstClassClassSupport() ?
         createClassScopedFunction(baseFunction, specId) : FunctionUtils.createSpecialization(baseFunction, idx + 1, specId,
         getFunctionFactory());
   }

   @Nullable
   private Function createFunction(final InferenceMI.InferScript script,
                                   final InferenceMI.InferFcnInfo baseFunction,
                                   final FunctionSpecializationHelper specializationHelper,
                                   final Map<File, File> scriptFiles) {
      // A nameless inference function gets no Function and is not counted toward specializations.
      if (baseFunction.functionName == null) {
         return null;
      }

      assert scriptFiles.containsKey(script.scriptPath);

      // Display and runtime names both start as the inference name; processFunction later derives
      // the specialized runtime name.
      final Function ret = getFunctionFactory().createFunction(scriptFiles.get(script.scriptPath),
         baseFunction.functionName,
         baseFunction.functionName);

      // Registration lets the helper count how many inference functions share this base Function.
      specializationHelper.addFunction(baseFunction, ret);

      return ret;
   }

   private static List<String> tokenizeAccessString(final String name) {
      // Strips parenthesized parts and splits on dots: "s(1).f.g" gives [s, f, g]; braces are
      // kept, so "c{2}" stays one token.
      return Arrays.asList(cleanAccessString(name).split("\\.")); // NON-NLS
   }

   private static String cleanAccessString(final String name) {
      return QUALIFIED_NAME_CLEANER.matcher(name).replaceAll("");
   }

   /**
    * Collects one function's variable locations into PartialVariable trees keyed by source name
    * and mxInfo ID, then builds Variables from them. fPrevious, fLastInterval and fLastFunctionId
    * remember the last accepted location so a later field access can be matched to it, and
    * fDelayedAdd holds a field access seen before the variable it qualifies.
    */
   private class PartialVariableTracker {
      private final SpecializationSupport<String, PartialVariable> fSpecializations =
         new SpecializationSupport<String, PartialVariable>();

      private PartialVariable fPrevious;
      private Interval fLastInterval;
      private Runnable fDelayedAdd;
      private int fLastFunctionId;

      /**
       * Returns true when the location was taken, recorded or deferred, and false when a qualified
       * path names no known child, in which case the caller records an expression.
       */
      boolean addVariable(final String fullName,
                          final InferenceMI.MxInfo mxInfo,
                          final InferenceMI.MxInfoLocation info,
                          final InferenceData data,
                          final int inferenceLocationId,
                          final int inferenceFunctionId,
                          final boolean unordered) {
         PartialVariable variable;
         List<String> names = null;
         final VariableKind kind = determineVariableKind(info);

         // A field access in the same function whose span contains the previous span, as
         // Interval.contains decides, is taken to qualify that variable. Example: s at [10, 11)
         // then s.f at [10, 13); its tokens [s, f] add the span to child f.
         if (unordered && fPrevious != null && fLastFunctionId == inferenceFunctionId &&
            new Interval((info.textStart), (info.textStart) + info.textLength).contains(fLastInterval)) {
            // Likely to be part of the previous qualified variable
            variable = fPrevious;
            names = tokenizeAccessString(fullName);
         } else if (unordered) {
            // Defer
            fDelayedAdd = new Runnable() {
               @Override
               public void run() {
                  // Retried after the next accepted location, when fPrevious is that location's
                  // variable; a retry that still does not fit is deferred again.
                  addVariable(fullName, mxInfo, info, data, inferenceLocationId, inferenceFunctionId, unordered);
               }
            };
            // Reported as handled although nothing is recorded yet, so no expression is made for
            // it.
            return true;
         } else {
            // Independent variable
            variable = fSpecializations.add(
               fullName, isSupportsVariableSpecialization() ? info.mxInfoID : 0, new ReturnRunnable<PartialVariable>() {
                  // Runs only the first time a name and mxInfo ID pair is seen; later locations
                  // with that pair reuse the variable. With specialization off every mxInfo maps
                  // to 0, so each name gives one variable.
                  @Override
                  public PartialVariable run() {
                     return new PartialVariable(
                        fullName, createMatlabType(mxInfo, data), mxInfo, data);
                  }
               }
            );
         }

         // Remembered for the next unordered location, which may qualify this variable.
         fPrevious = variable;
         fLastFunctionId = inferenceFunctionId;
         fLastInterval = new Interval(info.textStart, info.textStart + info.textLength);
         // Records the span, descending into the named child for a qualified path.
         final boolean ret = variable.addInterval(names, kind, info.textStart, info.textLength, inferenceLocationId);

         // The pending add is cleared before it runs so its nested addVariable call does not run
         // it again.
         if (fDelayedAdd != null) {
            final Runnable addVariable = fDelayedAdd;
            fDelayedAdd = null;
            addVariable.run();
         }

         return ret;
      }

      /**
       * Numbering is per name: a name with one mxInfo gets index 0, a name with several gets 1, 2
       * and so on in ascending mxInfo ID order. Example: x seen with mxInfo 4 and 9 builds
       * specializations 1 and 2, and y seen once builds 0.
       */
      @NotNull
      Collection<Variable> buildVariables(final Function function,
                                          final int inferenceFunctionId,
                                          final InferenceMI.Inference inference) {
         final Collection<Variable> variables = new LinkedList<Variable>();

         fSpecializations.forEachSpecialization(new SpecializationRunnable<PartialVariable>() {
            @Override
            public void run(final int idx, @NotNull final PartialVariable item) {
               variables.addAll(
                  item.buildVariables(function, inferenceFunctionId, idx));
            }
         });

         return variables;
      }
   }

   /**
    * One variable, field, property or cell element under construction: its source spans, location
    * IDs and kind, plus child nodes built from its mxInfo. fVariable is set once by
    * doBuildVariables, after which getVariable and its MxContext can be used.
    */
   private class PartialVariable {
      private final List<Interval> fIntervals;
      private final List<Integer> fLocationIds;
      private final Map<String, PartialVariable> fChildVarMap;
      private final Set<PartialVariable> fChildren;
      private final MatlabType fType;
      private final String fName;
      private final InferenceMI.MxInfo fInfo;
      private final PartialVariable fParent;
      private final InferenceData fData;
      private final ChildStrategy fChildStrategy;
      private final String fClassDefinedIn;

      private VariableKind fVariableKind;
      private Variable fVariable;

      PartialVariable(final String name,
                      final MatlabType type,
                      final InferenceMI.MxInfo info,
                      final InferenceData data) {
         this(name, type, null, null, null, info, data);
      }

      PartialVariable(final String name,
                      final MatlabType type,
                      @Nullable final PartialVariable parent,
                      @Nullable final String classDefinedIn,
                      @Nullable final VariableKind kind,
                      final InferenceMI.MxInfo info,
                      final InferenceData data) {
         // Parenthesized parts are dropped and a defining class is appended after a comma:
         // "s(1).f" gives "s.f", and "obj.p" with defining class C gives "obj.p,C".
         fName = cleanAccessString(name) + (classDefinedIn != null ? "," + classDefinedIn : "");
         fType = type;
         fInfo = info;
         fData = data;
         fParent = parent;
         fClassDefinedIn = classDefinedIn;
         fVariableKind = kind;
         fIntervals = new ArrayList<Interval>();
         fLocationIds = new LinkedList<Integer>();

         // Set up a strategy for child creation that is reusable
         if (type.isObject()) {
            fChildStrategy = new ObjectStrategy();
         } else if (type.isStruct()) {
            fChildStrategy = new StructStrategy();
         } else if (type.isCell()) {
            fChildStrategy = new CellStrategy();
         } else {
            fChildStrategy = new NoOpChildStrategy();
         }

         // Create children, if necessary
         fChildVarMap = new LinkedHashMap<String, PartialVariable>();
         // Children are built eagerly, each building its own, so the whole nested tree exists
         // before any span is recorded; the strategy also fills fChildVarMap by simple child name.
         fChildren = fChildStrategy.createChildren(this, fData, fInfo, fChildVarMap);
      }

      /**
       * Depth-first: each child is followed by all of its descendants.
       */
      List<PartialVariable> getAllChildren() {
         final List<PartialVariable> allChildren = new LinkedList<PartialVariable>();
         for (final PartialVariable child : fChildren) {
            allChildren.add(child);
            allChildren.addAll(child.getAllChildren());
         }
         return allChildren;
      }

      PartialVariable getParent() {
         return fParent;
      }

      boolean addInterval(@Nullable final List<String> names,
                          final VariableKind kind,
                          final int offset,
                          final int length,
                          final int inferenceLocationId) {
         return addInterval(names, kind, 0, offset, length, inferenceLocationId);
      }

      /**
       * A null or one-token path records the span here; a longer path moves to the child named by
       * its second token with the first dropped. Example: [s, f, g] on s goes to f with [f, g],
       * then to g with [g], which records. Returns false when a token names no child.
       */
      private boolean addInterval(@Nullable final List<String> names,
                                  final VariableKind kind,
                                  final int nameOffset,
                                  final int offset,
                                  final int length,
                                  final int inferenceLocationId) {
         if (names == null || names.size() <= 1) {
            fIntervals.add(new Interval(offset, offset + length));
            fLocationIds.add(inferenceLocationId);
            if (acceptVariableKind(kind)) {
               fVariableKind = kind;
            }
            return true;
         } else {
            final String nextName = names.get(1);
            if (fChildVarMap.containsKey(nextName)) {
               return fChildVarMap.get(nextName).addInterval(
                  names.size() > 1 ? names.subList(1, names.size()) : null,
                  kind, nameOffset + names.get(0).length(), offset, length, inferenceLocationId);
            }
         }

         return false;
      }

      /**
       * Decides whether kind may replace the current kind. A new INPUT_OUTPUT, or input paired
       * with output, sets INPUT_OUTPUT here and returns false so the caller keeps it; property,
       * field, global and persistent always replace, and any kind is taken while none is set.
       * Example: INPUT then LOCAL keeps INPUT; INPUT then OUTPUT gives INPUT_OUTPUT.
       */
      private boolean acceptVariableKind(final VariableKind kind) {
         if (kind == VariableKind.INPUT_OUTPUT ||
            (fVariableKind == VariableKind.INPUT && kind == VariableKind.OUTPUT) ||
            (fVariableKind == VariableKind.OUTPUT && kind == VariableKind.INPUT)) {
            fVariableKind = VariableKind.INPUT_OUTPUT;
            return false;
         }

         return kind == VariableKind.PROPERTY || kind == VariableKind.FIELD ||
            kind == VariableKind.GLOBAL ||
            kind == VariableKind.PERSISTENT || fVariableKind == null;
      }

      MatlabType getType() {
         return fType;
      }

      List<Integer> getLocationIds() {
         return Collections.unmodifiableList(fLocationIds);
      }

      String getName() {
         return fName;
      }

      /**
       * Valid only after doBuildVariables has run for this node.
       */
      private Variable getVariable() {
         assert fVariable != null;
         return fVariable;
      }

      /**
       * The first token names this node: an empty path gives null, one token gives this variable,
       * and longer paths go to the child named by the second token; an unknown child gives null.
       */
      private Variable getChildVariable(final List<String> names) {
         if (names.isEmpty()) {
            return null;
         }

         if (names.size() == 1) {
            return getVariable();
         }

         final String childName = names.get(1);
         if (fChildVarMap.containsKey(childName)) {
            return fChildVarMap.get(childName).getChildVariable(names.subList(1, names.size()));
         }

         return null;
      }

      /**
       * Build {@link Variable} instances from the partial representation in {@code this}.
       *
       * @param function         The {@link Function} instance to build a variable from
       * @param inferenceFcnId Unique identifier of {@code function}
       * @param specializationId  A unique token identifying the specialization #
       * @return A collection of {@link Variable} instances represented by {@code this} in
       *         {@code function}
       */
      @NotNull
      Collection<Variable> buildVariables(final Function function,
                                          final int inferenceFcnId,
                                          final int specializationId) {
         return doBuildVariables(function, inferenceFcnId, specializationId, null, null);
      }

      @NotNull
      private Collection<Variable> doBuildVariables(final Function function,
                                                    final int inferenceFcnId,
                                                    final int specializationId,
                                                    @Nullable final Variable parent,
                                                    @Nullable final Map<String, MxKey> keyMap) {
         // Each node is built once; building it again would register its locations twice.
         assert fVariable == null;

         // A fine-grained variable records the sorted spans and specialization; it is used for
         // specialized variables, children and any node with spans, and the default variable
         // otherwise.
         if (isSupportsVariableSpecialization() &&
            (specializationId > 0 || parent != null || !fIntervals.isEmpty())) {
            Collections.sort(fIntervals);
            fVariable = new FineGrainedVariable(function, fName, parent, specializationId, fIntervals);
         } else {
            fVariable = new DefaultVariable(function, fName);
         }

         // Type and kind go into the model's shared maps, keyed by the new variable.
         getMatlabTypes().put(fVariable, fType);
         getVariableKinds().put(fVariable, fVariableKind);

         // An empty immutable map suffices for leaves, because only children write into this map
         // through keyMap.
         final Map<String, MxKey> childKeys =
            !fChildren.isEmpty() ? new HashMap<String, MxKey>() : Collections.<String, MxKey>emptyMap();
         // The context reads childKeys by reference, so entries added while children build below
         // are visible to later lookups.
         final MxContext ctx = new MxContext() {
            @Override
            Variable getVariable() {
               return fVariable;
            }

            @Override
            @Nullable
            MxKey getChildKey(final String name) {
               return childKeys.get(name);
            }

            @Override
            Variable getChildVariable(final String name) {
               return PartialVariable.this.getChildVariable(tokenizeAccessString(name));
            }
         };

         // One context entry per location of this node; the parent's key map receives this node's
         // name with a location key, and with several locations the last one is kept.
         if (!getLocationIds().isEmpty()) {
            for (final int locationId : getLocationIds()) {
               final MxKey key = new MxKey(function, locationId);
               assert !fMxContexts.containsKey(key);
               fMxContexts.put(key, ctx);

               if (keyMap != null) {
                  keyMap.put(fName, key);
               }
            }
         } else if (keyMap != null) {
            // No source location information, but we still need to reflect the relationship with its parent
            keyMap.put(fName, null);
         }

         // Properties record the class that defines them.
         if (fClassDefinedIn != null) {
            getClassProperties().put(fVariable, fClassDefinedIn);
         }

         // Children are built with specialization 0 and this variable as parent, writing their
         // keys into childKeys; the result lists this variable first, then every descendant
         // depth-first.
         if (!fChildren.isEmpty()) {
            final Collection<Variable> all = new LinkedList<Variable>();
            all.add(fVariable);

            final Collection<Variable> childVars = new LinkedList<Variable>();
            for (final PartialVariable child : fChildren) {
               all.addAll(child.doBuildVariables(function, inferenceFcnId, 0, fVariable, childKeys));
               childVars.add(child.getVariable());
            }
            // The field nature lists only direct children, in creation order.
            getFieldNatures().put(fVariable, new FieldNature(childVars));

            return all;
         }

         return Arrays.asList(fVariable);
      }
   }

   /**
    * Turns a parent's type information into child PartialVariables: subclasses enumerate child
    * descriptors, and createChildren builds one child for each, named from the parent's display
    * name plus the child name, with a dot except under cells. Example: field f of s gives "s.f";
    * element 2 of cell c gives "c{2}". Each child is also stored in the parent's map under its
    * simple name, which addInterval and getChildVariable search.
    */
   private abstract class ChildStrategy {
      final Set<PartialVariable> createChildren(
         final PartialVariable parent,
         final InferenceData data,
         final InferenceMI.MxInfo info,
         final Map<String, PartialVariable> parentKeyMap) {
         final LinkedHashSet<PartialVariable> children = new LinkedHashSet<PartialVariable>();

         loopOverData(data.get(), info, new ParameterRunnable<ChildContext>() {
            @Override
            public void run(final ChildContext ctx) {
               final String basePath = Variable.cleanDisplayName(parent.getName());
               final PartialVariable childVar = new PartialVariable(
                  basePath + (parent.getType().isCell() ? "" : ".")
                     + ctx.fName,
                  createMatlabType(ctx.fChildInfo, data),
                  parent,
                  ctx.fClassDefinedIn,
                  ctx.fVariableKind,
                  ctx.fChildInfo,
                  data
               );

               parentKeyMap.put(ctx.fName, childVar);
               children.add(childVar);
            }
         });
         return children;
      }

      abstract void loopOverData(final InferenceMI.Inference inference,
                                 final InferenceMI.MxInfo parentInfo, final ParameterRunnable<ChildContext> runnable);

      /**
       * Describes one child: simple name, type info, defining class for properties, and the kind
       * it starts with.
       */
      class ChildContext {
         final String fName;
         final InferenceMI.MxInfo fChildInfo;
         final String fClassDefinedIn;
         final VariableKind fVariableKind;

         ChildContext(final String name,
                      final InferenceMI.MxInfo childInfo, final String classDefinedIn, final VariableKind varKind) {
            fName = name;
            fChildInfo = childInfo;
            fClassDefinedIn = classDefinedIn;
            fVariableKind = varKind;
         }
      }
   }

   private class StructStrategy extends ChildStrategy {
      @Override
      void loopOverData(final InferenceMI.Inference inference,
                        final InferenceMI.MxInfo parentInfo,
                        final ParameterRunnable<ChildContext> runnable) {
         // One FIELD child per struct field, in field order; field mxInfoIDs are 1-based.
         for (final InferenceMI.FieldDefinition fieldDef : parentInfo.structFields) {
            final ChildContext context = new ChildContext(
               fieldDef.fieldName, inference.mxInfos[fieldDef.mxInfoID - 1],
               null, VariableKind.FIELD);
            runnable.run(context);
         }
      }
   }

   private class ObjectStrategy extends ChildStrategy {
      private final Map<String, String> fClasses = new HashMap<String, String>();

      @Override
      void loopOverData(final InferenceMI.Inference inference,
                        final InferenceMI.MxInfo parentInfo,
                        final ParameterRunnable<ChildContext> runnable) {
         fClasses.clear();

         // Objects without class property data get no children; each property keeps its defining
         // class and starts as PROPERTY.
         if (parentInfo.classProperties != null) {
            for (final InferenceMI.PropertyDefinition propDef : parentInfo.classProperties) {
               final ChildContext context = new ChildContext(
                  propDef.propertyName,
                  inference.mxInfos[propDef.mxInfoID - 1],
                  propDef.classDefinedIn,
                  VariableKind.PROPERTY);
               runnable.run(context);
            }
         }
      }
   }

   private class CellStrategy extends ChildStrategy {
      @Override
      void loopOverData(final InferenceMI.Inference inference,
                        final InferenceMI.MxInfo parentInfo,
                        final ParameterRunnable<ChildContext> runnable) {
         // Elements are numbered from 1; a homogeneous cell names every element "{:}", others
         // "{1}", "{2}" and so on.
         if (parentInfo.cellElements != null) {
            for (int i = 0; i < parentInfo.cellElements.length; i++) {
               final ChildContext context = new ChildContext
                  (createCellElementName(i + 1, parentInfo.homogeneous),
                     inference.mxInfos[parentInfo.cellElements[i] - 1],
                     null, VariableKind.FIELD);
               runnable.run(context);
            }
         }
      }

      private String createCellElementName(final int idx, final boolean homogeneous) {
         return homogeneous ? "{:}" : "{" + idx + "}"; // NON-NLS
      }
   }

   /**
    * Plain values have no children.
    */
   private class NoOpChildStrategy extends ChildStrategy {
      @Override
      void loopOverData(final InferenceMI.Inference inference,
                        final InferenceMI.MxInfo parentInfo, final ParameterRunnable<ChildContext> runnable) {
      }
   }

   /**
    * Numbers the classdef UIDs that share a class name. Example: class P with UIDs 2 and 5 and
    * class Q with UID 3 give a table of size 6 holding P index 1 at slot 2, P index 2 at slot 5
    * and Q index 0 at slot 3, with null elsewhere.
    */
   private class ClassSpecializationTracker {
      private final SpecializationSupport<String, Pair<String, Integer>> fSpecializations =
         new SpecializationSupport<String, Pair<String, Integer>>();
      /**
       * Largest registered UID; since it starts at 0, the table always has at least one slot.
       */
      private int fMaxUid;

      void registerFunctionClass(final InferenceMI.InferFcnInfo functionInfo) {
         assert functionInfo.className != null && functionInfo.classdefUID > -1;
         // Registering the same name and UID again keeps the first pair.
         fSpecializations.add(functionInfo.className, functionInfo.classdefUID,
            new ReturnRunnable<Pair<String, Integer>>() {
               @Override
               public Pair<String, Integer> run() {
                  return new Pair<String, Integer>(functionInfo.className, functionInfo.classdefUID);
               }
            }
         );

         fMaxUid = Math.max(fMaxUid, functionInfo.classdefUID);
      }

      ClassInfo[] createAndGetClassInfos() {
         final ClassInfo[] infos = new ClassInfo[fMaxUid + 1];
         fSpecializations.forEachSpecialization(new SpecializationRunnable<Pair<String, Integer>>() {
            @Override
            public void run(final int specIdx, @NotNull final Pair<String, Integer> item) {
               assert item.getSecond() < infos.length;
               infos[item.getSecond()] = new ClassInfo(item.getFirst(), specIdx);
            }
         });

         return infos;
      }
   }

   /**
    * Counts how many inference functions share one base Function, grouped by class UID or, for
    * non-methods, under the null key, and hands out numbers from those counts. Example: a
    * non-method seen three times gets 1, 2 and 3; one counted once, with its counter still 0, is
    * pruned and gets UNSPECIALIZED_NONMETHOD; a method counted once gets -1 and keeps its plain
    * name.
    */
   private class FunctionSpecializationHelper {
      private final Map<Integer, Map<Function, MutableInt>> fSpecs = new HashMap<Integer, Map<Function, MutableInt>>();
      private boolean fPostProcessed;

      /**
       * Methods are grouped by classdef UID only with first-class class support; everything else
       * shares the null key.
       */
      private Integer getKey(final InferenceMI.InferFcnInfo fcn) {
         return fcn.classdefUID > -1 && isFirstClassClassSupport() ? fcn.classdefUID : null;
      }

      void addFunction(final InferenceMI.InferFcnInfo fcn,
                       final Function function) {
         final Integer classId = getKey(fcn);
         Map<Function, MutableInt> fcnSpecs = fSpecs.get(classId);
         if (fcnSpecs == null) {
            fcnSpecs = new HashMap<Function, MutableInt>();
            fSpecs.put(classId, fcnSpecs);
         }

         // A second registration of the same base Function sets its counter to 1, and further ones
         // leave it at 1.
         if (fcnSpecs.containsKey(function)) {
            fcnSpecs.get(function).setValue(1);
         } else {
            fcnSpecs.put(function, new MutableInt());
         }

         // New data makes an earlier postProcess stale.
         fPostProcessed = false;
      }

      void postProcess() {
         // Only non-methods are pruned: counters still at 0 are dropped and the rest set to 1,
         // ready to count up.
         if (fSpecs.containsKey(null)) {
            for (final Iterator<Map.Entry<Function, MutableInt>> it =
                    fSpecs.get(null).entrySet().iterator(); it.hasNext(); ) {
               final Map.Entry<Function, MutableInt> entry = it.next();
               if (entry.getValue().getValue() == 0) {
                  it.remove();
               } else {
                  entry.getValue().setValue(1);
               }
            }
         }

         fPostProcessed = true;
      }

      @NotNull
      FunctionSpecializationId getNextSpecializationId(final InferenceMI.InferFcnInfo fcn,
                                                       final Function baseFunction) {
         // Runs postProcess lazily when functions were added since its last run.
         if (!fPostProcessed) {
            postProcess();
         }

         final Integer classId = getKey(fcn);
         if (fSpecs.containsKey(classId)) {
            final Map<Function, MutableInt> fcnSpecs = fSpecs.get(classId);
            if (fcnSpecs.containsKey(baseFunction)) {
               final MutableInt specCounter = fcnSpecs.get(baseFunction);
               final int specNum;
               // A positive counter gives its value and then advances; a zero counter gives -1,
               // meaning a single, unnumbered specialization.
               if (specCounter.getValue() > 0) {
                  specNum = specCounter.getValue();
                  specCounter.setValue(specCounter.getValue() + 1);
               } else {
                  specNum = -1;
               }

               return (classId != null ?
                  new FunctionSpecializationId(classId, specNum) : new FunctionSpecializationId(specNum));
            }
         }

         // Functions never registered, and non-methods pruned as single, are unspecialized.
         return FunctionSpecializationId.UNSPECIALIZED_NONMETHOD;
      }
   }

   private interface SpecializationRunnable<T> {
      void run(final int funcIdx, @NotNull final T item);
   }

   /**
    * Two-level registry: base keys in first-seen order, each holding items sorted by
    * specialization number; a null base key is allowed.
    */
   private static class SpecializationSupport<K, T> {
      private final LinkedHashMap<K, SortedMap<Integer, T>> fSpecializations =
         new LinkedHashMap<K, SortedMap<Integer, T>>(30);

      /**
       * Returns the stored item for the pair, calling addRunnable only when none exists yet.
       */
      T add(@Nullable final K baseObject, final int specialization, final ReturnRunnable<T> addRunnable) {
         SortedMap<Integer, T> specs = fSpecializations.get(baseObject);
         if (specs == null) {
            specs = new TreeMap<Integer, T>();
            fSpecializations.put(baseObject, specs);
         }

         T newSpecialization = specs.get(specialization);
         if (newSpecialization == null) {
            newSpecialization = addRunnable.run();
            specs.put(specialization, newSpecialization);
         }

         return newSpecialization;
      }

      /**
       * Indexes restart for every base key: 0 when it has a single item, otherwise 1 upward in
       * specialization order.
       */
      void forEachSpecialization(final SpecializationRunnable<T> runnable) {
         for (final SortedMap<Integer, T> specs : fSpecializations.values()) {
            final boolean multiple = specs.size() > 1;
            int idx = multiple ? 1 : 0;
            for (final Map.Entry<Integer, T> entry : specs.entrySet()) {
               runnable.run(idx++, entry.getValue());
            }
         }
      }
   }

   /**
    * The context made in doBuildVariables overrides only getVariable, so every context built here
    * reports VARIABLE.
    */
   private enum MxEntityType {
      VARIABLE,
      EXPRESSION
   }

   /**
    * Links a function location to the entity built for it; getMxEntityType throws
    * IllegalStateException when neither getVariable nor getExpression returns a value.
    */
   private static abstract class MxContext {
      Variable getVariable() {
         return null;
      }

      Expression getExpression() {
         return null;
      }

      final MxEntityType getMxEntityType() {
         if (getVariable() != null) {
            return MxEntityType.VARIABLE;
         } else if (getExpression() != null) {
            return MxEntityType.EXPRESSION;
         } else {
            throw new IllegalStateException("Malformed MxContext"); // NON-NLS
         }
      }

      @Nullable
      abstract MxKey getChildKey(final String name);

      abstract Variable getChildVariable(final String name);
   }

   /**
    * Value key of a function and a 1-based location ID; equals and hashCode both dereference the
    * function, so it must not be null.
    */
   private static final class MxKey {
      private final Function fFunction;
      private final int fLocationId;

      MxKey(final Function function, final int locationId) {
         fFunction = function;
         fLocationId = locationId;
      }

      @Override
      public boolean equals(final Object o) {
         if (this == o) {
            return true;
         }
         if (o == null || getClass() != o.getClass()) {
            return false;
         }

         final MxKey mxKey = (MxKey) o;

         if (fLocationId != mxKey.fLocationId) {
            return false;
         }
         if (!fFunction.equals(mxKey.fFunction)) {
            return false;
         }

         return true;
      }

      @Override
      public int hashCode() {
         // Combines the function hash and location ID with the usual factor of 31, consistent with
         // equals.
         int result = fFunction.hashCode();
         result = 31 * result + fLocationId;
         return result;
      }
   }

   /**
    * Wraps one inference with lookup maps from ID to fimath and numeric type records; each map is
    * empty when the inference has no such data.
    */
   private static class InferenceData {
      private final InferenceMI.Inference fInference;
      private final Map<Integer, InferenceMI.FimathInfo> fFimathInfos;
      private final Map<Integer, InferenceMI.NumericTypeInfo> fNumericTypeInfos;

      InferenceData(final InferenceMI.Inference inference) {
         fInference = inference;

         if (inference.mxArrays != null && inference.mxArrays.fimaths != null) {
            fFimathInfos = mapIdentifiables(inference.mxArrays.fimaths);
         } else {
            fFimathInfos = Collections.emptyMap();
         }

         if (inference.mxArrays != null && inference.mxArrays.numericTypes != null) {
            fNumericTypeInfos = mapIdentifiables(inference.mxArrays.numericTypes);
         } else {
            fNumericTypeInfos = Collections.emptyMap();
         }
      }

      InferenceMI.Inference get() {
         return fInference;
      }

      InferenceMI.FimathInfo getFimathInfo(final int id) {
         // An ID of zero or less means none; an unknown ID also gives null.
         return id > 0 ? fFimathInfos.get(id) : null;
      }

      InferenceMI.NumericTypeInfo getNumericTypeInfo(final int id) {
         return id > 0 ? fNumericTypeInfos.get(id) : null;
      }

      private static <T extends InferenceMI.AbstractIdentifiable> Map<Integer, T> mapIdentifiables(
         final T[] fimaths) {
         // Keyed by each record's own ID; if two records share an ID, the later one wins.
         final Map<Integer, T> map = new HashMap<Integer, T>((int) Math.ceil(fimaths.length / 0.75));
         for (final T fimath : fimaths) {
            map.put(fimath.getId(), fimath);
         }

         return map;
      }
   }
}
