/*
 * Translates the nested Object arrays returned by MATLAB calls into the coder's Java model:
 * function results, variable kinds, inferred and proposed types, simulated and derived ranges,
 * fimath settings, build errors and numerical error percentages. A result set is an array whose
 * leading slots describe a function, such as the unique name and the numeric function id, and
 * whose later rows each pair a header of field names with a row of values. processHeader turns
 * that header into a name-to-index map, and each reader then uses the map to pick columns by name.
 * Functions and variables are resolved against the ConversionModel or InferenceModel, and results
 * go either into MetadataTree instances the caller supplies or straight into the model. Byte
 * offsets from error and coverage data become character offsets through converters cached per file
 * for one call, and project checksums are kept as Configuration parameters.
 */
package com.mathworks.toolbox.coder.mi;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.fixedpoint.ConversionFimathProperty;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizer;
import com.mathworks.toolbox.coder.model.AnnotatedMetadataTree;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.DefaultVariable;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.FunctionSpecializationId;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.MatlabType;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.NumericType;
import com.mathworks.toolbox.coder.model.Range;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;
import com.mathworks.toolbox.coder.util.StructMapHelper;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.Log;
import com.mathworks.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members behind a private constructor, so it cannot be instantiated from
 * outside.
 */
public final class ConversionUtils {
    private ConversionUtils() {
    }

    /**
     * Finds the variable-info block in a report. report[0] must itself be an Object[] whose slot 1
     * holds an array whose slot 0 holds the result sets, and the block is result set 5. If
     * report[0] is not an Object[], or there are five or fewer result sets, an empty array is
     * returned, so callers can iterate without a null check.
     */
    @NotNull
    public static Object[] getRawVarInfoFromReport(final Object[] report) {
        if(report[0] instanceof Object[]) {
            final Object[] reportCopy = (Object[])((Object[])report[0])[1];
            final Object[] resultSets = (Object[])reportCopy[0];
            if(resultSets.length > 5) {
                return (Object[])resultSets[5];
            }
        }
        return new Object[0];
    }

    /**
     * Collects the names of fields that hold a non-null, non-empty value in at least one row. Row
     * 0 of each set is skipped. Each later row holds the field names at slot 0 and, at [1][0], the
     * values aligned with those names by position, so a name is added when the value at the same
     * index is populated. A name that is populated in several rows appears only once in the set.
     */
    public static Set<String> getPopulatedFields(final Object rawVarInfo) {
        final Set<String> nonMpersistentFields = new HashSet<>();
        final Object[] rawVarInfoCopy = (Object[])rawVarInfo;
        for(final Object resultSet : rawVarInfoCopy) {
            final Object[] resultSetCopy = (Object[])resultSet;
            if(resultSetCopy.length > 1) {
                for(int resultRowIdx = 1; resultRowIdx < resultSetCopy.length; ++resultRowIdx) {
                    final Object[] resultRow = (Object[])resultSetCopy[resultRowIdx];
                    final Object[] resultRowFieldValues = (Object[])resultRow[0];
                    final Object[] resultRowRecordPlaylist = (Object[])resultRow[1];
                    final Object[] resultRowRecord = (Object[])resultRowRecordPlaylist[0];
                    for(int fieldIdx = 0; fieldIdx < resultRowFieldValues.length; ++fieldIdx) {
                        if(resultRowRecord[fieldIdx] != null && !resultRowRecord[fieldIdx].equals("")) {
                            nonMpersistentFields.add((String)resultRowFieldValues[fieldIdx]);
                        }
                    }
                }
            }
        }
        return nonMpersistentFields;
    }

    /**
     * Reads the variable rows of each result set into the model. For each row it records the
     * function's unique name, the inferred MATLAB type to display and the loggable flag. It also
     * turns on logging for loggable inputs and outputs of entry-point functions in the root files.
     * Functions are looked up by the id in slot 5, their unique names come from slot 1, and rows
     * start at index 6.
     */
    public static void processVariableInfo(final Object result, final ConversionModel model, final FixedPointCustomizer customizer, final Set<File> rootFiles) {
        final Object[] resultCopy = (Object[])result;
        // Parsed from the first row seen and then reused for every later row of every set, so all
        // sets must share one column layout.
        Map<String, Integer> fieldIndices = null;
        // Gathered across all sets and installed on the model in a single call at the end.
        final MetadataTree<MatlabType> rawTypes = new MetadataTree<MatlabType>();
        final Map<Function, String> uniqueNames = new HashMap<Function, String>();
        for(final Object resultSet : resultCopy) {
            final Object[] resultSetCopy = (Object[])resultSet;
            final Function function = convertFunction(resultSetCopy, model);
            // If a later set maps to an equal function, its unique name overwrites the earlier
            // one.
            uniqueNames.put(function, resultSetCopy[1].toString());
            for(int resultRowIdx = 6; resultRowIdx < resultSetCopy.length; ++resultRowIdx) {
                final Object[] resultRow = (Object[])resultSetCopy[resultRowIdx];
                if(fieldIndices == null) {
                    fieldIndices = processHeader((Object[])resultRow[0]);
                }
                final Object[] resultRowFields = (Object[])resultRow[1];
                final Object[] resultRowFieldValues = (Object[])resultRowFields[0];
                final String varName = (String)resultRowFieldValues[0];
                // The type column is found by name; if the header has no 'inferred_Type', the
                // lookup returns null and unboxing it throws a NullPointerException.
                final int inferredTypeIndex = fieldIndices.get("inferred_Type");
                final MatlabType matlabType = convertMatlabType(resultRowFieldValues[inferredTypeIndex]);
                final MatlabType matlabTypeUnscaled = matlabType;
                // The mx location id is read by its fixed position, column 15, as a double and
                // truncated to an int.
                final int mxId = (int)Array.getDouble(resultRowFieldValues[15], 0);
                Variable var = null;
                // A System object is first resolved without the child lookup. That variable's
                // current model type goes into the display tree when it is null or a System
                // object, so the parent entry is kept next to the child resolved below.
                if(matlabTypeUnscaled.isSystemObject()) {
                    var = blindlyResolveVariableFromData(function, model, varName, mxId);
                    final MatlabType currentType = model.getMatlabType(var);
                    if(currentType == null || (currentType.isObject() && currentType.isSystemObject())) {
                        rawTypes.put(var, currentType);
                    }
                }
                // resolveVariableFromData returns a child variable when the model already types
                // this name as a struct, object or System object. It throws IllegalStateException
                // when no such child exists.
                var = resolveVariableFromData(function, model, varName, mxId);
                rawTypes.put(var, matlabType);
                final int isLoggableIndex = fieldIndices.get("IsLoggable");
                // Array.getBoolean reads element 0, so this column must hold a boolean[].
                final Boolean isLoggable = Array.getBoolean(resultRowFieldValues[isLoggableIndex], 0);
                model.setLoggable(var, isLoggable);
                final VariableKind kind = model.getVariableKind(var);
                // A variable with no known kind still gets its loggable flag but never has logging
                // enabled.
                if(kind != null) {
                    // A variable qualifies only if its function's file is in rootFiles, the result
                    // set's function is an entry point, and the variable is an input or output, or
                    // a field whose root variable is one.
                    final boolean isValidRoot = rootFiles.contains(var.getFunction().getFile()) && function.isEntryPointFunction() && (kind.isInput() || kind.isOutput() || (kind == VariableKind.FIELD && (model.getVariableKind(var.getRoot()).isInput() || model.getVariableKind(var.getRoot()).isOutput())));
                    if(isLoggable && isValidRoot) {
                        // Struct-like variables enable logging on each leaf field instead of on
                        // the aggregate itself.
                        if(model.hasFieldNature(var)) {
                            final Set<Variable> leafNodes = model.getLeafFields(var);
                            for(final Variable currentLeaf : leafNodes) {
                                model.setLoggingEnabled(currentLeaf, true, true);
                            }
                        }
                        else {
                            model.setLoggingEnabled(var, true, true);
                        }
                    }
                }
            }
        }
        // Replaces the model's display types and unique function names with what this pass
        // gathered.
        model.setMatlabTypesToDisplay(rawTypes);
        model.setUniqueFunctionNames(uniqueNames);
    }

    /**
     * Sets the isLoggable flag of each LoggingInfo record on the variable it resolves to.
     * Functions come from the id in slot 5 of each set. Each slot from 6 on is translated by
     * StructureUtils into LoggingInfo records.
     */
    public static void processPostConversionLoggingInfo(final Object[] loggingInfo, final ConversionModel model) {
        final Object[] functionInfo = loggingInfo;
        for(final Object obj : functionInfo) {
            final Object[] functionCopy = (Object[])obj;
            final Function function = convertFunction(functionCopy, model);
            for(int idx = 6; idx < functionCopy.length; ++idx) {
                // toArray with a zero-length array allocates a correctly sized LoggingInfo array.
                final FixedPointMI.LoggingInfo[] varInfo = StructureUtils.translate(FixedPointMI.LoggingInfo.class, functionCopy[idx]).toArray(new FixedPointMI.LoggingInfo[0]);
                for(final FixedPointMI.LoggingInfo vInfo : varInfo) {
                    model.setLoggable(resolveVariableFromData(function, model, vInfo.variable, vInfo.mxInfoLocationId), vInfo.isLoggable);
                }
            }
        }
    }

    /**
     * Builds a MatlabType from a property struct: the names sit at slot 0 and their values at
     * [1][0], matched by position, and names it does not know are ignored. If NumericType holds a
     * value that is not a double[], the result is a fixed-point type with the converted
     * numerictype and fimath; otherwise it is a plain type with the optional System-object flag.
     * Example: names {Class, Size, Complex} with values {"double", int[]{1,1}, boolean[]{false}}
     * give a real 1x1 double with no flag.
     */
    public static MatlabType convertMatlabType(final Object numericTypeMasonry) {
        final Object[] numericTypeMasonryCopy = (Object[])numericTypeMasonry;
        final Object[] numericTypeDetails1 = (Object[])numericTypeMasonryCopy[0];
        final Object[] numericTypeDetails2 = (Object[])numericTypeMasonryCopy[1];
        final Object[] numericTypeDetails3 = (Object[])numericTypeDetails2[0];
        String type = null;
        int[] dimensions = null;
        boolean[] dynamicDimensions = null;
        boolean isComplex = false;
        boolean isLocalFiMath = false;
        Object fiMath = null;
        Object numericType = null;
        MatlabType.TypeFlag typeFlag = null;
        // The loop runs over the value row, so the name row must be at least as long as it.
        for(int detailCount = 0; detailCount < numericTypeDetails3.length; ++detailCount) {
            if(numericTypeDetails1[detailCount].equals("Class")) {
                type = (String)numericTypeDetails3[detailCount];
            }
            else if(numericTypeDetails1[detailCount].equals("Size")) {
                dimensions = (int[])numericTypeDetails3[detailCount];
            }
            else if(numericTypeDetails1[detailCount].equals("Complex")) {
                isComplex = ((boolean[])numericTypeDetails3[detailCount])[0];
            }
            else if(numericTypeDetails1[detailCount].equals("SizeDynamic")) {
                dynamicDimensions = (boolean[])numericTypeDetails3[detailCount];
            }
            else if(numericTypeDetails1[detailCount].equals("FiMath") && !(numericTypeDetails3[detailCount] instanceof double[])) {
                fiMath = numericTypeDetails3[detailCount];
            }
            else if(numericTypeDetails1[detailCount].equals("NumericType") && !(numericTypeDetails3[detailCount] instanceof double[])) {
                numericType = numericTypeDetails3[detailCount];
            }
            else if(numericTypeDetails1[detailCount].equals("FiMathLocal") && numericTypeDetails3[detailCount] instanceof boolean[]) {
                isLocalFiMath = ((boolean[])numericTypeDetails3[detailCount])[0];
            }
            else if((numericTypeDetails1[detailCount].equals("SystemObj") || numericTypeDetails1[detailCount].equals("CppSystemObj")) && numericTypeDetails3[detailCount] instanceof boolean[] && typeFlag == null) {
                typeFlag = ((boolean[])numericTypeDetails3[detailCount])[0] ? MatlabType.TypeFlag.SYSTEM_OBJECT : null;
            }
        }
        MatlabType returnedMatlabType = null;
        if(numericType != null) {
            final NumericType e = convertNumericTypeProperties(numericType);
            // fiMath is still null here when the struct had no usable FiMath entry, and
            // convertFimathProperties then receives that null.
            final IDPFimath f = convertFimathProperties(fiMath);
            returnedMatlabType = new MatlabType(type, dimensions, dynamicDimensions, isComplex, e, f, isLocalFiMath);
        }
        else {
            returnedMatlabType = new MatlabType(type, dimensions, dynamicDimensions, isComplex, typeFlag);
        }
        return returnedMatlabType;
    }

    /**
     * Reads signedness, word length, fraction length and data type by header name from a struct
     * laid out with names at slot 0 and values at [1][0]. The lengths arrive as double[] and are
     * truncated to int. Signedness is true only for the exact text Signed, and the last flag is
     * true only for the data type ScaledDouble. Example: Signed, {16.0}, {12.0}, Fixed gives a
     * signed 16-bit type with 12 fraction bits. A header name that is missing makes the index
     * lookup unbox null and throw.
     */
    public static NumericType convertNumericTypeProperties(final Object fixedPointMasonry) {
        final Object[] fixedPointMasonryCopy = (Object[])fixedPointMasonry;
        final Object[] fixedPointDetails1 = (Object[])fixedPointMasonryCopy[0];
        final Map<String, Integer> fixedPointFieldNamesMap = processHeader(fixedPointDetails1);
        final Object[] fixedPointDetails2 = (Object[])fixedPointMasonryCopy[1];
        final Object[] fixedPointDetails3 = (Object[])fixedPointDetails2[0];
        final boolean signedness = fixedPointDetails3[fixedPointFieldNamesMap.get("Signedness")].equals("Signed");
        final double[] wlValue = (double[])fixedPointDetails3[fixedPointFieldNamesMap.get("WordLength")];
        final int wl = (int)wlValue[0];
        final double[] flValue = (double[])fixedPointDetails3[fixedPointFieldNamesMap.get("FractionLength")];
        final int fl = (int)flValue[0];
        final String type = (String)fixedPointDetails3[fixedPointFieldNamesMap.get("DataType")];
        return new NumericType(signedness, wl, fl, false, type.equals("ScaledDouble"));
    }

    /**
     * Copies each fimath property present in element 0 of the struct onto a new IDPFimath; a
     * property that is absent keeps IDPFimath's own value. Modes and actions are read as strings,
     * sum and product lengths as ints, and CastBeforeSum as a boolean.
     */
    public static IDPFimath convertFimathProperties(final Object fimathObject) {
        final StructMapHelper helper = CodeGenerationUtils.mapStructWithHelper(fimathObject, 0, false);
        final IDPFimath fimath = new IDPFimath();
        if(helper.has("OverflowAction")) {
            fimath.setOverflowAction(helper.getString("OverflowAction"));
        }
        if(helper.has("RoundingMethod")) {
            fimath.setRoundingMethod(helper.getString("RoundingMethod"));
        }
        if(helper.has("SumMode")) {
            fimath.setSumMode(helper.getString("SumMode"));
        }
        if(helper.has("SumWordLength")) {
            fimath.setSumWordLength(helper.getInt("SumWordLength"));
        }
        if(helper.has("SumFractionLength")) {
            fimath.setSumFractionLength(helper.getInt("SumFractionLength"));
        }
        if(helper.has("ProductMode")) {
            fimath.setProductMode(helper.getString("ProductMode"));
        }
        if(helper.has("ProductWordLength")) {
            fimath.setProductWordLength(helper.getInt("ProductWordLength"));
        }
        if(helper.has("ProductFractionLength")) {
            fimath.setProductFractionLength(helper.getInt("ProductFractionLength"));
        }
        if(helper.has("CastBeforeSum")) {
            fimath.setCastBeforeSum(helper.getBoolean("CastBeforeSum"));
        }
        return fimath;
    }

    /**
     * Records the kind of each named variable of the function in kindsTree, using each record in
     * data[1] whose slot 0 equals the function name. Slots 1 to 6 list inputs, outputs,
     * persistents, loop indices, locals and globals, and they are applied in that order. Outputs
     * already marked INPUT become INPUT_OUTPUT, and locals also listed as indices stay INDEX.
     * Otherwise a later slot overwrites an earlier kind, so a name listed as both persistent and
     * global ends as GLOBAL. The tree passed in is the one returned.
     */
    public static MetadataTree<VariableKind> convertVariableKinds(final Function function, final Object results, final MetadataTree<VariableKind> kindsTree) {
        final Object[] data = (Object[])results;
        final Object[] loopData = (Object[])data[1];
        for(int i = 0; i < loopData.length; ++i) {
            final Object[] functionRecord = (Object[])loopData[i];
            if(functionRecord[0].equals(function.getName())) {
                for(final String v : (String[])functionRecord[1]) {
                    kindsTree.put(new DefaultVariable(function, v), VariableKind.INPUT);
                }
                for(final String v : (String[])functionRecord[2]) {
                    final DefaultVariable var = new DefaultVariable(function, v);
                    // Example: a name in both the input and output lists ends as INPUT_OUTPUT,
                    // while a name listed only as an output ends as OUTPUT.
                    if(kindsTree.get(var) == VariableKind.INPUT) {
                        kindsTree.put(var, VariableKind.INPUT_OUTPUT);
                    }
                    else {
                        kindsTree.put(var, VariableKind.OUTPUT);
                    }
                }
                for(final String v : (String[])functionRecord[3]) {
                    kindsTree.put(new DefaultVariable(function, v), VariableKind.PERSISTENT);
                }
                // Holds the index names, so the locals loop below can skip them without reading
                // back from the tree.
                final Set<String> indices = new HashSet<String>();
                for(final String v : (String[])functionRecord[4]) {
                    kindsTree.put(new DefaultVariable(function, v), VariableKind.INDEX);
                    indices.add(v);
                }
                for(final String v : (String[])functionRecord[5]) {
                    if(!indices.contains(v)) {
                        kindsTree.put(new DefaultVariable(function, v), VariableKind.LOCAL);
                    }
                }
                for(final String v : (String[])functionRecord[6]) {
                    kindsTree.put(new DefaultVariable(function, v), VariableKind.GLOBAL);
                }
            }
        }
        return kindsTree;
    }

    /**
     * Fills proposed types and integer flags for variables from values[0], then for expressions
     * from values[1], into the same two trees. Variable rows are keyed by the variable they
     * resolve to. Expression rows are keyed by new Expression objects, which go into a list that
     * is dropped after the call.
     */
    public static void convertTypes(final Object values, final MetadataTree<String> types, final MetadataTree<Boolean> isInteger, final ConversionModel model, final FixedPointCustomizer customizer) {
        final Object[] valuesCopy = (Object[])values;
        convertTypes(valuesCopy[0], new VariableKeyGenerator(), types, isInteger, model, customizer, true);
        convertTypes(valuesCopy[1], new ExpressionKeyGenerator(new LinkedList<Expression>()), types, isInteger, model, customizer, false);
    }

    /**
     * Variable sets start their rows at index 6 and expression sets at index 1, and
     * convertFunctionByUniqueName reads the function from the slots that match that layout. The
     * header of the first row fixes the column indices for all later rows. The types tree passed
     * in is returned.
     */
    private static MetadataTree<String> convertTypes(final Object variableInfo, final KeyGenerator keys, final MetadataTree<String> types, final MetadataTree<Boolean> isInteger, final ConversionModel model, final FixedPointCustomizer customizer, final boolean isVariable) {
        final Object[] variableInfoCopy = (Object[])variableInfo;
        Map<String, Integer> fieldIndices = null;
        final int variablesStartIdx = isVariable ? 6 : 1;
        for(final Object resultSet : variableInfoCopy) {
            final Object[] resultSetCopy = (Object[])resultSet;
            final Function function = convertFunctionByUniqueName(resultSetCopy, customizer, model, isVariable);
            for(int resultRowIdx = variablesStartIdx; resultRowIdx < resultSetCopy.length; ++resultRowIdx) {
                final Object[] resultRow = (Object[])resultSetCopy[resultRowIdx];
                if(fieldIndices == null) {
                    fieldIndices = processHeader((Object[])resultRow[0]);
                }
                // Each row pairs a header at slot 0 with a wrapper whose element 0 is the value
                // array aligned with that header.
                final Object[] variableData = (Object[])((Object[])resultRow[1])[0];
                final String proposedType = (String)variableData[fieldIndices.get("ProposedType")];
                // IsInteger counts as true only for Yes or true, in any letter case.
                final boolean isVariableInteger = parseIntegerString((String)variableData[fieldIndices.get("IsInteger")]);
                // ExpressionKeyGenerator returns null for a non-numeric expression index, and that
                // null is passed on as the key.
                final FunctionScopedKey key = keys.generate(function, variableData, model);
                types.put(key, proposedType);
                isInteger.put(key, isVariableInteger);
            }
        }
        return types;
    }

    /**
     * Maps each field name to its position so rows can be read by name; a repeated name keeps its
     * last position. Example: {Name, ProposedType, IsInteger} gives Name→0, ProposedType→1,
     * IsInteger→2.
     */
    public static Map<String, Integer> processHeader(final Object[] data) {
        final Map<String, Integer> fieldIndices = new HashMap<String, Integer>();
        for(int i = 0; i < data.length; ++i) {
            fieldIndices.put((String)data[i], i);
        }
        return fieldIndices;
    }

    /**
     * Resolves a variable by its mx location id when the model supports variable specialization.
     * Otherwise, or when no variable has that id, it falls back to a DefaultVariable of the
     * function and name. It never returns null and does not look at struct or object children.
     */
    @NotNull
    private static Variable blindlyResolveVariableFromData(final Function function, final InferenceModel model, final String name, final int mxInfoLocationID) {
        final Variable retVal;
        if(!model.isSupportsVariableSpecialization()) {
            retVal = new DefaultVariable(function, name);
        }
        else {
            final Variable variable = model.getVariableByLocationId(function, mxInfoLocationID);
            retVal = (variable != null) ? variable : new DefaultVariable(function, name);
        }
        return retVal;
    }

    /**
     * Resolves like blindlyResolveVariableFromData. When the model already types the result as a
     * struct, object or System object, it swaps in the child variable for this location id and
     * name. If that child is missing it throws IllegalStateException with the name and id
     * separated by a tab. Untyped variables and other types return the first result unchanged.
     */
    @NotNull
    private static Variable resolveVariableFromData(final Function function, final InferenceModel model, final String name, final int mxInfoLocationID) {
        Variable retVal = blindlyResolveVariableFromData(function, model, name, mxInfoLocationID);
        final MatlabType type = model.getMatlabType(retVal);
        if(type != null && (type.isStruct() || type.isObject() || type.isSystemObject())) {
            retVal = model.getChildVariable(function, mxInfoLocationID, name);
            if(retVal == null) {
                throw new IllegalStateException(name + "\t" + mxInfoLocationID);
            }
        }
        return retVal;
    }

    /**
     * Builds Expression keys from expression rows and appends each one to the supplied collection,
     * so the caller afterwards holds every expression that was keyed.
     */
    private static class ExpressionKeyGenerator implements KeyGenerator
    {
        /**
         * Belongs to the caller and is only referenced here; additions show up in the caller's
         * collection.
         */
        private final Collection<Expression> fExpressions;

        ExpressionKeyGenerator(final Collection<Expression> expressions) {
            fExpressions = expressions;
        }

        @Override
        public FunctionScopedKey generate(final Function function, final Object[] resultRowFields, final InferenceModel model) {
            try {
                final int lineNumber = ((int[])resultRowFields[resultRowFields.length - 2])[0] - 1;
                final int lineOffset = ((int[])resultRowFields[resultRowFields.length - 1])[0];
                final int exprIndex = Integer.parseInt((String)resultRowFields[0]);
                final Expression expression = new Expression(function, lineNumber, lineOffset, exprIndex);
                fExpressions.add(expression);
                return expression;
            }
            catch(final NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Keys a variable row by the variable it resolves to, taking the name from field 0 and the mx
     * location id from field 18, read as a double.
     */
    private static class VariableKeyGenerator implements KeyGenerator
    {
        @Override
        public FunctionScopedKey generate(final Function function, final Object[] resultRowFields, final InferenceModel model) {
            return resolveVariableFromData(function, model, resultRowFields[0].toString(), (int)Array.getDouble(resultRowFields[18], 0));
        }
    }

    /**
     * Reads ranges, types and fimath settings for the variables and expressions in the results.
     * @return the fimath property transactions collected for the variables
     */
    public static Collection<ConversionFimathProperty.Transaction> convertRangesAndTypes(@NotNull final Object results, @Nullable final MetadataTree<Range> simulationRanges, @Nullable final MetadataTree<Range> derivedRanges, @NotNull final MetadataTree<MatlabType> types, @NotNull final MetadataTree<String> proposedTypes, @NotNull final MetadataTree<Boolean> isInteger, @NotNull final MetadataTree<Boolean> isTooHuge, @NotNull final Map<Class<?>, ConversionFimathProperty> properties, @NotNull final Collection<Expression> expressions, @NotNull final ConversionModel model, @NotNull final FixedPointCustomizer customizer, final boolean forPositiveZero) {
        // The variable pass and the expression pass fill the same trees, and the expression pass
        // also fills the expressions collection. Only the transactions from the variable pass are
        // returned.
        final Object[] resultsArray = (Object[])results;
        final Collection<ConversionFimathProperty.Transaction> transactions = convertRangesAndTypes(resultsArray[0], new VariableKeyGenerator(), simulationRanges, derivedRanges, types, proposedTypes, isInteger, isTooHuge, properties, model, customizer, forPositiveZero, true);
        convertRangesAndTypes(resultsArray[1], new ExpressionKeyGenerator(expressions), simulationRanges, derivedRanges, types, proposedTypes, isInteger, isTooHuge, properties, model, customizer, forPositiveZero, false);
        return transactions;
    }

    /**
     * For each row this stores the simulated and derived ranges when those trees are given, the
     * integer flag and the proposed type. It marks the key too huge when RatioOfRange is a single
     * value above 100, and it stores the inferred type when one is present. When no fimath is
     * known for the key, each fimath property whose serialized name is a header column becomes a
     * pending transaction. The transactions are returned without being applied.
     */
    private static Collection<ConversionFimathProperty.Transaction> convertRangesAndTypes(@NotNull final Object results, @NotNull final KeyGenerator keys, @Nullable final MetadataTree<Range> simulationRanges, @Nullable final MetadataTree<Range> derivedRanges, @NotNull final MetadataTree<MatlabType> types, @NotNull final MetadataTree<String> proposedTypes, @NotNull final MetadataTree<Boolean> isInteger, @NotNull final MetadataTree<Boolean> isTooHuge, @NotNull final Map<Class<?>, ConversionFimathProperty> fpProperies, @NotNull final ConversionModel model, @NotNull final FixedPointCustomizer customizer, final boolean forPositiveZero, final boolean isVariable) {
        final Object[] resultsCopy = (Object[])results;
        final List<ConversionFimathProperty.Transaction> pending = new LinkedList<ConversionFimathProperty.Transaction>();
        Map<String, Integer> fieldIndices = null;
        // Unique names are gathered only when the model has none yet; an existing map is left
        // alone.
        final Map<Function, String> functionNameMap = model.getUniqueFunctionNames().isEmpty() ? new HashMap<Function, String>() : null;
        final int variablesStartIdx = isVariable ? 6 : 1;
        // The unique name sits in slot 1 of variable sets and slot 0 of expression sets.
        final int namePosition = isVariable ? 1 : 0;
        for(final Object resultSet : resultsCopy) {
            final Object[] resultSetCopy = (Object[])resultSet;
            final Function function = convertFunctionByUniqueName(resultSetCopy, customizer, model, isVariable);
            if(functionNameMap != null) {
                functionNameMap.put(function, (String)resultSetCopy[namePosition]);
            }
            for(int resultRowIdx = variablesStartIdx; resultRowIdx < resultSetCopy.length; ++resultRowIdx) {
                final Object[] resultRow = (Object[])resultSetCopy[resultRowIdx];
                if(fieldIndices == null) {
                    fieldIndices = processHeader((Object[])resultRow[0]);
                }
                final Object[] variableData = (Object[])((Object[])resultRow[1])[0];
                final FunctionScopedKey key = keys.generate(function, variableData, model);
                if(simulationRanges != null) {
                    // Simulation ranges never allow empty bounds, so an empty SimMin or SimMax
                    // becomes a null side of the Range instead of no range.
                    simulationRanges.put(key, readRangeFromStruct("SimMin", "SimMax", fieldIndices, variableData, false));
                }
                if(derivedRanges != null) {
                    // Derived ranges with an empty bound are dropped (null) unless forPositiveZero
                    // is true; with forPositiveZero they keep null sides, like simulation ranges.
                    derivedRanges.put(key, readRangeFromStruct("DerivedMin", "DerivedMax", fieldIndices, variableData, !forPositiveZero));
                }
                isInteger.put(key, parseIntegerString((String)variableData[fieldIndices.get("IsInteger")]));
                proposedTypes.put(key, unpackType(variableData[fieldIndices.get("ProposedType")]));
                if(fieldIndices.containsKey("RatioOfRange")) {
                    final Object blob = variableData[fieldIndices.get("RatioOfRange")];
                    if(blob instanceof double[]) {
                        final double[] ratio = (double[])blob;
                        // Example: a ratio of {150.0} marks the key, while {100.0} or a
                        // two-element array does not. This code only ever sets the flag to true
                        // and never clears it.
                        if(ratio.length == 1 && ratio[0] > 100.0) {
                            isTooHuge.put(key, true);
                        }
                    }
                }
                // An empty string in the inferred_Type column means no type is recorded, so any
                // earlier entry for the key stays.
                if(fieldIndices.containsKey("inferred_Type") && !variableData[fieldIndices.get("inferred_Type")].equals("")) {
                    types.put(key, convertMatlabType(variableData[fieldIndices.get("inferred_Type")]));
                }
                // This check sees the type just stored, so an inferred fixed-point type that
                // carries fimath suppresses the per-property fallback.
                if(types.get(key) == null || types.get(key).getFimath() == null) {
                    for(final Map.Entry<Class<?>, ConversionFimathProperty> fimathPropEntry : fpProperies.entrySet()) {
                        final Integer loadedFieldIdx = fieldIndices.get(fimathPropEntry.getValue().getSerializedName());
                        if(loadedFieldIdx != null) {
                            final Object loadedValue = variableData[loadedFieldIdx];
                            Object transformedValue;
                            // Numeric and logical columns contribute their first element and
                            // anything else its toString, and then all are turned to text.
                            // Example: {16.0} yields "16.0" and {true} yields "true".
                            if(loadedValue instanceof double[]) {
                                transformedValue = ((double[])loadedValue)[0];
                            }
                            else if(loadedValue instanceof boolean[]) {
                                transformedValue = ((boolean[])loadedValue)[0];
                            }
                            else {
                                transformedValue = loadedValue.toString();
                            }
                            final String loadedPropValue = transformedValue.toString();
                            pending.add(fimathPropEntry.getValue().createTransaction(key, loadedPropValue, true));
                        }
                    }
                }
            }
        }
        // Installed only after every set has been read, so the model receives the complete map at
        // once.
        if(functionNameMap != null) {
            model.setUniqueFunctionNames(functionNameMap);
        }
        return pending;
    }

    /**
     * Accepts Yes or true in any letter case; null or any other text gives false.
     */
    private static boolean parseIntegerString(@Nullable final String value) {
        return value != null && (value.equalsIgnoreCase("Yes") || value.equalsIgnoreCase("true"));
    }

    /**
     * Turns a proposed type into text. A string is re-rendered through NumericType.parse when it
     * parses and is otherwise returned unchanged. A struct with names at slot 0 and values at slot
     * 1 is rendered from Signedness, WordLength and an optional integer FractionLength. Without a
     * FractionLength header the result is null. Null and any other kind of value also give null.
     */
    public static String unpackType(final Object value) {
        if(value == null) {
            return null;
        }
        if(value instanceof String) {
            final NumericType type = NumericType.parse((String)value);
            return (type != null) ? type.toString() : ((String)value);
        }
        if(!(value instanceof Object[])) {
            return null;
        }
        final Object[] masonries = (Object[])value;
        final Map<String, Integer> fieldIndices = processHeader((Object[])masonries[0]);
        final Object[] data = (Object[])masonries[1];
        // With fewer than two header names or two values the struct cannot hold both signedness
        // and word length, so no type is returned.
        if(fieldIndices.size() < 2 || data.length < 2) {
            return null;
        }
        final String signdness = data[fieldIndices.get("Signedness")].toString();
        final int wordLength = Integer.parseInt(data[fieldIndices.get("WordLength")].toString());
        Integer fractionLength = null;
        if(fieldIndices.containsKey("FractionLength")) {
            final Object fractionLengthField = data[fieldIndices.get("FractionLength")];
            if(fractionLengthField != null) {
                final String text = fractionLengthField.toString();
                if(!text.isEmpty()) {
                    try {
                        // A fraction length that is empty or not an integer leaves fractionLength
                        // null, and the type is then rendered without one.
                        fractionLength = Integer.parseInt(text);
                    }
                    catch(final NumberFormatException ex) {}
                }
            }
            return NumericType.toNumericTypeString(signdness, wordLength, fractionLength);
        }
        return null;
    }

    /**
     * Reads the min and max text from the named columns. With allowEmpty, a null or empty bound
     * gives no range at all; without it, an empty bound becomes a null side through parseDouble.
     * Example: '-Inf' and '3.5' give Range(-Infinity, 3.5).
     */
    @Nullable
    private static Range readRangeFromStruct(final String start, final String end, final Map<String, Integer> fieldIndices, final Object[] variableData, final boolean allowEmpty) {
        final String min = (String)variableData[fieldIndices.get(start)];
        final String max = (String)variableData[fieldIndices.get(end)];
        return (allowEmpty && (min == null || max == null || min.isEmpty() || max.isEmpty())) ? null : new Range(parseDouble(min), parseDouble(max));
    }

    /**
     * Empty text means an unknown bound and returns null. -Inf, Inf and NaN are matched in any
     * case before Double.parseDouble, which throws NumberFormatException on other non-numeric
     * text.
     */
    private static Double parseDouble(final String value) {
        if(value.isEmpty()) {
            return null;
        }
        if(value.equalsIgnoreCase("-Inf")) {
            return Double.NEGATIVE_INFINITY;
        }
        if(value.equalsIgnoreCase("Inf")) {
            return Double.POSITIVE_INFINITY;
        }
        if(value.equalsIgnoreCase("NaN")) {
            return Double.NaN;
        }
        return Double.parseDouble(value);
    }

    /**
     * Uses the rendering without a helper function.
     */
    public static String expandFixedPointType(final String type) {
        return expandFixedPointType(type, false);
    }

    /**
     * Renders the type through NumericType. Any RuntimeException while parsing returns the input
     * text unchanged.
     */
    public static String expandFixedPointType(final String type, final boolean requireHelperFunction) {
        try {
            return new NumericType(type).toString(requireHelperFunction);
        }
        catch(final RuntimeException e) {
            return type;
        }
    }

    /**
     * Turns a type into its short fix form. intN and uintN are first rewritten as sfixN and ufixN,
     * and canonical numeric types are re-rendered by NumericType. Other text is split into tokens.
     * If the first token is the AUTO signedness form, the text is returned as is. Otherwise the
     * next three tokens give signedness (1 means signed), word length and exponent, and the result
     * is s or u, then fix and the word length, then _En plus a positive exponent or _E plus the
     * size of a negative one. Any RuntimeException returns the prepared text.
     */
    public static String contractFixedPointType(final String type) {
        String prepared = type;
        try {
            if(prepared.startsWith("uint")) {
                prepared = "ufix" + prepared.substring("uint".length());
            }
            else if(prepared.startsWith("int")) {
                prepared = "sfix" + prepared.substring("int".length());
            }
            else if(NumericType.isCanonicalNumericType(prepared)) {
                return new NumericType(prepared).toString();
            }
            // StringTokenizer treats each character of the delimiter string on its own, so the
            // letters of numerictype, the parentheses, the comma and the space all split tokens.
            // Example: int16 becomes sfix16, which splits at 'i' into only two tokens, so the
            // third nextToken throws and the catch returns sfix16.
            final StringTokenizer tokens = new StringTokenizer(prepared, "numerictype(, )");
            final String firstParam = tokens.nextToken();
            if(firstParam.equals(NumericType.Signedness.AUTO.getUserRepresentation())) {
                return prepared;
            }
            final boolean signedness = tokens.nextToken().equals("1");
            final int wordLength = Integer.parseInt(tokens.nextToken());
            final int exp = Integer.parseInt(tokens.nextToken());
            String baseType;
            if(signedness) {
                baseType = "s";
            }
            else {
                baseType = "u";
            }
            baseType = baseType + "fix" + wordLength;
            // Example: tokens 1, 16 and 12 after the first give sfix16_En12, tokens 0, 8 and -2
            // give ufix8_E2, and an exponent of 0 adds no suffix.
            if(exp > 0) {
                baseType = baseType + "_En" + exp;
            }
            else {
                if(exp < 0) {
                    baseType = baseType + "_E" + -exp;
                    return baseType;
                }
                return baseType;
            }
            return baseType;
        }
        catch(final RuntimeException e) {
            return prepared;
        }
    }

    /**
     * Finds the function for a result set by trying, in order, the numeric id in slot 5 (variable
     * sets only), then the unique name (slot 1 for variables, slot 0 for expressions), then a
     * match on file, name and specialization. The last step needs at least five slots and compares
     * the name in slot 0 and the specialization number in slot 4 against the model's functions for
     * the file in slot 2. It returns null when nothing matches.
     */
    private static Function convertFunctionByUniqueName(final Object[] resultSet, final FixedPointCustomizer customizer, final ConversionModel model, final boolean isVariable) {
        Function retVal = null;
        final int uniqueNameIndex = isVariable ? 1 : 0;
        // -1 marks that expression sets carry no function id.
        final int functionIDIndex = isVariable ? 5 : -1;
        if(functionIDIndex != -1) {
            retVal = model.getFunctionById(Double.valueOf(((double[])resultSet[functionIDIndex])[0]).intValue());
        }
        if(retVal == null) {
            retVal = model.getFunctionByUniqueName(resultSet[uniqueNameIndex].toString());
        }
        if(retVal == null && resultSet.length >= 5) {
            Integer specializationNumber = null;
            if(resultSet.length >= 5) {
                if(resultSet[4] instanceof Number) {
                    specializationNumber = ((Number)resultSet[4]).intValue();
                }
                else if(resultSet[4] instanceof double[]) {
                    specializationNumber = Double.valueOf(((double[])resultSet[4])[0]).intValue();
                }
            }
            // A slot 4 that is neither a Number nor a double[] means the unspecialized non-method
            // id.
            final FunctionSpecializationId specializationId = (specializationNumber != null) ? new FunctionSpecializationId(specializationNumber) : FunctionSpecializationId.UNSPECIALIZED_NONMETHOD;
            // The customizer may map the identifier to a file; otherwise the raw text is used as a
            // path.
            File file = customizer.customFileFromIdentifier(resultSet[2].toString(), null);
            if(file == null) {
                file = new File(resultSet[2].toString());
            }
            final List<Function> functions = model.getFunctionsByFile().get(file);
            if(functions != null) {
                for(final Function f : functions) {
                    if(f.getName().equals(resultSet[0]) && specializationId.equals(f.getSpecializationId())) {
                        retVal = f;
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Looks a function up only by the double id in slot 5, truncated to an int.
     */
    private static Function convertFunction(final Object[] functionResults, final InferenceModel model) {
        return model.getFunctionById(Double.valueOf(((double[])functionResults[5])[0]).intValue());
    }

    /**
     * @param errors errors
     * @param customizer customizer
     * @param model model
     * @return list of BuildErrors
     * @deprecated use {@link #convertErrors(java.lang.Object, com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizer, com.mathworks.toolbox.coder.model.InferenceModel, boolean)}
     */
    @Deprecated
    @NotNull
    public static List<BuildError> convertErrors(@NotNull final Object errors, @NotNull final FixedPointCustomizer customizer, @NotNull final InferenceModel model) {
        // Delegates with forwardLookup true, so an error whose id does not resolve is built
        // through the factory only when it has no id and a non-empty specialization name.
        return convertErrors(errors, customizer, model, true);
    }

    /**
     * @param errors errors
     * @param customizer customizer
     * @param model model
     * @param forwardLookup forwardLookup
     * @return list of BuildErrors
     */
    @NotNull
    public static List<BuildError> convertErrors(@NotNull final Object errors, @NotNull final FixedPointCustomizer customizer, @NotNull final InferenceModel model, final boolean forwardLookup) {
        // Each error struct becomes one BuildError, matched to a function by id or built by the
        // factory, with byte position and length turned into character units plus a line number. A
        // struct length of -1 returns an empty list.
        int errorCount = CodeGenerationUtils.getStructLength(errors);
        if(errorCount == -1) {
            return Collections.emptyList();
        }
        final List<BuildError> retList = new ArrayList<BuildError>(errorCount);
        // The line mapper and the offset converters are shared across all errors of this call, and
        // converters are cached per file.
        final LineMapper lineMapper = new LineMapper();
        final OffsetConverterSource offsetConverterSource = new OffsetConverterSource();
        final List<StructMapHelper> errorList = CodeGenerationUtils.mapStructsWithHelper(errors);
        // Created only when an error first needs a function built by the factory.
        ErrorProcessingHelper errorProcessingHelper = null;
        for(final StructMapHelper error : errorList) {
            final String text = error.getString("text");
            // Locale.ENGLISH keeps the upper-casing independent of the default locale. LOG and
            // POTENTIALDIFF are folded into INFO, and any other text that matches no
            // BuildErrorSeverity makes valueOf throw IllegalArgumentException.
            String severityText = error.getString("type").toUpperCase(Locale.ENGLISH);
            if(severityText.equals("LOG") || severityText.equals("POTENTIALDIFF")) {
                severityText = "INFO";
            }
            final BuildErrorSeverity severity = BuildErrorSeverity.valueOf(severityText);
            // An error without functionId keeps 0, which skips the id lookup.
            int functionId = 0;
            if(error.has("functionId")) {
                functionId = error.getInt("functionId");
            }
            final String fileName = error.getString("file");
            File file = customizer.customFileFromIdentifier(fileName, null);
            // An empty file name with no customizer mapping leaves file null, which later skips
            // offset conversion.
            if(file == null && !fileName.isEmpty()) {
                file = new File(fileName);
            }
            // P-files are replaced by the result of CoderFileSupport.getMFileIfCurrent.
            if(file != null && MLFileUtils.isPFile(file.getName())) {
                file = CoderFileSupport.getMFileIfCurrent(file);
            }
            Function f = null;
            if(functionId > 0) {
                f = model.getFunctionById(functionId);
            }
            // With forwardLookup false, every error whose id did not resolve gets a factory-built
            // function. With forwardLookup true, only errors with id 0 and a non-empty
            // specializationName do. Example: forwardLookup true and functionId 7 unknown to the
            // model leaves f null.
            if(f == null && (!forwardLookup || (functionId == 0 && !error.getString("specializationName").isEmpty()))) {
                final String specName = error.getString("specializationName");
                if(errorProcessingHelper == null) {
                    errorProcessingHelper = new ErrorProcessingHelper(model);
                }
                Function temp = customizer.getFunctionFactory().createFunction(file, error.getString("functionName"), specName);
                // Replaces the factory result with the model's function for the same file and
                // specialization name, when the model has one.
                temp = errorProcessingHelper.selectBetterFunction(temp.getFile(), specName, temp);
                f = temp;
            }
            // A value of -1 in position or length marks it unknown, and it is left unconverted.
            int byteOffset = error.getInt("position");
            int len = error.getInt("length");
            final CoderFileSupport.OffsetConverter converter = (file != null) ? offsetConverterSource.getConverterForFile(file) : null;
            if(file != null) {
                // The length is converted before the offset because byteToCharOffsetLength must
                // receive the original byte offset.
                if(len != -1) {
                    len = converter.byteToCharOffsetLength(byteOffset, len);
                }
                if(byteOffset != -1) {
                    byteOffset = converter.byteToCharOffset(byteOffset);
                }
            }
            // A line number needs a function and a non-negative offset; otherwise it stays 0.
            int lineNumber = 0;
            if(f != null) {
                if(byteOffset >= 0) {
                    lineNumber = lineMapper.map(f.getFile(), byteOffset);
                }
            }
            // A zero length on a known line is widened to the whole line. f is non-null here
            // because lineNumber only becomes positive inside the f check.
            if(lineNumber > 0 && len == 0) {
                len = lineMapper.getLineLength(f.getFile(), lineNumber);
            }
            final BuildError er = new BuildError(f, byteOffset, lineNumber, len, severity, text);
            retList.add(er);
        }
        return retList;
    }

    /**
     * Stores the numerical error percentages of each function's inputs and outputs.
     * @param results numerical error information
     * @param model The model
     * @param derivedRanges receives the error percentage per variable
     * @param customizer Customization
     */
    public static void convertNumericalErrors(final Object results, final ConversionModel model, final FixedPointCustomizer customizer, final MetadataTree<Double> derivedRanges) {
        // Inputs and outputs are stored the same way, keyed by the variable
        // resolveVariableFromData returns; a later entry for the same variable overwrites an
        // earlier one.
        final FixedPointMI.NumericalErrorInfo[] errorInfo = StructureUtils.translate(FixedPointMI.NumericalErrorInfo.class, results).toArray(new FixedPointMI.NumericalErrorInfo[0]);
        for(final FixedPointMI.NumericalErrorInfo info : errorInfo) {
            Function f = model.getFunctionById(info.functionId);
            // An id the model does not know is logged as an IllegalStateException, and processing
            // goes on with a function the factory builds from the script path, name and
            // specialization data.
            if(f == null) {
                Log.logException(new IllegalStateException(String.format("Function could not be resolved by ID: [name='%s'][id='%d']", info.functionName, info.functionId)));
                f = customizer.getFunctionFactory().createFunction(new File(info.scriptPath), info.functionName, info.specializationName, new FunctionSpecializationId(info.specializationNumber));
            }
            for(final FixedPointMI.VarErrorInfo var : info.inputs) {
                final Variable model_var = resolveVariableFromData(f, model, var.name, var.mxLocationID);
                derivedRanges.put(model_var, var.errorPercentage);
            }
            for(final FixedPointMI.VarErrorInfo var : info.outputs) {
                final Variable model_var = resolveVariableFromData(f, model, var.name, var.mxLocationID);
                derivedRanges.put(model_var, var.errorPercentage);
            }
        }
    }

    /**
     * Returns the first key in allKeys that equals partialKey and caches it in memo. A miss
     * returns null and is not cached, so repeated misses scan allKeys again.
     */
    private static Function resolvePartialFunctionKey(final Function partialKey, final Map<Function, Function> memo, final Collection<Function> allKeys) {
        if(memo.containsKey(partialKey)) {
            return memo.get(partialKey);
        }
        for(final Function full : allKeys) {
            if(full.equals(partialKey)) {
                memo.put(partialKey, full);
                return full;
            }
        }
        return null;
    }

    /**
     * Rebuilds every function's variable kinds asynchronously. On the event dispatch thread it
     * takes the model's functions by file. Once MATLAB is ready it calls emlcprivate with
     * fpGetVariableKinds once per file and merges each result into one tree for every function of
     * that file. The tree is handed to the model, and post is run, back on the event dispatch
     * thread. A failing call is logged and rethrown as IllegalStateException, which stops the
     * remaining files and skips setVariableKinds and post.
     */
    public static void loadAllVariableKinds(final UnifiedModel model, final Runnable post) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                // Taken on the event dispatch thread and then iterated inside the whenMatlabReady
                // callback.
                final Map<File, List<Function>> functions = model.getFunctionsByFile();
                final MetadataTree<VariableKind> data = new MetadataTree<VariableKind>();
                Matlab.whenMatlabReady(new Runnable() {
                    @Override
                    public void run() {
                        for(final Map.Entry<File, List<Function>> e : functions.entrySet()) {
                            final Object[] args = { "fpGetVariableKinds", e.getKey().getAbsolutePath() };
                            try {
                                // Asks for one output. The whole result goes to
                                // convertVariableKinds, which picks each function's record by
                                // name.
                                final Object results = Matlab.mtFeval("emlcprivate", args, 1);
                                MatlabInterfaceLogger.logReturn("emlcprivate", 1, args, results);
                                for(final Function f : e.getValue()) {
                                    convertVariableKinds(f, results, data);
                                }
                            }
                            catch(final Exception ex) {
                                MatlabInterfaceLogger.logError("emlcprivate", 1, args, ex);
                                throw new IllegalStateException(ex);
                            }
                        }
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            @Override
                            public void run() {
                                model.setVariableKinds(data);
                                if(post != null) {
                                    post.run();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Reads element 0 of a numeric cell, accepting a double[] (truncated toward zero, so {3.9}
     * gives 3) or an int[]; any other type fails the cast.
     */
    private static int readInt(final Object[] resultRowFieldValues, final int resultRowFieldValueIdx) {
        if(resultRowFieldValues[resultRowFieldValueIdx] instanceof double[]) {
            final double[] resultRowFieldValueAsDouble = (double[])resultRowFieldValues[resultRowFieldValueIdx];
            return (int)resultRowFieldValueAsDouble[0];
        }
        final int[] resultRowFieldValueAsInt = (int[])resultRowFieldValues[resultRowFieldValueIdx];
        return resultRowFieldValueAsInt[0];
    }

    /**
     * Moves the origin's value to each destination and removes it from the origin. If the origin
     * had no value, the destinations are cleared instead, so they match its empty state. Every
     * destination receives the same value reference.
     */
    public static <T> void transferAnnotation(final MetadataTree<T> tree, final Variable origin, final Collection<Variable> destinations) {
        final T value = tree.get(origin);
        tree.remove(origin);
        if(value != null) {
            for(final Variable destination : destinations) {
                tree.put(destination, value);
            }
        }
        else {
            for(final Variable destination : destinations) {
                tree.remove(destination);
            }
        }
    }

    /**
     * Works like transferAnnotation on the user layer of an AnnotatedMetadataTree. The user value
     * moves and the origin's user value is reset; when there is no user value, the destinations'
     * user values are reset instead. Each put passes false as its flag.
     */
    public static <T> void transferUserAnnotation(final AnnotatedMetadataTree<T> tree, final Variable origin, final Collection<Variable> destinations) {
        final T value = tree.getUserValues().get(origin);
        tree.resetUserValue(origin);
        if(value != null) {
            for(final Variable destination : destinations) {
                tree.put(destination, false, value);
            }
        }
        else {
            for(final Variable destination : destinations) {
                tree.resetUserValue(destination);
            }
        }
    }

    /**
     * Groups the function's variables by name and keeps model order within each list; a null
     * filter accepts every variable. Names with no accepted variable get no entry. Example: two
     * accepted variables both named x give x → [both].
     */
    public static Map<String, List<Variable>> mapVarNames(final Function function, final UnifiedModel model, @Nullable final Predicate<Variable> filter) {
        final Map<String, List<Variable>> varNameToVarsMap = new HashMap<String, List<Variable>>();
        for(final Variable variable : model.getVariables(function)) {
            if(filter == null || filter.accept(variable)) {
                List<Variable> matchingName = varNameToVarsMap.get(variable.getName());
                if(matchingName == null) {
                    matchingName = new LinkedList<Variable>();
                    varNameToVarsMap.put(variable.getName(), matchingName);
                }
                matchingName.add(variable);
            }
        }
        return varNameToVarsMap;
    }

    /**
     * Built on the first convertOffsets call and reused by later calls; building it reflects over
     * the nested classes of CodeCoverageMI.
     */
    private static CoverageOffsetConverter sCoverageOffsetConverter = null;

    /**
     * Rewrites, in place, every byte-offset field in each CovInfo tree as a character offset for
     * that entry's file. The converters are cached only for this call.
     */
    public static void convertOffsets(final List<CodeCoverageMI.CovInfo> coverage) {
        if(sCoverageOffsetConverter == null) {
            sCoverageOffsetConverter = new CoverageOffsetConverter();
        }
        final OffsetConverterSource converterSource = new OffsetConverterSource();
        for(final CodeCoverageMI.CovInfo c : coverage) {
            sCoverageOffsetConverter.convert(c, converterSource);
        }
    }

    /**
     * Evaluates the reset command through a new Matlab instance's console evaluation.
     */
    public static void resetEntireTable() {
        final String command = "coderprivate.Float2FixedManager.instance.resetEntireTable()";
        new Matlab().evalConsoleOutput(command);
    }

    /*
     * Project Manifest Methods
     */
    public static final String PARAM_SNAPSHOT_CHECKSUM = "var.snapshotChecksum";
    /**
     * A key separate from the snapshot checksum; both are stored as string parameters on the
     * Configuration.
     */
    private static final String PARAM_LAST_CONVERT_CHECKSUM = "param.fpLastConvertChecksum";

    /**
     * Generates a new checksum, stores it under the snapshot key and returns it.
     * getProjectChecksum later reads back this stored value and does not regenerate it.
     */
    public static String updateAndGetProjectChecksum(final Configuration configuration) {
        final String cksum = configuration.generateChecksum();
        configuration.setParamAsString(PARAM_SNAPSHOT_CHECKSUM, cksum);
        return cksum;
    }

    public static String getProjectChecksum(final Configuration configuration) {
        return configuration.getParamAsString(PARAM_SNAPSHOT_CHECKSUM);
    }

    /**
     * Stores the checksum the caller gives under its own key, independent of the snapshot value.
     */
    public static void setLastConversionChecksum(final Configuration configuration, final String checksum) {
        configuration.setParamAsString(PARAM_LAST_CONVERT_CHECKSUM, checksum);
    }

    public static String getLastConversionChecksum(final Configuration configuration) {
        return configuration.getParamAsString(PARAM_LAST_CONVERT_CHECKSUM);
    }

    /**
     * Row layouts of the two result-set kinds: variable sets start their rows at 6 and hold the
     * name at 1, expression sets start at 1 and hold the name at 0.
     */
    private static final int INDEX_AFTER_VARIABLE_FUNCTION = 6;
    private static final int INDEX_AFTER_EXPRESSION_FUNCTION = 1;
    private static final int NAME_INDEX_VAR = 1;
    private static final int NAME_INDEX_EXPR = 0;

    /**
     * Works out ahead of time, for each nested class of CodeCoverageMI that is not an interface
     * and for its array type, which public fields hold byte offsets and which point to other such
     * classes. All contexts are registered in a first pass, so the second pass that finds child
     * fields can see every class.
     */
    private static class CoverageOffsetConverter
    {
        private final Map<Class<?>, ReflectiveContext> fContexts;

        CoverageOffsetConverter() {
            fContexts = new HashMap<Class<?>, ReflectiveContext>();
            for(final Class<?> inner : CodeCoverageMI.class.getDeclaredClasses()) {
                if(!inner.isInterface()) {
                    processClassInto(inner);
                }
            }
            // Child fields are found only after every class is registered, because a field's type
            // may be a class processed later.
            for(final ReflectiveContext ctx : fContexts.values()) {
                ctx.initChildFields();
            }
        }

        /**
         * Asserts that the path exists, which is checked only when assertions are enabled, then
         * walks the object with that file's converter. Reflective access failures become
         * IllegalStateException.
         */
        void convert(final CodeCoverageMI.CovInfo toConvert, final OffsetConverterSource source) {
            assert toConvert.path != null && toConvert.path.exists();
            try {
                this.convert(toConvert, source.getConverterForFile(toConvert.path));
            }
            catch(final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * Rewrites the offset fields with byteToCharOffset, then recurses into non-null child
         * objects, going through arrays element by element. Objects whose class has no context, or
         * has neither offset nor child fields, are left untouched. Offset fields are read and
         * written with getInt and setInt, so they must be int fields.
         */
        private void convert(final Object target, final CoderFileSupport.OffsetConverter offsetConverter) throws IllegalAccessException {
            final ReflectiveContext ctx = fContexts.get(target.getClass());
            if(ctx != null && (!ctx.getOffsetFields().isEmpty() || !ctx.getChildFields().isEmpty())) {
                for(final Field field : ctx.getOffsetFields()) {
                    field.setInt(target, offsetConverter.byteToCharOffset(field.getInt(target)));
                }
                for(final Field child : ctx.getChildFields()) {
                    final Object childObj = child.get(target);
                    if(childObj != null) {
                        if(child.getType().isArray()) {
                            for(final Object childObjSub : (Object[])childObj) {
                                this.convert(childObjSub, offsetConverter);
                            }
                        }
                        else {
                            this.convert(childObj, offsetConverter);
                        }
                    }
                }
            }
        }

        private void processClassInto(final Class<?> claxx) {
            final ReflectiveContext ctx = parseClass(claxx);
            fContexts.put(claxx, ctx);
            // The array type shares the same context, so fields typed as arrays of this class are
            // recognized as children.
            fContexts.put(Array.newInstance(claxx, 0).getClass(), ctx);
        }

        /**
         * Only public fields are considered, including inherited public ones, as Class.getFields
         * returns them; offset fields are those carrying CoverageByteOffset.
         */
        private ReflectiveContext parseClass(final Class<?> claxx) {
            final Set<Field> offsetFields = new HashSet<Field>();
            final Field[] allFields = claxx.getFields();
            for(final Field field : allFields) {
                final CodeCoverageMI.CoverageByteOffset byteOffset = field.getAnnotation(CodeCoverageMI.CoverageByteOffset.class);
                if(byteOffset != null) {
                    offsetFields.add(field);
                }
            }
            return new ReflectiveContext(claxx, offsetFields);
        }

        /**
         * Per-class record of offset fields and child fields; the child set starts empty and is
         * filled by initChildFields.
         */
        private class ReflectiveContext
        {
            private final Class<?> fClaxx;
            private final Set<Field> fChildFields;
            private final Set<Field> fOffsetFields;

            private ReflectiveContext(final Class<?> claxx, final Set<Field> offsetFields) {
                fClaxx = claxx;
                fOffsetFields = offsetFields;
                fChildFields = new HashSet<Field>();
            }

            void initChildFields() {
                for(final Field allField : fClaxx.getFields()) {
                    // A field becomes a child when it is not an offset field, its type is not the
                    // class itself, and its type, a class or an array of one, has a context.
                    // Direct self-typed fields are therefore not followed.
                    if(!fOffsetFields.contains(allField) && !fClaxx.equals(allField.getType()) && fContexts.containsKey(allField.getType())) {
                        fChildFields.add(allField);
                    }
                }
            }

            Set<Field> getChildFields() {
                return fChildFields;
            }

            Set<Field> getOffsetFields() {
                return fOffsetFields;
            }
        }
    }

    /**
     * Turns one value row into the key used by the metadata trees; the expression implementation
     * returns null for a row it cannot key.
     */
    private interface KeyGenerator
    {
        FunctionScopedKey generate(Function function, Object[] resultRowFields, InferenceModel model);
    }

    /**
     * Caches one converter per file. When CoderFileSupport.getOffsetConverter throws IOException,
     * a converter that returns byte offsets unchanged is cached instead, so each file is tried
     * only once per source.
     */
    private static class OffsetConverterSource
    {
        private final Map<File, CoderFileSupport.OffsetConverter> fConverters;

        OffsetConverterSource() {
            fConverters = new HashMap<File, CoderFileSupport.OffsetConverter>();
        }

        @NotNull
        CoderFileSupport.OffsetConverter getConverterForFile(final File file) {
            CoderFileSupport.OffsetConverter retConverter = fConverters.get(file);
            if(retConverter == null) {
                try {
                    retConverter = CoderFileSupport.getOffsetConverter(file);
                }
                catch(final IOException e) {
                    retConverter = new CoderFileSupport.OffsetConverter() {
                        @Override
                        public int byteToCharOffset(final int byteOffset) {
                            return byteOffset;
                        }
                    };
                }
                fConverters.put(file, retConverter);
            }
            return retConverter;
        }
    }

    /**
     * Indexes the model's functions by file and then by specialization name, so build errors can
     * be matched to functions the model already knows. A null model gives an empty index on which
     * every lookup misses. Within one file, a repeated specialization name keeps the last
     * function.
     */
    private static class ErrorProcessingHelper
    {
        private final Map<File, Map<String, Function>> fFunctions;
        private final UnifiedModel fModel;

        ErrorProcessingHelper(@Nullable final UnifiedModel model) {
            fModel = model;
            if(fModel == null) {
                fFunctions = Collections.emptyMap();
            }
            else {
                final Map<File, List<Function>> functions = fModel.getFunctionsByFile();
                // A capacity of size / 0.75 avoids rehashing at HashMap's default load factor.
                // Example: 6 files give an initial capacity of 8.
                fFunctions = new HashMap<File, Map<String, Function>>((int)Math.ceil(functions.size() / 0.75));
                for(final Map.Entry<File, List<Function>> functionsEntry : functions.entrySet()) {
                    final Map<String, Function> functionsBySpecialization = new HashMap<String, Function>((int)Math.ceil(functionsEntry.getValue().size() / 0.75));
                    for(final Function function : functionsEntry.getValue()) {
                        functionsBySpecialization.put(function.getSpecializationName(), function);
                    }
                    fFunctions.put(functionsEntry.getKey(), functionsBySpecialization);
                }
            }
        }

        /**
         * Returns null when the file, or the specialization name within it, is not indexed.
         */
        @Nullable Function getFunction(@NotNull final File file, @NotNull final String specializationName) {
            Function result = null;
            final Map<String, Function> functions = fFunctions.get(file);
            if(functions != null) {
                result = functions.get(specializationName);
            }
            return result;
        }

        /**
         * Prefers the model's function for the file and specialization name and otherwise keeps
         * the candidate.
         */
        @NotNull Function selectBetterFunction(@NotNull final File file, @NotNull final String specName, @NotNull final Function candidate) {
            final Function datamodelFunction = getFunction(file, specName);
            return (datamodelFunction != null) ? datamodelFunction : candidate;
        }
    }
}
