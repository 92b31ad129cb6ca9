package com.mathworks.toolbox.distcomp.pmode.io;

import com.mathworks.toolbox.distcomp.pmode.shared.CommunicationObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.JoinInfo;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageRegistry;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.Pair;
import com.mathworks.toolbox.parallel.util.concurrent.Awaitable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The group interface for all communication groups.
 */
public interface CommunicationGroup extends OutputGroup, ReturnGroup {

    /**
     * Set the dispatcher for the input messages and the executor that will be
     * used to process the messages.
     *
     * @param dispatcher the dispatcher to handle input messages.
     * @param executor   the executor to process the messages.
     *
     * @return an awaitable for the dispatcher change.
     */
    Awaitable setDispatcher(Dispatcher<Message> dispatcher, ExecutorService executor);
    
    /**
     * Add new connection on the fly.
     *
     * @param connection to add.
     */
    void addConnection(Connection connection);

    /**
     * Remove server connection.
     *
     * @param server is the server for which the connection needs to be removed.
     */
    void removeInstance(final Instance server);
    
    /**
     * Adds a communication observer.
     * 
     * @param o The observer to attach.
     */
    void addCommunicationObserver(CommunicationObserver o);
    
    /**
     * Removes an already-attached communication observer.
     * 
     * @param o The observer to detach.
     */  
    void removeCommunicationObserver(CommunicationObserver o);
    
    
    /**
     * Get the number of bytes transferred to each instance.
     * 
     * @return a pair of byte counts per instance.
     */
    Map<Instance, Pair<Long,Long>> getBytesTransferredToInstances();
    

    public static final class CommunicationGroupBuilder {

        private CommunicationGroupBuilder() {
        }

        private static Method getBuildMethod(
            final Class<? extends CommunicationGroup> groupClass) {
            
            final Method build;
            try {
                build = groupClass.getMethod("build", new Class<?>[]{
                    ErrorHandler.class, 
                    ObservableMessageRegistry.class, 
                     Instance.class});
                return build;

            } catch (final NoSuchMethodException ex) {
                throw new IllegalArgumentException(groupClass.getSimpleName() +
                                                   "'s build() method not available: " +
                                                   ex.getMessage());
            } 
        }

        /**
         * Get a communication group based on no other information than the join info
         * provided.
         *
         * @param joinInfo       the info that allows for the creation of the comm group
         * @param errorHandler   the error handler
         * @param msgRegistry    the message registry
         * @param destinationForInterruptReason the instance passed to the group's build method
         * @return the communication group built by the group implementation
         */
        public static CommunicationGroup buildCommunicationGroup(
            final JoinInfo joinInfo,
            final ErrorHandler errorHandler,
            final ObservableMessageRegistry msgRegistry,
            final Instance destinationForInterruptReason) {

            @SuppressWarnings("rawtypes")
            final Class groupImplementation = joinInfo.getGroupImplementation();
            //
            // Needed since 'build' is not implemented by the interface
            //
            final Method build = getBuildMethod(groupImplementation);

            try {
                return (CommunicationGroup) build.invoke(groupImplementation,
                                                         errorHandler,
                                                         msgRegistry,
                                                         destinationForInterruptReason
                );

            } catch (final IllegalAccessException ex) {
                throw new IllegalArgumentException(groupImplementation.getSimpleName() +
                                                   "'s build() method is not accessible: " +
                                                   ex.getMessage());

            } catch (final InvocationTargetException ex) {
                throw new IllegalArgumentException(groupImplementation.getSimpleName() +
                                                   "'s build() method threw an exception: " +
                                                   ex.getCause(), ex.getCause());
            }
        }
    }
}
