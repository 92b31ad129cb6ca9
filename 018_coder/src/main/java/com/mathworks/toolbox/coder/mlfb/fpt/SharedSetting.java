/*
 * Links six fixed-point settings, each to a field name in a struct and to a parameter key in
 * property-change events. applyFromStruct copies a setting's struct field into the MlfbDataAdapter
 * through that constant's own doApplyFromStruct. publishChangeIfRelevant turns a property change
 * whose name is one of the parameter keys into a typed call on the fixed-point parameter topic,
 * followed by a settingSynchronized notice on the internal state topic. The static key set is
 * built from values() once all constants exist.
 */
package com.mathworks.toolbox.coder.mlfb.fpt;

import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.StructMappable;
import com.mathworks.toolbox.coder.mlfb.impl.MlfbDataAdapter;
import com.mathworks.toolbox.coder.mlfb.messages.FixedPointParamChange;
import com.mathworks.toolbox.coder.util.StructMapHelper;

import java.beans.PropertyChangeEvent;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum SharedSetting implements StructMappable {
    SAFETY_MARGIN("safetyMargin", "param.FixedPointSafetyMargin") {
        @Override
        public void doApplyFromStruct(@NotNull StructMapHelper struct, @NotNull MlfbDataAdapter adapter) {
            final double value = struct.getDouble(getStructField());
            // The adapter is only written when the value differs, using an exact double
            // comparison.
            if (value != adapter.getSafetyMargin()) {
                adapter.setSafetyMargin(value);
            }
        }

        @Override
        void doPublishChange(@NotNull FixedPointParamChange publisher,
                             @Nullable Object oldValue, @Nullable Object newValue)
        {
            // A missing old value is reported as 0.0; the new value may be any Number, but a null
            // new value throws a NullPointerException.
            publisher.safetyMarginChanged(oldValue != null ? ((Number) oldValue).doubleValue() : 0.0,
                                          ((Number) newValue).doubleValue());
        }
    },

    WORD_LENGTH("wordLength", "param.DefaultWordLength") {
        @Override
        void doApplyFromStruct(@NotNull StructMapHelper struct, @NotNull MlfbDataAdapter adapter) {
            adapter.setDefaultWordLength(struct.getInt(getStructField()));
        }

        @Override
        void doPublishChange(@NotNull FixedPointParamChange publisher,
                             @Nullable Object oldValue, @Nullable Object newValue)
        {
            // Unlike the safety margin, both values must be Integer instances; a null old value is
            // reported as 0.
            publisher.wordLengthChanged(oldValue != null ? ((Integer) oldValue).intValue() : 0,
                                        (Integer) newValue);
        }
    },

    FRACTION_LENGTH("fractionLength", "param.DefaultFractionLength") {
        @Override
        void doApplyFromStruct(@NotNull StructMapHelper struct, @NotNull MlfbDataAdapter adapter) {
            adapter.setDefaultFractionLength(struct.getInt(getStructField()));
        }

        @Override
        void doPublishChange(@NotNull FixedPointParamChange publisher,
                             @Nullable Object oldValue, @Nullable Object newValue)
        {
            publisher.fractionLengthChanged(oldValue != null ? ((Integer) oldValue).intValue() : 0,
                                            (Integer) newValue);
        }
    },

    SIGNEDNESS("signedness", "param.fptSignedness") {
        @Override
        void doApplyFromStruct(@NotNull StructMapHelper struct, @NotNull MlfbDataAdapter adapter) {
            adapter.setProposeSignedness(struct.getBoolean(getStructField()));
        }

        @Override
        void doPublishChange(@NotNull FixedPointParamChange publisher,
                             @Nullable Object oldValue, @Nullable Object newValue)
        {
            // The old value is not passed on; only the new Boolean is published.
            publisher.proposeSignednessChanged((Boolean) newValue);
        }
    },

    PROPOSE_FRACTION_LENGTH("proposeFractionLength", "param.FixedPointTypeProposalMode") {
        @Override
        void doApplyFromStruct(@NotNull StructMapHelper struct, @NotNull MlfbDataAdapter adapter) {
            adapter.setProposeFractionLengths(struct.getBoolean(getStructField()));
        }

        @Override
        void doPublishChange(@NotNull FixedPointParamChange publisher,
                             @Nullable Object oldValue, @Nullable Object newValue)
        {
            // The event carries an option string, not a boolean; only the propose-fraction-lengths
            // option maps to true, and any other option maps to false.
            publisher.proposeFractionLengthChanged(newValue.equals("option.FixedPointTypeProposalMode.ProposeFractionLengths"));
        }
    },

    FIMATH("fimath", "param.FixedPointFimath") {
        @Override
        void doApplyFromStruct(@NotNull StructMapHelper struct, @NotNull MlfbDataAdapter adapter) {
            // Applying this setting from a struct always throws, so callers must not route FIMATH
            // through applyFromStruct.
            throw new UnsupportedOperationException("Fimath cannot be applied so easily. :-(");
        }

        @Override
        void doPublishChange(@NotNull FixedPointParamChange publisher,
                             @Nullable Object oldValue, @Nullable Object newValue)
        {
            // Both values are forwarded as strings, with a null old value sent as the empty
            // string.
            publisher.fimathChanged(oldValue != null ? oldValue.toString() : "",
                                    newValue.toString());
        }
    },
    ;

    /**
     * Filled in the static block below; enum constants are constructed before that block runs, so
     * values() is complete there.
     */
    private static final Set<String> PARAM_KEYS = new HashSet<>();
    static {
        for (final SharedSetting setting : values()) {
            PARAM_KEYS.add(setting.getParamKey());
        }
    }


    private final String fFieldName;
    private final String fParamKey;


    SharedSetting(@NotNull String fieldName, @NotNull String paramKey) {
        fFieldName = fieldName;
        fParamKey = paramKey;
    }

    @Override
    @NotNull
    public final String getStructField() {
        return fFieldName;
    }

    @NotNull
    public String getParamKey() {
        return fParamKey;
    }

    public final void applyFromStruct(@NotNull StructMapHelper struct, @NotNull FixedPointDataAdapter adapter) {
        // With assertions off, an adapter of another type fails at the cast below with a
        // ClassCastException instead.
        assert adapter instanceof MlfbDataAdapter;
        struct.assertHas(getStructField());
        doApplyFromStruct(struct, (MlfbDataAdapter) adapter);
    }

    abstract void doApplyFromStruct(@NotNull StructMapHelper struct, @NotNull MlfbDataAdapter adapter);

    abstract void doPublishChange(@NotNull FixedPointParamChange publisher,
                                  @Nullable Object oldValue, @Nullable Object newValue);

    public static void publishChangeIfRelevant(@NotNull PropertyChangeEvent event, @NotNull MessageBus bus) {
        // A quick set lookup skips events for unrelated properties before the constants are
        // scanned.
        if (!PARAM_KEYS.contains(event.getPropertyName())) {
            return;
        }

        for (final SharedSetting setting : values()) {
            // The six parameter keys are distinct, so at most one setting matches and the loop
            // stops there.
            if (event.getPropertyName().equals(setting.getParamKey())) {
                setting.doPublishChange(bus.publisher(FunctionBlockConstants.FP_PARAM_CHANGE_TOPIC),
                                        event.getOldValue(), event.getNewValue());
                // The second topic is told the setting is synchronized only after the change has
                // been published.
                bus.publisher(FunctionBlockConstants.INTERNAL_STATE_TOPIC).settingSynchronized(setting, true);
                break;
            }
        }
    }

    @NotNull
    public static Set<String> getSharedSettingKeys() {
        // Returns a copy so callers cannot alter the lookup set that publishChangeIfRelevant uses.
        return new HashSet<>(PARAM_KEYS);
    }
}
