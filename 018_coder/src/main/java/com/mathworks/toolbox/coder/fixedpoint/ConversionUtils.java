/*
 * Translates the nested Object arrays returned by the fixed-point conversion API into configurator
 * structures: MetadataTree maps keyed by Variable or Expression, MatlabType and NumericType
 * values, BuildError lists and a CallTree. Each per-function row holds the name, specialization
 * and file path in its first three cells, followed by tables whose cell 0 is a header row and
 * whose cell 1 holds data rows. Column indexes are found by header name through processHeader.
 * Variable tables must be converted before expression tables in the same call, because the
 * expression pass resolves functions from a cache that the variable pass fills. Error positions
 * become line numbers by reading each source file, with successful reads cached for the rest of
 * the call.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;
import com.mathworks.toolbox.fixedpoint.FimathPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A utility class for converting from the fixed-point conversion data structures to those used
 * by the configurator.
 */
public final class ConversionUtils
{
    /**
     * Column names in the header rows of the API tables; each is resolved to a column index by
     * processHeader rather than read from a fixed position.
     */
    private static final String PROPOSED_TYPE_KEY = "ProposedType";
    private static final String INFERRED_TYPE_KEY = "inferred_Type";
    private static final String INTEGER_FLAG_KEY = "IsInteger";
    private static final String ROUNDING_METHOD_KEY = "RoundMode";
    private static final String OVERFLOW_ACTION_KEY = "OverflowMode";
    /**
     * Column names of the error table read by convertErrors; there the specialization column is
     * optional.
     */
    private static final String ERROR_FILE_KEY = "file";
    private static final String ERROR_FUNCTION_KEY = "functionName";
    private static final String ERROR_SPECIALIZATION_KEY = "specializationName";
    private static final String ERROR_SEVERITY_KEY = "type";
    private static final String ERROR_POSITION_KEY = "position";
    private static final String ERROR_LENGTH_KEY = "length";
    private static final String ERROR_MESSAGE_KEY = "text";
    
    /**
     * Public so that callers can choose which pair of range columns convertRangesAndTypes reads as
     * minKey and maxKey.
     */
    public static final String SIM_MIN_KEY = "SimMin";
    public static final String SIM_MAX_KEY = "SimMax";
    public static final String DERIVED_MIN_KEY = "DerivedMin";
    public static final String DERIVED_MAX_KEY = "DerivedMax";
    
    /**
     * Make this class non-instantiable.
     */
    private ConversionUtils()
    {
    }
    
    /**
     * Returns the set of all fields that are populated somewhere in this data.
     * 
     * @param result	The result as returned by the internal API.
     * @return			A set containing the names of all fields that are populated.
     */
    public static Set<String> getPopulatedFields(Object result)
    {
        Set<String> names = new HashSet<String>();
        
        Object[] byFunction = (Object[])result;

        for (Object functionResultObject : byFunction)
        {
            Object[] functionResult = (Object[])functionResultObject;
            // A row of length one has nothing after its first cell, so it adds no names.
            if (functionResult.length > 1)
            {
                for (int i = 1; i < functionResult.length; i++)
                {
                    Object[] elems = (Object[])functionResult[i];
                    Object[] headers = (Object[])elems[0];
                    // Only the first data row of each table is inspected, and attributes is
                    // indexed in step with headers, so both must have the same length.
                    Object[] attributes = (Object[])((Object[])elems[1])[0];
                    for (int j = 0; j < headers.length; j++)
                    {
                        // A column counts as populated when its value is neither null nor the
                        // empty string; headers are gathered across all functions into one set, so
                        // duplicates collapse.
                        if (attributes[j] != null && !attributes[j].equals(""))
                        {
                            names.add((String)headers[j]);
                        }
                    }
                }
            }
        }
        
        return names;
    }
    
    /**
     * Converts from the API's description of the variables in each function
     * into a <code>MetadataTree</code>.
     * 
     * @param plainVarList	The result as returned by the internal API.
     * 
     * @return				A metadata tree where each variable of each function is
     * 						marked as <code>LOCAL</code>.
     */
    public static MetadataTree<VariableKind> convertPlainVariableList(Object plainVarList)
    {
        Object[] byFunction = (Object[])plainVarList;
        
        MetadataTree<VariableKind> result = new MetadataTree<VariableKind>();
        
        for (Object functionResultObject : byFunction)
        {
            Object[] functionResult = (Object[])functionResultObject;
            Function function = convertFunction(functionResult);
            // Tables begin at index 3, after the name, specialization and file cells read by
            // convertFunction.
            for (int i = 3; i < functionResult.length; i++)
            {
                Object[] vars = (Object[])functionResult[i];
                Object[] varData2 = (Object[])vars[1];
                Object[] varData3 = (Object[])varData2[0];
                // The variable name is always in column 0 of the table's first data row.
                String varName = (String)varData3[0];
                result.put(new Variable(function, varName), VariableKind.LOCAL);
            }
        }
        
        return result;
    }
    
    /**
     * Converts from the API's description of the <code>MATLAB</code> types for each variable.
     * 
     * @param rawTypes		The result as returned by the internal API.
     * 
     * @return				A metadata tree where each variable has a <code>MatlabType</code>.
     */
    public static MetadataTree<MatlabType> convertMatlabTypes(Object rawTypes)
    {
        Object[] byFunction = (Object[])rawTypes;

        Map<String, Integer> headers = null;
        
        MetadataTree<MatlabType> result = new MetadataTree<MatlabType>();
        
        for (Object functionResultObject : byFunction)
        {
            Object[] functionResult = (Object[])functionResultObject;
            Function function = convertFunction(functionResult);
            for (int i = 3; i < functionResult.length; i++)
            {
                Object[] vars = (Object[])functionResult[i];
                // The header map is built from the first table seen and reused for every later
                // table and function, so all tables must share one column layout.
                if (headers == null)
                {
                    headers = processHeader((Object[])vars[0]);
                }
                Object[] varData2 = (Object[])vars[1];
                Object[] varData3 = (Object[])varData2[0];
                String varName = (String)varData3[0];
                // The inferred_Type cell is itself a nested header and data table, which
                // convertMatlabType decodes.
                MatlabType value = convertMatlabType(varData3[headers.get(INFERRED_TYPE_KEY)]);
                result.put(new Variable(function, varName), value);
            }
        }
        
        return result;
    }
    
    /**
     * Scans the nested table column by column by header name, so column order does not matter, and
     * unknown columns are ignored. Base class, size, dynamic-size flags and complexity are always
     * read when present, while numeric type and fimath details are kept only when present.
     */
    private static MatlabType convertMatlabType(Object inferredType)
    {
        Object[] varData = (Object[])inferredType;
        Object[] headers = (Object[])varData[0];
        Object[] rowContent = (Object[])((Object[])varData[1])[0];
        
        String base = null;
        int[] size = null;
        boolean[] sizeDynamic = null;
        boolean complex = false;
        boolean isFiMath = false;

        Object fiMathProps = null;
        Object numericTypeProps = null;
        
        for (int i = 0; i < rowContent.length; i++)
        {
            if (headers[i].equals("Class"))
            {
                base = (String)rowContent[i];
            }
            else if (headers[i].equals("Size"))
            {
                size = (int[])rowContent[i];
            }
            else if (headers[i].equals("Complex"))
            {
                complex = ((boolean[])rowContent[i])[0];
            }
            else if (headers[i].equals("SizeDynamic"))
            {
                sizeDynamic = (boolean[])rowContent[i];
            }
            else if (headers[i].equals("FiMath") && !(rowContent[i] instanceof double[]))
            {
                fiMathProps = rowContent[i];
            }
            else if (headers[i].equals("NumericType") && !(rowContent[i] instanceof double[]))
            {
                numericTypeProps = rowContent[i];
            }
            else if (headers[i].equals("FiMathLocal") && 
                     rowContent[i] instanceof boolean[])
            {
                isFiMath = ((boolean[])rowContent[i])[0];
            }
        }
        
        // The presence of a numeric type decides which constructor is used; the fimath table is
        // converted alongside it, so it is expected whenever numericTypeProps is set.
        if (numericTypeProps != null)
        {
            NumericType numericTypeInfo = convertNumericTypeProperties(numericTypeProps);
            IDPFimath fimathInfo = convertFimathProperties(fiMathProps);
            
            return new MatlabType(base, size, sizeDynamic, complex, numericTypeInfo, fimathInfo, isFiMath);
        }
        else
        {
            return new MatlabType(base, size, sizeDynamic, complex);
        }
    }
    
    /**
     * Reads Signedness, WordLength and FractionLength from the first data row by header name.
     * Signed is true only for the exact text Signed, and each length is element 0 of a double[]
     * truncated to int, so 16.0 becomes 16.
     */
    public static NumericType convertNumericTypeProperties(Object numericTypeProperties)
    {
        Object[] varData = (Object[])numericTypeProperties;
        Map<String, Integer> headers = processHeader((Object[])varData[0]);
        Object[] rowContent = (Object[])((Object[])varData[1])[0];
        
        boolean isSigned = rowContent[headers.get("Signedness")].equals("Signed");
        int wordLen = (int)((double[])rowContent[headers.get("WordLength")])[0];
        int fracLen = (int)((double[])rowContent[headers.get("FractionLength")])[0];
        
        return new NumericType(isSigned, wordLen, fracLen);
    }

    /**
     * Copies OverflowAction and RoundingMethod as text, through toString, into a new IDPFimath; no
     * other fimath property is read.
     */
    public static IDPFimath convertFimathProperties(Object fimathProperties)
    {
        Object[] varData = (Object[])fimathProperties;
        Map<String, Integer> headers = processHeader((Object[])varData[0]);
        Object[] rowContent = (Object[])((Object[])varData[1])[0];
        
        IDPFimath fimathInfo = new IDPFimath();
        fimathInfo.setOverflowAction(rowContent[headers.get("OverflowAction")].toString());
        fimathInfo.setRoundingMethod(rowContent[headers.get("RoundingMethod")].toString());
        
        return fimathInfo;
    }
    
    /**
     * Converts from the API's description of the variable role (input, output, persistent)
     * for each variable in the function.
     * 
     * @param function		The function whose variables are being described.
     * @param roles			The result as returned by the internal API.
     * @param tree			The metadata tree of variable kinds to update.
     * 
     * @return				The updated metadata tree where each variable has a
     * 						defined role.
     */
    public static MetadataTree<VariableKind> convertVariableKinds(Function function,
    															  Object roles, 
    															  MetadataTree<VariableKind> tree)
    {
        // The role rows are in cell 1 of roles; each row holds the function name in cell 0 and
        // String arrays of input, output and persistent names in cells 1 to 3.
        Object[] roleData = (Object[])roles;
        Object[] functionData = (Object[])roleData[1];
        
        for (int i = 0; i < functionData.length; i++)
        {
        	Object[] functionRow = (Object[])functionData[i];
        		
			// Matching is by function name only, so every row with that name contributes whatever
			// its specialization; if no row matches, tree is returned without changes.
			if (functionRow[0].equals(function.getName()))
			{
				String[] inputNames = (String[])functionRow[1];
				for (String inputName : inputNames)
				{
					// Inputs, outputs and persistents are put in that order into the same tree
					// that was passed in.
					tree.put(new Variable(function, inputName), VariableKind.INPUT);
				}
				String[] outputNames = (String[])functionRow[2];
				for (String outputName : outputNames)
				{
					tree.put(new Variable(function, outputName), VariableKind.OUTPUT);	
				}
				String[] persistentNames = (String[])functionRow[3];
				for (String persistentName : persistentNames)
				{
					tree.put(new Variable(function, persistentName), VariableKind.PERSISTENT);	
				}
        	}
        }
        
        return tree;
    }
    
    /**
     * Converts from the API's description of the fixed-point types of the
     * expressions and variables in the code.
     * 
     * @param byFunction	The input as returned by the internal API.
     * 
     * @return				A <code>MetadataTree</code> giving the fixed-point types
     * 						of the expressions and variables.
     */
    public static MetadataTree<String> convertTypes(Object byFunction)
    {
        MetadataTree<String> result = new MetadataTree<String>();

        Object[] functions = (Object[])byFunction;

        // The variable pass must run first: it records each Function it builds in
        // variableAccessor, which the expression pass then consults to resolve the function names
        // in expression rows.
        VariableFunctionAccessor variableAccessor = new VariableFunctionAccessor();
        // functions[0] holds the variable tables keyed by name; functions[1] holds the expression
        // tables keyed by position.
        convertTypes(functions[0], new VariableKeyGenerator(), variableAccessor, result);
        convertTypes(functions[1], new ExpressionKeyGenerator(), new ExpressionFunctionAccessor(variableAccessor), result);
        
        return result;
    }
    
    /**
     * Shared loop for both passes: functionAccessor supplies the Function and the index of the
     * first table, keyGen turns column 0 of each row into a Variable or Expression key, and the
     * ProposedType column becomes the value. The header map is local to this call, so variable and
     * expression tables may differ in layout, but every table within one pass must match.
     */
    private static MetadataTree<String> convertTypes(Object data,
                                                     KeyGenerator keyGen,
                                                     FunctionAccessor functionAccessor,
                                                     MetadataTree<String> result)
    {
        Object[] functionResults = (Object[])data;

        Map<String, Integer> headers = null;

        for (Object functionResultObject : functionResults)
        {
            Object[] functionResult = (Object[])functionResultObject;
            Function function = functionAccessor.getFunction(functionResult);
            for (int i = functionAccessor.getIndexAfterFunction(); i < functionResult.length; i++)
            {
                Object[] vars = (Object[])functionResult[i];
                if (headers == null)
                {
                    headers = processHeader((Object[])vars[0]);
                }
                Object[] varTypes = (Object[])((Object[])vars[1])[0];
                String proposedType = (String)varTypes[headers.get(PROPOSED_TYPE_KEY)];
                result.put(keyGen.generate(function, varTypes[0]), proposedType);
            }
        }
        
        return result;
    }
    
    /**
     * Maps each header name to its column index; a repeated name keeps the later index, so [a, b,
     * a] maps a to 2.
     */
    private static Map<String, Integer> processHeader(Object[] headersArray)
    {
        Map<String, Integer> headers = new HashMap<String, Integer>();
        for (int i = 0; i < headersArray.length; i++)
        {
            headers.put((String)headersArray[i], i);
        }
        
        return headers;
    }

    /**
     * Builds the MetadataTree key for one table row from its Function and the value in column 0.
     */
    private static interface KeyGenerator
    {
        FunctionScopedKey generate(Function function, Object other);
    }
    
    private static class ExpressionKeyGenerator implements KeyGenerator
    {
        public FunctionScopedKey generate(Function function, Object exprInfo)
        {
            // Column 0 holds the expression position as decimal text, so "42" becomes the
            // Expression at 42; non-numeric text throws NumberFormatException.
            String exprPos = (String)exprInfo;
            return new Expression(function, Integer.parseInt(exprPos));
        }
    }
    
    private static class VariableKeyGenerator implements KeyGenerator
    {
        public FunctionScopedKey generate(Function function, Object var)
        {
            String varName = (String)var;
            return new Variable(function, varName);
        }
    }
    
    /**
     * Used by the variable pass: it builds each Function from the row triple and remembers it both
     * by its toString form and by its plain name, so that later lookups can use either.
     */
    private static class VariableFunctionAccessor implements FunctionAccessor
    {
        private final Map<String, Function> fMapBySpecialization = new HashMap<String, Function>();
        private final Map<String, Function> fMapByFunction = new HashMap<String, Function>();
        
        public Function getFunction(Object[] row)
        {
            Function function = convertFunction(row);
            this.fMapBySpecialization.put(function.toString(), function);
            // A later function with the same name replaces an earlier one here, so name-only
            // lookups find the last one seen.
            this.fMapByFunction.put(function.getName(), function);

            return function;
        }

        public int getIndexAfterFunction()
        {
            return 3;
        }
        
        /**
         * Tries the specialization-level key first and falls back to the plain name; returns null
         * when neither was recorded.
         */
        Function get(String funcName)
        {
            Function result = this.fMapBySpecialization.get(funcName);
            return result == null ? this.fMapByFunction.get(funcName) : result;
        }
    }
    
    /**
     * Used by the expression pass: cell 0 of each row holds a function name instead of the full
     * triple, so the Function comes from the variable pass's cache, and tables start at index 1.
     */
    private static class ExpressionFunctionAccessor implements FunctionAccessor
    {
        private final VariableFunctionAccessor fCache;
        
        ExpressionFunctionAccessor(VariableFunctionAccessor cache)
        {
            this.fCache = cache;
        }

        public Function getFunction(Object[] row)
        {
            // Returns null for a function the variable pass never recorded.
            return this.fCache.get((String)row[0]);
        }

        public int getIndexAfterFunction()
        {
            return 1;
        }
    }
    
    /**
     * Abstracts how each pass finds the Function of a row and where that row's tables start.
     */
    private static interface FunctionAccessor
    {
        Function getFunction(Object[] row);
        int getIndexAfterFunction();
    }
    
    /**
     * Fills all the given trees in place and returns nothing. Variables come from functions[0] and
     * expressions from functions[1], in that order for the same cache reason as convertTypes;
     * minKey and maxKey pick the range columns.
     */
    public static void convertRangesAndTypes(Object byFunction,
                                       String minKey,
                                       String maxKey,
                                       MetadataTree<Range> ranges,
                                       MetadataTree<MatlabType> types,
                                       MetadataTree<String> proposedTypes,
                                       MetadataTree<Boolean> integerFlags,
                                       MetadataTree<FimathPanel.RoundingMethod> roundingMethods,
                                       MetadataTree<FimathPanel.OverflowAction> overflowActions)
    {    	
        Object[] functions = (Object[])byFunction;
        
        VariableFunctionAccessor variableAccessor = new VariableFunctionAccessor();
        convertRangesAndTypes(functions[0], new VariableKeyGenerator(), variableAccessor, minKey, maxKey, ranges, types, 
        		proposedTypes, integerFlags, roundingMethods, overflowActions);
        convertRangesAndTypes(functions[1], new ExpressionKeyGenerator(), new ExpressionFunctionAccessor(variableAccessor), 
        		minKey, maxKey, ranges, types, proposedTypes, integerFlags, roundingMethods, overflowActions);
    }
    
    /**
     * For each table row, stores a Range, the proposed type and the integer flag under the row's
     * key. It also stores the inferred MatlabType when one is given, and stores the rounding and
     * overflow modes only when that type carries no fimath.
     */
    public static void convertRangesAndTypes(Object byFunction,
                                       KeyGenerator keyGen,
                                       FunctionAccessor functionAccessor,
                                       String minKey,
                                       String maxKey,
                                       MetadataTree<Range> ranges,
                                       MetadataTree<MatlabType> types,
                                       MetadataTree<String> proposedTypes,
                                       MetadataTree<Boolean> integerFlags,
                                       MetadataTree<FimathPanel.RoundingMethod> roundingMethods,
                                       MetadataTree<FimathPanel.OverflowAction> overflowActions)
    {
        Object[] functionResults = (Object[])byFunction;

        Map<String, Integer> headers = null;
        
        for (Object functionResultObject : functionResults)
        {
            Object[] functionResult = (Object[])functionResultObject;
            Function function = functionAccessor.getFunction(functionResult);
            for (int i = functionAccessor.getIndexAfterFunction(); i < functionResult.length; i++)
            {
                Object[] vars = (Object[])functionResult[i];
                if (headers == null)
                {
                    // As in convertTypes, the first table's header layout is reused for every
                    // table in this pass.
                    headers = processHeader((Object[])vars[0]);
                }
                
                Object[] varTypes = (Object[])((Object[])vars[1])[0];
                
                // Bounds arrive as text, so "-Inf" and "3.5" give a Range from negative infinity
                // to 3.5, and an empty cell gives NaN.
                Double min = parseDouble((String)varTypes[headers.get(minKey)]);
                Double max = parseDouble((String)varTypes[headers.get(maxKey)]);
                
                String isIntegerStr = (String)varTypes[headers.get(INTEGER_FLAG_KEY)];
                // Yes or true in any letter case counts as integer; any other text, including
                // empty, counts as not integer.
                boolean isInteger = isIntegerStr.equalsIgnoreCase("Yes") || isIntegerStr.equalsIgnoreCase("true");
                
                String proposedType = (String)varTypes[headers.get(PROPOSED_TYPE_KEY)];
                FunctionScopedKey key = keyGen.generate(function, varTypes[0]);
                ranges.put(key, new Range(min, max));
                proposedTypes.put(key, proposedType);
                integerFlags.put(key, isInteger);
                // The inferred-type column is optional, and an empty string there means no type,
                // so types keeps any entry it already had for key.
                if (headers.containsKey(INFERRED_TYPE_KEY) && !varTypes[headers.get(INFERRED_TYPE_KEY)].equals(""))
                {
                    types.put(key, convertMatlabType(varTypes[headers.get(INFERRED_TYPE_KEY)]));
                }
                // The modes are recorded only where no fimath is known for key, either because
                // there is no type or because the type has no fimath.
                if (types.get(key) == null || types.get(key).getFimath() == null)
                {
                    try
                    {
	                    // Upper-casing with Locale.ENGLISH keeps the enum-name lookup independent
	                    // of the default locale. Text that matches no constant makes valueOf throw
	                    // IllegalArgumentException, which is swallowed, so key simply gets no
	                    // rounding method.
	                    roundingMethods.put(key, FimathPanel.RoundingMethod.valueOf(((String)varTypes[headers.get(ROUNDING_METHOD_KEY)]).toUpperCase(Locale.ENGLISH)));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                    try
                    {
	                    // Same rule as the rounding method: unknown text leaves key without an
	                    // overflow action.
	                    overflowActions.put(key, FimathPanel.OverflowAction.valueOf(((String)varTypes[headers.get(OVERFLOW_ACTION_KEY)]).toUpperCase(Locale.ENGLISH)));
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }
    }
    
    /**
     * Checks Inf, -Inf and NaN case-insensitively before falling back to Double.parseDouble, which
     * throws NumberFormatException on any other non-numeric text; an empty string is treated as
     * unknown and gives NaN.
     */
    private static Double parseDouble(String numStr)
    {
        if (numStr.isEmpty())
        {
            return Double.NaN;
        }
        else if (numStr.equalsIgnoreCase("-Inf"))
        {
            return Double.NEGATIVE_INFINITY;
        }
        else if (numStr.equalsIgnoreCase("Inf"))
        {
            return Double.POSITIVE_INFINITY;
        }
        else if (numStr.equalsIgnoreCase("NaN"))
        {
            return Double.NaN;
        }
        else
        {
            return Double.parseDouble(numStr);
        }
    }

    /**
     * Given a MATLAB type, expands it to fully qualified form if it is numeric type
     * information.  If it is not numeric type information, the string will be returned 
     * unchanged.  See {@link #contractFixedPointType} for mapping in the opposite direction.
     * 
     * @param matlabType    The MATLAB type to expand.
     * @return              The fully qualified MATLAB type.
     */
    public static String expandFixedPointType(String matlabType)
    {
        try
        {
            // Any RuntimeException from this constructor, for text that is not numeric type
            // information, returns the input unchanged.
            NumericType type = new NumericType(matlabType);

            // Signedness is written as 1 or 0, so a signed type with word length 16 and fraction
            // length 12 gives numerictype(1, 16, 12).
            return "numerictype(" + (type.isSigned() ? 1 : 0) + ", " + type.getWordLength()
                    + ", " + type.getFractionLength() + ")";
        }
        catch (RuntimeException e)
        {
            return matlabType;
        }
    }

    /**
     * Given a MATLAB type, contracts it to short form if it is numeric type information.  If it
     * is not numeric type information, the string will be returned unchanged.  See {@link
     * #expandFixedPointType} for mapping in the opposite direction.
     *
     * @param matlabType    The MATLAB type to contract.
     * @return              The contracted MATLAB type.
     */
    public static String contractFixedPointType(String matlabType)
    {
        try
        {
            // Integer type names only swap the prefix, so uint8 becomes ufix8 and int16 becomes
            // sfix16.
            if (matlabType.startsWith("uint"))
            {
                return "ufix" + matlabType.substring("uint".length());
            }
            else if (matlabType.startsWith("int"))
            {
                return "sfix" + matlabType.substring("int".length());
            }
            else
            {
                // The delimiter string is a set of single characters, so every letter of
                // numerictype, the parentheses, commas and spaces all split the text, and
                // numerictype(1, 16, 12) yields the tokens 1, 16 and 12. A minus sign is not a
                // delimiter, so negative lengths survive.
                StringTokenizer tok = new StringTokenizer(matlabType, "numerictype(, )");

                // Any first token other than 1 means unsigned.
                boolean isSigned = tok.nextToken().equals("1");
                int wordLength = Integer.parseInt(tok.nextToken());
                int fractionLength = Integer.parseInt(tok.nextToken());

                String result = (isSigned ? "s" : "u") + "fix" + wordLength;

                // A fraction length of 12 gives sfix16_En12, one of -3 gives sfix16_E3, and zero
                // adds no suffix, leaving sfix16.
                if (fractionLength > 0)
                {
                    result += "_En" + fractionLength;
                }
                else if (fractionLength < 0)
                {
                    result += "_E" + (-fractionLength);
                }

                return result;
            }
        }
        catch (RuntimeException e)
        {
            // Missing tokens or non-integer text throw NoSuchElementException or
            // NumberFormatException, both runtime exceptions, so the input is returned as given.
            return matlabType;
        }
    }
    
    /**
     * Convert from a value returned from the API into a Java <code>Function</code>
     * object.
     * 
     * @param functionResult	The object returned from the API.
     * 
     * @return					The converted function.
     */
    private static Function convertFunction(Object[] functionResult)
    {
    	// Cell 2 is the file path, cell 0 the function name and cell 1 the specialization name;
    	// they are passed in the same order that convertErrors and convertCallTree use.
    	return new Function(new File((String)functionResult[2]), 
    						(String)functionResult[0],
    						(String)functionResult[1]);
    }
    
    /**
     * Converts from the API's description of errors to the configurator's. The services
     * may return a double array instead of a cell array, in which case no errors are
     * reported.
     * 
     * @param value		The result as returned by the internal API.
     * 
     * @return			A list of <code>BuildError</code>s.
     */
    public static List<BuildError> convertErrors(Object value)
    {
        List<BuildError> errors = new ArrayList<BuildError>();
        
        if (!(value instanceof double[]))
        {        
	        Object[] data = (Object[])value;
	        // The header row is data[0], and data[1] holds one Object array per error.
	        Map<String, Integer> headers = processHeader((Object[])data[0]);
	        Object[] errorData = (Object[])data[1];
	        
	        // One LineMapper serves every error in this call, so each file's line starts are
	        // computed once and reused.
	        LineMapper lineMapper = new LineMapper();
	        
	        for (Object errorDataPointObject : errorData)
	        {
	            Object[] errorDataPoint = (Object[])errorDataPointObject;
	
	            String specName = null;
	            // Without the specialization column, specName stays null.
	            if (headers.containsKey(ERROR_SPECIALIZATION_KEY))
	            {
	                specName = (String)errorDataPoint[headers.get(ERROR_SPECIALIZATION_KEY)];
	            }
	            Function function = new Function(new File((String)errorDataPoint[headers.get(ERROR_FILE_KEY)]),
	                                             (String)errorDataPoint[headers.get(ERROR_FUNCTION_KEY)],
	                                             specName);
	            String message = (String)errorDataPoint[headers.get(ERROR_MESSAGE_KEY)];
	            // The severity text is upper-cased to match a BuildErrorSeverity constant; text
	            // with no matching constant throws IllegalArgumentException out of this method.
	            BuildErrorSeverity severity = BuildErrorSeverity.valueOf(errorDataPoint[headers.get(ERROR_SEVERITY_KEY)].toString().toUpperCase(Locale.ENGLISH));
	            
	            int pos = readInt(errorDataPoint, headers.get(ERROR_POSITION_KEY));
	            // pos is a character offset into the file, mapped to a 1-based line number.
	            int line = lineMapper.map(function, pos);
	            
	            int len = readInt(errorDataPoint, headers.get(ERROR_LENGTH_KEY));
	            // A zero length is replaced by the length of the line holding pos, newline
	            // included, or by 0 when the file cannot be read.
	            if (len == 0)
	            {
	                len = lineMapper.getLineLength(function, line);
	            }
	            
	            errors.add(new BuildError(function, pos, line, len, severity, message));
	        }
        }
        
        return errors;
    }
    
    public static CallTree convertCallTree(Object callTreeData)
    {
        // callTreeData is a flat array with seven cells per call: caller name, specialization and
        // file, then callee name, specialization and file, then the call location as a one-element
        // double[]. A length that is not a multiple of seven ends in
        // ArrayIndexOutOfBoundsException.
        CallTree result = new CallTree();
        
        Object[] data = (Object[])callTreeData;
        
        for (int i = 0; i < data.length; i += 7)
        {
            String parentName = (String)data[i];
            String parentSpecializationName = (String)data[i + 1];
            String parentFile = (String)data[i + 2];
            String childName = (String)data[i + 3];
            String childSpecializationName = (String)data[i + 4];
            String childFile = (String)data[i + 5];
            double location = ((double[])data[i + 6])[0];

            Function callerFunc = new Function(new File(parentFile), parentName, parentSpecializationName);
            Function calleeFunc = new Function(new File(childFile), childName, childSpecializationName);
            // The location is truncated to int, so 120.0 becomes call site 120.
            result.add(callerFunc, new CallTree.CallSite((int)location, calleeFunc));
        }
        
        return result;
    }
    
    private static int readInt(Object[] arr, int index)
    {
        // the value may arrive either as a double array or as an int array
        if (arr[index] instanceof double[])
        {
            // A double value is truncated toward zero, so 7.9 reads as 7.
            return (int)((double[])arr[index])[0];
        }
        else
        {
            return ((int[])arr[index])[0];
        }
        
    }
    
    private static class LineMapper
    {
        private final Map<File, int[]> fMap = new HashMap<File, int[]>();
        
        public int getLineLength(Function func, int lineNo)
        {
            // The call to map is made only so that this file's offsets are loaded into fMap.
            map(func, 0);
            int[] positions = this.fMap.get(func.getFile());
            if (positions == null)
            {
                // the file could not be read, so the line length is unknown
                return 0;
            }
            int start = lineNo == 1 ? 0 : positions[lineNo - 2];
            if (lineNo > positions.length)
            {
                // last line, so read to end of file
                return (int)func.getFile().length() - start;
            }
            else
            {
                return positions[lineNo - 1] - start;
            }
        }
        
        public int map(Function func, int position)
        {
            int[] positions = this.fMap.get(func.getFile());
            
            if (positions == null)
            {
                List<Integer> posList = new LinkedList<Integer>();
                
                // reader stays null if the FileReader constructor throws, so the finally block
                // then has nothing to close.
                BufferedReader reader = null;
                char[] buffer = new char[2048];
                try
                {
                    int indexOffset = 0;
                    reader = new BufferedReader(new FileReader(func.getFile()));
                    // read returns -1 at the end of the stream, which ends the loop; each chunk
                    // holds up to 2048 characters.
                    for (int num = reader.read(buffer); num > 0; num = reader.read(buffer))
                    {
                        for (int i = 0; i < num; i++)
                        {
                            if (buffer[i] == '\n')
                            {
                                // Records the offset of the character after the newline, which is
                                // where the next line begins.
                                posList.add(indexOffset + 1);
                            }
                            else if (buffer[i] == '\r')
                            {
                                // carriage returns are not counted as characters
                                indexOffset--;
                            }
                            indexOffset++;
                        }
                    }
                }
                catch (IOException e)
                {
                    // fall back to line 1
                    return 1;
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                    }
                }
                
                // Copies the list into an int array for indexed access by getLineLength.
                positions = new int[posList.size()];
                Iterator<Integer> it = posList.iterator();
                for (int i = 0; i < positions.length; i++)
                {
                    positions[i] = it.next();
                }
                
                // Only a complete read is cached; after an IOException nothing is stored, so the
                // file is read again on the next call.
                this.fMap.put(func.getFile(), positions);
            }
            
            for (int i = 0; i < positions.length; i++)
            {
                if (position < positions[i])
                {
                    return i + 1;
                }
            }
            
            // position is on last line
            return positions.length + 1;
        }
    }
}
