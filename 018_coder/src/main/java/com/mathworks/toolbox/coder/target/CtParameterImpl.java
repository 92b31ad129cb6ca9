/*
 * Holds the settings of one parameter as a mutable bean: setters fill it, and readers see it
 * through the CtParameter getters. Besides the typed values it keeps three other things: the raw
 * string map the values came from, the set of raw keys that had no typed field, and the set of
 * fields whose values were coerced. With these, callers can get back to the original text of any
 * entry. Most fields start null; store, enabled, visible and save-as-string start true, alignment
 * starts at 0, and both spans start as ZERO_RANGE.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.util.IntegerRange;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CtParameterImpl implements CtParameter {
    /**
     * Raw key-to-string map as given to setRawProperties, kept by reference; while it is null the
     * raw-field lookups return null for every key.
     */
    private Map<String, String> fRawProperties;
    /**
     * Keys from the raw map that were not mapped to a typed field; getUnmappedField answers only
     * for keys in this set.
     */
    private Set<String> fUnmappedProperties;
    private Set<CtRawField> fCoercedFields;
    private String fName;
    private String fTag;
    private String fIdentifier;
    private String fInitialValue;
    private String fData;
    private String fStorageKey;
    private String fValueType;
    private String fCallback;
    private String fValueRange;
    private List<String> fEntries;
    private CtWidgetType fWidgetType;
    private CtEchoMode fEchoMode;
    private IntegerRange fColSpan;
    private IntegerRange fRowSpan;
    private int fAlignment = 0;
    /**
     * Boxed so that a caller may set null; isEnabled and isVisible then return null instead of a
     * default.
     */
    private Boolean fEnabled = true;
    private Boolean fVisible = true;
    private boolean fStore;
    private boolean fSaveValueAsString = true;
    private boolean fRefreshDialog;
    private boolean fSettingsControllerMethod;

    CtParameterImpl() {
        fStore = true;
        fColSpan = IntegerRange.ZERO_RANGE;
        fRowSpan = IntegerRange.ZERO_RANGE;
    }

    public String getName() {
        return fName;
    }

    public CtWidgetType getWidgetType() {
        return fWidgetType;
    }

    public String getTag() {
        return fTag;
    }

    public String getIdentifier() {
        return fIdentifier;
    }

    public Boolean isEnabled() {
        return fEnabled;
    }

    public Boolean isVisible() {
        return fVisible;
    }

    public String getInitialValue() {
        return fInitialValue;
    }

    public String getData() {
        return fData;
    }

    public int getAlignment() {
        return fAlignment;
    }

    public boolean isRefreshDialog() {
        return fRefreshDialog;
    }

    public String getStorageKey() {
        return fStorageKey;
    }

    public boolean isStore() {
        return fStore;
    }

    public String getCallback() {
        return fCallback;
    }

    /**
     * Reports the flag set by setSettingsControllerMethod; no setter carries this getter's own
     * name.
     */
    public boolean isCallbackControllerMethod() {
        return fSettingsControllerMethod;
    }

    public boolean isSaveValueAsString() {
        return fSaveValueAsString;
    }

    public String getValueType() {
        return fValueType;
    }

    /**
     * Returns false when the value type was never set.
     * The match is case-sensitive, so "Callback" does not count.
     */
    public boolean isValueCallback() {
        return "callback".equals(getValueType());
    }

    @NotNull
    public IntegerRange getRowSpan() {
        return fRowSpan;
    }

    @NotNull
    public IntegerRange getColSpan() {
        return fColSpan;
    }

    @Nullable
    public List<String> getEntries() {
        return fEntries;
    }

    @Nullable
    public String getValueRange() {
        return fValueRange;
    }

    @Nullable
    public CtEchoMode getEchoMode() {
        return fEchoMode;
    }

    @Nullable
    public String getUnmappedField(String key) {
        // The key must be listed as unmapped and also be present in the raw map: with unmapped
        // {"Foo"} and raw {"Foo"="1", "Name"="x"}, "Foo" gives "1" while "Name" gives null.
        return fUnmappedProperties != null && fUnmappedProperties.contains(key) ? getRawField(key) : null;
    }

    @NotNull
    public Set<String> getUnMappedFields() {
        // Wraps the set read-only; when no set has been given it returns an empty set instead of
        // null.
        return fUnmappedProperties != null ? Collections.unmodifiableSet(fUnmappedProperties) : Collections.<String>emptySet();
    }

    @Nullable
    public String getRawField(String key) {
        return fRawProperties != null ? fRawProperties.get(key) : null;
    }

    @Nullable
    public String getRawField(CtRawField field) {
        // Looks up by the enum's raw key, so CtRawField.NAME reads the entry stored under "Name".
        return this.getRawField(field.getRawKey());
    }

    public boolean wasCoerced(CtRawField field) {
        // False for every field until setCoercedFields supplies a set.
        return fCoercedFields != null && fCoercedFields.contains(field);
    }

    @NotNull
    public String getDisplayLabel() {
        // The label is the name itself, so it follows every call to setName.
        return this.getName();
    }

    @Nullable
    public String getTooltip() {
        // No tooltip is kept for a parameter, so this is always null.
        return null;
    }

    public void setRawProperties(Map<String, String> rawParamMap) {
        fRawProperties = rawParamMap;
    }

    public void setUnmappedProperties(Set<String> fieldNames) {
        fUnmappedProperties = fieldNames;
    }

    public void setCoercedFields(Set<CtRawField> coercedFields) {
        fCoercedFields = coercedFields;
    }

    public void setName(String name) {
        fName = name;
    }

    public void setTag(String tag) {
        fTag = tag;
    }

    public void setInitialValue(String initialValue) {
        fInitialValue = initialValue;
    }

    public void setData(String data) {
        fData = data;
    }

    public void setStorageKey(String storageKey) {
        fStorageKey = storageKey;
    }

    public void setValueType(String valueType) {
        fValueType = valueType;
    }

    public void setCallback(String callback) {
        fCallback = callback;
    }

    public void setSettingsControllerMethod(boolean b) {
        fSettingsControllerMethod = b;
    }

    public void setEntries(List<String> entries) {
        // Stores a read-only view of the given list; a null list stays null, and getEntries then
        // returns null.
        fEntries = entries != null ? Collections.unmodifiableList(entries) : null;
    }

    public void setWidgetType(CtWidgetType widgetType) {
        fWidgetType = widgetType;
    }

    public void setEchoMode(CtEchoMode echoMode) {
        fEchoMode = echoMode;
    }

    public void setColSpan(IntegerRange range) {
        // Null falls back to ZERO_RANGE so the getter never returns null; setRowSpan below does
        // the same.
        fColSpan = range != null ? range : IntegerRange.ZERO_RANGE;
    }

    public void setRowSpan(IntegerRange range) {
        fRowSpan = range != null ? range : IntegerRange.ZERO_RANGE;
    }

    public void setValueRange(String valueRange) {
        fValueRange = valueRange;
    }

    public void setAlignment(int alignment) {
        fAlignment = alignment;
    }

    public void setEnabled(Boolean varToEnable) {
        fEnabled = varToEnable;
    }

    public void setVisible(Boolean visible) {
        fVisible = visible;
    }

    public void setStore(boolean b) {
        fStore = b;
    }

    public void setSaveValueAsString(boolean b) {
        fSaveValueAsString = b;
    }

    public void setIdentifier(String identifier) {
        fIdentifier = identifier;
    }

    public void setRefreshDialog(boolean refreshDialog) {
        fRefreshDialog = refreshDialog;
    }
}
