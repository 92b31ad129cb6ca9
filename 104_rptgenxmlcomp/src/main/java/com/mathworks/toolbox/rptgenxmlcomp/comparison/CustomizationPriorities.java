package com.mathworks.toolbox.rptgenxmlcomp.comparison;

/**
 * Named priorities for customizations. These should be provided as the <i>priority</i> value when
 * registering/storing customizations. To be compared against <code>int</code>, so ensure all
 * options have a unique value.
 */
public class CustomizationPriorities {

    /**
     * Each level is one above the previous, giving BASIC 1, MEDIUM 2 and HIGH 3, so the levels
     * order as BASIC < MEDIUM < HIGH.
     */
    public static final int BASIC = 1;
    public static final int MEDIUM = BASIC + 1;
    public static final int HIGH = MEDIUM + 1;

    private CustomizationPriorities() {
    }
}
