package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Method interface for propagating fixed-point parameter changes through the
 * application.
 */
public interface FixedPointParamChange
{
    /**
     * Respond to a fixed-point parameter change.
     *
     * @param attr         Attribute whose value changed.
     * @param oldValue     Old attribute value.
     * @param newValue     New attribute value.
     */
    @MessagingMethod(parameters = { "key", "oldValue", "newValue" })
    void fixedPointParamChanged(@NotNull String attr,
                                @Nullable Object oldValue,
                                @Nullable Object newValue);

    /**
     * Respond to a FIMATH change in the <i>current</i> base workspace.
     *
     * @param oldFimath         Old FIMATH string (MATLAB syntax).
     * @param newFimath         New FIMATH string (MATLAB syntax).
     */
    @MessagingMethod(parameters = { "oldFimath", "fimath" })
    void fimathChanged(@Nullable String oldFimath, @Nullable String newFimath);

    /**
     * Respond to a word-length change in the <i>current</i> base workspace.
     *
     * @param oldWordLen         Old value.
     * @param newWordLen         New value.
     */
    @MessagingMethod(parameters = { "oldWordLength", "wordLength" })
    void wordLengthChanged(int oldWordLen, int newWordLen);

    /**
     * Respond to a fraction-length change in the <i>current</i> base
     * workspace.
     *
     * @param oldFracLen         Old value.
     * @param newFracLen         New value.
     */
    @MessagingMethod(parameters = { "oldFractionLength", "fractionLength" })
    void fractionLengthChanged(int oldFracLen, int newFracLen);

    /**
     * Respond to a safety-margin change in the <i>current</i>
     * base workspace.
     *
     * @param oldSafetyMargin    Old value.
     * @param newSafetyMargin    New value.
     */
    @MessagingMethod(parameters = { "oldSafetyMargin", "safetyMargin" })
    void safetyMarginChanged(double oldSafetyMargin, double newSafetyMargin);


    /**
     * Respond to a propose-signedness change in the <i>current</i> base
     * workspace.
     *
     * @param newPropSign        New value.
     */
    @MessagingMethod(parameters = { "proposeSignedness" })
    void proposeSignednessChanged(boolean newPropSign);


    /**
     * Respond to a propose-fraction-length change in the <i>current</i> base
     * workspace.
     *
     * @param newPropFracLen     New value.
     */
    @MessagingMethod(parameters = { "proposeFractionLength" })
    void proposeFractionLengthChanged(boolean newPropFracLen);


    /**
     * Respond to the app providing new replacements for a block.
     *
     * @param sudId          SID of the block to change.
     * @param replacements   New replacement map.
     */
    @MessagingMethod(parameters = { "block", "replacements" })
    void blockReplacementsChanged(@NotNull BlockId sudId,
                                  @NotNull String replacements);

    /**
     * Respond to the app providing new replacements for blocks under a
     * particular SUD.
     *
     * @param sudId          SID of the SUD to change.
     * @param replacements   New replacement map.
     */
    @MessagingMethod(parameters = { "sud", "replacements" })
    void sudReplacementsChanged(@NotNull BlockId sudId,
                                @NotNull String replacements);

    /**
     * Respond to a type proposal being added to CodeView.
     *
     * @param blockId        Source block.
     * @param run            Target run.
     * @param functionId     Target function
     * @param varName        Target variable name.
     * @param varSpec        Target variable specialization.
     * @param oldType        Prior proposal value.
     * @param newType        Current proposal value.
     */
    @MessagingMethod(parameters = { "mlfb", "run", "functionId", "varName", "varSpecialization", "oldType", "proposedType" })
    void proposedTypeAnnotated(@NotNull BlockId blockId,
                               @NotNull String run,
                               @NotNull String functionId,
                               @NotNull String varName,
                               int varSpec,
                               @Nullable String oldType,
                               @Nullable String newType);

}
