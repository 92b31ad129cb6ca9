/*
 * Stand-in for the host comparison tool's fixed edits view
 * (com.mathworks.comparisons.matlab.edits.ImmutableEditsView).
 */
package com.mathworks.comparisons.matlab.edits;

import com.mathworks.comparisons.util.Side;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class ImmutableEditsView implements EditsView {
    private final Map<Side, List<EditsParameter>> fParameters;

    private ImmutableEditsView(Map<Side, List<EditsParameter>> parameters) {
        fParameters = parameters;
    }

    @Override
    public List<EditsParameter> getParameters(Side side) {
        return Collections.unmodifiableList(fParameters.get(side));
    }

    public static class Builder {
        private final Map<Side, List<EditsParameter>> fParameters = new EnumMap<>(Side.class);

        public Builder() {
            for (Side side : Side.values()) {
                fParameters.put(side, new ArrayList<>());
            }
        }

        /** Adds the parameter of the side; a missing parameter (null) stays in its place. */
        public Builder addParameter(EditsParameter parameter, Side side) {
            fParameters.get(side).add(parameter);
            return this;
        }

        public ImmutableEditsView build() {
            return new ImmutableEditsView(fParameters);
        }
    }
}
