/*
 * Wraps a delegate LayoutManager so that layout changes in one bound container are animated
 * instead of applied at once. Each layoutContainer pass caches the current bounds and lets the
 * delegate set target bounds. It then sorts each child into a disappear, appear or move request,
 * restores the cached bounds, and hands the built request to a LayoutApplicator, which reports
 * progress back through ApplicatorObserverImpl. Pending additions and removals are kept in sets,
 * and a removed component leaves the container only when its REMOVE change is reported finished.
 * The create methods choose AnimatedLayout2 for LayoutManager2 delegates, and the constructor
 * installs the layout on the container.
 */
package com.mathworks.toolbox.coder.nwfa.layout;

import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.wfa.core.AnimationTrack;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

public class AnimatedLayout implements LayoutManager
{
    /**
     * Delegate that computes target bounds; size queries and component registration pass straight
     * to it.
     */
    private final LayoutManager fLayout;
    private final LayoutApplicator fApplicator;
    private final LayoutRequestBuilder fRequestBuilder;
    private final JComponent fContainer;
    private final ProxyEventDispatcher<ApplicatorObserver> fDispatcher;

    /**
     * Components whose appear animation has not finished; each is dropped in layoutFinished once
     * its ADD change completes.
     */
    private final Set<Component> fPendingAdditions;
    /**
     * Components asked to leave. They stay in the container until their REMOVE change finishes.
     */
    private final Set<Component> fPendingRemovals;
    /**
     * With the hide override on, holds invisible components that have already been sent a
     * disappear request, so each hide or show is animated only once.
     */
    private final Set<Component> fHidden;
    /**
     * Bounds captured at the start of layoutContainer. They serve as animation start points and
     * are used to undo the delegate's placement, and the map is emptied at the end of each pass.
     */
    private final Map<Component, Rectangle> fOrigBounds;
    /**
     * Set by an enclosing AnimatedLayout while it lays out its own container, so that
     * layoutContainer on this layout returns at once during that time.
     */
    private boolean fIgnore = false;
    private boolean fInstantAdds = false;
    
    /**
     * Passed to the request builder at the end of each pass through shouldCoalesce.
     */
    private boolean fCoalesce;
    private boolean fInstantaneous;
    private boolean fUseHideOverride;

    private InOutStrategy fInOutStrategy;
    private boolean fBusy;
    
    public static AnimatedLayout create( LayoutManager layout, JComponent container )
    {
        // The default applicator animates with the HILL track.
        return create( layout, container, new AnimatedLayoutApplicator( AnimationTrack.HILL ) );
    }
    
    public static AnimatedLayout create( LayoutManager layout, JComponent container, LayoutApplicator applicator )
    {
        // A LayoutManager2 delegate needs the wrapper that also implements LayoutManager2, so that
        // constraints and maximum size and alignment queries reach it.
        return (layout instanceof LayoutManager2) ? new AnimatedLayout2( (LayoutManager2)layout, container, applicator ) : new AnimatedLayout( layout, container, applicator );
    }
 
    protected AnimatedLayout( LayoutManager layout,
                              JComponent container,
                              LayoutApplicator applicator )
    {
        // Runs before any field is set. It throws IllegalArgumentException when this wrapper
        // implements LayoutManager2 but the delegate does not.
        assertCorrectWrapperUsed( layout );
        fLayout = layout;
        fApplicator = applicator;
        fContainer = container;
        fDispatcher = new ProxyEventDispatcher<>( ApplicatorObserver.class );
        //TODO: should probably make these maps that remember add/remove states and counts
        fPendingAdditions = new HashSet<>();
        fPendingRemovals = new HashSet<>();
        fHidden = new HashSet<>();
        fOrigBounds = new HashMap<>();
        fRequestBuilder = new LayoutRequestBuilder();
        // The observer completes pending additions and removals and relays applicator events to
        // this layout's own observers.
        fApplicator.addApplicatorClient( new ApplicatorObserverImpl() );
        // Binds the layout to this container; assertCorrectContainer rejects any other container
        // afterwards.
        container.setLayout( this );
        // The default in/out strategy is the BOX effect at the CENTER anchor; setInOutStrategy
        // replaces it and also passes the new strategy to the builder.
        setInOutStrategy( new StylizedInOutStrategy( InOutEffect.BOX, Anchor.CENTER ) );
    }
    
    private void assertCorrectWrapperUsed( LayoutManager layout )
    {
        if (this instanceof LayoutManager2 && !(layout instanceof LayoutManager2))
        {
            throw new IllegalArgumentException( "LayoutManager2 layouts must use AnimatedLayout2" );
        }
        if (!(this instanceof LayoutManager) && layout instanceof LayoutManager)
        {
            throw new IllegalArgumentException( "LayoutManager layouts that do not implement LayoutManager2 should use AnimatedLayout" );
        }
    }

    public void addApplicatorObserver( ApplicatorObserver observer )
    {
        fDispatcher.addObserver( observer );
    }

    public void removeApplicatorObserver( ApplicatorObserver observer )
    {
        fDispatcher.removeObserver( observer );
    }

    public void add( Component component )
    {
        add( component, null );
    }

    public void add( Component component, Object o )
    {
        // Marked before Container.add, so the next layoutContainer pass sees the component as
        // pending and requests an appear for it.
        fPendingAdditions.add( component );
        fContainer.add( component, o );
    }

    public void remove( Component component )
    {
        // The component is not taken out of the container here. revalidate leads to a pass that
        // requests its disappearance, and layoutFinished removes it once the REMOVE change
        // completes.
        fPendingRemovals.add( component );
        fContainer.revalidate();
    }
    
    public void removeAll(){
    	// Marks every current child through remove, so each call also revalidates the container.
    	Component[] c = fContainer.getComponents();
    	for(Component co : c) remove(co);
    }
    
    public boolean isMarkedForRemoval( Component component )
    {
        return fPendingRemovals.contains( component );
    }
    
    public InOutStrategy getInOutStrategy(){
    	return fInOutStrategy;
    }
    
    public AnimatedLayout setInOutStrategy( InOutStrategy strategy )
    {
    	fInOutStrategy = strategy;
        fRequestBuilder.inOutStrategy( strategy );
        return this;
    }
    
    public boolean isUseHideOverride()
    {
        return fUseHideOverride;
    }
    
    public boolean isActive(){
    	return fApplicator.isActive();
    }
    
    public AnimatedLayout setUseHideOverride( boolean useHideOverride )
    {
    	this.fUseHideOverride = useHideOverride;
        return this;
    }

    public boolean isCoalesce()
    {
        return fCoalesce;
    }
    
    public AnimatedLayout setCoalesce( boolean coalesce )
    {
        fCoalesce = coalesce;
        return this;
    }
    
    public void setInstantAdds(boolean instantAdds){
    	fInstantAdds = instantAdds;
    }
    
    /**
     * Returns the layout-wide flag; the component argument does not change the result.
     */
    public boolean isInstantaneous( Component component )
    {
        return fInstantaneous;
    }

    public AnimatedLayout setInstantaneous( boolean instantaneous )
    {
        fInstantaneous = instantaneous;
        return this;
    }

    public LayoutManager getLayoutDelegate()
    {
        return fLayout;
    }

    public final void addLayoutComponent( String string,
                                          Component component )
    {
    	// Only forwards to the delegate. Pending additions are recorded by add or, for
    	// LayoutManager2 delegates, by AnimatedLayout2.
    	this.fLayout.addLayoutComponent( string, component );
    }

    public void removeLayoutComponent( Component component )
    {
    	// Container.remove calls this, including the call made in layoutFinished after a
    	// component's animation out ends.
    	this.fLayout.removeLayoutComponent( component );
    }
    
    public Dimension preferredLayoutSize( Container container )
    {
        assertCorrectContainer( container );
        return this.fLayout.preferredLayoutSize( container );
    }

    public Dimension minimumLayoutSize( Container container )
    {
        assertCorrectContainer( container );
        return this.fLayout.minimumLayoutSize( container );
    }
    
    private void setIgnore( boolean ignore )
    {
    	fIgnore = ignore;
    }

    public void layoutContainer( Container container )
    {
        assertCorrectContainer( container );
        
        // Returns without building a request while an enclosing AnimatedLayout is laying out, or
        // when the container has no children.
        if (fIgnore || container.getComponentCount() == 0){
        	return;
        }
        
        // In instantaneous mode the delegate places components directly and no animation request
        // is built.
        if (shouldBeInstantaneous())
        {
            fLayout.layoutContainer( container );
            return;
        }
        
        // The AnimationPanel flag stays set for the whole pass and is cleared after the cached
        // bounds are restored.
        if(container instanceof AnimationPanel){
        	((AnimationPanel)container).setTemporaryIgnore(true);
        }
        
        //nested animated layouts are suspended while this container is laid out
        Collection<AnimatedLayout> cycleIgnore = new LinkedList<>();
        
        for (Component component : container.getComponents()){
        	
            // Nested animated layouts are suspended, so any layoutContainer call that reaches them
            // during this pass returns without building a request. They are released after the
            // bounds are restored.
            if(component instanceof Container && ((Container) component).getLayout() instanceof AnimatedLayout){
            	AnimatedLayout al = (AnimatedLayout)((Container) component).getLayout();
            	cycleIgnore.add(al);
            	al.setIgnore(true);
            }
            
            // Current bounds become the start points of the position requests below.
            fOrigBounds.put( component, component.getBounds() );
            
        }

        // The delegate moves the children to their target bounds; these are read back below and
        // then undone.
        fLayout.layoutContainer( container );
        for (Component component : container.getComponents())
        {
            // The first matching branch wins. A removal or newly hidden component disappears, a
            // pending addition or newly shown component appears, and anything else moves from its
            // cached to its new bounds. fHidden.add is true only the first time an invisible
            // component is seen, so on a later pass the same invisible component gets a position
            // request. fHidden.remove is true only when a hidden component becomes visible again.
            if (fPendingRemovals.contains( component )
                || (!component.isVisible() && isUseHideOverride() && fHidden.add( component )))
            { //with the hide override, newly hidden components disappear but stay in the container
                fRequestBuilder.disappear( component );
            }
            else if (fPendingAdditions.contains( component )
                     || (component.isVisible() && isUseHideOverride() && fHidden.remove( component )))
            {
                fRequestBuilder.appear( component, component.getBounds() );
            }
            else if (!isInstantaneous( component ))
            {
                fRequestBuilder.position( component, fOrigBounds.get( component ), component.getBounds() );
            }
        }
        
        
        //re-set all of the bounds to the cache values before the layout request is finished
        for (Map.Entry<Component, Rectangle> entry : fOrigBounds.entrySet())
        {
            // Putting the cached bounds back leaves each component at its start position, so the
            // applicator can move it toward the target over time.
            if (!isInstantaneous( entry.getKey()))
            {
                entry.getKey().setBounds( entry.getValue() );
            }
        }
        
        // Nested layouts are released only after their containers' bounds have been restored.
        for(AnimatedLayout al : cycleIgnore){
        	al.setIgnore(false);
        }
        
        if(container instanceof AnimationPanel){
        	((AnimationPanel)container).setTemporaryIgnore(false);
        }
        

        // The cache is emptied so that components which have left the container are not kept or
        // restored on later passes.
        fOrigBounds.clear();

        // getAndReset hands over the changes gathered in this pass and empties the builder for the
        // next one.
        fApplicator.applyLayout( fRequestBuilder.coalesce( shouldCoalesce() )
                                                .instantaneous(shouldBeInstantaneous())
                                                .getAndReset( container ));
    }

    protected void supportAddLayoutComponent( Component component )
    {
        // AnimatedLayout2 calls this when the container registers a component with constraints.
        fPendingAdditions.add( component );
    }
    
    protected boolean shouldCoalesce()
    {
        return isCoalesce();
    }

    protected boolean shouldBeInstantaneous()
    {
        return fInstantaneous;
    }

    protected final void assertCorrectContainer( Container container )
    {
        // Compared with equals against the bound container; any other container gets an
        // IllegalArgumentException.
        if (!fContainer.equals( container ))
        {
            throw new IllegalArgumentException( "JComponent argument is not equal to the bound container" );
        }
    }

    /**
     * Each progress event repaints the container so that intermediate bounds show, then the event
     * is forwarded to observers added through addApplicatorObserver.
     */
    private class ApplicatorObserverImpl implements ApplicatorObserver
    {
        public void layoutRequestBegan( LayoutRequest request )
        {
            fContainer.repaint();
            fDispatcher.getProxyDispatcher().layoutRequestBegan( request );
        }

        public void layoutBegun( Component component,
                                 LayoutRequest.ChangeType change )
        {
            fContainer.repaint();
            fDispatcher.getProxyDispatcher().layoutBegun( component, change );
        }
        
        public void layoutProgressed( Component component,
                                      LayoutRequest.ChangeType change,
                                      double completion )
        {
            fContainer.repaint();
            fDispatcher.getProxyDispatcher().layoutProgressed( component, change, completion );
        }

        public void layoutFinished( Component component,
                                    LayoutRequest.ChangeType change,
                                    boolean interrupted )
        {
            // fPendingRemovals.remove returns true only the first time, so the component is taken
            // out of the container once. Container.remove then calls removeLayoutComponent on this
            // layout.
            if (change == LayoutRequest.ChangeType.REMOVE && fPendingRemovals.remove( component ) )
            {
                fContainer.remove( component );
            }
            else if (change == LayoutRequest.ChangeType.ADD)
            {
                // Once dropped from the pending set, the component is treated as an ordinary moved
                // component on later passes.
                fPendingAdditions.remove( component );
            }

            component.repaint();
            fDispatcher.getProxyDispatcher().layoutFinished( component, change, interrupted );
        }
        
        public void applicatorIdleStateChanged( boolean idle )
        {
            fDispatcher.getProxyDispatcher().applicatorIdleStateChanged( idle );
        }
        
        public void layoutRequestFinished( LayoutRequest request,
                                           boolean nextLayoutQueued,
                                           boolean interrupted )
        {
            fContainer.repaint();
            fDispatcher.getProxyDispatcher().layoutRequestFinished( request, nextLayoutQueued, interrupted );
        }
    }
}
