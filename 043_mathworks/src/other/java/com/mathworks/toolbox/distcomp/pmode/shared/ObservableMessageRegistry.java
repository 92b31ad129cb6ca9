package com.mathworks.toolbox.distcomp.pmode.shared;

/**
 * ObservableMessageRegistry is used to register listeners for ObservableMessages.
 *
 */
public interface ObservableMessageRegistry {

    /**
     * Associate an <code>ObservableMessage</code> with a corresponding
     * <code>ReturnMessage</code><code>Observer</code>. The association may 
     * involve 1 or many labs.
     *
     * @param observable the observable we are interested in.
     * @param sourceLab the process from which the observable was set (always
     *        the client).
     * @param observer the observer that receives the update when the
     *        observable up is done.
     */
    void addReturnMessageObserver(ObservableMessage observable,
                                  ProcessInstance sourceLab,
                                  MessageObserver observer);

    /**
     * Attach a dispatcher to a given <code>ObservableMessageRegistry</code>.
     *
     * @return dispatcher for all <code>ReturnMessage</code>s destined for
     *         anyone registered with the <code>ObservableMessageRegistry</code>.
     */
    Dispatcher<ReturnMessage> getDispatcher();

    /**
     * Destroy this ObservableMessageRegistry, removing any references to stored data
     */
    void destroy();
}
