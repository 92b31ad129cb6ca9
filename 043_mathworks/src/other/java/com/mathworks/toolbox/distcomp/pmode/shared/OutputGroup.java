package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * OutputGroup provides an abstraction of a group of output streams, to which the client
 * or labs can write.
 *
 */
public interface OutputGroup {

    /**
     * Send the specified message to all destinations in this OutputGroup
     *
     * @param message the message to be sent
     */
    void sendToAll(Message message);

    /**
     * Send the specified observable message to all destinations in this OutputGroup
     *
     * @param observableMessage the observable message to be sent
     * @param messageObserver the observer for update after
     *        message processing is done remotely.
     */
    void sendToAll(ObservableMessage observableMessage,
                   MessageObserver messageObserver);

    /**
     * Send an observable message to a particular remote process.
     *
     * @param remoteProcess the process instance to send the message
     * @param observableMessage the observable message to be sent
     * @param messageObserver the observer for update after
     *        message processing is done remotely.
     */
    void sendTo(ProcessInstance remoteProcess,
                ObservableMessage observableMessage,
                MessageObserver messageObserver);

    /**
     * Send a message to a particular remote process
     *
     * @param remoteProcess the process instance to send the message
     * @param message the message to be sent     
     */
    void sendTo(ProcessInstance remoteProcess, Message message);

    /**
     * Close down the streams associated with each destination in this OutputGroup
     */
    void closeStreams();

    /**
     * Return the number of labs in the ProcessGroup
     *
     * @return number of labs in ProcessGroup
     */
    @Deprecated
    int getNumDestinations();
}
