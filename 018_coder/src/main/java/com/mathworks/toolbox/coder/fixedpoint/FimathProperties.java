/*
 * Defines the per-variable fimath settings of a fixed-point conversion as property objects that
 * read from and write to a ConversionModel. Each property stores values per FunctionScopedKey in
 * an AnnotatedMetadataTree. A read resolves in order: an explicitly stored value, then a computed
 * value, then a value taken from the variable's local fimath, then a fixed default. Enum-valued
 * properties parse text through a DoublyIndexedEnum that accepts either a constant name or its
 * syntax string, and integer properties parse numeric text. The word-length, fraction-length and
 * cast-before-sum properties report themselves applicable only for certain product or sum modes
 * read back from the model.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.model.AnnotatedMetadataTree;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.MatlabType;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;
import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.toolbox.fixedpoint.SyntaxEnum;
import com.mathworks.util.ParameterRunnable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FimathProperties {

    /**
     * Shared storage and lookup for one property; subclasses supply getValueFromFimath and
     * deserialize. Values arrive as Object and are cast to T without a runtime check, so callers
     * must pass values of the property's own type.
     */
    public static abstract class DefaultConversionFimathProperty<T> extends ConversionFimathProperty {
        /**
         * Holds explicit and computed values per key; the computed ones are also read on their own
         * through getComputedValues in getDefaultValue(key).
         */
        private AnnotatedMetadataTree<T> fValues = new AnnotatedMetadataTree<T>();
        /**
         * Last fallback, used when a key has no stored, computed or fimath-derived value;
         * replaceable through setDefaultValue.
         */
        private T fDefaultValue;

        DefaultConversionFimathProperty(String name, String displayName, Class<?> valueClass, T defaultValue, ConversionModel model) {
            super(name, displayName, valueClass, model);
            fDefaultValue = defaultValue;
        }

        /**
         * Key-independent form: returns the fixed default without consulting the model, the fimath
         * or any computed value.
         */
        @Override
        public Object getDefaultValue() {
            return fDefaultValue;
        }

        /**
         * Resolves in two steps whose order sets precedence. First it takes a value from the
         * variable's own fimath, but only when its type is fimath-local and carries a fimath. Then
         * a non-null computed value for the key replaces it. For example, a fimath-derived word
         * length of 16 with a computed 24 yields 24; with neither, fDefaultValue is returned.
         */
        @SuppressWarnings("unchecked")
        @Override
        public Object getDefaultValue(FunctionScopedKey<?> key) {
            Object derivedDefaultValue = null;

            // May be null for keys the model has no type for, in which case the fimath step is
            // skipped.
            MatlabType matlabType = getModel().getMatlabType(key);

            if (matlabType != null && matlabType.isFimathLocal() && matlabType.getFimath() != null) {
                derivedDefaultValue = getValueFromFimath(matlabType.getFimath());
            }

            // Retrieve the computed value from the computed value map if it is present.
            if (fValues.getComputedValues() != null && fValues.getComputedValues().get(key) != null) {
                derivedDefaultValue = fValues.getComputedValues().get(key);
            }

            // Null from both steps falls back to the fixed default, so the result is null only
            // when that default is null.
            return derivedDefaultValue == null ? fDefaultValue : derivedDefaultValue;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object getValue(FunctionScopedKey<?> key) {
            // An explicitly stored value wins; when get returns null, the default chain in
            // getDefaultValue(key) decides.
            T value = fValues.get(key);

            return value == null ? getDefaultValue(key) : value;
        }

        @Override
        public void setDefaultValue(Object defaultValue) {
            // Replaces the fallback for every key that has no stored, computed or fimath-derived
            // value.
            fDefaultValue = (T) defaultValue;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void doSetValue(final FunctionScopedKey<?> key, final Object value, final boolean computed) {
            // Stores under the given key first. The model's synchronizeAnnotations then calls back
            // with Variables, and the same value and computed flag are stored under each of those
            // too.
            fValues.put(key, computed, (T) value);

            getModel().synchronizeAnnotations(key, new ParameterRunnable<Variable>() {
                @Override
                public void run(Variable variable) {
                    fValues.put(variable, computed, (T) value);
                }
            });
        }

        @Override
        public AnnotatedMetadataTree<?> getValues() {
            return fValues;
        }

        @Override
        public Transaction createTransaction(final FunctionScopedKey<?> key, final String valueText, final boolean computed) {
            // Parsing is deferred until commit, so valueText is deserialized only when the
            // transaction is applied. Unlike doSetValue, commit stores under the key alone and
            // does not synchronize annotations.
            return new Transaction() {
                public void commit() {
                    fValues.put(key, computed, (T) deserialize(valueText));
                }
            };
        }

    }

    /**
     * For T values that implement SyntaxEnum; display text is the syntax string of the resolved
     * value.
     */
    public static abstract class SyntaxEnumBasedProperty<T> extends DefaultConversionFimathProperty<T> {
        SyntaxEnumBasedProperty(String name, String displayName, Class<?> valueClass, T defaultValue, ConversionModel model) {
            super(name, displayName, valueClass, defaultValue, model);
        }

        public String getValueText(FunctionScopedKey<?> key) {
            // The resolved value, whether stored or default, must implement SyntaxEnum or this
            // cast throws ClassCastException.
            return ((SyntaxEnum) getValue(key)).toSyntaxString();
        }
    }

    /**
     * Rounding method property, read from a local fimath through getRoundingMethod and serialized
     * under the name RoundMode.
     */
    public static class RoundingMethod extends SyntaxEnumBasedProperty<FimathPanel.RoundingMethod> {

        public static final String ROUNDING_METHOD_PROPERTY_PREFIX = "RoundingMethod:";

        /**
         * Built once per class and shared by all instances; resolves text case-insensitively by
         * constant name or syntax string.
         */
        private static final DoublyIndexedEnum<FimathPanel.RoundingMethod> ENUM_RESOLVER = new DoublyIndexedEnum<FimathPanel.RoundingMethod>(FimathPanel.RoundingMethod.class);

        RoundingMethod(ConversionModel model) {
            super("RoundingMethod", CoderResources.getString("fxp.propname.roundingmethod"),
                    FimathPanel.RoundingMethod.class, FimathPanel.ROUNDING_ENUM_DEFAULT, model);
        }

        /**
         * LinkedHashMap keeps the enum's declaration order, so choices are listed in that order,
         * each labelled by the constant's toString.
         */
        public Map<Object, String> getAcceptableValues() {
            Map<Object, String> map = new LinkedHashMap<Object, String>();
            for (FimathPanel.RoundingMethod roundingMethod : FimathPanel.RoundingMethod.values()) {
                map.put(roundingMethod, roundingMethod.toString());
            }
            return map;
        }

        @Override
        public FimathPanel.RoundingMethod getValueFromFimath(IDPFimath fimath) {
            return fimath.getRoundingMethod();
        }

        @Override
        public String getPropertyNamePrefix() {
            return ROUNDING_METHOD_PROPERTY_PREFIX;
        }

        /**
         * Returns null for text that matches neither a constant name nor a syntax string.
         */
        @Override
        public FimathPanel.RoundingMethod deserialize(String valueText) {
            return ENUM_RESOLVER.valueOf(valueText);
        }

        @Override
        public String getSerializedName() {
            return "RoundMode";
        }
    }

    /**
     * Overflow action property, read from a local fimath through getOverflowAction and serialized
     * under the name OverflowMode.
     */
    public static class OverflowAction extends SyntaxEnumBasedProperty<FimathPanel.OverflowAction> {

        public static final String OVERFLOW_ACTION_PROPERTY_PREFIX = "OverflowAction:";

        private static final DoublyIndexedEnum<FimathPanel.OverflowAction> ENUM_RESOLVER = new DoublyIndexedEnum<FimathPanel.OverflowAction>(FimathPanel.OverflowAction.class);

        OverflowAction(ConversionModel model) {
            super("OverflowAction", CoderResources.getString("fxp.propname.overflowaction"),
                    FimathPanel.OverflowAction.class, FimathPanel.OVERFLOW_ENUM_DEFAULT, model);
        }

        /**
         * Declaration order is preserved, as in RoundingMethod.
         */
        public Map<Object, String> getAcceptableValues() {
            Map<Object, String> actions = new LinkedHashMap<Object, String>();
            for (FimathPanel.OverflowAction action : FimathPanel.OverflowAction.values()) {
                actions.put(action, action.toString());
            }
            return actions;
        }

        @Override
        public FimathPanel.OverflowAction getValueFromFimath(IDPFimath fimath) {
            return fimath.getOverflowAction();
        }

        @Override
        public String getPropertyNamePrefix() {
            return OVERFLOW_ACTION_PROPERTY_PREFIX;
        }

        @Override
        public FimathPanel.OverflowAction deserialize(String valueText) {
            return ENUM_RESOLVER.valueOf(valueText);
        }

        @Override
        public String getSerializedName() {
            return "OverflowMode";
        }
    }

    /**
     * Product precision mode. ProductWordLength and ProductFractionLength check the model's
     * product mode, of this same PrecisionMode type, to decide whether they apply.
     */
    public static class ProductMode extends SyntaxEnumBasedProperty<FimathPanel.PrecisionMode> {

        public static final String PRODUCT_MODE_PROPERTY_PREFIX = "ProductMode:";

        private static final DoublyIndexedEnum<FimathPanel.PrecisionMode> ENUM_RESOLVER = new DoublyIndexedEnum<FimathPanel.PrecisionMode>(FimathPanel.PrecisionMode.class);

        ProductMode(ConversionModel model) {
            super("ProductMode", CoderResources.getString("fxp.propname.productmode"),
                    FimathPanel.PrecisionMode.class, FimathPanel.PRECISION_ENUM_DEFAULT, model);
        }

        public Map<Object, String> getAcceptableValues() {
            Map<Object, String> map = new LinkedHashMap<Object, String>();
            for (FimathPanel.PrecisionMode roundingMethod : FimathPanel.PrecisionMode.values()) {
                map.put(roundingMethod, roundingMethod.toString());
            }
            return map;
        }

        @Override
        public FimathPanel.PrecisionMode getValueFromFimath(IDPFimath fimath) {
            return fimath.getProductMode();
        }

        @Override
        public String getPropertyNamePrefix() {
            return PRODUCT_MODE_PROPERTY_PREFIX;
        }

        @Override
        public FimathPanel.PrecisionMode deserialize(String valueText) {
            return ENUM_RESOLVER.valueOf(valueText);
        }
    }

    /**
     * Sum precision mode. SumWordLength, SumFractionLength and CastBeforeSum check the model's sum
     * mode to decide whether they apply.
     */
    public static class SumMode extends SyntaxEnumBasedProperty<FimathPanel.PrecisionMode> {

        public static final String SUM_MODE_PROPERTY_PREFIX = "SumMode:";

        private static final DoublyIndexedEnum<FimathPanel.PrecisionMode> ENUM_RESOLVER = new DoublyIndexedEnum<FimathPanel.PrecisionMode>(FimathPanel.PrecisionMode.class);

        SumMode(ConversionModel model) {
            super("SumMode", CoderResources.getString("fxp.propname.summode"),
                    FimathPanel.PrecisionMode.class, FimathPanel.PRECISION_ENUM_DEFAULT, model);
        }

        public Map<Object, String> getAcceptableValues() {
            Map<Object, String> map = new LinkedHashMap<Object, String>();
            for (FimathPanel.PrecisionMode roundingMethod : FimathPanel.PrecisionMode.values()) {
                map.put(roundingMethod, roundingMethod.toString());
            }
            return map;
        }

        @Override
        public FimathPanel.PrecisionMode getValueFromFimath(IDPFimath fimath) {
            return fimath.getSumMode();
        }

        @Override
        public String getPropertyNamePrefix() {
            return SUM_MODE_PROPERTY_PREFIX;
        }

        @Override
        public FimathPanel.PrecisionMode deserialize(String valueText) {
            return ENUM_RESOLVER.valueOf(valueText);
        }
    }

    /**
     * Integer-valued properties: text comes from Integer.toString and is parsed back through
     * Double, so decimal text is accepted.
     */
    public static abstract class IntegerBasedFimathProperty extends DefaultConversionFimathProperty<Integer> {
        IntegerBasedFimathProperty(String name, String displayName, Integer defaultValue, ConversionModel model) {
            super(name, displayName, Integer.class, defaultValue, model);
        }

        @Override
        public String getValueText(FunctionScopedKey<?> key) {
            // Throws NullPointerException if every step of the getValue chain, including the
            // default, yields null.
            return getValue(key).toString();
        }

        @Override
        public Integer deserialize(String valueText) {
            // Parsing via Double accepts "16" or "16.0" (both give 16) and truncates toward zero,
            // so "16.7" gives 16. Non-numeric text throws NumberFormatException, and values beyond
            // int range are clamped by intValue.
            return Double.valueOf(valueText).intValue();
        }
    }

    /**
     * Default 32; applies in every product mode except full precision.
     */
    public static class ProductWordLength extends IntegerBasedFimathProperty {

        public static final String PRODUCT_WORD_LENGTH_PROPERTY_PREFIX = "ProductWordLength:";

        ProductWordLength(ConversionModel model) {
            super("ProductWordLength", CoderResources.getString("fxp.propname.productwordlength"),
                    Integer.parseInt("32"), model);
        }

        @Override
        public Integer getValueFromFimath(IDPFimath fimath) {
            return fimath.getProductWordLength();
        }

        @Override
        public boolean isApplicable(FunctionScopedKey<?> key) {
            return getModel().getProductMode(key) != FimathPanel.PrecisionMode.FULL_PRECISION;
        }

        @Override
        public String getPropertyNamePrefix() {
            return PRODUCT_WORD_LENGTH_PROPERTY_PREFIX;
        }
    }

    /**
     * Default 30. Applies only when the product mode is exactly specify precision, so under any
     * mode other than full or specify precision the word length applies and this does not.
     */
    public static class ProductFractionLength extends IntegerBasedFimathProperty {

        public static final String PRODUCT_FRACTION_LENGTH_PROPERTY_PREFIX = "ProductFractionLength:";

        ProductFractionLength(ConversionModel model) {
            super("ProductFractionLength", CoderResources.getString("fxp.propname.productfractionlength"),
                    Integer.parseInt("30"), model);
        }

        @Override
        public Integer getValueFromFimath(IDPFimath fimath) {
            return fimath.getProductFractionLength();
        }

        @Override
        public boolean isApplicable(FunctionScopedKey<?> key) {
            return getModel().getProductMode(key) == FimathPanel.PrecisionMode.SPECIFY_PRECISION;
        }

        @Override
        public String getPropertyNamePrefix() {
            return PRODUCT_FRACTION_LENGTH_PROPERTY_PREFIX;
        }
    }

    /**
     * Default 32; applies in every sum mode except full precision.
     */
    public static class SumWordLength extends IntegerBasedFimathProperty {

        public static final String SUM_WORD_LENGTH_PROPERTY_PREFIX = "SumWordLength:";

        SumWordLength(ConversionModel model) {
            super("SumWordLength", CoderResources.getString("fxp.propname.sumwordlength"),
                    Integer.parseInt("32"), model);
        }

        @Override
        public Integer getValueFromFimath(IDPFimath fimath) {
            return fimath.getSumWordLength();
        }

        @Override
        public boolean isApplicable(FunctionScopedKey<?> key) {
            return getModel().getSumMode(key) != FimathPanel.PrecisionMode.FULL_PRECISION;
        }

        @Override
        public String getPropertyNamePrefix() {
            return SUM_WORD_LENGTH_PROPERTY_PREFIX;
        }
    }

    /**
     * Default 30. Applies only when the sum mode is exactly specify precision, mirroring
     * ProductFractionLength for sums.
     */
    public static class SumFractionLength extends IntegerBasedFimathProperty {

        public static final String SUM_FRACTION_LENGTH_PROPERTY_PREFIX = "SumFractionLength:";

        SumFractionLength(ConversionModel model) {
            super("SumFractionLength", CoderResources.getString("fxp.propname.sumfractionlength"),
                    Integer.parseInt("30"), model);
        }

        @Override
        public Integer getValueFromFimath(IDPFimath fimath) {
            return fimath.getSumFractionLength();
        }

        @Override
        public boolean isApplicable(FunctionScopedKey<?> key) {
            return getModel().getSumMode(key) == FimathPanel.PrecisionMode.SPECIFY_PRECISION;
        }

        @Override
        public String getPropertyNamePrefix() {
            return SUM_FRACTION_LENGTH_PROPERTY_PREFIX;
        }
    }

    /**
     * Boolean property with default TRUE; applies whenever the sum mode is not full precision.
     */
    public static class CastBeforeSum extends DefaultConversionFimathProperty<Boolean> {

        public static final String CAST_BEFORE_SUM_PROPERTY_PREFIX = "CastBeforeSum:";

        CastBeforeSum(ConversionModel model) {
            super("CastBeforeSum", CoderResources.getString("fxp.propname.castbeforesum"),
                    Boolean.class, Boolean.TRUE, model);
        }

        @Override
        public Object deserialize(String valueText) {
            // Exact, case-sensitive match: only "true" gives true, so "True", "1" or any other
            // text gives false. Null text throws NullPointerException.
            return valueText.equals("true");
        }

        @Override
        public Object getValueFromFimath(IDPFimath fimath) {
            return fimath.getCastBeforeSum();
        }

        @Override
        public String getValueText(FunctionScopedKey<?> key) {
            // Displays localized true/false labels from BuiltInResources for the resolved value.
            return getValue(key) == Boolean.TRUE ? BuiltInResources.getString("param.boolean.true") : BuiltInResources.getString("param.boolean.false");
        }

        @Override
        public String getPropertyNamePrefix() {
            return CAST_BEFORE_SUM_PROPERTY_PREFIX;
        }

        @Override
        public boolean isApplicable(FunctionScopedKey<?> key) {
            return getModel().getSumMode(key) != FimathPanel.PrecisionMode.FULL_PRECISION;
        }

        public Map<Object, String> getAcceptableValues() {
            // HashMap, so unlike the enum properties the order of the two choices is not fixed.
            Map<Object, String> map = new HashMap<Object, String>();
            map.put(true, BuiltInResources.getString("param.boolean.true"));
            map.put(false, BuiltInResources.getString("param.boolean.false"));
            return map;
        }
    }


    /**
     * Maps lower-cased text to enum constants, so lookup is case-insensitive and accepts both the
     * Java constant name and the syntax string.
     */
    public static class DoublyIndexedEnum<T extends Enum<T> & SyntaxEnum> {
        private final Map<String, T> fMappedValues = new HashMap<String, T>();

        public DoublyIndexedEnum(Class<T> enumClass) {
            for (T option : enumClass.getEnumConstants()) {
                fMappedValues.put(option.name().toLowerCase(Locale.ENGLISH), option);
            }
            // Runs after the name loop, so when one constant's syntax string equals another
            // constant's lower-cased name, the syntax-string mapping wins.
            for (T option : enumClass.getEnumConstants()) {
                fMappedValues.put(option.toSyntaxString().toLowerCase(Locale.ENGLISH), option);
            }
        }

        public T valueOf(String textValue) {
            // Returns null for unknown text; a null textValue throws NullPointerException.
            return fMappedValues.get(textValue.toLowerCase(Locale.ENGLISH));
        }
    }
}
