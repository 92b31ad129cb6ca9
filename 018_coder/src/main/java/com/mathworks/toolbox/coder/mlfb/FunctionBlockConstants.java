package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.fixedpoint.FixedPointConstants;
import com.mathworks.toolbox.coder.mb.MessagePropagationPolicy;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.mb.MessageTopics;
import com.mathworks.toolbox.coder.mlfb.messages.BlockHierarchyOp;
import com.mathworks.toolbox.coder.mlfb.messages.CodeViewActionTrigger;
import com.mathworks.toolbox.coder.mlfb.messages.CodeViewManipulation;
import com.mathworks.toolbox.coder.mlfb.messages.CodeViewStateChange;
import com.mathworks.toolbox.coder.mlfb.messages.FixedPointParamChange;
import com.mathworks.toolbox.coder.mlfb.messages.InternalCodeViewStateChange;
import com.mathworks.toolbox.coder.mlfb.messages.MlfbBackendPush;
import com.mathworks.toolbox.coder.mlfb.messages.SimulinkStateUpdate;
import com.mathworks.toolbox.coder.mlfb.messages.StateflowUiUpdate;

/**
 * Global configuration parameters for the MATLAB Function Block API.
 */
public final class FunctionBlockConstants
{
    // Cannot instantiate
    private FunctionBlockConstants(){}



    // Message Bus Topics
    /** Fires when MLFB block content should updating */
    public static final String STATEFLOW_UI_UPDATE_TOPIC_ID = "mlfb-block-stateflow-ui-update";
    /**
     * Each topic is created once, at class initialization, and pairs its ID string with the
     * message class carried on it.
     */
    public static final MessageTopic< StateflowUiUpdate > STATEFLOW_UI_UPDATE_TOPIC = MessageTopics
            .newTopic( STATEFLOW_UI_UPDATE_TOPIC_ID, StateflowUiUpdate.class );

    /** Message bus topic for backend events */
    public static final String BACKEND_PUSH_TOPIC_ID = "mlfb-backend-push-notification";
    public static final MessageTopic< MlfbBackendPush > BACKEND_PUSH_TOPIC =
            MessageTopics.newTopic( BACKEND_PUSH_TOPIC_ID, MlfbBackendPush.class );

    /** Message bus topic for events that have changed the params that affect fixed-point conversion */
    public static final String FP_PARAM_CHANGE_TOPIC_ID = "fp-param-change";
    /**
     * This is the same topic object as FixedPointConstants.FP_PARAM_CHANGE_TOPIC and is not built
     * from FP_PARAM_CHANGE_TOPIC_ID here. Publishers and subscribers using either constant share
     * one topic.
     */
    public static final MessageTopic< FixedPointParamChange > FP_PARAM_CHANGE_TOPIC = FixedPointConstants.FP_PARAM_CHANGE_TOPIC;

    /** Message bus topic for events that initiate a state change in code views */
    public static final String VIEW_STATE_TOPIC_ID = "mlfb-code-view-state";
    public static final MessageTopic< CodeViewStateChange > VIEW_STATE_TOPIC = MessageTopics.newTopic( VIEW_STATE_TOPIC_ID, CodeViewStateChange.class );

    /** Message bus topic for Simulink state change events that affect the underlying Simulink model. */
    public static final String SIMULINK_STATE_TOPIC_ID = "mlfb-simulink-state";
    public static final MessageTopic< SimulinkStateUpdate > SIMULINK_STATE_TOPIC = MessageTopics.newTopic( SIMULINK_STATE_TOPIC_ID, SimulinkStateUpdate.class );

    /** Message bus topic for code view manipulation messages. */
    public static final String VIEW_MANIPULATION_TOPIC_ID = "mlfb-code-view-manipulation";
    public static final MessageTopic< CodeViewManipulation > VIEW_MANIPULATION_TOPIC = MessageTopics.newTopic( VIEW_MANIPULATION_TOPIC_ID, CodeViewManipulation.class );

    /** Message bus topic for code view internal state operations. */
    public static final String INTERNAL_STATE_TOPIC_ID = "mlfb-code-view-internal-state";
    public static final MessageTopic< InternalCodeViewStateChange > INTERNAL_STATE_TOPIC = MessageTopics.newTopic( INTERNAL_STATE_TOPIC_ID, InternalCodeViewStateChange.class );

    /** Message bus topic for code view UI actions that trigger operations in other views. */
    public static final String ACTION_TRIGGER_TOPIC_ID = "mlfb-code-view-action-trigger";
    /**
     * Unlike the other topics, this one passes an explicit null propagation policy and a true
     * flag. The cast selects the overload that takes a MessagePropagationPolicy.
     */
    public static final MessageTopic< CodeViewActionTrigger > ACTION_TRIGGER_TOPIC = MessageTopics.newTopic( ACTION_TRIGGER_TOPIC_ID, CodeViewActionTrigger.class, (MessagePropagationPolicy) null, true );

    /** Fires when code views need to be updated with hierarchy change operations */
    public static final String BLOCK_HIERARCHY_OP_TOPIC_ID = "mlfb-code-view-hierarchy-op";
    public static final MessageTopic< BlockHierarchyOp > BLOCK_HIERARCHY_OP_TOPIC = MessageTopics.newTopic( BLOCK_HIERARCHY_OP_TOPIC_ID, BlockHierarchyOp.class );

    /**
     * Volatile lets a change made on one thread be seen by readers on other threads without
     * locking. The value starts as false.
     */
    private static volatile boolean sTwoViews = false;

    /**
     * Only the flag changes here. Anything that reads it must call isShowTwoViews() again to see
     * the new value.
     */
    public static void setShowTwoViews( boolean showTwoViews ){ sTwoViews = showTwoViews; }
    public static boolean isShowTwoViews(){ return sTwoViews; }

}
