package com.mathworks.toolbox.coder.target;

import com.mathworks.toolbox.coder.util.IntegerRange;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only description of one target parameter. Raw attribute values as received from XML are
 * available through getRawField.
 */
public interface CtParameter {

    String TAG_PREFIX = "Tag_ConfigSet_CoderTarget_";

    @NotNull String getName();
    CtWidgetType getWidgetType();
    @NotNull String getTag();
    String getIdentifier();
    @Nullable Boolean isEnabled();
    @Nullable Boolean isVisible();
    String getInitialValue();
    String getData();
    int getAlignment();
    boolean isRefreshDialog();
    /**
     * Period-separated path that CtDataMap uses to create this parameter's node. A key that is a
     * prefix of another key makes the shorter one a container.
     */
    String getStorageKey();
    boolean isStore();
    @NotNull String getCallback();
    boolean isCallbackControllerMethod();
    boolean isSaveValueAsString();
    @Nullable String getValueType();
    boolean isValueCallback();
    @NotNull IntegerRange getRowSpan();
    @NotNull IntegerRange getColSpan();
    @Nullable List<String> getEntries();
    @Nullable String getValueRange();
    @Nullable CtEchoMode getEchoMode();
    @Nullable String getUnmappedField(String qName);
    @NotNull Set<String> getUnMappedFields();

    /**
     * @param qName XML attribute-name, never null.
     * @return The value for the given field, or {@code null}.
     */
    @Nullable String getRawField(String qName);

    /**
     * @return The raw value as it was received from XML for given field.
     */
    @Nullable String getRawField(CtRawField rawField);

    boolean wasCoerced(CtRawField field);

    @NotNull String getDisplayLabel();

    @Nullable String getTooltip();

}
