package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.common.icons.CommonIcon;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.desk.DTMenuMergeTag;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.EnumSet;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * {@link Actions} provides and manages a set of standard actions for cut, copy, etc.
 * 
 * The actions are provided for convenience, so that a single menu merge tag can be used by clients
 * to merge menu items automatically.
 * 
 */
class Actions
{
    
    //
    // ENUMS and INTERFACES
    //
    
    enum Type
    {
        /**
         * The focus-based types, CUT to SELECT_ALL, are served by proxies. The rest come from
         * registered contributors.
         */
        UNDO,
        CUT,
        COPY,
        PASTE,
        SELECT_ALL,
        DELETE,
        CLEAR_OUTPUT,
        CLEAR_ALL_OUTPUT,
        CLEAR_HISTORY,
        DISPLAY_LABS,
        TARGET_LABS,
        SINGLE_OUTPUT,
        TILE_OUTPUT,
        TAB_OUTPUT,
        COMMANDS_IN_OUTPUT
    }
    
    interface Contributor
    {
        Action getAction( Type aType );
        
        Component getActionFocusComponent();
    }
    
    //
    // MEMBERS
    //
    
    private EnumMap< Type, Action > fActionMap = new EnumMap< Type, Action >( Type.class );
    
    /**
     * Contributors are held weakly, so registering does not keep them alive. A collected one is
     * dropped on the next getAction lookup.
     */
    private EnumMap< Type, WeakReference< Contributor >> fContributorMap = new EnumMap< Type, WeakReference< Contributor >>( Type.class );
    
    /** Set of all actions that should be focus-based. */
    private EnumSet< Type > fFocusBasedTypes = EnumSet.of( Type.CUT, Type.COPY, Type.PASTE,
        Type.SELECT_ALL );
    
    //
    // CONSTANTS
    //
    
    private static final String CONTRIBUTOR_PROPERTY = "Contributor"; //$NON-NLS-1$
    
    //
    // CONSTRUCTORS
    //
    
    Actions()
    {
        // Every focus-based type gets a proxy ChildAction here. The casts in ActionFocusListener
        // rely on all four being present.
        super();
        fActionMap.put( Type.CUT, new CutAction() );
        fActionMap.put( Type.COPY, new CopyAction() );
        fActionMap.put( Type.PASTE, new PasteAction() );
        fActionMap.put( Type.SELECT_ALL, new SelectAllAction() );
    }
    
    //
    // QUERIES
    //
    
    boolean isFocusBased( Type type )
    {
        return fFocusBasedTypes.contains( type );
    }

    //
    // ACTIONS
    //
    
    void registerContribution( Type type, Contributor contributor )
    {
        // If the action is focus based, add a listener to the client component that
        // can switch contributors. Otherwise, add the contributor as this action's delegate.
        if ( isFocusBased( type ) )
        {
            // The listener keeps a strong reference to the contributor, so the contributor lives
            // as long as the component. Each call adds another listener.
            final Component component = contributor.getActionFocusComponent();
            component.addFocusListener( new ActionFocusListener( contributor ) );
        }
        else
        {
            // A later contributor for the same type replaces the earlier one, but only if no
            // action has yet been cached for that type.
            fContributorMap.put( type, new WeakReference< Contributor >( contributor ) );
        }
    }
    
    /**
     * If we have registered a contributor for this {@link Actions.Type}, ask it for the action and
     * store the result. The same action will be returned from then on.
     * 
     * <p>
     * If no contributor has been registered, or it provides no action, <code>null</code> is returned
     * and nothing is stored.
     */
    Action getAction( Type type )
    {
        // Focus-based types always hit here and return their proxy. Once an action is cached, the
        // contributor is no longer consulted and the action is held strongly.
        Action action = fActionMap.get( type );
        
        if ( action == null )
        {
            final WeakReference< Contributor > ref = fContributorMap.get( type );
            Contributor contributor = null;
            if ( ref != null )
            {
                contributor = ref.get();
                
                if ( contributor == null )
                {
                    // garbage collected
                    fContributorMap.remove( type );
                }
            }
            
            if ( contributor != null )
            {
                action = contributor.getAction( type );
                
                if ( action != null )
                {
                    fActionMap.put( type, action );
                }
            }
        }
        
        return action;
    }
    
    //
    // NESTED CLASSES
    //
    
    /**
     * {@link FocusListener} which enables the contributor which has acquired the focus (only for
     * focus based actions like copy, cut, paste, etc).
     * 
     */
    private class ActionFocusListener implements FocusListener
    {
        Contributor iContributor;

        ActionFocusListener( Contributor aContributor )
        {
            super();
            iContributor = aContributor;
        }

        public void focusGained( FocusEvent aFocusEvent )
        {
            for ( Type type : fFocusBasedTypes )
            {
                // Types this contributor returns null for keep their current parent.
                final Action action = iContributor.getAction( type );
                if ( action != null )
                {
                    // Tags the action with its contributor so that focusLost can tell whether the
                    // proxy still points at it.
                    action.putValue( CONTRIBUTOR_PROPERTY, iContributor );
                    final ChildAction proxyAction = (ChildAction)fActionMap.get( type );
                    proxyAction.setParent( action );
                }
            }
        }

        public void focusLost( FocusEvent aFocusEvent )
        {
            if ( aFocusEvent.isTemporary() )
            {
                // We don't need to handle temporary losses of focus.
                return;
            }
            
            for ( Type type : fFocusBasedTypes )
            {
                final ChildAction proxyAction = (ChildAction)fActionMap.get( type );
                final Action parentAction = proxyAction.getParent();
                // Checking the tag stops a late focus loss from detaching an action that another
                // component's focus gain has already installed.
                if ( parentAction != null && parentAction.getValue( CONTRIBUTOR_PROPERTY ) == iContributor )
                {
                    proxyAction.setParent( null );
                    // The proxy stays disabled until a contributor with that action gains focus.
                    proxyAction.setEnabled( false );
                }
            }
        }
    }
    
    private static class CutAction extends ChildAction
    {
        CutAction()
        {
            // Starts with no parent and disabled. Focus on a contributor installs the real action.
            super( null );
            
            setName( MJUtilities.intlString( "action.Cut" ) ); //$NON-NLS-1$
            setComponentName( "Cut" ); //$NON-NLS-1$
            setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_X, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK ) );
            setButtonOnlyIcon( CommonIcon.CUT.getIcon() );
            
            DTMenuMergeTag.CUT.setTag( CutAction.this );
            
            setEnabled( false );
        }
        
    }
    
    private static class CopyAction extends ChildAction
    {
        
        CopyAction()
        {
            super( null );
            
            setName( MJUtilities.intlString( "action.Copy" ) ); //$NON-NLS-1$
            setComponentName( "Copy" ); //$NON-NLS-1$
            setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_C, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK ) );
            setButtonOnlyIcon( CommonIcon.COPY.getIcon() );
            
            DTMenuMergeTag.COPY.setTag( CopyAction.this );
            
            setEnabled( false );
        }
        
    }
    
    private static class PasteAction extends ChildAction
    {
        PasteAction()
        {
            super( null );
            
            setName( MJUtilities.intlString( "action.Paste" ) ); //$NON-NLS-1$
            setComponentName( "Paste" ); //$NON-NLS-1$
            setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_V, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK ) );
            setButtonOnlyIcon( CommonIcon.PASTE.getIcon() );
            
            DTMenuMergeTag.PASTE.setTag( PasteAction.this );
            
            setEnabled( false );
        }
        
    }
    
    private static class SelectAllAction extends ChildAction
    {
        
        SelectAllAction()
        {
            super( null );
            
            setName( MJUtilities.intlString( "action.SelectAll" ) ); //$NON-NLS-1$
            setComponentName( "SelectAll" ); //$NON-NLS-1$
            
            DTMenuMergeTag.SELECT_ALL.setTag( SelectAllAction.this );
            
            setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_A, KeyStrokeUtils.MENU_SHORTCUT_KEY_MASK ) );
            setEnabled( false );
        }
        
    }
    
}
