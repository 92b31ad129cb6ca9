/*
 * Lists the two replacement kinds, each pairing a strategy id from FunctionReplacementStrategies
 * with a localized name. Each constant overrides createStrategy to build a new strategy of its own
 * kind with default property values.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.mathworks.toolbox.coder.plugin.CoderResources;

import org.jetbrains.annotations.NotNull;

public enum FunctionReplacementType {
    USER_DEFINED(FunctionReplacementStrategies.USER_DEFINED_STRATEGY_KEY,
                 "f2f.functionReplacement.strategy.userDefined") { //$NON-NLS$
        @Override
        public FunctionReplacementStrategy createStrategy() {
            return new FunctionReplacementStrategies.UserDefined();
        }
    },

    LOOKUP_TABLE(FunctionReplacementStrategies.LOOKUP_TABLE_STRATEGY_KEY,
                 "f2f.functionReplacement.strategy.lookupTable") { //$NON-NLS$
        @Override
        public FunctionReplacementStrategy createStrategy() {
            return new FunctionReplacementStrategies.LookupTable();
        }
    };

    private final String fStrategyId;
    private final String fName;

    private FunctionReplacementType(final @NotNull String strategyId, final @NotNull String nameKey) {
        fStrategyId = strategyId;
        // The display name is looked up once, when the enum is initialized, not on each call.
        fName = CoderResources.getString(nameKey);
    }

    public String getStrategyId() {
        return fStrategyId;
    }

    public String getStrategyName() {
        return fName;
    }

    /**
     * Returns a fresh strategy on each call, so callers can change its properties without
     * affecting other sites.
     */
    public abstract FunctionReplacementStrategy createStrategy();
}
