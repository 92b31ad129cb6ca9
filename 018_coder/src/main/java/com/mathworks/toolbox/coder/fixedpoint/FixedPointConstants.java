/*
 * Holds the message-bus topic for fixed-point parameter changes, created once with its id and a
 * readable name and typed to FixedPointParamChange payloads.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessageTopics;
import com.mathworks.toolbox.coder.mlfb.messages.FixedPointParamChange;

public final class FixedPointConstants {
    private FixedPointConstants() {}

    public static final String FP_PARAM_CHANGE_TOPIC_ID = "fp-param-change";
    public static final MessageTopic<FixedPointParamChange> FP_PARAM_CHANGE_TOPIC =
            MessageTopics.newTopic(FP_PARAM_CHANGE_TOPIC_ID, "Fixed-Point Param Change", FixedPointParamChange.class, null, null, false);
}
