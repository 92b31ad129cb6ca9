/*
 * Turns a PropertyState into an editor wrapper. Read-only properties get a read-only string
 * display. Writable ones get a PropertyValue chosen by the exact data type string, wrapped with
 * the state's current value. Whether whitespace is trimmed is decided per property name from the
 * PConstants lists. The class cannot be instantiated and is used only through its static method.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;

import java.awt.EventQueue;

public class PropertyUIFactory {

    private PropertyUIFactory() {}
    
    public static PropertyValueWrapper createPropertyUI(PropertyState p, 
                                                        SafeTypeChecker checker,
                                                        String propName,
                                                        String context) {

        assert EventQueue.isDispatchThread() : "Must be on dispatch thread";

        String dataType = p.getDataType();
        if (!p.getIsWritable()) {
            // The assert runs only when assertions are enabled; without it, a non-string value
            // makes the cast below throw ClassCastException.
            assert ("string".equals(dataType)) : "Can only handle read-only strings.";
            return new ReadOnlyStringValueWrapper((String)p.getValue(), context);
        } else {
            PropertyValue val;
            // Types are matched as exact, case-sensitive strings. Array and callback types both
            // use ImplicitStringValue, and the callback type adds a validator.
            if ("MATLAB array".equals(dataType)) {
                boolean trimWhitespace = shouldTrim(propName);
                val = new ImplicitStringValue(trimWhitespace, context);
            } else if ("MATLAB callback".equals(dataType)) {
                boolean trimWhitespace = shouldTrim(propName);
                // Create a callback validator.
                CallbackValidator callbackValidator = new CallbackValidator();
                val = new ImplicitStringValue(trimWhitespace, callbackValidator, context);
            } else if ("bool".equals(dataType)) {
                val = new BooleanValue(context);
            } else if ("distcomp.mpiexecenvtype".equals(dataType)) {
                // Each of the three enum types takes its allowed values from the checker, keyed by
                // the same type string.
                String[] allowedValues = checker.getEnumValues(dataType);
                val = new EnumValue(allowedValues, context);
            } else if ("distcomp.workertype".equals(dataType)) {
                String[] allowedValues = checker.getEnumValues(dataType);
                val = new EnumValue(allowedValues, context);
            } else if ("distcomp.microsoftclusterversion".equals(dataType)) {
                String[] allowedValues = checker.getEnumValues(dataType);
                val = new EnumValue(allowedValues, context);
            } else if ("double".equals(dataType)) {
                val = new FlintValue(context);
            } else if ("string".equals(dataType)) {
                val = createStringValue(propName, context);
            } else if ("string vector".equals(dataType)) {
                boolean trimWhitespace = shouldTrim(propName);
                val = new StringVectorValue(trimWhitespace, context);
            } else {
                // Any unmatched type, including a null one, since equals on a literal returns
                // false for null, is logged and rejected; the exception propagates out of the
                // PropertyGroup constructor.
                String msg = "Can not create a PropertyValue for the data type " 
                    + dataType + ".";
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, msg);
                throw new IllegalArgumentException(msg);
            }
            // The editor starts from the state's current value.
            return new PropertyValueWrapperImpl(val, p.getValue());
        }
    }

    /**
     * Names in sEXPLICIT_STRING_PROPS get an ExplicitStringValue whose message comes from the
     * resource key "property.stringvalue.empty." plus the name, so the name "X" gives
     * "property.stringvalue.empty.X"; every other name falls back to ImplicitStringValue.
     */
    private static PropertyValue createStringValue(String propName, String ctx) {
        boolean trimWhitespace = shouldTrim(propName);
        for (String explicitPropName : PConstants.sEXPLICIT_STRING_PROPS) {
            if (explicitPropName.equals(propName)) {
                String msgCode = "property.stringvalue.empty." + propName;
                return new ExplicitStringValue(Res.sRes.getString(msgCode), trimWhitespace, ctx);
            }
        }
        return new ImplicitStringValue(trimWhitespace, ctx);
    }
    
    /**
     * A name in the never-trim list always gets false; any other name follows the global
     * sTRIM_STRINGS setting.
     */
    private static boolean shouldTrim(String propName) {
        for (String propNameToNeverTrim : PConstants.sSTRING_PROPS_NEVER_TRIM) {
            if (propNameToNeverTrim.equals(propName)) {
                return false;
            }
        }
        return PConstants.sTRIM_STRINGS;
    }
}
