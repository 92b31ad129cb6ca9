/*
 * Keeps the HDL code-generation settings for the functions and variables of the coder's inference
 * model, each setting being an HDLParameter registered under a scope when the model is built.
 * Values live inside the parameter objects: function parameters keep one value per Function in a
 * map, and distributed parameters keep one per function-scoped key in a MetadataTree. Each change
 * notifies the parameter's observers and then this model's property-change listeners. Any change
 * event from the inference model resets every parameter to its default. serialize and deserialize
 * give the inference model an XML source policy backed by the project Configuration, plus
 * extenders that write only non-default values and read them back one property at a time, matched
 * to a parameter by its persisted key.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.UnifiedSerializationStrategy;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class HDLExtendedModel  {

    public static final String XML_ROOT = "param.hdlVariables";
    /**
     * Prepended to a parameter key to form its external key, and to a lower-cased key to form its
     * display resource name.
     */
    public static final String EXTERNAL_PARAM_KEY_PREFIX = "wfa.hdl.params.";
    /**
     * Prefix of the resource keys that getValueDisplayKey returns for Boolean values and
     * LoopUnrollConstants constants.
     */
    public static final String EXTERNAL_PARAM_VALUE_PREFIX = "wfa.hdl.params.value.";

    //HDL Function(entry point) Params
    public static final String PARAM_REGISTER_INPUTS = "RegisterInputs";
    public static final String PARAM_REGISTER_OUTPUTS = "RegisterOutputs";
    //HDL Distributed Params
    public static final String PARAM_DISTRIBUTED_PIPELINING = "DistributedPipelining";
    public static final String PARAM_INPUT_PIPELINE = "InputPipeline";
    public static final String PARAM_OUTPUT_PIPELINE = "OutputPipeline";
    public static final String PARAM_INSTANTIATE_FUNCTIONS = "InstantiateFunctions";
    public static final String PARAM_RESOURCE_SHARING = "ResourceSharing";
    public static final String PARAM_STREAMING_FACTOR = "StreamingFactor";

    //Variable Parameters
    public static final String PARAM_INSERT_PIPELINE_REGISTER = "InsertPipelineRegister";
    public static final String PARAM_MAP_TO_RAM = "MapToRAM";
    public static final String PARAM_LOOP_STREAMING_FACTOR = "LoopStreamingFactor";
    
    //Loop Params    
    public static final String PARAM_LOOP_OPTIMIZATION = "LoopOptimization";
    
    //Function params
    public static final String PARAM_INLINE_FUNCTION = "InlineFunction";
    
    /**
     * Resource names share the external key prefix, so "RegisterInputs" is looked up as
     * "wfa.hdl.params.registerInputs".
     */
    private final static String RESOURCE_PREFIX = EXTERNAL_PARAM_KEY_PREFIX;

    /**
     * Resets the one parameter whose external key (for example "wfa.hdl.params.MapToRAM") equals
     * the event's property name; any other property name is ignored.
     */
    private final PropertyChangeListener fPropertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
            if (fParamLookup.containsKey(propertyChangeEvent.getPropertyName())) {
                HDLParameter param = fParamLookup.get(propertyChangeEvent.getPropertyName());
                param.resetToDefault();
            }
        }
    };
    /**
     * Source of the events sent by fireValueChanged, whose property name is the changed
     * parameter's persisted key.
     */
    private final PropertyChangeSupport fChangeSupport;
    /**
     * Scope to parameter key to parameter; inner maps are LinkedHashMaps, so each scope lists its
     * parameters in registration order.
     */
    private final Map<HDLParameterScope, Map<Object, HDLParameter<?>>> fParamMap;
    /**
     * External key to parameter, covering every registered parameter; serialization and
     * resetAllParams iterate this map, in HashMap order.
     */
    private final Map<String, HDLParameter<?>> fParamLookup;
    /**
     * Persisted key to parameter, used to route a deserialized property to its parameter.
     */
    private final Map<String, HDLParameter<?>> fParamShortForms;
    /**
     * Value to display resource key, shared by all parameters; holds the two Boolean values and
     * every enum constant registered through createEnumParameter, and has no entries for integers.
     */
    private final Map<Object, String> fStringLookup;
    private final CoderAppModel fAppModel;
    private final InferenceModel fCoreModel;
    /**
     * Snapshot taken by saveVariableKindState; null when none is pending.
     */
    private MetadataTree<VariableKind> fVariableKinds;


    /**
     * fStringLookup must exist before initParameters runs, because createEnumParameter adds
     * entries to it. No reset runs here, so function parameters hold no value per function until
     * the inference model first fires a change.
     */
    public HDLExtendedModel(final CoderAppModel model) {
        fCoreModel = model.getInferenceModel();
        fAppModel = model;
        fParamMap = new HashMap<HDLParameterScope, Map<Object, HDLParameter<?>>>();
        fParamLookup = new HashMap<String, HDLParameter<?>>();
        fStringLookup = new HashMap<Object, String>();
        fParamShortForms = new HashMap<String, HDLParameter<?>>();
        fChangeSupport = new PropertyChangeSupport(this);
        // Display keys for Boolean values, returned by getValueDisplayKey.
        fStringLookup.put(Boolean.TRUE, EXTERNAL_PARAM_VALUE_PREFIX + "booleanTrue");
        fStringLookup.put(Boolean.FALSE, EXTERNAL_PARAM_VALUE_PREFIX + "booleanFalse");

        initParameters();
        // Every change of the inference model drops all user settings back to their defaults.
        fCoreModel.addChangeListener(
                new ChangeListener() {
                    @Override
                    public void stateChanged(final ChangeEvent changeEvent) {
                        resetAllParams();
                    }
                }
            );
    }

    /**
     * Registers every parameter of the model. Boolean and integer parameters in the entry-point,
     * function and sub-function scopes keep one value per Function; the variable and loop
     * parameters are distributed, keeping one value per scoped key.
     */
    private void initParameters() {
        final HDLParameterScope scope = HDLParameterScope.ENTRY_POINT_FUNCTION;
        registerParameter(createFunctionBooleanParameter(PARAM_REGISTER_INPUTS, scope, Boolean.TRUE));
        registerParameter(createFunctionBooleanParameter(PARAM_REGISTER_OUTPUTS, scope, Boolean.TRUE));

        final HDLParameterScope functionScope = HDLParameterScope.FUNCTION;
        // The integer defaults of 0 also pass createBoundIntegerStrategy's rule that stored values
        // are non-negative.
        registerParameter(createFunctionAbsIntParameter(PARAM_RESOURCE_SHARING, functionScope, 0));
        registerParameter(createFunctionAbsIntParameter(PARAM_INPUT_PIPELINE, functionScope, 0));
        registerParameter(createFunctionAbsIntParameter(PARAM_OUTPUT_PIPELINE, functionScope, 0));
        registerParameter(createFunctionBooleanParameter(PARAM_DISTRIBUTED_PIPELINING, functionScope, Boolean.FALSE));


        //VarParams
        final HDLParameterScope iprScope = HDLParameterScope.getCompositeInstance("HDL IPR Scope",  HDLParameterScope.VAR_INPUT, //$NON-NLS-1$
                HDLParameterScope.VAR_OUTPUT, HDLParameterScope.VAR_LOCAL, HDLParameterScope.VAR_INDEX);
        // Registered under the composite scope, so a query for a single variable scope returns it
        // only if that scope lists the composite among its super scopes.
        registerParameter(createBooleanParameter(PARAM_INSERT_PIPELINE_REGISTER, iprScope, Boolean.FALSE));
        // Only variables whose kind maps to VAR_PERSIST (or to a scope having it as a super scope)
        // see this parameter.
        registerParameter(createBooleanParameter(PARAM_MAP_TO_RAM, HDLParameterScope.VAR_PERSIST, Boolean.TRUE));
        //Loop Parameters
        registerParameter(createEnumParameter(PARAM_LOOP_OPTIMIZATION, HDLParameterScope.VAR_INDEX, LoopUnrollConstants.class, LoopUnrollConstants.NONE));

        //FunctionParams
        final HDLParameterScope inline_func_scope = HDLParameterScope.SUB_FUNCTION;
        // getHDLParameters(Function) asks for SUB_FUNCTION whenever the function is not an entry
        // point.
        registerParameter(createFunctionBooleanParameter(PARAM_INLINE_FUNCTION, inline_func_scope, Boolean.TRUE));

    }


    /**
     * Decides, for each function and variable the inference model serializes, whether to write
     * anything and which values to write; data supplies the Configuration for the writing context.
     */
    private UnifiedSerializationStrategy.SerializationExtender createSerializationExtender(final FixedPointDataAdapter data) {

        return new UnifiedSerializationStrategy.SerializationExtender() {
            @Override
            public void serializeFunctionExtensions(final Function function,
                                                    final XmlWriter data1,
                                                    final XmlWriter properties,
                                                    final UnifiedSerializationStrategy strategy)
            {
                // The properties writer is not used; every value goes to data1.
                doSerialize(data, function, data1, strategy);
            }

            @Override
            public void serializeVariableExtensions(final Variable variable,
                                                    final XmlWriter data1,
                                                    final XmlWriter properties,
                                                    final UnifiedSerializationStrategy strategy)
            {
                doSerialize(data, variable, data1, strategy);
            }

            @Override
            public boolean shouldSerializeFunction(final Function function) {
                // only bother if the function's file is known to the core model
                if (!getCoreModel().getFunctionsByFile().containsKey(function.getFile())) {
                    // Functions whose file the core model does not list are never written,
                    // whatever their values.
                    return false;
                }

                // One applicable parameter away from its default is enough to write the function.
                for (final HDLParameter<?> param : getHDLParameters(function)) {
                    if (!param.isDefaultValue(function)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean shouldSerializeVariable(final Variable variable) {
                // Uses the parameters for the variable's kind, as reported by the inference model.
                for (final HDLParameter<?> param : getHDLParameters(variable)) {
                    if (!param.isDefaultValue(variable)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void serializeAdditionalExtensions(final UnifiedSerializationStrategy strategy) {

            }

            // Walks every registered parameter, not only those applicable to target; each
            // subclass's writeSingleValue then ignores targets of the wrong type (Functions for
            // function parameters, Variables for distributed ones).
            private void doSerialize(final FixedPointDataAdapter adapter,
                                     final Object target,
                                     final XmlWriter data1,
                                     final UnifiedSerializationStrategy strategy)
            {
                final ParameterSerializationContext context = new ParameterSerializationContext(adapter.getConfiguration(), strategy, data1);
                for (final HDLParameter hdlParameter : fParamLookup.values()) {
                    hdlParameter.writeIfNotDefault(target, context);
                }
            }


        };
    }

    /**
     * Reads back the values written by the serialization extender, one column property per call.
     */
    private UnifiedSerializationStrategy.DeserializationExtender createDeserializationExtender(final FixedPointDataAdapter data) {
        return new UnifiedSerializationStrategy.DeserializationExtender() {

            @Override
            public void deserializeColumn(final Function function, final Variable variable, final XmlReader data1, final boolean newColumn, final UnifiedSerializationStrategy strategy)
            {
                doDeserializeSingle(variable, data1, newColumn, strategy);
            }

            @Override
            public void deserializeColumn(final Function function, final XmlReader data1, final boolean newColumn, final UnifiedSerializationStrategy strategy)
            {
                doDeserializeSingle(function, data1, newColumn, strategy);
            }

            // keyObject is the Function or Variable the column belongs to; newColumn is not used.
            private void doDeserializeSingle(final Object keyObject, final XmlReader data1, final boolean newColumn, final UnifiedSerializationStrategy strategy)
            {
                // The strategy reads one key/value pair from data1; null means there is nothing
                // for a parameter to read, so the method returns.
                final AbstractMap.SimpleEntry kvPair = strategy.deserializeColumnProperty(data1);
                if (kvPair == null) {
                    return;
                }

                // The context has no writer. Its getParameterValue override returns the value just
                // read, so the parameter's readSingleValue parses that string through its own
                // strategy.
                final ParameterSerializationContext context = new ParameterSerializationContext(data.getConfiguration(), strategy, null) {
                    @Override
                    String getParameterValue(final Object object, final String paramKey) {
                        // Checked only when assertions are enabled; the parameter must ask about
                        // the same object the column was read for.
                        assert keyObject.equals(object);
                        return (String) kvPair.getValue();
                    }
                };

                // Keys that match no persisted key are skipped silently.
                if (fParamShortForms.containsKey(kvPair.getKey()) ) {
                    fParamShortForms.get(kvPair.getKey()).readSingleValue(keyObject, context);
                }
            }

        };
    }

    /**
     * The two XML blobs live in the project Configuration: computed values under
     * "param.hdl.hdlComputedVariables" and annotated values under "param.hdl.hdlVariables".
     */
    private UnifiedSerializationStrategy.XmlSourcePolicy createXmlSourcePolicy(final FixedPointDataAdapter data) {
        return new UnifiedSerializationStrategy.XmlSourcePolicy() {

            @Override
            public void setComputedXML(final XmlReader xml) {
                data.getConfiguration().setParamAsXml("param.hdl.hdlComputedVariables", xml);
            }

            @Override
            public void setAnnotatedXML(final XmlReader xml) {
                data.getConfiguration().setParamAsXml("param.hdl.hdlVariables", xml);
            }

            @Override
            public XmlReader getComputedXML() {
                return (XmlReader) data.getConfiguration().getParamAsObject("param.hdl.hdlComputedVariables");
            }

            @Override
            public XmlReader getAnnotatedXML() {
                return (XmlReader) data.getConfiguration().getParamAsObject("param.hdl.hdlVariables");
            }

            @Override
            public String convertFileToReference(final File file) {
                // File references are converted by the data adapter so stored paths round-trip
                // through it.
                return data.fileToReference(file);
            }

            @Override
            public File convertReferenceToFile(final String reference) {
                return data.referenceToFile(reference);
            }
        };
    }

    /**
     * Lower-cases only the first character of the key: "LoopOptimization" resolves to the resource
     * "wfa.hdl.params.loopOptimization". An empty key would throw at charAt(0).
     */
    public static String getDisplayString(final HDLParameter<?> param) {
        String stringRep = param.getKey().toString();
        return CoderResources.getString(RESOURCE_PREFIX + Character.toLowerCase(stringRep.charAt(0)) + stringRep.substring(1));
    }

    /**
     * Called by fireValueChanged after a parameter's observers have run.
     */
    protected final void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        fChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    /**
     * Listeners get the parameter's persisted key as property name. PropertyChangeSupport sends no
     * event when old and new values are equal and non-null.
     */
    public void addPropertyChangeListener(final PropertyChangeListener propertyChangeListener) {
        fChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Both helper objects are created per call and bound to data's Configuration.
     */
    public void serialize(final FixedPointDataAdapter data) {
        getCoreModel().serialize(createXmlSourcePolicy(data), createSerializationExtender(data));
    }

    public void deserialize(final FixedPointDataAdapter data) {
        // The last argument passed to the inference model's deserialize is false.
        getCoreModel().deserialize(createXmlSourcePolicy(data), createDeserializationExtender(data), false);
    }

    public InferenceModel getCoreModel() {
        return fCoreModel;
    }

    /**
     * Takes a copy of the inference model's current variable kinds; a second call replaces the
     * earlier snapshot.
     */
    public void saveVariableKindState() {
        fVariableKinds = getCoreModel().getVariableKinds();
    }

    /**
     * Restores the snapshot once and clears it, so a restore without a fresh save does nothing.
     */
    public void restoreVariableKindState() {
        if (fVariableKinds != null) {
            getCoreModel().setVariableKinds(fVariableKinds);
            fVariableKinds = null;
        }
    }

    /**
     * Entry points use the ENTRY_POINT_FUNCTION scope; every other function uses SUB_FUNCTION,
     * plus each scope's super scopes.
     */
    public Collection<HDLParameter<?>> getHDLParameters(final Function function) {
        return (function.isEntryPointFunction()) ?
                getHDLParameters(HDLParameterScope.ENTRY_POINT_FUNCTION) :
                getHDLParameters(HDLParameterScope.SUB_FUNCTION);
    }

    /**
     * Returns a new list each time, so callers may change it without touching the registry.
     */
    public Collection<HDLParameter<?>> getHDLParameters(final HDLParameterScope scope) {

        // Parameters registered directly under scope come first, in registration order.
        final Collection<HDLParameter<?>> paramCollection = (fParamMap.containsKey(scope)) ?
                                                            new LinkedList<HDLParameter<?>>(fParamMap.get(scope).values()) :
                                                            new LinkedList<HDLParameter<?>>();

        // Super scope parameters follow, in the order getSuperScopes returns them; a parameter
        // reachable along two paths is listed twice.
        for (final HDLParameterScope superScope : scope.getSuperScopes()) {

            if (fParamMap.containsKey(superScope)) {
                paramCollection.addAll(fParamMap.get(superScope).values());
            }
        }
        return paramCollection;
    }

    /**
     * The Variable test must come first. Other keys are treated as function keys when their
     * wrapped key is a Function.
     */
    public  Collection<HDLParameter<?>> getHDLParameters(final FunctionScopedKey<?> key) {

        if (key instanceof Variable) {
            return getHDLParameters((Variable) key);
        } else if (key.getKey() instanceof Function) {
            return getHDLParameters((Function) key.getKey());
        }
        // Returns null rather than an empty list when the key is neither a Variable nor wraps a
        // Function.
        return null;
    }

    public Collection<HDLParameter<?>> getHDLParameters(final VariableKind kind) {
        HDLParameterScope hdlScope = null;

        // A kind not listed here leaves hdlScope null and yields an empty list; a null kind throws
        // NullPointerException, as switching on a null enum does.
        switch (kind) {
            case INPUT:
                hdlScope = HDLParameterScope.VAR_INPUT;
                break;
            case OUTPUT:
                hdlScope = HDLParameterScope.VAR_OUTPUT;
                break;
            case PERSISTENT:
                hdlScope = HDLParameterScope.VAR_PERSIST;
                break;
            case INDEX:
                hdlScope = HDLParameterScope.VAR_INDEX;
                break;
            case LOCAL:
                hdlScope = HDLParameterScope.VAR_LOCAL;
                break;
            case TEMP:
                hdlScope = HDLParameterScope.VAR_TEMP;
                break;
        }

        return (hdlScope != null) ? getHDLParameters(hdlScope) : new LinkedList<HDLParameter<?>>();
    }

    /**
     * The kind comes from the inference model, so the result follows any kind change there (see
     * saveVariableKindState).
     */
    public  Collection<HDLParameter<?>> getHDLParameters(final Variable variable) {
        return getHDLParameters(fCoreModel.getVariableKind(variable));
    }

    /**
     * Concatenates the collections in argument order and keeps duplicates.
     */
    private static Collection<HDLParameter<?>> merge(final Collection<HDLParameter<?>> ... collections) {
        final Collection<HDLParameter<?>> moo = new LinkedList<HDLParameter<?>>();
        for (final Collection<HDLParameter<?>> cow : collections) {
            moo.addAll(cow);
        }
        return moo;
    }

    /**
     * Attaches the observer only to parameters registered directly under each given scope, not to
     * those of super scopes. Each scope passed must have been used in registerParameter, since its
     * inner map is read without a null check.
     */
    public void addHDLParameterObserver(final HDLParameterObserver observer, final HDLParameterScope ... scope) {
        for (final HDLParameterScope sc : scope) {
            for (final HDLParameter<?> param : fParamMap.get(sc).values()) {
                param.addHDLParameterObserver(observer);
            }
        }
    }

    /**
     * Same direct-scope rule and registration precondition as addHDLParameterObserver.
     */
    public void removeHDLParameterObserver(final HDLParameterObserver observer, final HDLParameterScope scope) {
               for (final HDLParameter<?> param : fParamMap.get(scope).values()) {
                param.removeHDLParameterObserver(observer);
            }
    }

    /**
     * The HashMap's live values view: it iterates in no fixed order and reflects later
     * registrations.
     */
    public Collection<HDLParameter<?>> getAllHDLParameters() {
        return fParamLookup.values();
    }

    /**
     * Inner interface for listening to changes on values of a particular HDL Parameter.
     */
    public  interface HDLParameterObserver {
        /**
         * Informs the observer that <b>any</b> of value associated with the specified {@code param} has been changed.
         *
         * @param param the HDL parameter that got changed
         * @param key   the key whose value was modified
         */
        void hdlParameterChanged(HDLParameter<?> param, Object key);
    }

    /**
     * Stores one Boolean per Function and persists it under the bare key with type string
     * "Boolean".
     */
    private HDLParameter createFunctionBooleanParameter(final String parameterName, final HDLParameterScope scope, final boolean defaultValue) {
        return new HDLFunctionParameter<Boolean>(parameterName, scope, Boolean.class, "Boolean", createBoundBooleanStrategy(parameterName, defaultValue)); //$NON-NLS-1$
    }

    /**
     * Stores one Boolean per function-scoped key in a MetadataTree.
     */
    private HDLParameter createBooleanParameter(final String parameterName, final HDLParameterScope scope, final boolean defaultValue) {
        return new HDLDistributedParameter<Boolean>(parameterName, scope, Boolean.class, "Boolean", createBoundBooleanStrategy(parameterName, defaultValue)); //$NON-NLS-1$
    }

    /**
     * Per scoped key integer whose stored values are made non-negative by
     * createBoundIntegerStrategy.
     */
    private HDLParameter createAbsIntParameter(final String parameterName, final HDLParameterScope scope, final int defaultValue) {
        return new HDLDistributedParameter<Integer>(parameterName, scope, Integer.class, "Integer", createBoundIntegerStrategy(parameterName, defaultValue)); //$NON-NLS-1$
    }

    /**
     * Per Function integer with the same non-negative rule; used for resource sharing and
     * input/output pipelining.
     */
    private HDLParameter createFunctionAbsIntParameter(final String parameterName, final HDLParameterScope scope, final int defaultValue) {
        return new HDLFunctionParameter<Integer>(parameterName, scope, Integer.class, "Integer", createBoundIntegerStrategy(parameterName, defaultValue)); //$NON-NLS-1$
    }

    /**
     * Each constant's toString serves both as its display key in fStringLookup and as the string
     * deserializeValue maps back to the constant. Constants whose toString is null are left out of
     * both maps.
     */
    private <T extends Enum<?>> HDLParameter createEnumParameter(final String parameterName, final HDLParameterScope scope, final Class<T> enumClass, final T defaultValue) {

        final Map<String, T> reverseTransform = new HashMap<String, T>();
        for (final T enumConstant : enumClass.getEnumConstants()) {
            final String value = enumConstant.toString();
            if (value != null) {
                fStringLookup.put(enumConstant, value);
                reverseTransform.put(value, enumConstant);
            }
        }

        // Persisted with type string "String"; the value handed to the writer is the enum constant
        // itself.
        return new HDLDistributedParameter<T>(parameterName, scope, enumClass, "String", new ParameterStrategy<T>() {
            public T modifyValue(final T candidateValue) {
                return candidateValue;
            }

            public T getDefaultValue() {
                return defaultValue;
            }

            // Accepts every constant, so validateValue never calls modifyValue for enums.
            public boolean acceptUnmodifiedValue(final T candidateValue) {
                return true;
            }

            @Override
            public T deserializeValue(final String key) {
                // Unknown strings give null, which readSingleValue takes as nothing to set.
                return reverseTransform.get(key);
            }
        }
        );
    }

    /**
     * minValue is only used as the default. Values below zero are replaced by their absolute
     * value: -3 is stored as 3.
     */
    private ParameterStrategy<Integer> createBoundIntegerStrategy(final String key, final int minValue) {
        return new ParameterStrategy<Integer>() {
            private final String extKey = EXTERNAL_PARAM_KEY_PREFIX + key;
            public Integer modifyValue(final Integer candidateValue) {
                // Math.abs(Integer.MIN_VALUE) is still Integer.MIN_VALUE, so that one input stays
                // negative.
                return Math.abs(candidateValue);
            }

            public Integer getDefaultValue() {
                return minValue;
            }

            // Callers check the value's type before calling this, so a null never reaches this
            // unboxing.
            public boolean acceptUnmodifiedValue(final Integer candidateValue) {
                return candidateValue >= 0;
            }

            @Override
            public Integer deserializeValue(final String s) {
                try {
                    // "-2" parses to -2, and a later setValue turns it into 2; non-numeric text
                    // gives null and is not applied.
                    return Integer.parseInt(s);
                } catch (final NumberFormatException e) {
                   return null;
                }
            }
        };

    }

    /**
     * Boolean values are stored unchanged; val is the default.
     */
    private ParameterStrategy<Boolean> createBoundBooleanStrategy(final String key, final boolean val) {
        return new ParameterStrategy<Boolean>() {
            private final String extKey = EXTERNAL_PARAM_KEY_PREFIX + key;
            public Boolean modifyValue(final Boolean candidateValue) {
                return candidateValue;
            }

            public Boolean getDefaultValue() {
                return val;
            }

            public boolean acceptUnmodifiedValue(final Boolean candidateValue) {
                return true;
            }

            @Override
            public Boolean deserializeValue(final String s) {
                // Only "true" or "false", in any case, are accepted; any other text gives null and
                // is not applied.
                if (s.equalsIgnoreCase(Boolean.TRUE.toString()) || s.equalsIgnoreCase(Boolean.FALSE.toString())) {
                    return Boolean.parseBoolean(s);
                }
                return null;
            }
        };
    }

    /**
     * Adds the parameter to all three indexes; a later parameter with the same scope and key,
     * external key or persisted key replaces the earlier one in that index.
     */
    private void registerParameter(final HDLParameter parameter) {
        Map<Object, HDLParameter<?>> map = fParamMap.get(parameter.getScope());
        if (map == null) {
            map =  new LinkedHashMap<Object, HDLParameter<?>>();
            fParamMap.put(parameter.getScope(), map);
        }
        // The scope's inner map is created on first use, so fParamMap holds only scopes that have
        // at least one parameter.
        map.put(parameter.getKey(), parameter);
        fParamLookup.put(parameter.getExternalKey(), parameter);
        // For function and distributed parameters the persisted key is the bare key, such as
        // "MapToRAM"; for global ones it is the external key.
        fParamShortForms.put(parameter.getPersistedKey(), parameter);
    }

    /**
     * Called on every inference model change. Distributed parameters notify observers for each
     * reset key; function parameters reset silently.
     */
    private void resetAllParams() {
        for (final HDLParameter<?> param : fParamLookup.values()) {
            param.resetToDefault();
        }
    }


    /**
     * Inner class, so it reaches the model's shared fStringLookup and property-change support.
     * Subclasses decide where values are stored, what they are keyed by and which targets they
     * write.
     */
    public abstract class  HDLParameter<T> {


        private final HDLParameterScope fScope;
        private final Object fKey;
        private final ParameterStrategy<T> fStrategy;
        private final Class<T> fValueType;
        private final Collection<HDLParameterObserver> fObservers;
        private final String fTypeString;
        private final String fExternalKey;

        /**
         * key is the parameter name; typeString is the type label handed to the XML writer.
         */
        HDLParameter(final Object key, final HDLParameterScope scope, final Class<T> valueType, final String typeString, final ParameterStrategy<T> strategy) {
            fKey = key;
            fScope = scope;
            fValueType = valueType;
            fStrategy = strategy;
            fTypeString = typeString;
            fObservers =  new LinkedHashSet<HDLParameterObserver>();
            // Built once: "RegisterInputs" becomes "wfa.hdl.params.RegisterInputs".
            fExternalKey = EXTERNAL_PARAM_KEY_PREFIX + getKey().toString();
        }

        /**
         * Returns null for a value of the wrong type, including null, since isInstance(null) is
         * false. The strategy's modifyValue runs only when it refuses the raw value, and the
         * default replaces a null result: for an integer parameter, -5 gives 5 and the String "5"
         * gives null.
         */
        protected final T validateValue(final Object value) {
            if (! getValueType().isInstance(value)) {
                return null;
            }
            Object candidateVal = value;
            if (! fStrategy.acceptUnmodifiedValue((T) candidateVal)) {
                candidateVal = fStrategy.modifyValue((T) candidateVal);
            }

            // The default stands in only when modifyValue returns null, not when the type check
            // fails.
            return (candidateVal != null) ? (T) candidateVal : getDefaultValue();
        }

        public final Class<T> getValueType() {
            return fValueType;
        }

        public final String getTypeString() {
            return fTypeString;
        }

        /**
         * Gives the shared display key for a value, or null for values without one, such as
         * integers.
         */
        public String getValueDisplayKey(final Object value) {
            return fStringLookup.get(value);
        }

        public  final T getDefaultValue() {
            return fStrategy.getDefaultValue();
        }

        public final HDLParameterScope getScope() {
            return fScope;
        }

        public final Object getKey() {
            return fKey;
        }

        public final void addHDLParameterObserver(final HDLParameterObserver observer) {
            fObservers.add(observer);
        }

        public final void removeHDLParameterObserver(final HDLParameterObserver observer) {
            fObservers.remove(observer);
        }

        /**
         * Observers are told only the parameter and key; the old and new values go only to the
         * property-change event that follows.
         */
        protected final void fireValueChanged(final Object key, final Object oldValue, final Object newValue) {
            for (final HDLParameterObserver observer : fObservers) {
                observer.hdlParameterChanged(this, key);
            }
            firePropertyChange(getPersistedKey(), oldValue, newValue);
        }

        /**
         * Writes only when the target's stored value differs from the default, as judged by
         * Utilities.areValuesDifferent.
         */
        private final void writeIfNotDefault(final Object object, final ParameterSerializationContext context) {
            if (hasChanged(object, getDefaultValue())) {
                writeSingleValue(object, context);
            }
        }

       /**
        * Compares the raw value before validation: setting -3 over a stored 3 differs, so setValue
        * runs and stores 3 again. For function parameters this still notifies, because their
        * setValue does no second check.
        */
       public  final void performSetValue(final Object object, final Object value) {

            if(hasChanged(object, value)) { //check to see if parameter value has changed
            	setValue(object, value);           	
            }
        }

        /**
        * Check if the given value is different from the value currently stored for the target.
        */
        protected boolean hasChanged(final Object target, final Object value) {            
           // Both sides may be null; the comparison is left to Utilities.areValuesDifferent.
           return Utilities.areValuesDifferent(getValue(target), value);
        }
        
        /**
         * A target with no stored value counts as default only if areValuesDifferent treats it as
         * equal to the default.
         */
        protected boolean isDefaultValue(final Object target) {
            return  !hasChanged(target, getDefaultValue());
        }

        /**
         * Puts the default back for the targets the subclass knows about.
         */
        abstract void resetToDefault();

        /**
         * Stores value for the scoped key, applying the subclass's validation.
         */
        abstract void setValue(FunctionScopedKey<?> scopedKey,  Object value);

        /**
         * Entry point for plain targets; each subclass decides which target types it accepts and
         * ignores the rest.
         */
        abstract void setValue(Object object, Object value);

        /**
         * Reads this parameter's string from context, parses it with the strategy and applies it
         * when parsing succeeds.
         */
        abstract void readSingleValue(Object object, ParameterSerializationContext context);

        /**
         * Writes the current value for object if the subclass handles that target type.
         */
        abstract void writeSingleValue(Object object, ParameterSerializationContext context);

        /**
         * The key used in persisted XML and as the property name of change events.
         */
        abstract String getPersistedKey();

        public abstract T getValue(Object object);


        /**
         * Parameters are equal when they have the same class, equal keys and the identical scope
         * object, so a function and a distributed parameter with the same key differ.
         */
        @Override
        public boolean equals(final Object other)
        {
            if (this == other)
            {
                return true;
            }

            if ((other == null) || (getClass() != other.getClass()))
            {
                return false;
            }

            HDLParameter<?> o = (HDLParameter<?>) other;

            if (!fKey.equals(o.fKey))
            {
                return false;
            }

            if (fScope != o.fScope)
            {
                return false;
            }

            return true;
        }


        @Override
        public int hashCode()
        {
            // Uses the same two fields as equals, so equal parameters hash alike.
            return 31 * fScope.hashCode() + fKey.hashCode();
        }

        public ParameterStrategy<T> getStrategy() {
            return fStrategy;
        }

        public String getExternalKey() {
            return fExternalKey;
        }



    }
    
    /**
     * Keeps one value per Function in a HashMap; both a Function and a function-scoped key
     * wrapping a Function are accepted as targets.
     */
    private class HDLFunctionParameter<T> extends HDLParameter<T>{

        /**
         * Empty until the first resetToDefault or setValue, so getValue returns null for every
         * function until then.
         */
        private final Map<Function, T> fMap;
 
        HDLFunctionParameter(final Object key, final HDLParameterScope scope, final Class<T> valueType, final String typeString, final ParameterStrategy<T> strategy, final T... ts) {
            super(key, scope, valueType, typeString, strategy);
            fMap = new HashMap<Function, T>();
        }


        @Override
        public String getPersistedKey() {
            return getKey().toString();
        }

        @Override
        public void resetToDefault() {
            // Only fills in defaults for the functions the inference model lists now; entries for
            // other functions stay, since the map is not cleared, and no observer is notified.
            if (fMap != null) {
                for (final Function function : fCoreModel.getFunctions()) {
                    fMap.put(function, getDefaultValue());
                }
            }
        }
        
        @Override
        public void setValue(final FunctionScopedKey<?> scopedKey, final Object value) {
            // A null value, a value of the wrong type or a key that does not wrap a Function is
            // ignored without notice.
            if ((value != null) && getValueType().isInstance(value) && Function.class.isInstance(scopedKey.getKey())){
                Object candidateVal  =  value;
                // Same accept-or-modify rule as validateValue, without the fallback to the default
                // when modification yields null.
                if (! getStrategy().acceptUnmodifiedValue((T) candidateVal)) {
                    candidateVal = getStrategy().modifyValue((T) candidateVal);
                }
                // Read before the put so the event carries the previous value; the change fires
                // even if the new value equals it.
                Object oldVal = getValue(scopedKey);
                this.fMap.put((Function)scopedKey.getKey(), (T) candidateVal);
                fireValueChanged(scopedKey, oldVal, candidateVal);
            }
            else {
                return;
            }
        }

      
        @Override
        public void setValue(final Object object, final Object value) {
            // A bare Function is wrapped in a FunctionScopedKey so both forms go through the same
            // checks; other target types are ignored.
            if(object instanceof Function){
                setValue(new FunctionScopedKey((Function)object, object), value);
            }
            else if(object instanceof FunctionScopedKey)
                setValue((FunctionScopedKey)object, value);
        }

            @Override
        public T getValue(final Object value) {
            // Both forms look up the wrapped Function; any other object, such as a Variable,
            // yields null.
            if(value instanceof FunctionScopedKey)
                return this.fMap.get(((FunctionScopedKey)value).getKey());
            if(value instanceof Function)
                return this.fMap.get((Function)value);
            return null;
        }

        @Override
        public void writeSingleValue(final Object object, final ParameterSerializationContext context) {
            // Only Functions are written; the doSerialize loop also offers Variables, which are
            // skipped here.
            if(object instanceof Function){
                context.getSerializationStrategy().serializeProperty(context.getXmlWriter(), getPersistedKey(), getTypeString(), getValue(object));
            }
        }

        @Override
        public void readSingleValue(final Object object, final ParameterSerializationContext context) {
            if(! Function.class.isInstance(object))
                return;
            // In deserialization this is the value of the column just read, whatever the key asked
            // for.
            final String s = context.getParameterValue(object, getPersistedKey());
            if(s != null){
                final T t = getStrategy().deserializeValue(s);
                // Null from the strategy means the text was not valid for this type, so the stored
                // value is left alone.
                if(t != null){
                    setValue(object, t);
                }
            }
        }
    }

    /**
     * Holds one value for all targets: the key passed to setValue and getValue is ignored. It
     * persists to the project Configuration as a string rather than to the XML columns.
     */
    public class HDLGlobalParameter<T> extends HDLParameter<T>{
        private final Class<T> fValueType;
        private final Collection<HDLParameterObserver> fObservers;
        private final String fTypeString;
        /**
         * Null until resetToDefault or a setValue runs.
         */
        private T fSingleValue;

        HDLGlobalParameter(final Object key, final HDLParameterScope scope, final Class<T> valueType, final String typeString, final ParameterStrategy<T> strategy) {
            super(key, scope, valueType, typeString, strategy);
            fValueType = valueType;
            fObservers =  new LinkedList<HDLParameterObserver>();
            fTypeString = typeString;
        }


        public void resetToDefault() {
            fSingleValue = getDefaultValue();
        }

      @Override
      public void setValue(final FunctionScopedKey<?> scopedKey, final Object value) {
          // validateValue may give null for a value of the wrong type, and that null is stored. No
          // observer or listener is notified.
          fSingleValue =  validateValue(value);
      }

      @Override
      public void setValue(final Object object, final Object value) {
           // Targets that are not function-scoped keys are ignored, even though the key itself is
           // not used afterwards.
           if (FunctionScopedKey.class.isInstance(object)) {
               setValue((FunctionScopedKey) object, value);
            }
       }

      @Override
      public T getValue(final Object value) {
          return fSingleValue;
      }

      public String getPersistedKey() {
          return getExternalKey();
      }

      @Override
      void writeSingleValue(final Object object, final ParameterSerializationContext context) {
          if(object instanceof Variable){
              // Runs only for Variable targets, but stores the one shared value under the external
              // key as a string.
              context.getConfiguration().setParamAsString(getPersistedKey(), getValue(null).toString());
          }
      }

      @Override
      void readSingleValue(final Object object, final ParameterSerializationContext context) {
          try {
              // The comment below takes IllegalArgumentException from the Configuration to mean
              // the value was never persisted, so the setting stays as it is.
              final String parameterValue = context.getConfiguration().getParamAsString(getPersistedKey());
              // A null first argument picks the setValue(FunctionScopedKey, Object) overload, the
              // more specific one, which ignores the key and stores the value.
              if(getStrategy().deserializeValue(parameterValue) != null)
              setValue(null, getStrategy().deserializeValue(parameterValue));
          }
          catch (final IllegalArgumentException e){
              // Wasn't persisted, skip it.
          }
      }
    } 
    
    /**
     * Keeps one value per function-scoped key in a MetadataTree and handles Variable targets for
     * serialization.
     */
    private class HDLDistributedParameter<T> extends HDLParameter<T> {

        /**
         * Cleared and refilled with defaults by resetToDefault.
         */
        private final MetadataTree<T> fMetadataTree;

        HDLDistributedParameter(final Object key, final HDLParameterScope scope, final Class<T> valueType, final String typeString, final ParameterStrategy<T> strategy, final T... ts) {
            super(key, scope, valueType, typeString, strategy);
            fMetadataTree = new MetadataTree<T>();
        }

        @Override
        public void setValue(final Object object, final Object value) {
           if (FunctionScopedKey.class.isInstance(object)) {
              setValue((FunctionScopedKey) object, value);
           }
        }


        public void setValue(final FunctionScopedKey<?> scopedKey, final Object value) {

            // An invalid value gives null, and that null is then compared with the stored value
            // like any other.
            final T v  = validateValue(value); // validateValue only yields values of type T
            // Unlike the function parameter, the change is checked after validation, so a value
            // equal to the stored one after modification stores and fires nothing.
            if (hasChanged(scopedKey, v)) {
                Object oldVal = getValue(scopedKey);
                fMetadataTree.put(scopedKey, v);
                fireValueChanged(scopedKey, oldVal, v);
            }
        }




        /**
         * Only function-scoped keys are looked up; anything else gives null.
         */
        public T getValue(final Object value) {
            if (value != null && value instanceof FunctionScopedKey) {
                return fMetadataTree.get((FunctionScopedKey) value);
            }
            return null;
        }

       public void resetToDefault() {
            // Empties the tree, then stores the default for every key of every function in the
            // inference model's key tree and notifies once per key, with old values read after the
            // clear.
            fMetadataTree.reset();
            final MetadataTree treeNode = fCoreModel.getKeyTree();
            if (treeNode != null) {
                // When the inference model has no key tree the parameter is left empty.
                for (final Object func : treeNode.getFunctions()) {
                    for (final FunctionScopedKey<?> scopedKey : (List<FunctionScopedKey<?>>) treeNode.getKeys((Function) func)) {
                        resetToDefault(scopedKey);
                    }
                }
            }
        }

        /**
         * Stores and fires without comparing with the old value.
         */
        private void resetToDefault(final FunctionScopedKey<?> scopedKey) {
            final Object oldVal = getValue(scopedKey);
            fMetadataTree.put(scopedKey, getDefaultValue());
            fireValueChanged(scopedKey, oldVal, getDefaultValue());
        }

        @Override
        public String getPersistedKey() {
            return getKey().toString();
        }

        @Override
        public void writeSingleValue(final Object object, final ParameterSerializationContext context) {
           // Only Variable targets are written; Function targets offered by doSerialize are
           // skipped.
           if(object instanceof Variable)
            context.getSerializationStrategy().serializeProperty(context.getXmlWriter(), getPersistedKey(), getTypeString(), getValue(object));
        }

        /**
         * Ignores non-Variable targets. Parsed values go through setValue(Object, Object), so they
         * are applied only if the Variable is also a FunctionScopedKey.
         */
        @Override
        public void readSingleValue(final Object object, final ParameterSerializationContext context) {
            if(! Variable.class.isInstance(object))
                return;
            final String s = context.getParameterValue(object, getPersistedKey());
            if(s != null){
                final T t = getStrategy().deserializeValue(s);
                if(t != null){
                    setValue(object, t);
                }
            }
    
        }


    }

    /**
     * Carries what a parameter needs to read or write one value. The writer is null during
     * deserialization, where getParameterValue is overridden to return the value just read.
     */
    private class ParameterSerializationContext {

        private final Configuration fConfiguration;
        private final UnifiedSerializationStrategy fStrategy;
        private final XmlWriter fWriter;

        /**
         * configuration is used by global parameters, strategy and writer by XML writes.
         */
        ParameterSerializationContext(final Configuration configuration, final UnifiedSerializationStrategy strategy, final XmlWriter writer) {
            super();
            fConfiguration = configuration;
            fStrategy = strategy;
            fWriter = writer;
        }

        Configuration getConfiguration() {
            return fConfiguration;
        }

        UnifiedSerializationStrategy getSerializationStrategy() {
            return fStrategy;
        }

        XmlWriter getXmlWriter() {
            return fWriter;
        }

        /**
         * Base form returns null, so a parameter reading outside the deserialization extender
         * finds no value and sets nothing.
         */
        String getParameterValue(final Object object, final String parameterName) {
            return null;
        }


    }

    /**
     * Per-type rules for values: acceptUnmodifiedValue decides whether modifyValue is needed,
     * getDefaultValue gives the reset value, and deserializeValue parses persisted text, returning
     * null when it cannot.
     */
    private static interface ParameterStrategy<T> {

       /**
        * Called only when acceptUnmodifiedValue returned false; a null result makes validateValue
        * use the default.
        */
       public T modifyValue(T candidateVal);
       public T getDefaultValue();
       public T deserializeValue(String key);
       public boolean acceptUnmodifiedValue(T candValue);
    }
    
    //Loop optimization modes
    public enum LoopUnrollConstants {
        /**
         * Each constant's toString is its full resource key, such as
         * "wfa.hdl.params.value.unrollNone" for NONE; createEnumParameter uses it as both display
         * key and persisted form.
         */
        NONE("unrollNone"), UNROLL("unrollUnroll"), STREAM("unrollStream");

        private final String fResKey;

        /**
         *Constructor for LoopUnrollConstants
         * @param resKey the resource key corresponding to a string
         */
       private LoopUnrollConstants(final String resKey) {
             // The prefix is added once here, so toString needs no work at call time.
             fResKey = EXTERNAL_PARAM_VALUE_PREFIX + resKey;
        }

        @Override
        public String toString() {
            // Changing this string changes both the displayed label's lookup key and the text a
            // stored setting must match to be read back.
            return fResKey;
        }
    }
}
