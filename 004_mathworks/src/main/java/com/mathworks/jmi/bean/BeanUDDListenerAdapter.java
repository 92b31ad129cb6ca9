/*
 * Base class for the listener adapters that ListenerClassServer generates at run time. Each
 * generated interface method passes its event object and its own method index to executeCallback,
 * which forwards them, with the stored bean and indexes, to the EventServer. When the adapter is
 * garbage-collected, finalize posts a finalize event carrying the bean index to MATLAB.
 */
package com.mathworks.jmi.bean;

public class BeanUDDListenerAdapter 
{
    public static final int BEAN_FIANLIZE_EVENT = 0;
    
    private EventServer fEventServer;
    private Object fBean;
    private int fBeanIndex;
    private int fEventIndex;
    
    public BeanUDDListenerAdapter(EventServer eventServer, 
                          Object bean, 
                          int beanIndex, 
                          int eventIndex)
    {
        fEventServer = eventServer;
        fBean = bean;
        fBeanIndex = beanIndex;
        fEventIndex = eventIndex;
    }
    
    /**
     * Final, so generated subclasses cannot override the dispatch.
     */
    public final void executeCallback(Object eventObject, int methodIndex) 
    {
        fEventServer.executeCallback(fBean, 
                                    fBeanIndex, 
                                    fEventIndex, 
                                    methodIndex,
                                    eventObject);
    }
    
    
    /*
    * This method is called when the adapter is finalized.
    */
    protected void finalize() throws Throwable {
        // notify MATLAB that finalization has started
        MatlabCallbackInterface.createMatlabEvent(BEAN_FIANLIZE_EVENT, 
                                                  new CallbackData(null, 
                                                  fBeanIndex, 
                                                  BEAN_FIANLIZE_EVENT, 
                                                  null));
    }
    
}
