/*
 * Contract for applying layout requests with a request builder, cancelling and disposing, and
 * notifying registered observers of progress.
 */
package com.mathworks.toolbox.coder.nwfa.layout;

public interface LayoutApplicator {

    public boolean applyLayout(LayoutRequest request);

    public LayoutRequestBuilder getLayoutRequestBuilder();

    public void cancel();

    public boolean isActive();

    public void dispose();

    public void addApplicatorClient(ApplicatorObserver client);

    public void removeApplicatorClient(ApplicatorObserver client);
}
