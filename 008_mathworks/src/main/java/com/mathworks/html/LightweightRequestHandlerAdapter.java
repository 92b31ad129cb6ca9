/*
 * Base for adapters that register LightweightRequestHandler objects. Each instance owns one
 * AggregateLightweightRequestHandler, created in the constructor, which receives every add and
 * remove. Subclasses reach it through getAggregateRequestHandler. The static factory returns an
 * anonymous subclass that adds nothing.
 */
package com.mathworks.html;

public abstract class LightweightRequestHandlerAdapter {
    private final AggregateLightweightRequestHandler fAggregateRequestHandler;

    protected LightweightRequestHandlerAdapter() {
        fAggregateRequestHandler = new AggregateLightweightRequestHandler();
    }

    public void addLightweightRequestHandler(final LightweightRequestHandler requestHandler){
        fAggregateRequestHandler.addLightweightRequestHandler(requestHandler);
    }
    
    public void removeLightweightRequestHandler(final LightweightRequestHandler requestHandler){
        fAggregateRequestHandler.removeLightweightRequestHandler(requestHandler);
    }

    protected LightweightRequestHandler getAggregateRequestHandler() {
        return fAggregateRequestHandler;
    }

    static LightweightRequestHandlerAdapter getDummyRequestHandlerAdapter() {
        return new LightweightRequestHandlerAdapter() {};
    }
}
