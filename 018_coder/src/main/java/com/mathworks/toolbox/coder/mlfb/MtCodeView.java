package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.mb.MessageBus;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>The {@code CodeView} class provides access to data backing a user-selected MATLAB Function Block,
 * including such details as: model name, MATLAB Function Block SID, and the MATLAB Function Block name.</p>
 *
 * @see CodeViewObserver
 */
public interface MtCodeView {

    /**
     * Accepts null.
     */
    void setActiveConversionBlock(@Nullable BlockId blockId);

    /**
     * <p>Retrieve a reference to the Code View message bus.</p>
     */
    @NotNull
    MessageBus getMessageBus();

    /**
     * Information for the SUD itself, not for the active block.
     */
    @NotNull
    SimulinkBlockInfo getSudInfo();

    /**
     * The set of block ids in the SUD; never null, but may be empty.
     */
    @NotNull
    Set<BlockId> getSudBlockIds();

    /**
     * @return the selected block ID, else {@code null} if no block ID can be found.
     */
    @Nullable
    BlockId getActiveBlockId();

    @NotNull
    BlockHierarchy getBlockHierarchy();

    /**
     * Null when there is no active block.
     */
    @Nullable
    ConversionBlockModel getActiveBlockModel();

    /**
     * Carries no nullability annotation, unlike getActiveBlockId.
     */
    BlockId getInitialBlockId();

    /**
     * The model that holds all block models of the SUD.
     */
    @NotNull
    ConversionSudModel getSudModel();

    /**
     * <p>Shows the Code View when the view is not visible.</p>
     */
    void show();

    /**
     * <p>Hides the Code View when the view is visible.</p>
     */
    void hide();

    /**
     * <p>Brings the Code View to the front.</p>
     */
    void bringToFront();

    /**
     * <p>Dispose of all resources used by the Code View.</p>
     */
    void dispose();

    /**
     * @return {@code true} if the Code View has been disposed.
     * @see #dispose
     */
    boolean isDisposed();

    /**
     * <p>A dispose request has been sent, but {@link #dispose()} has not finished making changes
     * (hiding the frame and releasing resources).</p>
     */
    boolean isDisposing();

    /**
     * <p>Return {@code true} if the Code View is visible.</p>
     */
    boolean isVisible();

    /**
     * <p>Returns {@code true} if the Code View is ready to be displayed.</p>
     */
    boolean isReady();

    /**
     * <p>Execute a callback once the code view has initialized.</p>
     *
     * @param task The {@link CodeViewReadyTask} to run.
     */
    void whenReady(CodeViewReadyTask task);

    /**
     * <p>Execute a named callback once the code view has initialized.</p>
     *
     * @param asyncRoutineName A name for the given task.
     */
    void whenReady(String asyncRoutineName);

    /**
     * @return the observed code view ID.
     */
    int getViewId();

    /**
     * <p>Adds the specified observer to receive events from this Code View.</p>
     *
     * @param o The object implementing this observer interface is responsible for calling
     * {@link #removeCodeViewObserver} if the interested parties cease to listen, or if the observer
     * becomes obsolete.
     */
    void addCodeViewObserver(CodeViewObserver o);

    /**
     * <p>Removes the specified observer from this Code View.</p>
     */
    void removeCodeViewObserver(CodeViewObserver o);
}
