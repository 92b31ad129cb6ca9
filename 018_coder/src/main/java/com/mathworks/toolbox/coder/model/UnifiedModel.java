package com.mathworks.toolbox.coder.model;

import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.toolbox.coder.util.ExpressionTree;
import com.mathworks.util.Converter;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The code information of one analysis of the user's code, as the app's views read it: the functions, their
 * variables with kinds, types and fields, the expressions, the call tree, the class of each method and the build
 * messages. Subclasses fill it ({@link InferenceModel} from inference results); this base keeps it and tells
 * listeners of each change, under the property names the views listen for.
 */
public class UnifiedModel implements UnifiedSerializationStrategy {
    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    private final List<ChangeListener> fChangeListeners = new CopyOnWriteArrayList<ChangeListener>();
    private List<PropertyChangeEvent> fBatchedEvents;

    private MetadataTree<VariableKind> fVariableKinds = new MetadataTree<VariableKind>();
    private MetadataTree<FieldNature> fFieldNatures = new MetadataTree<FieldNature>();
    private MetadataTree<MatlabType> fMatlabTypes = new MetadataTree<MatlabType>();
    private final MetadataTree<String> fClassProperties = new MetadataTree<String>();
    private MetadataTree<?> fKeyTree;
    private MetadataTree<?> fVariableNames;
    private Map<Function, ClassInfo> fClassInfos = Collections.emptyMap();
    private Map<Function, ExpressionTree> fExpressions = Collections.emptyMap();
    private Map<Function, String> fUniqueFunctionNames = Collections.emptyMap();
    private CallTree fCallTree;
    private List<BuildError> fErrors = Collections.emptyList();

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    /** Removes a property change listener (callers remove theirs under this name too). */
    public void removeChangeListener(PropertyChangeListener listener) {
        removePropertyChangeListener(listener);
    }

    public void addChangeListener(ChangeListener listener) {
        fChangeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        fChangeListeners.remove(listener);
    }

    /**
     * Tells the change listeners that the model's content was replaced.
     */
    public void fireChange() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : fChangeListeners) {
            listener.stateChanged(event);
        }
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
    }

    protected void firePropertyChange(PropertyChangeEvent event) {
        if (fBatchedEvents != null) {
            fBatchedEvents.add(event);
        } else {
            fPropertySupport.firePropertyChange(event);
        }
    }

    /**
     * The name of the event for a property of one variable or expression.
     */
    protected static String createPropertyName(String prefix, FunctionScopedKey<?> identifier) {
        return prefix + identifier.getFunction().getName() + '/' + identifier;
    }

    /**
     * Holds the property events from now on until {@link #fireBatchedPropertyChangeEvents()}.
     */
    protected void startBatchingPropertyChangeEvents() {
        if (fBatchedEvents == null) {
            fBatchedEvents = new LinkedList<PropertyChangeEvent>();
        }
    }

    /**
     * Ends batching and fires the held events in their order.
     */
    protected void fireBatchedPropertyChangeEvents() {
        List<PropertyChangeEvent> events = fBatchedEvents;
        fBatchedEvents = null;
        if (events != null) {
            for (PropertyChangeEvent event : events) {
                fPropertySupport.firePropertyChange(event);
            }
        }
    }

    /**
     * Empties the model. Subclasses drop their own values in {@link #resetExtensions}; the values the user set
     * go too when {@code includeUserAssignedValues}.
     */
    public void reset(boolean includeUserAssignedValues) {
        startBatchingPropertyChangeEvents();
        setVariableKinds(new MetadataTree<VariableKind>());
        setFieldNatures(new MetadataTree<FieldNature>());
        fMatlabTypes = new MetadataTree<MatlabType>();
        fClassProperties.reset();
        setClassInfos(null);
        setKeyTree(null);
        setVariableNames(null);
        setExpressions(Collections.<Expression>emptyList());
        setCallTree(null);
        setErrors(Collections.<BuildError>emptyList());
        fUniqueFunctionNames = Collections.emptyMap();
        resetExtensions(includeUserAssignedValues);
        fireChange();
        fireBatchedPropertyChangeEvents();
    }

    protected void resetExtensions(boolean includeUserAssignedValues) {
    }

    /**
     * Hook for subclasses that keep values keyed to the functions of an older analysis: moves them from
     * {@code legacyFunction} to {@code newFunction}.
     */
    protected void transformLegacyFunction(Function legacyFunction, Function newFunction) {
    }

    /**
     * Hook for subclasses: variables that stand for values of an older analysis until new data matches them.
     */
    protected void processTempVariables(Collection<Variable> tempVariableEntries) {
    }

    /**
     * A checksum of the source files of the analysed functions.
     */
    public String generateSourceCodeChecksum() {
        return CodeGenerationUtils.generateFileChecksum(getFiles(), null);
    }

    /**
     * How subclasses create the functions of an analysis.
     */
    @NotNull
    protected FunctionFactory getFunctionFactory() {
        return Function.DEFAULT_FUNCTION_FACTORY;
    }

    public boolean isSupportsVariableSpecialization() {
        return false;
    }

    /**
     * The model of the code derived from this one (such as converted code), or null.
     */
    @Nullable
    public UnifiedModel getDerivedModel() {
        return null;
    }

    public List<Function> getFunctions() {
        List<Function> functions = new ArrayList<Function>();
        if (fKeyTree != null) {
            functions.addAll(fKeyTree.getFunctions());
        }
        for (Function function : fVariableKinds.getFunctions()) {
            if (!functions.contains(function)) {
                functions.add(function);
            }
        }
        return functions;
    }

    public boolean hasFunction(Function function) {
        return getFunctions().contains(function);
    }

    public Set<File> getFiles() {
        Set<File> files = new LinkedHashSet<File>();
        for (Function function : getFunctions()) {
            files.add(function.getFile());
        }
        return files;
    }

    public Map<File, List<Function>> getFunctionsByFile() {
        Map<File, List<Function>> byFile = new LinkedHashMap<File, List<Function>>();
        for (Function function : getFunctions()) {
            List<Function> functions = byFile.get(function.getFile());
            if (functions == null) {
                byFile.put(function.getFile(), functions = new ArrayList<Function>());
            }
            functions.add(function);
        }
        return byFile;
    }

    /**
     * The function of {@code file} named as the file, else its first function; null if the model has none.
     */
    @Nullable
    public Function getEntryPointFunction(File file) {
        List<Function> functions = getFunctionsByFile().get(file);
        if (functions == null || functions.isEmpty()) {
            return null;
        }
        String baseName = FunctionUtils.getFunctionName(file);
        for (Function function : functions) {
            if (function.getName().equals(baseName)) {
                return function;
            }
        }
        return functions.get(0);
    }

    /** The entry point function of each file of the model, in file order. */
    public List<Function> getEntryPointFunctions() {
        List<Function> entryPoints = new ArrayList<Function>();
        for (File file : getFunctionsByFile().keySet()) {
            Function entryPoint = getEntryPointFunction(file);
            if (entryPoint != null) {
                entryPoints.add(entryPoint);
            }
        }
        return entryPoints;
    }

    public Map<Function, String> getUniqueFunctionNames() {
        return fUniqueFunctionNames;
    }

    public void setUniqueFunctionNames(Map<Function, String> uniqueNames) {
        fUniqueFunctionNames = uniqueNames != null ? uniqueNames : Collections.<Function, String>emptyMap();
    }

    public String getUniqueFunctionName(Function function) {
        String name = fUniqueFunctionNames.get(function);
        return name != null ? name : function.getName();
    }

    @Nullable
    public Function getFunctionByUniqueName(String uniqueName) {
        for (Map.Entry<Function, String> entry : fUniqueFunctionNames.entrySet()) {
            if (entry.getValue().equals(uniqueName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Nullable
    public ClassInfo getClassInfo(Function function) {
        return fClassInfos.get(function);
    }

    public Map<Function, ClassInfo> getClassInfos() {
        return fClassInfos;
    }

    protected void setClassInfos(@Nullable Map<Function, ClassInfo> classInfos) {
        Map<Function, ClassInfo> old = fClassInfos;
        fClassInfos = classInfos != null ? classInfos : Collections.<Function, ClassInfo>emptyMap();
        firePropertyChange("ClassInfos", old, fClassInfos);
    }

    /**
     * The tree whose keys are the variables and expressions the views list.
     */
    public MetadataTree<?> getKeyTree() {
        return fKeyTree;
    }

    protected void setKeyTree(MetadataTree<?> keyTree) {
        MetadataTree<?> old = fKeyTree;
        fKeyTree = keyTree;
        firePropertyChange("KeyTree", old, keyTree);
    }

    @NotNull
    public List<Variable> getVariables(Function function) {
        return fKeyTree != null ? fKeyTree.getKeys(function, Variable.class) : new ArrayList<Variable>();
    }

    public MetadataTree<?> getVariableNames() {
        return fVariableNames;
    }

    public boolean hasVariableNames() {
        return fVariableNames != null && fVariableNames.hasAnyValues();
    }

    protected void setVariableNames(MetadataTree<?> variableNames) {
        MetadataTree<?> old = fVariableNames;
        fVariableNames = variableNames;
        firePropertyChange("VariableNames", old, variableNames);
    }

    public boolean hasVariable(Variable variable) {
        return fVariableNames != null && fVariableNames.get(variable) != null;
    }

    /** Whether variable kinds were given for any function (the kind table is filled). */
    public boolean hasVariableKinds() {
        return !fVariableKinds.getFunctions().isEmpty();
    }

    public MetadataTree<VariableKind> getVariableKinds() {
        return fVariableKinds;
    }

    public void setVariableKinds(MetadataTree<VariableKind> variableKinds) {
        MetadataTree<VariableKind> old = fVariableKinds;
        fVariableKinds = variableKinds;
        firePropertyChange("VariableKinds", old, variableKinds);
    }

    public VariableKind getVariableKind(Variable variable) {
        return fVariableKinds.get(variable);
    }

    protected MetadataTree<MatlabType> getMatlabTypes() {
        return fMatlabTypes;
    }

    public MatlabType getMatlabType(FunctionScopedKey identifier) {
        return fMatlabTypes.get(identifier);
    }

    /**
     * The class that defines each variable that is a class property.
     */
    protected MetadataTree<String> getClassProperties() {
        return fClassProperties;
    }

    protected MetadataTree<FieldNature> getFieldNatures() {
        return fFieldNatures;
    }

    protected void setFieldNatures(MetadataTree<FieldNature> fieldNatures) {
        MetadataTree<FieldNature> old = fFieldNatures;
        fFieldNatures = fieldNatures;
        firePropertyChange("FieldNatures", old, fieldNatures);
    }

    public boolean hasFieldNatures() {
        return fFieldNatures.hasAnyValues();
    }

    public boolean hasFieldNature(Variable variable) {
        return fFieldNatures.get(variable) != null;
    }

    public FieldNature getFieldNature(Variable variable) {
        return fFieldNatures.get(variable);
    }

    /**
     * The fields of a structured variable that have no fields of their own, at any depth.
     */
    public Set<Variable> getLeafFields(Variable variable) {
        Set<Variable> leaves = new LinkedHashSet<Variable>();
        FieldNature nature = getFieldNature(variable);
        if (nature != null) {
            for (Variable field : nature.getFields()) {
                if (hasFieldNature(field)) {
                    leaves.addAll(getLeafFields(field));
                } else {
                    leaves.add(field);
                }
            }
        }
        return leaves;
    }

    /**
     * The field under its own name, without the names of the variables that hold it ("s.a.b" gives "b").
     */
    public Variable getUnqualifiedField(Variable field) {
        String name = field.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? field : new DefaultVariable(field.getFunction(), name.substring(dot + 1));
    }

    public boolean hasExpressions(Function function) {
        return fExpressions.containsKey(function);
    }

    @Nullable
    public ExpressionTree getExpressions(Function function) {
        return fExpressions.get(function);
    }

    public void setExpressions(Collection<Expression> expressions) {
        Map<Function, List<Expression>> byFunction = new HashMap<Function, List<Expression>>();
        for (Expression expression : expressions) {
            List<Expression> list = byFunction.get(expression.getFunction());
            if (list == null) {
                byFunction.put(expression.getFunction(), list = new ArrayList<Expression>());
            }
            list.add(expression);
        }
        Map<Function, ExpressionTree> trees = new HashMap<Function, ExpressionTree>();
        for (Map.Entry<Function, List<Expression>> entry : byFunction.entrySet()) {
            trees.put(entry.getKey(), new ExpressionTree(entry.getValue()));
        }
        Map<Function, ExpressionTree> old = fExpressions;
        fExpressions = trees;
        firePropertyChange("Expressions", old, trees);
    }

    @Nullable
    public CallTree getCallTree() {
        return fCallTree;
    }

    protected void setCallTree(@Nullable CallTree callTree) {
        CallTree old = fCallTree;
        fCallTree = callTree;
        firePropertyChange("CallTree", old, callTree);
    }

    public List<BuildError> getErrors() {
        return fErrors;
    }

    public void setErrors(Collection<BuildError> errors) {
        List<BuildError> old = fErrors;
        fErrors = errors != null ? new ArrayList<BuildError>(errors) : Collections.<BuildError>emptyList();
        firePropertyChange("BuildErrors", old, fErrors);
    }

    private List<PotentialDifference> fPotentialDifferences = Collections.emptyList();

    /**
     * The places where generated code may behave unlike the source, as the last build reported them.
     */
    public Collection<PotentialDifference> getPotentialDifferences() {
        return fPotentialDifferences;
    }

    public void setPotentialDifferences(@Nullable List<PotentialDifference> potentialDifferences) {
        List<PotentialDifference> old = fPotentialDifferences;
        fPotentialDifferences = potentialDifferences != null ? potentialDifferences : Collections.<PotentialDifference>emptyList();
        firePropertyChange("PotentialDifferences", old, fPotentialDifferences);
    }

    private final Map<Class<?>, Converter<?, String>> fEnumConverters = new HashMap<Class<?>, Converter<?, String>>();

    /**
     * Writes the functions and variables of the key tree, one element each with their files as the policy
     * names them; the extender adds the values it keeps, computed ones to the computed XML and the user's to
     * the annotated XML.
     */
    @Override
    public void serialize(XmlSourcePolicy policy, SerializationExtender extender) {
        XmlWriter computed = XmlApi.getInstance().create("Functions");
        XmlWriter annotated = XmlApi.getInstance().create("Functions");
        for (Function function : fKeyTree != null ? fKeyTree.getFunctions() : Collections.<Function>emptyList()) {
            if (!extender.shouldSerializeFunction(function)) {
                continue;
            }
            XmlWriter computedFunction = createFunctionElement(computed, function, policy);
            XmlWriter annotatedFunction = createFunctionElement(annotated, function, policy);
            extender.serializeFunctionExtensions(function, computedFunction, annotatedFunction, this);
            for (Variable variable : getVariables(function)) {
                if (!extender.shouldSerializeVariable(variable)) {
                    continue;
                }
                XmlWriter computedVariable = computedFunction.createElement("Variable");
                computedVariable.writeAttribute("name", variable.getName());
                XmlWriter annotatedVariable = annotatedFunction.createElement("Variable");
                annotatedVariable.writeAttribute("name", variable.getName());
                // The subclass writes the user's values to the first writer, the computed ones to the second.
                extender.serializeVariableExtensions(variable, annotatedVariable, computedVariable, this);
            }
        }
        extender.serializeAdditionalExtensions(this);
        try {
            policy.setComputedXML(XmlApi.getInstance().read(computed.getXML()));
            policy.setAnnotatedXML(XmlApi.getInstance().read(annotated.getXML()));
        } catch (java.io.IOException e) {
            // the writers' own XML
            throw new IllegalStateException(e);
        }
    }

    private static XmlWriter createFunctionElement(XmlWriter parent, Function function, XmlSourcePolicy policy) {
        XmlWriter element = parent.createElement("Function");
        element.writeAttribute("file", policy.convertFileToReference(function.getFile()));
        element.writeAttribute("name", function.getName());
        if (function.getSpecializationName() != null) {
            element.writeAttribute("specialization", function.getSpecializationName());
        }
        return element;
    }

    /**
     * Reads back what {@link #serialize} wrote: the user's values always, the computed ones when
     * {@code restoreReferencedDocument}. Values of variables this model does not hold (yet) are read onto
     * stand-in variables that the subclass matches later ({@link #processTempVariables}).
     */
    @Override
    public void deserialize(XmlSourcePolicy policy, DeserializationExtender extender, boolean restoreReferencedDocument) {
        List<Variable> tempVariables = new ArrayList<Variable>();
        deserialize(policy.getAnnotatedXML(), policy, extender, false, tempVariables);
        if (restoreReferencedDocument) {
            deserialize(policy.getComputedXML(), policy, extender, true, tempVariables);
        }
        if (!tempVariables.isEmpty()) {
            processTempVariables(tempVariables);
        }
    }

    private void deserialize(@Nullable XmlReader root, XmlSourcePolicy policy, DeserializationExtender extender,
                             boolean computed, List<Variable> tempVariables) {
        if (root == null) {
            return;
        }
        for (XmlReader functionNode = root.getChild("Function"); functionNode.isPresent(); functionNode = functionNode.next()) {
            File file = policy.convertReferenceToFile(functionNode.readAttribute("file"));
            String name = functionNode.readAttribute("name");
            String specialization = functionNode.readAttribute("specialization");
            Function function = findFunction(file, name, specialization);
            boolean known = function != null;
            if (!known) {
                function = getFunctionFactory().createFunction(file, name, specialization);
            }
            for (XmlReader column = functionNode.getChild("Column"); column.isPresent(); column = column.next()) {
                extender.deserializeColumn(function, column, computed, this);
            }
            for (XmlReader variableNode = functionNode.getChild("Variable"); variableNode.isPresent(); variableNode = variableNode.next()) {
                String variableName = variableNode.readAttribute("name");
                Variable variable = known ? findVariable(function, variableName) : null;
                if (variable == null) {
                    variable = new DefaultVariable(function, variableName);
                    tempVariables.add(variable);
                }
                for (XmlReader column = variableNode.getChild("Column"); column.isPresent(); column = column.next()) {
                    extender.deserializeColumn(function, variable, column, computed, this);
                }
            }
        }
    }

    @Nullable
    private Function findFunction(File file, String name, @Nullable String specialization) {
        for (Function function : getFunctions()) {
            if (function.getFile().equals(file) && function.getName().equals(name)
                    && (specialization == null ? function.getSpecializationName() == null
                                               : specialization.equals(function.getSpecializationName()))) {
                return function;
            }
        }
        return null;
    }

    @Nullable
    private Variable findVariable(Function function, String name) {
        for (Variable variable : getVariables(function)) {
            if (variable.getName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    /**
     * Writes one value as a column element: its name, its type and its text. A null value writes nothing.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void serializeProperty(XmlWriter xmlWriter, String parentNodeName, String nodeName, Object property) {
        if (property == null) {
            return;
        }
        Converter<Object, String> converter = (Converter<Object, String>) fEnumConverters.get(property.getClass());
        XmlWriter column = xmlWriter.createElement("Column");
        column.writeAttribute("property", parentNodeName);
        column.writeAttribute("type", nodeName);
        column.writeText(converter != null ? converter.convert(property) : property.toString());
    }

    @Override
    public void serializeMatlabType(XmlWriter xmlWriter, MatlabType matlabType) {
        XmlWriter type = xmlWriter.createElement("MatlabType");
        type.writeAttribute("class", matlabType.getClassName());
        StringBuilder size = new StringBuilder();
        StringBuilder dynamic = new StringBuilder();
        int[] dimensions = matlabType.getSize();
        boolean[] flags = matlabType.getDynamicFlags();
        for (int i = 0; i < dimensions.length; i++) {
            size.append(i > 0 ? " " : "").append(dimensions[i]);
            dynamic.append(i > 0 ? " " : "").append(i < flags.length && flags[i] ? 1 : 0);
        }
        type.writeAttribute("size", size.toString());
        type.writeAttribute("dynamic", dynamic.toString());
        type.writeAttribute("complex", matlabType.isComplex());
    }

    @Override
    public <T extends Enum<T>> void setEnumConverter(Class<T> enumClass, Converter<T, String> enumConverter) {
        fEnumConverters.put(enumClass, enumConverter);
    }

    @Override
    public AbstractMap.SimpleEntry<String, String> deserializeColumnProperty(XmlReader xmlSource) {
        return new AbstractMap.SimpleEntry<String, String>(xmlSource.readAttribute("property"), xmlSource.readText());
    }

    @Override
    @Nullable
    public MatlabType deserializeMatlabType(XmlReader xmlSource) {
        XmlReader type = "MatlabType".equals(xmlSource.getCurrentElementName()) ? xmlSource : xmlSource.getChild("MatlabType");
        if (!type.isPresent()) {
            return null;
        }
        String[] size = type.readAttribute("size").trim().split(" +");
        String[] dynamic = type.readAttribute("dynamic").trim().split(" +");
        int[] dimensions = new int[size[0].isEmpty() ? 0 : size.length];
        boolean[] flags = new boolean[dimensions.length];
        for (int i = 0; i < dimensions.length; i++) {
            dimensions[i] = Integer.parseInt(size[i]);
            flags[i] = i < dynamic.length && "1".equals(dynamic[i]);
        }
        return new MatlabType(type.readAttribute("class"), dimensions, flags,
                              Boolean.parseBoolean(type.readAttribute("complex")));
    }

    /**
     * Writes the computed value of {@code var} to the computed XML and the user's value to the annotated XML.
     */
    @Override
    public <T> void serializeAnnotatedProperty(XmlWriter computedWriter, XmlWriter annotatedWriter, String parentName,
                                               String nodeName, AnnotatedMetadataTree<T> metadata, Variable var) {
        serializeProperty(computedWriter, parentName, nodeName, metadata.getComputedValues().get(var));
        serializeProperty(annotatedWriter, parentName, nodeName, metadata.getUserValues().get(var));
    }
}
