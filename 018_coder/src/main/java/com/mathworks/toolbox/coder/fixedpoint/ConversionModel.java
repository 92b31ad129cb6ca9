/*
 * Holds the fixed-point conversion state that sits on top of the inference model. It keeps
 * per-variable trees for simulation, design, auto-design, derived and supported ranges, for user
 * and computed proposed types and integer flags, for fimath property values, and for logging flags
 * and numerical errors. Simulation and static-analysis results arrive through setSimulationData
 * and setDerivedRangesAndTypes, which install computed values, commit fimath transactions, choose
 * the key tree and then recompute supported ranges. Edits to one variable are copied to matching
 * globals or specializations through synchronizeAnnotations. Persistence runs through a queue of
 * read/write requests, serviced one at a time under a read-write lock, with extenders that map
 * each tree to XML properties. Type, kind, variable and expression queries for functions outside
 * the model's own files fall through to the converted model.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.fixedpoint.replace.DefaultReplacementSerializer;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementStrategy;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsModel;
import com.mathworks.toolbox.coder.fixedpoint.replace.ReplacementKey;
import com.mathworks.toolbox.coder.fixedpoint.replace.ReplacementSerializer;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.model.AnnotatedMetadataTree;
import com.mathworks.toolbox.coder.model.DefaultVariable;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionFactory;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.MatlabType;
import com.mathworks.toolbox.coder.model.MetadataTree;
import com.mathworks.toolbox.coder.model.NumericType;
import com.mathworks.toolbox.coder.model.Range;
import com.mathworks.toolbox.coder.model.UnifiedSerializationStrategy;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.model.VariableKind;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPFimath;
import com.mathworks.toolbox.coder.util.ExpressionTree;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.wfa.fixedpoint.DefaultFixedPointCustomizer;
import com.mathworks.toolbox.fixedpoint.FimathPanel;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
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
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.CRC32;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extensions to the {@link InferenceModel} inference model for the
 * fixed-point conversion.  Includes concepts of design range,
 * proposed type, and simulation minimum/maximum.
 * 
 */
public final class ConversionModel extends InferenceModel {

    /**
     * Property names passed to firePropertyChange. DESIGN_RANGE_PREFIX and
     * PROPOSED_TYPE_PROPERTY_PREFIX are joined with the identifier, so listeners receive one event
     * name per variable. The other names are fired as they stand.
     */
    public static final String DERIVED_RANGES_PROPERTY = "DerivedRanges";
    public static final String COMPUTED_PROPOSED_TYPES_PROPERTY = "ComputedProposedTypes";
    public static final String SIMULATION_RANGES_PROPERTY = "SimulationRanges";
    public static final String PROPOSED_TYPE_PROPERTY_PREFIX = "ProposedType:";
    public static final String LOGGING_ENABLED_PROPERTY = "LoggingEnabled";
    public static final String NUMERICAL_ERRORS_PROPERTY = "NumericalErrors";
    public static final String CONVERTED_MODEL_PROPERTY = "ConvertedInferenceModel";
    public static final String CONVERSION_RESULT_PROPERTY = "ConversionResult";
    public static final String FUNCTION_REPLACEMENTS_PROPERTY = "FunctionReplacements:";
    public static final String DESIGN_RANGE_PREFIX = "DesignRange:";
    public static final String BUILD_ERRORS_PROPERTY = "BuildErrors";
    public static final String INTEGER_FLAG_PROPERTY = "WholeNumber";
    public static final String DEP_MODIFYING_TB_FLAG_PROPERTY = "DependencyModifyingTestBenchFlag";

    // An empty string is used by the proposed type tree to signal that the user has
    // explicitly removed the computed proposed type.
    private static final String USER_CLEARED_PROPOSED_TYPE_VALUE = "";

    // When true, saved logging and output types for a subfunction in an entry point
    // file, should also be saved for identical subfunctions in all other entry point
    // files.
    private static Boolean sSubFunctionLoggingEnabled = true;

    /** Map of (Variable, MatLabType) pairs displayed in the UI. */
    private MetadataTree<MatlabType> fMatlabTypesToDisplay;

    /** Map of (Variable, Range) pairs from a simulation. */
    private MetadataTree<Range> fSimulationRanges;

    /** Map of (Variable, Range) pairs from the Design Range dialog */
    private MetadataTree<Range> fDesignRanges;

    /** Map of (Variable, Range) pairs determined analytically (e.g. Simulink LUT blocks). */
    private MetadataTree<Range> fAutoDesignRanges;

    /** Map of (Variable, Range) pairs computed by static analysis.  This is a subset of
     *  the above two trees.  Does not exist depending on build product.  When exists,
     *  signifies availability of design range.
     */
    private MetadataTree<Range> fDerivedRanges;

    /** All ranges mapped to supported proposed type. */
    private MetadataTree<Range> fSupportedRanges;
    
    /** Map of (Variable, Boolean) */
    private MetadataTree<Boolean> fLoggable;

    /** Map of (Variable, Boolean) */
    private AnnotatedMetadataTree<Boolean> fLoggingEnabled;
    /**
     * Numerical error per variable. setNumericalErrors replaces the whole tree. hasNumericalError
     * reports an error only when logging is also enabled for that variable.
     */
    private MetadataTree<Double> fNumericalErrors;

    /**
     * Overflow flags from the most recent setSimulationData. The tree is null until then, and
     * hasSimulationOverflow treats a null tree as no overflow.
     */
    private MetadataTree<Boolean> fSimulationOverflows;
    
    /** Model which maps source functions to their associated replacements. */
    private FunctionReplacementsModel fFunctionReplacements;
    
    /** Subset of Matlab source, ready for code generation. */
    private InferenceModel fConvertedModel;
    /**
     * Conversion result, stored here and announced through CONVERSION_RESULT_PROPERTY. Nothing
     * else in this class reads it.
     */
    private ConversionResult fConversionResult;

    /**
     * The customizer supplies the function factory, the custom script files, the XML source policy
     * for persistence, and the switch that turns off proposed-type propagation in setProposedType.
     */
    private final FixedPointCustomizer fCustomizer;
    /**
     * When non-null, this factory takes precedence over the customizer's factory in
     * getFunctionFactory.
     */
    private final FunctionFactory fCustomFunctionFactory;
    /**
     * Copied from the hasHistogram argument of setSimulationData and reported by hasHistogram().
     * The reset methods do not clear it.
     */
    private boolean fHasHistogram;
    /**
     * Exposed through isDependencyModifyingTestBenchFlag. setDependencyModifyingTestBenchFlag
     * changes it and fires DEP_MODIFYING_TB_FLAG_PROPERTY.
     */
    private boolean fDependencyModifyingTestBenchFlag;

    /**
     * Annotated (user/computed) boolean values indicating whether each identifier
     * should be converted to an integer.
     */
    private final AnnotatedMetadataTree<Boolean> fIntegerFlags;

    /**
     * Annotated (user/computed) values indicating the proposed numeric types (stored
     * as NumericType toString() values) for each identifier.
     */
    private final AnnotatedMetadataTree<String> fProposedTypes;

    /**
     * A map which describes and stores the current values for all editable fimath
     * properties. Essentially, a simpler alternative to a more formal data model.
     */
    private final Map<Class<?>, ConversionFimathProperty> fFimathProperties;

    /**
     * The proxy dispatcher forwards each proposedTypeChanged call to every observer added through
     * addAnnotationChangeObserver.
     */
    private final ProxyEventDispatcher<AnnotationChangeObserver> fAnnotationDispatcher;

    /**
     * Listener passed to fFunctionReplacements which delegates replacement change events
     * back to us.
     */
    private final ChangeListener fReplacementModelListener;

    /**
     * Built once in the constructor. setFunctionReplacementModel installs it into every
     * replacements model it is given, so each model reads and writes the same XML formats.
     */
    private final ReplacementSerializer fReplacementSerializer;

    /**
     * Pending serialize/deserialize requests, oldest first. All access synchronizes on the list
     * itself, because requests may be added from any thread.
     */
    private final List<ReadWriteRequest> fReadWriteRequests;

    /**
     * serviceReadWriteRequest takes the read lock while writing the model out and the write lock
     * while reading data into it.
     */
    private final ReadWriteLock fLock;

    /**
     * True while a request is being serviced. A serialize or deserialize call made during that
     * time only enqueues its request, and the running service loop picks it up afterwards.
     */
    private volatile boolean fProcessing;
    /**
     * Temporary variables collected by processTempVariables(Collection). They wait here until
     * callSetData maps them onto specialized variables. The field is null when none are pending.
     */
    private Collection<Variable> fTempVariables;

    /**
     * Uses the default customizer and no custom function factory.
     */
    public ConversionModel() {
        this(new DefaultFixedPointCustomizer());
    }

    public ConversionModel(@NotNull final FixedPointCustomizer customizer) {
        this(customizer, null);
    }

    /**
     * Field order matters here. The listener and the serializer must exist before
     * setFunctionReplacementModel runs, because that call attaches both to the new replacements
     * model and fires the first FUNCTION_REPLACEMENTS_PROPERTY event.
     */
    public ConversionModel(
        @NotNull final FixedPointCustomizer customizer,
        @Nullable final FunctionFactory customFunctionFactory) {
        fCustomizer = customizer;
        fCustomFunctionFactory = customFunctionFactory;
        fMatlabTypesToDisplay = new MetadataTree<MatlabType>();
        fDesignRanges = new MetadataTree<Range>();
        fAutoDesignRanges = new MetadataTree<Range>();
        fLoggable = new MetadataTree<Boolean>();
        fLoggingEnabled = new AnnotatedMetadataTree<Boolean>();
        fNumericalErrors = new MetadataTree<Double>();
        fIntegerFlags = new AnnotatedMetadataTree<Boolean>();
        fProposedTypes = new AnnotatedMetadataTree<String>();

        // A LinkedHashMap keeps this insertion order. visitFimathProperties, serialization,
        // deserialization matching and generateTypesChecksum therefore all walk the properties in
        // the same fixed order: rounding, overflow, product, sum, cast.
        fFimathProperties = new LinkedHashMap<Class<?>, ConversionFimathProperty>();
        fFimathProperties.put(FimathProperties.RoundingMethod.class, new FimathProperties.RoundingMethod(this));
        fFimathProperties.put(FimathProperties.OverflowAction.class, new FimathProperties.OverflowAction(this));
        fFimathProperties.put(FimathProperties.ProductMode.class, new FimathProperties.ProductMode(this));
        fFimathProperties.put(FimathProperties.ProductWordLength.class, new FimathProperties.ProductWordLength(this));
        fFimathProperties.put(FimathProperties.ProductFractionLength.class, new FimathProperties.ProductFractionLength(this));
        fFimathProperties.put(FimathProperties.SumMode.class, new FimathProperties.SumMode(this));
        fFimathProperties.put(FimathProperties.SumWordLength.class, new FimathProperties.SumWordLength(this));
        fFimathProperties.put(FimathProperties.SumFractionLength.class, new FimathProperties.SumFractionLength(this));
        fFimathProperties.put(FimathProperties.CastBeforeSum.class, new FimathProperties.CastBeforeSum(this));

        fSupportedRanges = new MetadataTree<Range>();
        fReadWriteRequests = new ArrayList<ReadWriteRequest>();
        fLock = new ReentrantReadWriteLock();

        // Refires any change inside the replacements model as FUNCTION_REPLACEMENTS_PROPERTY, with
        // the same model object as both the old and the new value.
        fReplacementModelListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent changeEvent)  {
                firePropertyChange(
                    new PropertyChangeEvent(ConversionModel.this, FUNCTION_REPLACEMENTS_PROPERTY,
                        fFunctionReplacements, fFunctionReplacements));
            }
        };

        fReplacementSerializer = createDefaultReplacementSerializer();
        setFunctionReplacementModel(new FunctionReplacementsModel(null));

        fAnnotationDispatcher = new ProxyEventDispatcher<AnnotationChangeObserver>(
            AnnotationChangeObserver.class);
    }

    /**
     * Swaps each script path for the customizer's custom file before loading. A script whose path
     * the customizer maps to a custom file is loaded under that file's absolute path, and scripts
     * without a mapping keep their path. Any temporary variables pending after setData are then
     * resolved against the loaded functions. A null inferenceData skips the path rewrite but is
     * still passed to setData.
     */
    public void callSetData(final @Nullable InferenceMI.Inference inferenceData) {
        if (inferenceData != null) {
            for (final InferenceMI.InferScript script : inferenceData.scripts) {
                final String customScriptPath = customScriptPath(script.scriptPath.getPath(),
                    script.scriptText);
                if (customScriptPath != null) {
                    script.scriptPath = new File(customScriptPath);
                }
            }
        }

        setData(inferenceData);

        // Resolution needs the newly loaded functions, so it runs only after setData has returned.
        if (fTempVariables != null) {
            processTempVariables();
        }
    }



    /**
     * Returns null when the customizer has no custom file for the script, and callSetData then
     * leaves the script path unchanged.
     */
    @Override protected @Nullable String customScriptPath(final String scriptPath,
        final String scriptText) {

        assert fCustomizer != null;
        final File customFile = fCustomizer.customFileFromIdentifier(scriptPath, scriptText);
        return (customFile != null) ? customFile.getAbsolutePath() : null;

    }

    /**
     * Accumulates entries from several calls into one set, so an entry reported twice is
     * transferred once.
     */
    @Override protected void processTempVariables(
        final Collection<Variable> tempVariableEntries) {

        if (fTempVariables == null) {
            fTempVariables = new HashSet<Variable>(tempVariableEntries);
        }
        else {
            fTempVariables.addAll(tempVariableEntries);
        }
    }

    /**
     * Moves user annotations from temporary variables onto real specialized variables that have
     * the same name. Each function's name-to-specializations map is built lazily and cached, so a
     * function is scanned only once however many temporary variables it has. A temporary variable
     * whose name has no specialized match is dropped without transfer. The pending set is cleared
     * at the end.
     */
    private void processTempVariables() {
        final Map<Function, Map<String,List<Variable>>> variableNameMap =
            new HashMap<Function, Map<String,List<Variable>>>();

        final Predicate<Variable> getSpecializedVariables = new Predicate<Variable>() {
            public boolean accept(final Variable variable) {
                return variable.isSpecialized();
            }
        };

        for (final Variable tempVariable : fTempVariables) {
            Map<String, List<Variable>> map = variableNameMap.get(tempVariable.getFunction());
            if (map == null) {
                map = ConversionUtils.mapVarNames(tempVariable.getFunction(), this, getSpecializedVariables);
                variableNameMap.put(tempVariable.getFunction(), map);
            }
            if( map.containsKey(tempVariable.getName()) ) {
                transferAnnotationsFromTempVariable(tempVariable, map.get(tempVariable.getName()));
            }
        }

        fTempVariables = null;
    }

    /**
     * Copies onto each matching specialization the user values of every fimath property, the user
     * proposed type and the user integer flag. Derived ranges are copied only when a derived tree
     * exists, and they go through transferAnnotation rather than transferUserAnnotation because
     * that tree has no user/computed split.
     */
    private void transferAnnotationsFromTempVariable(final Variable tempVariable,
                                                     final Collection<Variable> specializedVariables) {

        visitFimathProperties(new ParameterRunnable<ConversionFimathProperty>() {

            @SuppressWarnings("unchecked")
            public void run(final ConversionFimathProperty property) {
                ConversionUtils.transferUserAnnotation(property.getValues(),
                                                       tempVariable, specializedVariables);
            }
        });

        ConversionUtils.transferUserAnnotation(fProposedTypes,
                                               tempVariable, specializedVariables);

        ConversionUtils.transferUserAnnotation(fIntegerFlags,
                                               tempVariable, specializedVariables);

        if (fDerivedRanges != null) {
            ConversionUtils.transferAnnotation(fDerivedRanges, tempVariable, specializedVariables);
        }
    }

    @Override protected @NotNull FunctionFactory getFunctionFactory() {
        // A custom factory passed to the constructor wins, and otherwise the customizer's factory
        // is used.
        return (fCustomFunctionFactory == null) ? fCustomizer.getFunctionFactory() : fCustomFunctionFactory;
    }

    @SuppressWarnings("unchecked")
    @Override public List<Function> getFunctions() {
        // Merges the superclass functions with those of the key tree, removing duplicates while
        // keeping first-seen order. For example, a superclass list [f, g] and a key tree with [g,
        // h] yield [f, g, h].
        final Set<Function> set = new LinkedHashSet<Function>(super.getFunctions());
        if (getKeyTree() != null) {
            set.addAll(getKeyTree().getFunctions());
        }
        // Copy into a list, keeping the insertion order of the set.
        return new ArrayList<Function>(set);
    }

    /**
     * Builds the per-variable writer used by serialize. The annotation writer receives the
     * user-editable values (design range, logging flag), and the auxiliary writer receives
     * computed data (simulation and derived ranges, types, numerical errors). Annotated properties
     * get both writers.
     */
    private UnifiedSerializationStrategy.SerializationExtender createSerializationExtender(final FixedPointDataAdapter data) {
        return new UnifiedSerializationStrategy.SerializationExtender() {
            public void serializeFunctionExtensions(final Function function,
                final XmlWriter annotation, final XmlWriter auxiliary,
                final UnifiedSerializationStrategy strategy) {}

            public void serializeVariableExtensions(final Variable variable,
                final XmlWriter annotation, final XmlWriter auxiliary,
                final UnifiedSerializationStrategy strategy) {
                // Registers converters so that fimath enums are written as their syntax strings.
                // The registration is repeated for each variable, which keeps the converters in
                // place whatever strategy instance is passed.
                strategy.setEnumConverter(FimathPanel.RoundingMethod.class, new Converter<FimathPanel.RoundingMethod, String>() {
                    public String convert(final FimathPanel.RoundingMethod src) { return src.toSyntaxString(); }
                });
                strategy.setEnumConverter(FimathPanel.OverflowAction.class, new Converter<FimathPanel.OverflowAction, String>() {
                    public String convert(final FimathPanel.OverflowAction src) { return src.toSyntaxString(); }
                });
                strategy.setEnumConverter(FimathPanel.PrecisionMode.class, new Converter<FimathPanel.PrecisionMode, String>() {
                    public String convert(final FimathPanel.PrecisionMode src) { return src.toSyntaxString(); }
                });

                // Writes a user design range in preference to an auto one.
                // DesignRangeIsAutoDefined is written only when some range exists, so true marks a
                // range taken from the auto tree. deserializeValue relies on this flag to route
                // the bounds back into the right tree.
                boolean hasAutoRange = false;
                Range designRange = fDesignRanges.get(variable);
                if (designRange == null) {
                    designRange = fAutoDesignRanges.get(variable);
                    hasAutoRange = true;
                }
                if (designRange != null) {
                    strategy.serializeProperty(annotation, "DesignRangeIsAutoDefined", "Boolean", hasAutoRange);
                    strategy.serializeProperty(annotation, "DesignMin", "Double", designRange.getMin());
                    strategy.serializeProperty(annotation, "DesignMax", "Double", designRange.getMax());
                }
                // Simulation and derived bounds are written as auxiliary data, but
                // deserializeValue skips them when reading auxiliary data, so they are output only
                // and are never restored into the model.
                if (fSimulationRanges != null) {
                    final Range simulationRange = fSimulationRanges.get(variable);
                    if (simulationRange != null) {
                        strategy.serializeProperty(auxiliary, "SimMin", "Double", simulationRange.getMin());
                        strategy.serializeProperty(auxiliary, "SimMax", "Double", simulationRange.getMax());
                    }
                }
                if (fDerivedRanges != null) {
                    final Range derivedRange = fDerivedRanges.get(variable);
                    if (derivedRange != null) {
                        strategy.serializeProperty(auxiliary, "DerivedMin", "Double", derivedRange.getMin());
                        strategy.serializeProperty(auxiliary, "DerivedMax", "Double", derivedRange.getMax());
                    }
                }
                if (getMatlabTypes() != null) {
                    final MatlabType matlabType = getMatlabTypes().get(variable);
                    if (matlabType != null) {
                        strategy.serializeMatlabType(auxiliary, matlabType);
                    }
                }

                // Integer flags and proposed types come from annotated trees, so the strategy is
                // handed both writers together with the tree and the variable.
                strategy.serializeAnnotatedProperty(auxiliary, annotation,
                    "IsInteger", "Boolean", fIntegerFlags, variable);
                strategy.serializeAnnotatedProperty(auxiliary, annotation,
                    "ProposedType", "String", fProposedTypes, variable);

                for (final Map.Entry<Class<?>, ConversionFimathProperty> entry : getFimathProperties().entrySet()) {
                    final ConversionFimathProperty property = entry.getValue();
                    final Class<?> valueType = property.getValueType();

                    // Chooses the XML type name from the property's value class. Number subclasses
                    // and primitive double/int become "Double", boolean types become "Boolean",
                    // and anything else, such as the fimath enums, becomes "String".
                    // ProductWordLength, holding an Integer, is therefore written as "Double".
                    String typeString = "String";
                    if (Number.class.isAssignableFrom(valueType)
                        || valueType.equals(Double.TYPE) || valueType.equals(Integer.TYPE)) {
                        typeString = "Double";
                    } else if (valueType.equals(Boolean.class) || valueType.equals(Boolean.TYPE)) {
                        typeString = "Boolean";
                    }

                    strategy.serializeAnnotatedProperty(auxiliary, annotation,
                        property.getSerializedName(), typeString, property.getValues(), variable);
                }
                // The logging flag goes to the annotation writer and the numerical error to the
                // auxiliary writer. On load, NumericalError is accepted only from auxiliary data.
                strategy.serializeProperty(annotation, "LoggingEnabled",
                    "Boolean", fLoggingEnabled.get(variable));
                strategy.serializeProperty(auxiliary, "NumericalError",
                    "Double", fNumericalErrors.get(variable));
            }

            // Writes the replacements into a standalone FunctionReplacements document, reads it
            // back as an XmlReader and stores it on the data adapter. With no replacements model,
            // an empty element is stored. An IOException from the round trip is rethrown
            // unchecked.
            public void serializeAdditionalExtensions(final UnifiedSerializationStrategy strategy) {
                final XmlWriter writer = XmlApi.getInstance().create("FunctionReplacements");
                if (fFunctionReplacements != null) {
                    fFunctionReplacements.serialize(writer);
                }
                try {
                    data.setFunctionReplacements(XmlApi.getInstance().read(writer.getXML()));
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            }

            // Every function and every variable is included in the output.
            public boolean shouldSerializeFunction(final Function function) { return true; }
            public boolean shouldSerializeVariable(final Variable variable) { return true; }
        };
    }

    /**
     * Builds the per-column reader used by deserialize. It remembers the last variable seen and
     * whether that variable's design range is auto-defined. The flag resets whenever the variable
     * changes, so a DesignRangeIsAutoDefined column affects only later DesignMin/DesignMax columns
     * of the same variable, and this relies on each variable's columns arriving consecutively.
     */
    private UnifiedSerializationStrategy.DeserializationExtender createDeserializationExtender(final FixedPointDataAdapter data) {
        return new UnifiedSerializationStrategy.DeserializationExtender() {
            private Variable fLastVariable;
            private final Holder<Boolean> fIsAutoDesignRange = new Holder<Boolean>(false);

            public void deserializeColumn(final Function function, final Variable variable,
                final XmlReader reader, final boolean isAuxiliaryData,
                final UnifiedSerializationStrategy strategy) {
                if (!Objects.equals(variable, fLastVariable)) {
                    fLastVariable = variable;
                    fIsAutoDesignRange.set(false);
                }
                deserializeValue(variable, reader, isAuxiliaryData, fIsAutoDesignRange);
            }

            // Function-level columns carry nothing this model reads, so they are ignored.
            public void deserializeColumn(final Function function, final XmlReader reader,
                final boolean isAuxiliaryData, final UnifiedSerializationStrategy strategy) {

            }
        };
    }

    /**
     * Always drops computed integer flags, proposed types and fimath values, the simulation and
     * derived range trees, and the numerical errors. With includeUserAssignedValues it also drops
     * user values, both design range trees and the user logging flags. Simulation overflows,
     * loggable flags, display types and supported ranges are not touched here.
     */
    @Override protected void resetExtensions(final boolean includeUserAssignedValues) {
        fIntegerFlags.resetComputedValues();
        fProposedTypes.resetComputedValues();
        visitFimathProperties(new ParameterRunnable<ConversionFimathProperty>() {
            @SuppressWarnings("unchecked")
            public void run(final ConversionFimathProperty property) {
                property.getValues().resetComputedValues();
            }
        });
        fSimulationRanges = null;
        fDerivedRanges = null;
        fNumericalErrors.reset();

        if (includeUserAssignedValues) {
            fIntegerFlags.resetUserValues();
            fProposedTypes.resetUserValues();
            visitFimathProperties(new ParameterRunnable<ConversionFimathProperty>() {
                @SuppressWarnings("unchecked")
                public void run(final ConversionFimathProperty property) {
                    property.getValues().resetUserValues();
                }
            });
            // It is not clear what it would mean to reset the computed values
            // of these properties because the MetadataTree does not really support
            // the notion of Computed vs. User values.
            fDesignRanges.reset();
            fAutoDesignRanges.reset();
            fLoggingEnabled.resetUserValues();
        }
    }

    /**
     * Moves user values for proposed types, integer flags and every fimath property from the
     * legacy function to the new function, matching variables by name. The new placeholder
     * variables are queued as temporary variables, so the next callSetData can spread them onto
     * real specializations.
     */
    @Override protected void transformLegacyFunction(final Function legacyFunction,
        final Function newFunction) {
        final Set<Variable> tempVariableEntries = new HashSet<Variable>();
        tempVariableEntries.addAll(transformLegacyFunction(
            fProposedTypes, legacyFunction, newFunction));

        tempVariableEntries.addAll(transformLegacyFunction(
            fIntegerFlags, legacyFunction, newFunction));

        visitFimathProperties(new ParameterRunnable<ConversionFimathProperty>() {
            public void run(final ConversionFimathProperty property) {
                tempVariableEntries.addAll(transformLegacyFunction(
                    property.getValues(), legacyFunction, newFunction));
            }
        });

        processTempVariables(tempVariableEntries);
    }

    /**
     * Sets the model which maps source functions to their associated replacements.
     *
     * @param replacementsModel the new model to use
     */
    public void setFunctionReplacementModel(final FunctionReplacementsModel replacementsModel) {
        // The listener is detached from the previous model so that it stops forwarding events.
        // replacementsModel must be non-null, because setSerializer and addChangeListener are
        // called on it straight away.
        final FunctionReplacementsModel oldReplacementModel = fFunctionReplacements;
        if (oldReplacementModel != null) {
            oldReplacementModel.removeChangeListener(fReplacementModelListener);
        }
        fFunctionReplacements = replacementsModel;
        fFunctionReplacements.setSerializer(fReplacementSerializer);
        fFunctionReplacements.addChangeListener(fReplacementModelListener);
        firePropertyChange(FUNCTION_REPLACEMENTS_PROPERTY, oldReplacementModel,
                           fFunctionReplacements);
    }

    /**
     * Returns the {@link FunctionReplacementsModel} which maps source functions
     * to their associated replacements.
     *
     * @return the model
     */
    public FunctionReplacementsModel getFunctionReplacementsModel() { return fFunctionReplacements; }

    /**
     * Set the simulation ranges, types, and proposed types.
     *
     * @param ranges    map of (Variable, Range) pairs from simulation
     * @param types     map of (Variable, MatlabType) pairs from simulation
     * @param proposed  map of (Variable, String) pairs indicating the proposed
     *                  numeric types for each type
     * @param integer   map of (Variable, Boolean) pairs indicating whether
     *                  to convert using an integer slope/bias
     * @param overflows map of (Variable, Boolean) pairs indicating whether
     *                  each variable exceeded its supported range.
     * @param setters transaction for each fimath property.
     * @param hasHistogram indicates if we have collected histogram information
     */
    public void setSimulationData(
        final MetadataTree<Range> ranges, final MetadataTree<MatlabType> types,
        final MetadataTree<String> proposed, final MetadataTree<Boolean> integer,
        final MetadataTree<Boolean> overflows, final Collection<ConversionFimathProperty.Transaction> setters,
        final boolean hasHistogram) {
        // Batches property events so that listeners see one consistent update. The order is:
        // simulation ranges and overflows, computed proposed types (which also removes the user
        // "cleared" markers), computed integer flags, fimath transactions, the key tree, and
        // finally the supported ranges, which depend on both the types and the key tree.
        // SIMULATION_RANGES_PROPERTY fires after the batched events.
        startBatchingPropertyChangeEvents();
        final MetadataTree<Range> oldRanges = fSimulationRanges;

        fHasHistogram = hasHistogram;

        fSimulationRanges = ranges;
        fSimulationOverflows = overflows;
        performComputedTypesUpdate(proposed);
        fIntegerFlags.setComputedValues(integer);

        for (final ConversionFimathProperty.Transaction setter : setters) {
            setter.commit();
        }

        // An empty simulation leaves the existing key tree in place, so an earlier derived tree
        // still defines which variables are keyed.
        if (ranges.hasAnyValues()) {
            // Once simulation ranges exist, they determine the key tree.
            setKeyTree(ranges);
        }

        updateSupportedRanges();

        fireQueuedPropertyChanges();
        firePropertyChange(SIMULATION_RANGES_PROPERTY, oldRanges, fSimulationRanges);
    }

    @Override protected void setKeyTree(final MetadataTree<?> keyTree) {
        // Widens nothing and only delegates to the superclass.
        super.setKeyTree(keyTree);
    }

    /**
     * Same sequence as setSimulationData without event batching. Here the derived ranges always
     * become the key tree, even when they are empty, and only DERIVED_RANGES_PROPERTY is fired.
     */
    public void setDerivedRangesAndTypes(final MetadataTree<Range> ranges, final MetadataTree<MatlabType> types,
        final MetadataTree<String> proposed, final MetadataTree<Boolean> integer,
        final Collection<ConversionFimathProperty.Transaction> setters) {
        final MetadataTree<Range> oldRanges = fDerivedRanges;

        fDerivedRanges = ranges;
        performComputedTypesUpdate(proposed);
        fIntegerFlags.setComputedValues(integer);

        for (final ConversionFimathProperty.Transaction setter : setters) {
            setter.commit();
        }

        setKeyTree(ranges);
        updateSupportedRanges();

        firePropertyChange(DERIVED_RANGES_PROPERTY, oldRanges, fDerivedRanges);
    }

    /**
     * Replaces only the derived tree. The key tree, proposed types and supported ranges are left
     * as they are. Passing null makes hasDerivedRanges false and turns setDerivedRange into a
     * no-op.
     */
    public void setDerivedRanges(final MetadataTree<Range> ranges) {
        final MetadataTree<Range> oldRanges = fDerivedRanges;

        fDerivedRanges = ranges;

        firePropertyChange(DERIVED_RANGES_PROPERTY, oldRanges, fDerivedRanges);
    }

    /**
     * Returns true when the scripts in this model can modify externally-visible state.
     *
     * @return boolean indicating whether scripts modify external state.
     */
    public boolean isDependencyModifyingTestBenchFlag() { return fDependencyModifyingTestBenchFlag; }

    /**
     * Sets a boolean, indicating whether the scripts in this model can alter externally-visible state.
     *
     * @param flag boolean indicating whether scripts modify external state.
     */
    public void setDependencyModifyingTestBenchFlag(final boolean flag) {
        final boolean oldFlag = fDependencyModifyingTestBenchFlag;
        fDependencyModifyingTestBenchFlag = flag;
        firePropertyChange(DEP_MODIFYING_TB_FLAG_PROPERTY, oldFlag, flag);
    }

    /**
     * True if either the user tree or the auto tree holds a value.
     */
    public boolean hasAnyDesignRanges() {
        return fDesignRanges.hasAnyValues() || fAutoDesignRanges.hasAnyValues();
    }

    public MetadataTree<Range> getDesignRanges() { return fDesignRanges; }

    public MetadataTree<Range> getAutoDesignRanges() {
        return fAutoDesignRanges;
    }

    /**
     * The runnable reads the field when it is run, not when it is created. After clearDesignRanges
     * has swapped in a new tree, the runnable returns the new tree, while a tree obtained earlier
     * from getDesignRanges would be stale.
     */
    public ReturnRunnable<MetadataTree<Range>> getLazyDesignRanges() {
        return new ReturnRunnable<MetadataTree<Range>>() {
            public MetadataTree<Range> run() {
                return fDesignRanges;
            }
        };
    }

    public ReturnRunnable<MetadataTree<Range>> getLazyAutoDesignRanges() {
        return new ReturnRunnable<MetadataTree<Range>>() {
            public MetadataTree<Range> run() {
                return fAutoDesignRanges;
            }
        };
    }

    /**
     * A user design range takes precedence, and the auto range is used only when no user range
     * exists.
     */
    public Range getDesignRange(final FunctionScopedKey identifier) {
        final Range range = fDesignRanges.get(identifier);
        return (range != null) ? range : fAutoDesignRanges.get(identifier);
    }

    public boolean hasAutoDesignRange(final FunctionScopedKey identifier) {
        return fAutoDesignRanges.get(identifier) != null;
    }

    /**
     * Only Variable identifiers are propagated. Fields and other scoped keys are not synchronized
     * to peers.
     */
    public void synchronizeAnnotations(final FunctionScopedKey<?> identifier,
        final ParameterRunnable<Variable> visitor) {
        if (identifier instanceof Variable) {
            synchronizeVariableAnnotations((Variable) identifier, visitor);
        }
    }

    /**
     * For a global variable, visits same-named globals in every other function. For a specialized
     * variable, visits same-named variables in functions equal to its own function, which includes
     * the variable itself. Other variables are not propagated.
     */
    private void synchronizeVariableAnnotations(final Variable variable,
        final ParameterRunnable<Variable> visitor) {
        if (getVariableKind(variable) == VariableKind.GLOBAL) {
            visitMatchingGlobals(variable, visitor);
        } else if (variable.isSpecialized()) {
            visitAllSpecializations(variable, visitor);
        }
    }

    /**
     * Walks getFunctions and getVariables, so variables of functions that live only in the
     * converted model are visited too. A null function filter accepts every function.
     */
    private void visitMatchingVariables(final @Nullable Predicate<Function> functionFilter,
        final @Nullable Predicate<Variable> variableFilter, final ParameterRunnable<Variable> visitor) {
        for (final Function function : getFunctions()) {
            if (functionFilter == null || functionFilter.accept(function)) {
                for (final Variable variable : getVariables(function)) {
                    if (variableFilter == null | variableFilter.accept(variable)) {
                        visitor.run(variable);
                    }
                }
            }
        }
    }

    /**
     * The assert documents the precondition that only specialized variables are passed in.
     */
    private void visitAllSpecializations(final Variable specialized,
        final ParameterRunnable<Variable> visitor) {
        assert specialized.isSpecialized();
        visitMatchingVariables(new Predicate<Function>() {
            public boolean accept(final Function function) {
                return specialized.getFunction().equals(function);
            }
        }, new Predicate<Variable>() {
            public boolean accept(final Variable variable) {
                return variable.getName().equals(specialized.getName());
            }
        }, visitor);
    }

    private void visitMatchingGlobals(final Variable aGlobalVariable,
        final ParameterRunnable<Variable> visitor) {
        // The variable's own function is excluded, so the visitor sees only copies of the global
        // declared elsewhere.
        assert getVariableKind(aGlobalVariable) == VariableKind.GLOBAL;
        visitMatchingVariables(new Predicate<Function>() {
            public boolean accept(final Function function) {
                return !function.equals(aGlobalVariable.getFunction());
            }
        }, new Predicate<Variable>() {
            public boolean accept(final Variable variable) {
                return (getVariableKind(variable) == VariableKind.GLOBAL)
                    && variable.getName().equals(aGlobalVariable.getName());
            }
        }, visitor);
    }

    /**
     * With uniqueGlobalsOnly, Set.add returns false for a name already seen, so only the first
     * occurrence of each global in getFunctions order is visited. For example, a global g in f1
     * and f2 is visited once, as f1's g.
     */
    public void forEachGlobal(final ParameterRunnable<Variable> visitor,
        final boolean uniqueGlobalsOnly) {
        final Set<String> visitedGlobals = new HashSet<String>();
        for (final Function function : getFunctions()) {
            for (final Variable variable : getVariables(function)) {
                if ((getVariableKind(variable) == VariableKind.GLOBAL)
                    && (!uniqueGlobalsOnly || visitedGlobals.add(variable.getName()))) {
                    visitor.run(variable);
                }
            }
        }
    }

    /**
     * A user range replaces any auto range for the variable and for each synchronized peer. The
     * event fires only for this variable, and its old value comes from the user tree alone, so a
     * replaced auto range is reported as null.
     */
    public void setDesignRange(final Variable variable, final Range range) {
        final Range oldRange = fDesignRanges.get(variable);

        // Put the design ranges
        fDesignRanges.put(variable, range);
        fAutoDesignRanges.remove(variable);

        synchronizeAnnotations(variable, new ParameterRunnable<Variable>() {
            public void run(final Variable variable) {
                fDesignRanges.put(variable, range);
                fAutoDesignRanges.remove(variable);
            }
        });

        // Notify those who care about the update
        firePropertyChange(DESIGN_RANGE_PREFIX + variable, oldRange, range);
    }

    /**
     * Auto ranges are not propagated to peers and do not remove a user range. getDesignRange keeps
     * returning the user range while one exists.
     */
    public void setAutoDesignRange(final Variable variable, final Range range) {
        final Range oldRange = fAutoDesignRanges.get(variable);
        fAutoDesignRanges.put(variable, range);

        firePropertyChange(DESIGN_RANGE_PREFIX + variable, oldRange, range);
    }

    /**
     * The old value reported is the user range when present, otherwise the auto range. When a
     * derived tree exists, the derived entry is set to null rather than removed, which keeps the
     * key while hiding the range. Peers are not cleared.
     */
    public void clearDesignRange(final Variable variable) {
        Range oldRange = fDesignRanges.get(variable);
        if (oldRange == null) {
            oldRange = fAutoDesignRanges.get(variable);
        }
        fDesignRanges.remove(variable);
        fAutoDesignRanges.remove(variable);
        if (fDerivedRanges != null) {
            fDerivedRanges.put(variable, null);
        }
        firePropertyChange(DESIGN_RANGE_PREFIX + variable, oldRange, null);
    }

    /**
     * Does nothing when no derived tree exists. Otherwise the range is also written to the
     * synchronized globals or specializations.
     */
    public void setDerivedRange(final Variable variable, final Range range) {
        if (fDerivedRanges != null) {
            fDerivedRanges.put(variable, range);

            synchronizeVariableAnnotations(variable, new ParameterRunnable<Variable>() {
                public void run(final Variable variable) {
                    fDerivedRanges.put(variable, range);
                }
            });
        }
    }

    /**
     * Nulls derived entries only for variables that held a user design range, not for auto-range
     * variables. It then swaps in two fresh trees. No property event is fired, and callers holding
     * the old trees keep the old contents.
     */
    public void clearDesignRanges() {
        if (fDerivedRanges != null) {
            for (final Function function : fDesignRanges.getFunctions()) {
                for (final Variable variable : fDesignRanges.getKeys(function, Variable.class)) {
                    fDerivedRanges.put(variable, null);
                }
            }
        }

        fAutoDesignRanges = new MetadataTree<Range>();
        fDesignRanges = new MetadataTree<Range>();
    }

    /**
     * Returns a list of variables from all functions with no design range
     * whose user proposed type does not provide a supported range either.
     *
     * @param data    {@link FixedPointDataAdapter} for this conversion.
     * @return a list of the variables in question
     */
    public List<Variable> getVariablesWithUnavailableDesignRanges(final FixedPointDataAdapter data) {
        // Starts from the entry-point inputs that lack a complete design range, persistents
        // excluded. It then removes each one whose user proposed type parses as a NumericType with
        // a supported range. A parse or range failure of any kind keeps the variable listed.
        // Computed proposed types are not consulted.
        final List<Variable> variables = getVariablesWithUnspecifiedDesignRanges(data, false);

        final Iterator<Variable> iter = variables.iterator();
        while (iter.hasNext()) {
            final Variable next = iter.next();
            final String proposedType = getUserProposedTypes().get(next);
            if (proposedType != null) {
                try {
                    final NumericType numericType = new NumericType(proposedType);
                    numericType.getSupportedRange();
                    iter.remove();
                } catch (Exception ex) {
                    // Range not supported, stays in the list.
                }
            }
        }
        return variables;
    }

    /**
     * Returns a list of variables from all functions with no design range.
     *
     * @param data    {@link FixedPointDataAdapter} for this conversion.
     * @param persistentsOnly boolean true to also include persistent variables.
     *
     * @return List<Variable> with the variables in question
     */
    public List<Variable> getVariablesWithUnspecifiedDesignRanges(final FixedPointDataAdapter data,
        final boolean persistentsOnly) {
        // A range counts only with both bounds present. For example, Range(0, null) still lists
        // the variable. A persistent variable without a design range falls back to its derived
        // range.
        final List<Variable> list = new LinkedList<Variable>();
        for (final Variable variable : getVariablesWithRequiredDesignRanges(data, persistentsOnly)) {
            Range designRange = getDesignRange(variable);
            if (designRange == null && getVariableKind(variable) == VariableKind.PERSISTENT) {
                designRange = getDerivedRange(variable);
            }
            if (!((designRange != null) && (designRange.getMin() != null) && (designRange.getMax() != null))) {
                // Does not contain both Min and Max values
                list.add(variable);
            }
        }
        return list;
    }

    /**
     * Returns a list of the entry-point inputs (and their leaf fields) which
     * require a design range.
     *
     * @param data    {@link FixedPointDataAdapter} for this conversion.
     * @param persistentsOnly boolean true to also include persistent variables.
     * @return List<Variable> with the variables in question
     */
    public List<Variable> getVariablesWithRequiredDesignRanges(final FixedPointDataAdapter data,
        final boolean persistentsOnly) {
        // Keeps a variable only when its function is an entry point, that function's file is among
        // the adapter's entry points, and its kind is known. The kind must be an input, or
        // PERSISTENT when persistentsOnly is set. A struct-valued variable (non-null field nature)
        // is replaced by its leaf fields, so each field needs its own range.
        final List<Variable> list = new LinkedList<Variable>();
        final Set<File> entryPoints = data.getEntryPoints();
        for (final Function function : getFunctions()) {
            for (final Variable variable : getVariables(function)) {
                final VariableKind kind = getVariableKind(variable);
                if (!function.isEntryPointFunction() ||
                    !entryPoints.contains(function.getFile()) ||
                    kind == null ||
                    (!kind.isInput() && !(persistentsOnly && kind == VariableKind.PERSISTENT))) {
                    // Not a top-level param or a return value/global/etc, always leave out
                    continue;
                }
                if (getFieldNature(variable) != null) {
                    // At this level, variable actually represents a structure.
                    // Want to include design ranges for all fields too.
                    list.addAll(getLeafFields(variable));
                }
                else {
                    list.add(variable);
                }
            }
        }
        return list;
    }


    @Override public MatlabType getMatlabType(final FunctionScopedKey identifier) {
        // Functions from this model's own files are answered by the superclass. Others go to the
        // converted model, or return null when none is set. The kind, variable and expression
        // lookups below follow the same routing.
        final Function function = identifier.getFunction();
        if (getFiles().contains(function.getFile())) {
            return super.getMatlabType(identifier);
        }

        if (fConvertedModel != null) {
            return fConvertedModel.getMatlabType(identifier);
        }

        return null;
    }

    @Override public VariableKind getVariableKind(final Variable variable) {
        if (getFiles().contains(variable.getFunction().getFile())) {
            return super.getVariableKind(variable);
        }

        if (fConvertedModel != null) {
            return fConvertedModel.getVariableKind(variable);
        }

        return null;
    }

    @Override @NotNull public List<Variable> getVariables(final Function function) {
        if (getFiles().contains(function.getFile())) {
            return super.getVariables(function);
        }

        if (fConvertedModel != null) {
            return fConvertedModel.getVariables(function);
        }

        return Collections.emptyList();
    }

    @Override public boolean hasExpressions(final Function function) {
        // Unlike the other overrides, this checks both sources without looking at the file, so
        // either model having expressions is enough.
        return super.hasExpressions(function) ||
            (fConvertedModel != null && fConvertedModel.hasExpressions(function));
    }

    @Override public @Nullable ExpressionTree getExpressions(final Function function) {
        if (getFiles().contains(function.getFile())) {
            return super.getExpressions(function);
        }

        if (fConvertedModel != null) {
            return fConvertedModel.getExpressions(function);
        }

        return null;
    }

    /**
     * For the model's own files the separately set display types are used, not the inferred types.
     * Converted functions report their actual inferred type.
     */
    public @Nullable MatlabType getMatlabTypeToDisplay(final Variable variable) {
        if (getFiles().contains(variable.getFunction().getFile())) {
            return fMatlabTypesToDisplay.get(variable);
        }

        if (fConvertedModel != null) {
            return fConvertedModel.getMatlabType(variable);
        }

        return null;
    }

    public void setMatlabTypesToDisplay(final MetadataTree<MatlabType> displayTypes) {
        fMatlabTypesToDisplay = displayTypes;
    }

    public boolean hasSimulationRanges() {
        return fSimulationRanges != null;
    }

    public boolean hasHistogram() {
        return fHasHistogram;
    }

    public MetadataTree<Range> getSimulationRanges() { return fSimulationRanges; }

    /**
     * Filled by updateSupportedRange from the proposed type. Returns null when no type exists or
     * the type has no supported range.
     */
    public Range getSupportedRange(Variable variable) {
        return fSupportedRanges.get(variable);
    }

    public ReturnRunnable<MetadataTree<Range>> getLazySimulationRanges() {
        return new ReturnRunnable<MetadataTree<Range>>() {
            public MetadataTree<Range> run() {
                return fSimulationRanges;
            }
        };
    }

    public Range getSimulationRange(final FunctionScopedKey identifier) {
        return (fSimulationRanges == null) ? null : fSimulationRanges.get(identifier);
    }

    public boolean hasDerivedRanges() {
        return fDerivedRanges != null;
    }

    /**
     * Returns Design Range values derived during static analysis.
     *
     * @return A map of Variable to {@link Range} values.
     */
    public MetadataTree<Range> getDerivedRanges() { return fDerivedRanges; }

    public ReturnRunnable<MetadataTree<Range>> getLazyDerivedRanges() {
        return new ReturnRunnable<MetadataTree<Range>>() {
            public MetadataTree<Range> run() {
                return fDerivedRanges;
            }
        };
    }

    public Range getDerivedRange(final FunctionScopedKey identifier) {
        return (fDerivedRanges == null) ? null : fDerivedRanges.get(identifier);
    }

    public boolean hasComputedProposedTypes() {
        // True once any computed tree has been installed, even an empty one.
        return fProposedTypes.getComputedValues() != null;
    }

    /**
     * False without a key tree. Otherwise false as soon as a variable with a display type has no
     * proposed type. Structs, objects and system objects always return the empty string from
     * getProposedType, so they never fail this check.
     */
    public boolean hasAllProposedTypes() {
        if (getKeyTree() == null) return false;
        for (final Function function : getFunctions()) {
            for (final Variable variable : getVariables(function)) {
                if (getMatlabTypeToDisplay(variable) != null &&
                    getProposedType(variable) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the string representation of the numeric type proposed for the
     * given variable.
     *
     * @param identifier  the variable or field in question
     * @return the identifier's proposed type
     */
    public String getProposedType(final FunctionScopedKey identifier) {
        // Returns null when the identifier has no MatlabType. It returns the empty string for
        // objects, structs and system objects whatever value is stored, and otherwise the
        // annotated tree's value.
        final MatlabType matlabType = getMatlabType(identifier);

        if ( matlabType != null ) {
            return (matlabType.isObject() ||
                    matlabType.isStruct() ||
                    matlabType.isSystemObject())
                ? USER_CLEARED_PROPOSED_TYPE_VALUE
                : fProposedTypes.get(identifier);
        }

        return null;
    }

    /**
     * Sets the string representation of the numeric type proposed for the
     * given variable by the user.
     *
     * @param identifier  the variable or field in question
     * @param type        the proposed type to set
     */
    public void setProposedType(final FunctionScopedKey identifier, final String type) {
        setProposedType(identifier, type, true);
    }
    
    /**
     * Sets the string representation of the numeric type proposed for the
     * given variable by the user.
     *
     * @param identifier  the variable or field in question
     * @param type        the proposed type to set
     * @param fromUser    is the modification from the user?
     */
    public void setProposedType(final FunctionScopedKey identifier, final String type, final boolean fromUser) {
        // The old value is read before the write so that the event carries it. The put flag is
        // !fromUser, the same position where deserialization passes isAuxiliaryData, so a non-user
        // call stores a computed value. Peers are updated only when the customizer does not
        // support specialized proposals. The event fires for the identifier alone, and observers
        // hear only about Variables whose type actually changed.
        final String oldType = getProposedType(identifier);
        fProposedTypes.put(identifier, !fromUser, type);
        updateSupportedRange(identifier);

        // If subfunction, set the type for all var names and specialized subfunctions
        if (!fCustomizer.isSupportsSpecializedTypeProposals()) {
            synchronizeAnnotations(identifier, new ParameterRunnable<Variable>() {
                public void run(final Variable variable) {
                    fProposedTypes.put(variable, !fromUser, type);
                    updateSupportedRange(variable);
                }
            });
        }
        
        firePropertyChange(createPropertyName(PROPOSED_TYPE_PROPERTY_PREFIX, identifier), oldType, type);

        if (identifier instanceof Variable && !Objects.equals(oldType, type)) {
            fAnnotationDispatcher.getProxyDispatcher().proposedTypeChanged((Variable)identifier, oldType, type);
        }
    }

    /**
     * The return value reflects only the variable itself. Peers are updated whether or not that
     * first set succeeded, each through its own accept-default check.
     */
    public boolean setProposedTypeIfNotAcceptingDefault(final Variable variable,
        final String type) {
        final boolean specificSetWorked = doSetProposedType(variable, type);
        if (!fCustomizer.isSupportsSpecializedTypeProposals()) {
            synchronizeVariableAnnotations(variable, new ParameterRunnable<Variable>() {
                public void run(final Variable variable) {
                    doSetProposedType(variable, type);
                }
            });
        }
        return specificSetWorked;
    }

    /**
     * A null type removes the user value and always counts as success. Otherwise
     * putIfNotAcceptingDefault may decline, and then nothing else happens. On success the
     * supported range is recomputed, the event fires and observers are notified, even when the old
     * and new types are equal.
     */
    private boolean doSetProposedType(final Variable variable,
        final String type) {
        final String oldType = getProposedType(variable);
        boolean specificSetWorked = true;
        if (type == null) {
            // A null type drops the user value entirely.
            fProposedTypes.resetUserValue(variable);
        } else {
            specificSetWorked = fProposedTypes.putIfNotAcceptingDefault(variable, type);
        }
        if (specificSetWorked) {
            updateSupportedRange(variable);
            firePropertyChange(createPropertyName(PROPOSED_TYPE_PROPERTY_PREFIX, variable), oldType, type);
            fAnnotationDispatcher.getProxyDispatcher().proposedTypeChanged(variable, oldType, type);
        }
        return specificSetWorked;
    }

    /** Removes all proposed types set by the user. */
    public void clearUserProposedTypes() {
        // Also drops the user values of every fimath property, but leaves integer flags alone. No
        // property event is fired, and only the supported ranges are refreshed.
        fProposedTypes.resetUserValues();
        visitFimathProperties(new ParameterRunnable<ConversionFimathProperty>() {
            public void run(final ConversionFimathProperty property) {
                property.getValues().resetUserValues();
            }
        });
        updateSupportedRanges();
    }

    public MetadataTree<String> getUserProposedTypes() {
        return fProposedTypes.getUserValues();
    }

    public void addAnnotationChangeObserver(@NotNull AnnotationChangeObserver observer) {
        fAnnotationDispatcher.addObserver(observer);
    }

    public boolean hasSimulationOverflow(final Variable variable) {
        // A null variable or a missing overflow tree counts as no overflow, as does a stored null.
        final Boolean overflow = (fSimulationOverflows != null && variable != null)
            ? fSimulationOverflows.get(variable) : Boolean.FALSE;
        return (overflow != null && overflow.equals(Boolean.TRUE)) ? true : false;
    }

    public Boolean getIntegerFlag(final Variable variable) {
        return fIntegerFlags.get(variable);
    }

    /**
     * Peers are updated only when the variable's own flag was stored. Each peer still goes through
     * its own accept-default check.
     */
    public boolean setIntegerFlagIfNotAcceptingDefault(final Variable variable, final boolean value) {
        final boolean flagSet = fIntegerFlags.putIfNotAcceptingDefault(variable, value);
        if (flagSet) {
            synchronizeVariableAnnotations(variable, new ParameterRunnable<Variable>() {
                public void run(final Variable variable) {
                    fIntegerFlags.putIfNotAcceptingDefault(variable, value);
                }
            });
        }
        return flagSet;
    }

    public MetadataTree<Boolean> getUserIntegerFlags() {
        return fIntegerFlags.getUserValues();
    }

    public void clearUserIntegerFlags() {
        fIntegerFlags.resetUserValues();
    }

    public void setLoggable(final Variable variable, final Boolean isLoggable) {
        fLoggable.put(variable, isLoggable);
    }

    public Boolean isLoggable(final Variable variable) {
        // Variables without a stored 'loggable' state default to not loggable
        final Boolean isLoggable = fLoggable.get(variable);
        return ((isLoggable != null) ? isLoggable : false);
    }

    /**
     * A variable with no stored logging state is treated as disabled.
     */
    public Boolean isLoggingEnabled(final Variable variable) {
        final Boolean enabled = fLoggingEnabled.get(variable);
        return ((enabled != null) ? enabled : false);
    }

    public void setLoggingEnabled(final Variable variable, final Boolean enabled, final Boolean automatic) {
        final Boolean oldEnabled = fLoggingEnabled.get(variable);
        // The automatic argument fills the same slot that deserialization fills with
        // isAuxiliaryData. The event name is shared by all variables and does not include the
        // identifier.
        fLoggingEnabled.put(variable, automatic, enabled);
        firePropertyChange(LOGGING_ENABLED_PROPERTY, oldEnabled, enabled);
    }

    public void setNumericalErrors(final MetadataTree<Double> errors) {
        final MetadataTree<Double> oldErrors = fNumericalErrors;
        fNumericalErrors = errors;
        firePropertyChange(NUMERICAL_ERRORS_PROPERTY, oldErrors, errors);
    }

    public Double getNumericalError(final Variable variable) {
        return fNumericalErrors.get(variable);
    }

    public Boolean hasNumericalError(final Variable variable) {
        // Both conditions are required. An error value recorded for a variable with logging
        // disabled is not reported.
        return isLoggingEnabled(variable) && (fNumericalErrors.get(variable) != null);
    }

    public void resetNumericalErrors() {
        // Replaces the tree with an empty one and fires NUMERICAL_ERRORS_PROPERTY.
        setNumericalErrors(new MetadataTree<Double>());
    }

    /**
     * A static setting shared by every ConversionModel in the process.
     */
    public static void setSubFunctionLoggingEnabled(final boolean enabled) {
        sSubFunctionLoggingEnabled = enabled;
    }

    public static boolean isSubFunctionLoggingEnabled() {
        return sSubFunctionLoggingEnabled;
    }

    /**
     * For each user-valued variable of the legacy function, removes the value and stores it on a
     * new DefaultVariable of the new function with the same name, passing false so that it stays a
     * user value. Computed values are not moved. The new variables are returned for later transfer
     * to specializations.
     */
    private static <T> Collection<Variable> transformLegacyFunction(final AnnotatedMetadataTree<T> tree,
        final Function legacyFunction, final Function newFunction) {
        final Collection<Variable> tempVars = new LinkedList<Variable>();
        for (final Variable variable : tree.getUserValues().getKeys(legacyFunction, Variable.class)) {
            final T value = tree.getUserValues().get(variable);
            tree.getUserValues().remove(variable);
            final DefaultVariable newVariable = new DefaultVariable(newFunction, variable.getName());
            tempVars.add(newVariable);
            tree.put(newVariable, false, value);
        }
        return tempVars;
    }

    /**
     * Replaces only the computed half. User flags survive and keep precedence wherever the
     * annotated tree gives it to them.
     */
    public void setComputedIntegerFlags(final MetadataTree<Boolean> integerFlags) {
        final MetadataTree<Boolean> oldFlags = fIntegerFlags.getComputedValues();
        fIntegerFlags.setComputedValues(integerFlags);
        firePropertyChange(INTEGER_FLAG_PROPERTY, oldFlags, integerFlags);
    }

    /**
     * Unlike setSimulationData, this also recomputes supported ranges straight away and fires
     * COMPUTED_PROPOSED_TYPES_PROPERTY with the previous computed tree as the old value.
     */
    public void setComputedProposedTypes(final MetadataTree<String> proposedTypes) {
        final MetadataTree<String> oldTypes = fProposedTypes.getComputedValues();
        performComputedTypesUpdate(proposedTypes);
        updateSupportedRanges();
        firePropertyChange(COMPUTED_PROPOSED_TYPES_PROPERTY, oldTypes, proposedTypes);
    }

    /**
     * Sets a new set of computed proposed type values to use and clears any user data
     * marking a proposed type as cleared by the user.
     *
     * @param computedTree  the new computed tree
     */
    private void performComputedTypesUpdate(final MetadataTree<String> computedTree) {
        // Removing the empty-string markers means a fresh set of computed proposals becomes
        // visible again for variables whose proposal the user had cleared.
        fProposedTypes.setComputedValues(computedTree);
        clearUserData(fProposedTypes, USER_CLEARED_PROPOSED_TYPE_VALUE);
    }

    /**
     * Clears user-set data equal to the specified value, or all user-set data
     * when the value is null.
     *
     * @param tree    the metadata tree to clear values from
     * @param null_value the null-equivalent value to clear
     * @param <T> the type of data contained in this tree
     */
    @SuppressWarnings("unchecked")
    private static <T> void clearUserData(final AnnotatedMetadataTree<T> tree,
        final @Nullable T null_value) {
        // With a null null_value every user entry is removed. Otherwise only entries equal to it
        // are removed. For example, with user values {a: "", b: a non-empty type} and "" as
        // null_value, a is removed and b is kept.
        final MetadataTree<T> userValues = tree.getUserValues();
        for (final Function function : userValues.getFunctions()) {
            final List<FunctionScopedKey<?>> keys = userValues.getKeys(function);
            for (final FunctionScopedKey key : keys) {
                final T value = userValues.get(key);
                if ((null_value == null) || (value != null && value.equals(null_value))) {
                    userValues.remove(key);
                }
            }
        }
    }

    public MetadataTree<Boolean> getComputedIntegerFlags() { return fIntegerFlags.getComputedValues(); }

    public MetadataTree<String> getComputedProposedTypes() { return fProposedTypes.getComputedValues(); }

    /**
     * Answers the default value for the current rounding method fimath property.
     *
     * @return the property's default value
     */
    public FimathPanel.RoundingMethod getDefaultRoundingMethod(final FunctionScopedKey<?> identifier) {
        // Each fimath accessor looks up its property object by class key and casts the result to
        // the property's value type. The key must be one of the nine registered in the
        // constructor.
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.RoundingMethod.class);
        return (FimathPanel.RoundingMethod) property.getDefaultValue(identifier);
    }

    /**
     * Answers an overriding value for the current rounding method fimath property.
     *
     * @return the property's overriding value, or null if not set.
     */
    public FimathPanel.RoundingMethod getRoundingMethod(final FunctionScopedKey<?> identifier) {
        // Returns the identifier's own value, which hasSpecificRoundingMethod reads as "explicitly
        // set" whenever it is non-null.
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.RoundingMethod.class);
        return (FimathPanel.RoundingMethod) property.getValue(identifier);
    }

    /**
     * Sets the value for the current rounding method fimath property.
     *
     * @param id the variable in question
     * @param value the property's overriding value.
     */
    public void setRoundingMethod(final FunctionScopedKey<?> id, final FimathPanel.RoundingMethod value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.RoundingMethod.class);
        // The false argument sits where deserializeValue passes isAuxiliaryData, so values set
        // through these setters are stored as user values.
        property.setValue(id, value, false);
    }

    /**
     * Answers the default value for the current overflow action fimath property.
     *
     * @param identifier  the variable or field in question
     * @return the property's default value
     */
    public FimathPanel.OverflowAction getDefaultOverflowAction(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.OverflowAction.class);
        return (FimathPanel.OverflowAction) property.getDefaultValue(identifier);
    }

    public boolean hasSpecificOverflowAction(final FunctionScopedKey<?> identifier) {
        return getOverflowAction(identifier) != null;
    }

    public boolean hasSpecificRoundingMethod(final FunctionScopedKey<?> identifier) {
        return getRoundingMethod(identifier) != null;
    }

    /**
     * Answers an overriding value for the current overflow action fimath property.
     *
     * @param identifier  the variable or field in question
     * @return the property's overriding value, or null if not set.
     */
    public FimathPanel.OverflowAction getOverflowAction(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.OverflowAction.class);
        return (FimathPanel.OverflowAction) property.getValue(identifier);
    }

    /**
     * Sets the value for the current overflow action fimath property.
     *
     * @param identifier  the variable or field in question
     * @param value       the property's overriding value.
     */
    public void setOverflowAction(final FunctionScopedKey<?> identifier, final FimathPanel.OverflowAction value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.OverflowAction.class);
        property.setValue(identifier, value, false);
    }

    /**
     * Product and sum precision setters and getters follow the same pattern: look up the property
     * by class, then store the value as a user value or read it back cast to its type.
     */
    public void setProductMode(final FunctionScopedKey<?> identifier, final FimathPanel.PrecisionMode value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.ProductMode.class);
        property.setValue(identifier, value, false);
    }

    public FimathPanel.PrecisionMode getProductMode(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.ProductMode.class);
        return (FimathPanel.PrecisionMode) property.getValue(identifier);
    }

    public void setProductWordLength(final FunctionScopedKey<?> identifier, final Integer value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.ProductWordLength.class);
        property.setValue(identifier, value, false);
    }

    public Integer getProductWordLength(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.ProductWordLength.class);
        return (Integer) property.getValue(identifier);
    }

    public void setProductFractionLength(final FunctionScopedKey<?> identifier, final Integer value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.ProductFractionLength.class);
        property.setValue(identifier, value, false);
    }

    public Integer getProductFractionLength(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.ProductFractionLength.class);
        return (Integer) property.getValue(identifier);
    }

    public void setSumMode(final FunctionScopedKey<?> identifier, final FimathPanel.PrecisionMode value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.SumMode.class);
        property.setValue(identifier, value, false);
    }

    public FimathPanel.PrecisionMode getSumMode(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.SumMode.class);
        return (FimathPanel.PrecisionMode) property.getValue(identifier);
    }

    public void setSumWordLength(final FunctionScopedKey<?> identifier, final Integer value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.SumWordLength.class);
        property.setValue(identifier, value, false);
    }

    public Integer getSumWordLength(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.SumWordLength.class);
        return (Integer) property.getValue(identifier);
    }

    public void setSumFractionLength(final FunctionScopedKey<?> identifier, final Integer value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.SumFractionLength.class);
        property.setValue(identifier, value, false);
    }

    public Integer getSumFractionLength(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.SumFractionLength.class);
        return (Integer) property.getValue(identifier);
    }

    public void setCastBeforeSum(final FunctionScopedKey<?> identifier, final Boolean value) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.CastBeforeSum.class);
        property.setValue(identifier, value, false);
    }

    public Boolean getCastBeforeSum(final FunctionScopedKey<?> identifier) {
        final ConversionFimathProperty property = fFimathProperties.get(FimathProperties.CastBeforeSum.class);
        return (Boolean) property.getValue(identifier);
    }

    /**
     * The map cannot be modified, but the property objects it returns are live and their values
     * can still be changed.
     */
    public Map<Class<?>, ConversionFimathProperty> getFimathProperties() {
        // Allow access to values, but not modifications
        return Collections.unmodifiableMap(fFimathProperties);
    }

    @SuppressWarnings("unchecked")
    public void visitFimathProperties(final ParameterRunnable<ConversionFimathProperty> visitor) {
        for (final Map.Entry<Class<?>, ConversionFimathProperty> entry : fFimathProperties.entrySet()) {
            visitor.run(entry.getValue());
        }
    }

    public void firePropertyChange(final String propertyName, final FunctionScopedKey<?> identifier,
        final Object oldValue, final Object newValue) {
        // Scopes the event name to the identifier through createPropertyName, the same helper that
        // setProposedType uses.
        super.firePropertyChange(createPropertyName(propertyName, identifier), oldValue, newValue);
    }

    public void fireQueuedPropertyChanges() {
        fireBatchedPropertyChangeEvents();
    }

    /**
     * Queues a write that never includes computed data and tries to service the queue. During a
     * running service the call only enqueues, and the outer loop handles the request.
     */
    public void serialize(final FixedPointDataAdapter data) {
        addReadWriteRequest(new ReadWriteRequest(data, false, true));
        serviceReadWriteRequest();
    }

    /**
     * Queues a read. deserializeComputedData decides whether computed values are loaded too, and
     * it also takes part in request equality.
     */
    public void deserialize(final FixedPointDataAdapter data, final boolean deserializeComputedData) {
        addReadWriteRequest(new ReadWriteRequest(data, deserializeComputedData, false));
        serviceReadWriteRequest();
    }

    /**
     * Because equal requests always compare as 0, the newer request replaces the queued one. For
     * example, two writes for the same configuration file collapse into one entry that carries the
     * newer data adapter. Only the tail of the queue is checked, so a matching request further
     * back is not merged.
     */
    private void addReadWriteRequest(ReadWriteRequest request) {
        synchronized (fReadWriteRequests) {
            // Coalesce with the newest queued request if it represents the same
            // action, keeping whichever of the two compares greater.
            if (!fReadWriteRequests.isEmpty() && fReadWriteRequests.get(fReadWriteRequests.size() - 1).equals(request)) {
                final ReadWriteRequest oldRequest = fReadWriteRequests.remove(fReadWriteRequests.size() - 1);
                request = (oldRequest.compareTo(request) > 0) ? oldRequest : request;
            }

            fReadWriteRequests.add(request);
        }
    }

    /**
     * Takes the oldest request, services it, then recurses until the queue is empty. Requests
     * added meanwhile by other calls are drained by this same loop.
     */
    private void serviceReadWriteRequest() {
        if (fProcessing) return;

        ReadWriteRequest nextRequest = null;
        synchronized (fReadWriteRequests) {
            if (!fReadWriteRequests.isEmpty()) {
                final Iterator<ReadWriteRequest> iter = fReadWriteRequests.iterator();
                nextRequest = iter.next();
                iter.remove();
            }
        }

        if (nextRequest != null) {
            serviceReadWriteRequest(nextRequest);
            serviceReadWriteRequest();
        }
    }

    private void serviceReadWriteRequest(final ReadWriteRequest request) {
        // The flag is set before any model work and cleared in finally, so a failing request does
        // not leave later calls permanently queued.
        fProcessing = true;
        try {
            final FixedPointDataAdapter data = request.getFixedPointData();
            final boolean serializeComputedData = request.isIncludeComputed();

            if (request.isWrite()) {
                // Writing only reads the model, so the read lock suffices
                fLock.readLock().lock();
                try {
                    // Without a key tree the model has nothing to write, and the request is
                    // consumed without output.
                    if (getKeyTree() != null) {
                        serialize(fCustomizer.createXmlSourcePolicy(data), createSerializationExtender(data));
                    }
                } finally {
                    fLock.readLock().unlock();
                }

            } else {
                // Reading modifies the model, so hold the write lock
                fLock.writeLock().lock();
                try {
                    // Loads the columns first, then the function replacements stored on the
                    // adapter if any, then recomputes supported ranges from the new proposed
                    // types, all under the write lock.
                    deserialize(fCustomizer.createXmlSourcePolicy(data), createDeserializationExtender(data), serializeComputedData);

                    final XmlReader replacement = data.getFunctionReplacements();
                    if (replacement != null) {
                        fFunctionReplacements.load(replacement);
                    }
                    updateSupportedRanges();
                } finally {
                    fLock.writeLock().unlock();
                }
            }
        } finally {
            fProcessing = false;
        }
    }

    /**
     * Maps one stored property/value pair onto the model. Legacy columns with no property
     * attribute are named by index 1 to 4, and other indexes are dropped. A pair without a value
     * is skipped. Parse failures are swallowed, so one bad column does not stop the load.
     */
    private void deserializeValue(final Variable variable, final XmlReader reader,
        final boolean isAuxiliaryData, final Holder<Boolean> isAutoDesignRange) {
        String name = reader.readAttribute("property");
        final String value = reader.readAttribute("value");
        if (name == null) {
            // This is a legacy project. Figure out property by column index
            final int index = Integer.parseInt(reader.readAttribute("index"));
            if (index == 1) {
                name = "DesignMin";
            } else if (index == 2) {
                name = "DesignMax";
            } else if (index == 3) {
                name = "IsInteger";
            } else if (index == 4) {
                name = "ProposedType";
            } else {
                // We only care about the 4 properties above. Toss out other columns.
                return;
            }
        }

        if (value == null) {
            return;
        }

        // Simulation and derived bounds stored as auxiliary data are not restored into the model.
        if (isAuxiliaryData &&
            (name.equals("SimMin") ||
             name.equals("SimMax"))) {
            // ignore
        } else if (isAuxiliaryData &&
                   (name.equals("DerivedMin") ||
                    name.equals("DerivedMax"))) {
            // ignore
        } else if (name.equals("DesignMin") ||
                   name.equals("DesignMax")) {
            try {
                final double limit = Double.parseDouble(value);
                // Routes the bound into the auto tree only when an earlier
                // DesignRangeIsAutoDefined column for this variable said true. updateRange then
                // merges it with the other bound already stored.
                final MetadataTree<Range> ranges = isAutoDesignRange.get() ? fAutoDesignRanges : fDesignRanges;
                updateRange(ranges, variable, name.endsWith("Min"), limit);
            } catch (NumberFormatException ignored) {}
        } else if (name.equals("DesignRangeIsAutoDefined")) {
            isAutoDesignRange.set(Boolean.parseBoolean(value));
        } else if (name.equals("IsInteger")) {
            try {
                // Boolean.parseBoolean reads anything other than a case-insensitive "true" as
                // false. As with the other annotated values, isAuxiliaryData marks the value as
                // computed.
                final boolean isInteger = Boolean.parseBoolean(value);
                fIntegerFlags.put(variable, isAuxiliaryData, isInteger);
            } catch (NumberFormatException ignored) {}
        } else if (name.equals("ProposedType")) {
            // Stored type strings are normalized through NumericType so that older spellings match
            // current toString output.
            fProposedTypes.put(variable, isAuxiliaryData, upgradeNumericTypeString(value));
        } else if (name.equals("Kind")) {
            try {
                // Upper-cases with a fixed English locale so that the text matches the enum
                // constant names on any default locale. Unknown kinds are ignored.
                getVariableKinds().put(variable, VariableKind.valueOf(value.toUpperCase(Locale.ENGLISH)));
            } catch (IllegalArgumentException ignored) {}
        } else if (name.equals("LoggingEnabled")) {
            try {
                final boolean enabled = Boolean.parseBoolean(value);
                fLoggingEnabled.put(variable, isAuxiliaryData, enabled);
            } catch (NumberFormatException ignored) {}
        } else if (isAuxiliaryData &&
                   name.equals("NumericalError")) {
            try {
                final Double error = Double.parseDouble(value);
                fNumericalErrors.put(variable, error);
            } catch (NumberFormatException ignored) {}
        } else {
            // Now check for the various fimath settings
            for (final Map.Entry<Class<?>, ConversionFimathProperty> entry : fFimathProperties.entrySet()) {
                if (name.equals(entry.getValue().getName()) || 
                    name.equals(entry.getValue().getSerializedName())) {
                    try {
                        final ConversionFimathProperty prop = entry.getValue();
                        prop.setValue(variable, prop.deserialize(value), isAuxiliaryData);
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Round-trips the string through NumericType. Text it cannot parse is kept unchanged rather
     * than lost.
     */
    private static String upgradeNumericTypeString(final String type) {
        try {
            final NumericType numericType = new NumericType(type);
            return numericType.toString();
        } catch (RuntimeException ignored) {
            return type;
        }
    }

    /**
     * Creates a checksum for all of the proposed and fimath values currently defined.
     *
     * @param base  a starting value to be used when generating the checksum.
     * @return the resulting checksum
     */
    public String generateTypesChecksum(final String base) {
        // Feeds CRC32 the base string, then for each variable its function, name and proposed type
        // (when non-null), then every fimath value text in registration order. The result is the
        // unsigned 32-bit CRC in decimal, so any change to a type or fimath value normally changes
        // the string.
        final CRC32 crc = new CRC32();
        crc.update(base.getBytes());
        for (final Function function : getFunctions()) {
            for (final Variable variable : getVariables(function)) {
                final String proposedType = getProposedType(variable);
                if (proposedType != null) {
                    crc.update(function.toString().getBytes());
                    crc.update(variable.getName().getBytes());
                    crc.update(proposedType.getBytes());
                }
                for (final ConversionFimathProperty fimathProp : fFimathProperties.values()) {
                    final String value = fimathProp.getValueText(variable);
                    if (value != null) crc.update(value.getBytes());
                }
            }
        }
        return Long.toString(crc.getValue());
    }

    /**
     * Each source file contributes its shortest distinguishing path plus 16 bytes made of its
     * last-modified time and its length. Editing, touching or resizing any file therefore changes
     * the checksum.
     */
    @Override public String generateSourceCodeChecksum() {
        final CRC32 crc = new CRC32();
        final Set<File> files = new TreeSet<File>();
        for (final Function function : getFunctions()) {
            files.add(function.getFile());
        }

        final Map<File,String> paths = getShortestPaths(files);

        for (final Map.Entry<File,String> entry : paths.entrySet()) {
            crc.update(entry.getValue().getBytes());

            final long lastModified = entry.getKey().lastModified();
            final long length = entry.getKey().length();
            // Two longs written big-endian into exactly 16 bytes, 8 for the timestamp and 8 for
            // the length.
            crc.update(ByteBuffer.allocate(16).putLong(lastModified).putLong(length).array());

        }

        return Long.toString(crc.getValue());
    }

    /**
     * Gives each file the shortest trailing path not already handed out, prepending parent names
     * until unique or until the root is reached. For example, /a/x/f.m receives "f.m", and then
     * /b/x/f.m, finding "f.m" taken, receives "x/f.m". Earlier files keep their shorter names, so
     * the TreeSet order decides which file gets the bare name.
     */
    private Map<File, String> getShortestPaths(final Set<File> files) {
        final Map<File,String> out = new HashMap<File,String>();
        final Set<String> unique_paths = new HashSet<String>();

        for (final File file : files) {

            final StringBuilder path = new StringBuilder(file.getName());
            File parent = file.getParentFile();

            while( !unique_paths.add(path.toString()) &&
                   parent != null ) {
                path.insert(0, parent.getName()+"/");
                parent = parent.getParentFile();
            }

            out.put(file, path.toString());
        }

        return out;
    }

    /**
     * Creates a checksum for all of the design ranges currently defined.
     *
     * @return the resulting checksum
     */
    public String generateDesignRangeChecksum() {
        // Covers user ranges before auto ranges, so moving a range from one tree to the other
        // changes the checksum.
        final CRC32 crc = new CRC32();
        addRangesToChecksum(fDesignRanges, crc);
        addRangesToChecksum(fAutoDesignRanges, crc);
        return Long.toString(crc.getValue());
    }

    /**
     * Every key listed by the tree must map to a non-null Range, because the range is dereferenced
     * without a check. A missing bound simply adds no bytes.
     */
    private static void addRangesToChecksum(final MetadataTree<Range> tree,
        final CRC32 crc) {
        for (final Function function : tree.getFunctions()) {
            for (final Variable variable : tree.getKeys(function, Variable.class)) {
                crc.update(function.toString().getBytes());
                crc.update(variable.getName().getBytes());
                final Range designRange = tree.get(variable);
                if (designRange.getMin() != null) {
                    crc.update(Double.toString(designRange.getMin()).getBytes());
                }
                if (designRange.getMax() != null) {
                    crc.update(Double.toString(designRange.getMax()).getBytes());
                }
            }
        }
    }

    /**
     * Replaces one bound and keeps the other. For example, an existing Range(0, null) given a max
     * limit of 5 becomes Range(0, 5). A new Range is stored rather than the old one being changed.
     */
    private void updateRange(final MetadataTree<Range> tree, final Variable variable,
        final boolean minLimit, final double limit) {
        Range range = tree.get(variable);
        Double min = null;
        Double max = null;
        if (range != null) {
            min = range.getMin();
            max = range.getMax();
        }
        if (minLimit) {
            min = limit;
        } else {
            max = limit;
        }
        range = new Range(min, max);
        tree.put(variable, range);
    }

    /**
     * Lookups for functions outside this model's files are answered by this model.
     */
    @Override public @Nullable InferenceModel getDerivedModel() { return fConvertedModel; }

    /**
     * Sets the converted model.
     *
     * @param convertedModel the new converted model.
     */
    public void setDerivedModel(final @Nullable InferenceModel convertedModel) {
        // Replacing the converted model changes the results of every routed lookup at once, so
        // listeners are notified through CONVERTED_MODEL_PROPERTY.
        final InferenceModel oldModel = fConvertedModel;
        fConvertedModel = convertedModel;
        firePropertyChange(CONVERTED_MODEL_PROPERTY, oldModel, convertedModel);
    }

    public @Nullable ConversionResult getConversionResult() {
        return fConversionResult;
    }

    public void setConversionResult(final @Nullable ConversionResult result) {
        final ConversionResult oldResult = fConversionResult;
        fConversionResult = result;
        firePropertyChange(CONVERSION_RESULT_PROPERTY, oldResult, result);
    }

    /**
     * Loads the configuration into a throwaway model, including computed data, and lists proposed
     * types for each entry-point file. Keys come from the computed tree when proposedTypesOnly is
     * set and from the user tree otherwise. With entryPointsOnly, only the function named after
     * the file contributes, as [name, type] rows for inputs and for fields or properties whose
     * root is an input. Otherwise every key yields a [function, name, type] row. Each result row
     * is [absolute path, String[][]].
     */
    public static Object[][] convertTypesToArray(final Configuration configuration,
                                                 final boolean entryPointsOnly,
                                                 final boolean proposedTypesOnly) {

        final ConversionModel  model = new ConversionModel();
        final FixedPointDataAdapter data = FixedPointDataAdapterFactory.create(configuration);
        // Defaults are set before loading so that fimath values resolve against this
        // configuration's fimath.
        model.updateDefaultsFromFimath(data.getFimath());

        // The model is new and its queue is empty, so this deserialize runs synchronously before
        // the trees are read below.
        model.deserialize(data, true);
        data.dispose();

        final MetadataTree<String> tree =
            (proposedTypesOnly) ? model.getComputedProposedTypes() : model.getUserProposedTypes();

        final List<Object[]> array = new LinkedList<Object[]>();

        for (final File file : configuration.getFileSet("fileset.entrypoints").getFiles()) {
            final List<Object> typeList = new LinkedList<Object>();
            final String functionName = new FileLocation(file).getNameBeforeDot();

            if (tree != null) {
                for (final Function function : tree.getFunctions()) {

                    // Matches the function name against the file name without its extension,
                    // skipping subfunctions.
                    if (entryPointsOnly && !function.getName().equals(functionName)) {
                        continue;
                    }

                    for (final Variable variable : tree.getKeys(function, Variable.class)) {

                        final VariableKind kind = model.getVariableKind(variable);

                        // Non-input variables are kept only when they are fields or properties
                        // hanging off an input, so struct inputs still list their members.
                        if (entryPointsOnly &&
                            (kind == null || !kind.isInput())) {
                            // Not a parameter
                            if (kind != null) {
                                if (kind.equals(VariableKind.FIELD) ||
                                    kind.equals(VariableKind.PROPERTY)) {
                                    final VariableKind rootKind = model.getVariableKind(variable.getRoot());
                                    if (rootKind != null && rootKind.isInput()) {
                                        typeList.add(
                                            new String[] {
                                                variable.getName(),
                                                ConversionUtils.expandFixedPointType(
                                                    model.getProposedType(variable))});
                                    }
                                }
                            }
                        }
                        else {
                            // Variable is a top-level parameter.

                            final String proposedType = ConversionUtils.expandFixedPointType(
                                model.getProposedType(variable));

                            if (!entryPointsOnly) {
                                typeList.add(
                                    new String[] {
                                        function.toString(),
                                        variable.getName(),
                                        proposedType});
                            }
                            else {
                                typeList.add(
                                    new String[] {
                                        variable.getName(),
                                        proposedType});
                            }
                        }
                    }
                }
            }

            array.add(new Object[] {
                file.getAbsolutePath(),
                typeList.toArray(new String[typeList.size()][])});
        }

        return array.toArray(new Object[array.size()][]);
    }

    /**
     * Returns only the first entry-point file's rows, built from computed types, or an empty array
     * when the configuration has no entry points.
     */
    public static String[][] convertTypesToArray(final Configuration configuration,
                                                 final boolean entryPointsOnly) {

        final Object[][] data = convertAllTypesToArray(configuration, entryPointsOnly);

        return (data.length > 0)
            ? (String[][])(data[0][1])
            : new String[0][0];
    }

    public static Object[][] convertAllTypesToArray(final Configuration configuration,
                                                    final boolean entryPointsOnly) {
        // Always uses computed proposed types.
        return convertTypesToArray(configuration, entryPointsOnly, true);
    }



    /**
     * Asks MATLAB for fimath defaults and uses the first two outputs as the default rounding
     * method and overflow action. On the MATLAB thread the call is synchronous and failures are
     * rethrown unchecked. From any other thread feval runs asynchronously, so the defaults may not
     * yet be set when this method returns. The status argument of the callback is ignored.
     */
    public void updateDefaultsFromFimath(final String fimathString) {
        final Object[] args = new Object[] { "fpGetFimathDefaults", fimathString };
        final CompletionObserver observer = new CompletionObserver() {
            public void completed(final int ignored /*status*/, final Object outputArray) {
                final Object[] values = (Object[])outputArray;
                ConversionModel.this.fFimathProperties.get(FimathProperties.RoundingMethod.class).setDefaultValue(
                    Utilities.getEnumeration(values[0].toString(), FimathPanel.RoundingMethod.values()));
                ConversionModel.this.fFimathProperties.get(FimathProperties.OverflowAction.class).setDefaultValue(
                    Utilities.getEnumeration(values[1].toString(), FimathPanel.OverflowAction.values()));
            }
        };
        if (NativeMatlab.nativeIsMatlabThread()) {
            try {
                observer.completed(0, Matlab.mtFeval("emlcprivate", args, 2));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        } else {
            new Matlab().feval("emlcprivate", args, 2, observer);
        }
    }

    /**
     * Sets the defaults of all nine fimath properties directly from the given object, without a
     * MATLAB round trip.
     */
    public void updateDefaultsFromFimath(final IDPFimath fimath) {
        fFimathProperties.get(FimathProperties.RoundingMethod.class).setDefaultValue(fimath.getRoundingMethod());
        fFimathProperties.get(FimathProperties.OverflowAction.class).setDefaultValue(fimath.getOverflowAction());
        fFimathProperties.get(FimathProperties.SumMode.class).setDefaultValue(fimath.getSumMode());
        fFimathProperties.get(FimathProperties.SumWordLength.class).setDefaultValue(fimath.getSumWordLength());
        fFimathProperties.get(FimathProperties.SumFractionLength.class).setDefaultValue(fimath.getSumFractionLength());
        fFimathProperties.get(FimathProperties.CastBeforeSum.class).setDefaultValue(fimath.getCastBeforeSum());
        fFimathProperties.get(FimathProperties.ProductMode.class).setDefaultValue(fimath.getProductMode());
        fFimathProperties.get(FimathProperties.ProductWordLength.class).setDefaultValue(fimath.getProductWordLength());
        fFimathProperties.get(FimathProperties.ProductFractionLength.class).setDefaultValue(fimath.getProductFractionLength());
    }

    /**
     * Refreshes only variables keyed in the key tree, and does nothing when there is no key tree.
     * Entries for other keys stay as they were.
     */
    private void updateSupportedRanges() {
        if (getKeyTree() != null) {
            for (final Function function : getKeyTree().getFunctions()) {
                for (final Variable variable : getKeyTree().getKeys(function, Variable.class)) {
                    updateSupportedRange(variable);
                }
            }
        }
    }

    /**
     * Parses the current proposed type and stores its supported range. Only an
     * IllegalArgumentException is treated as unsupported and removes the entry, and any other
     * exception propagates. A missing proposed type also removes the entry.
     */
    public void updateSupportedRange(FunctionScopedKey key) {
        final String proposedType = getProposedType(key);
        if (proposedType != null) {
            try {
                fSupportedRanges.put(key, new NumericType(proposedType).getSupportedRange());
            } catch (IllegalArgumentException ex) {
                // Not supportable.
                fSupportedRanges.remove(key);
            }
        } else {
            fSupportedRanges.remove(key);
        }
    }

    /**
     * Writes both formats into the same document. On read the two results are merged, and for a
     * shared key the compatibility serializer's entry replaces the default one.
     */
    @NotNull public static ReplacementSerializer createDefaultReplacementSerializer() {
        return createMultiplexedReplacementSerializer(new DefaultReplacementSerializer(),
                                                      new ReplacementSerializer.CompatibilitySerializer());
    }

    /**
     * Combines serializers in the given order. Serialize writes each in turn to the same writer.
     * Deserialize merges their maps into an insertion-ordered map where later serializers win on
     * duplicate keys. Flatten asks each serializer to flatten, reads every non-null result back
     * through this combined deserialize, merges the maps and writes them out as one
     * FunctionReplacements document.
     */
    @NotNull static ReplacementSerializer createMultiplexedReplacementSerializer(final ReplacementSerializer... serializers) {
        assert serializers.length > 0;
        return new ReplacementSerializer() {
            public void serialize(final Map<ReplacementKey, FunctionReplacementStrategy> replacementMap, final XmlWriter writer) {
                for (final ReplacementSerializer serializer : serializers) {
                    serializer.serialize(replacementMap, writer);
                }
            }

            public Map<ReplacementKey, FunctionReplacementStrategy> deserialize(final XmlReader xmlData) {
                final Map<ReplacementKey, FunctionReplacementStrategy> map = new LinkedHashMap<ReplacementKey, FunctionReplacementStrategy>();
                for (final ReplacementSerializer serializer : serializers) {
                    map.putAll(serializer.deserialize(xmlData));
                }
                return map;
            }

            public @Nullable XmlReader flattenFunctionReplacements(final @NotNull XmlReader functionReplacements,
                                                                   final @NotNull XmlReader ... includedProjectReplacements) {
                final Map<ReplacementKey, FunctionReplacementStrategy> map = new HashMap<ReplacementKey, FunctionReplacementStrategy>();
                for (final ReplacementSerializer serializer : serializers) {
                    final XmlReader flattenedReplacement = serializer.flattenFunctionReplacements(functionReplacements, includedProjectReplacements);
                    if (flattenedReplacement != null) {
                        map.putAll(deserialize(flattenedReplacement));
                    }
                }
                final XmlWriter writer = XmlApi.getInstance().create("FunctionReplacements");
                serialize(map, writer);
                // An IOException while reading back the generated XML is rethrown unchecked, as in
                // serializeAdditionalExtensions.
                try {
                    return XmlApi.getInstance().read(writer.getXML());
                } catch (IOException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        };
    }

    /**
     * Told about proposed type changes on Variables. setProposedType calls it only when the value
     * changed, and doSetProposedType calls it after every successful set.
     */
    public static interface AnnotationChangeObserver {
        public void proposedTypeChanged(@NotNull Variable variable, @Nullable String old, @Nullable String current);
    }

    /**
     * A queued serialize or deserialize request. Its identity is the configuration file, the
     * direction and, for reads only, whether computed data is included. That identity is what lets
     * addReadWriteRequest merge repeated requests.
     */
    private static class ReadWriteRequest implements Comparable<ReadWriteRequest> {
        private final FixedPointDataAdapter fFixedPointData;
        private final boolean fWrite;
        private final boolean fIncludeComputed;

        ReadWriteRequest(final FixedPointDataAdapter data, final boolean includeComputed,
            final boolean write) {
            fFixedPointData = data;
            fWrite = write;
            fIncludeComputed = includeComputed;
        }

        /**
         * Writes for the same configuration file are equal whatever their includeComputed value.
         * Reads must also agree on includeComputed.
         */
        public boolean equals(final Object other) {
            if (this == other) return true;
            if (!(other instanceof ReadWriteRequest)) return false;

            final ReadWriteRequest request = (ReadWriteRequest)other;

            if (fWrite != request.fWrite) return false;
            if ((!fWrite) && (fIncludeComputed != request.fIncludeComputed)) return false;
            if (!fFixedPointData.getConfiguration().getFile().equals(request.fFixedPointData.getConfiguration().getFile())) return false;

            return true;
        }

        /**
         * Mirrors equals: includeComputed enters the hash only for reads, so equal requests always
         * share a hash code.
         */
        public int hashCode() {
            // The value of 'fIncludeComputed' only affects hashCode when fWrite == false
            int x = 31*fFixedPointData.getConfiguration().getFile().hashCode() + (fWrite ? 1 : 0);
            if (!fWrite) {
                x = 31*x + (fIncludeComputed ? 1 : 0);
            }
            return x;
        }

        /**
         * Equal requests compare as 0, and addReadWriteRequest compares only requests that are
         * already equal, so it always gets 0 and keeps the newer one. For unequal reads, one that
         * includes computed data ranks above one that does not.
         */
        public int compareTo(final ReadWriteRequest other) {
            if (equals(other)) return 0;

            if (fWrite) {
                return 0;
            } else {
                if (fIncludeComputed && !other.fIncludeComputed) return 1;
                return -1;
            }
        }

        FixedPointDataAdapter getFixedPointData() { return fFixedPointData; }
        boolean isWrite() { return fWrite; }
        boolean isIncludeComputed() { return fIncludeComputed; }
    }
}
