package com.mathworks.ide.filtermgr;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowActivater;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps one FilterList per class name, created on first use and never removed; fClasses records
 * the class names in the order their lists were created. Every change is reported to registered
 * listeners.
 */
public class FilterManager {
    /**
     * Same value as the -1 index that editFilter passes to the editor when no stored filter has
     * the requested name.
     */
    public static final int NEW_FILTER     = -1;

    private String               fPrefsKey;
    private Vector               fClasses;
    private Hashtable            fFilters;
    private int                  fUntitledCount;
    private Vector               fFilterManagerListeners;
    private FilterEditor         fEditor        = null;
    private Rectangle            fEditorLocation = null;



    public FilterManager( String aPrefsKey ) {
        fPrefsKey             = aPrefsKey;
        fClasses              = new Vector();
        fFilters              = new Hashtable();
        fUntitledCount        = 0;
        fFilterManagerListeners = new Vector();

        loadStoredFilters();
    }

    /**
     * Looking up a class registers it, so even a read creates and stores an empty list. A null
     * class name returns filters from a fresh list that is never stored.
     */
    public PropertyFilter[] getFilters( String aClassName ) {
        FilterList filterlist = null;
        
        if( aClassName != null ) {
         //--- Get filter list for this class
            filterlist = (FilterList)fFilters.get( aClassName );
         //--- If no filter list for this class, create one
            if( filterlist == null ) {
                fClasses.addElement( aClassName );
                filterlist = new FilterList();
                fFilters.put( aClassName, filterlist );
            }
        } else {
            filterlist = new FilterList();
        }
        
     //--- Return the class's filter list
        return filterlist.getFilters();
    }

    /**
     * Returns -1 when the filter's class has no list. aFilter must not be null.
     */
    public int getFilterIndex( PropertyFilter aFilter ) {
        String      className = aFilter.getClassName();
        FilterList  filterlist;
        int         index = -1;
        
     //--- Get filter list for this filter's class
        filterlist = (FilterList)fFilters.get( className );
     //--- If this class has its own filter list, then...
        if( filterlist != null ) {
            index = filterlist.getFilterIndex( aFilter );
        }
        
        return index;
    }

    public PropertyFilter getFilter( String aClassName, int aFilterIndex ) {
        FilterList     filterlist = null;
        PropertyFilter filter = null;
        
     //--- Get filter from requested class's list
        filterlist = (FilterList)fFilters.get( aClassName );
        if( filterlist != null ) {
            filter = filterlist.getFilter( aFilterIndex );
        }
        
        return filter;
    }

    public PropertyFilter getActiveFilter( String aClassName ) {
        FilterList      filterlist;
        PropertyFilter  filter = null;

     //--- Get filter list for this class
        filterlist = (FilterList)fFilters.get( aClassName );
     //--- If this class has its own filter list, then...
        if( filterlist != null ) {
            filter = filterlist.getActiveFilter();
        }

        return filter;
    }


    public int getActiveFilterIndex( String aClassName ) {
        FilterList      filterlist;
        int             activefilter = -1;
        
 
     //--- Get filter list for this class
        filterlist = (FilterList)fFilters.get( aClassName );
     //--- If this class has its own filter list, then...
        if( filterlist != null ) {
            activefilter = filterlist.getActiveFilterIndex();
        }

        return activefilter;
    }

    /**
     * Nothing fires when the index is already active, so reselecting the current filter is silent.
     */
    public void setActiveFilter( String aClassName, int aFilterIndex ) {
        FilterList              filterlist;

     //--- Get filter list for this class
        filterlist = (FilterList)fFilters.get( aClassName );
     //--- If this class has its own filter list, then...
        if( filterlist != null && aFilterIndex != filterlist.getActiveFilterIndex() ) {
         //--- Set the requested filter active
            filterlist.setActiveFilter( aFilterIndex );
         //--- Inform interested folk the active filter has been changed
            fireFilterManagerEvent( new FilterManagerEvent( this, 2, filterlist.getActiveFilter() ) );
        }
    }


    public void removeFilter( String aClassName, int aFilterIndex ) {
        FilterList              filterlist;
        FilterManagerEvent      event;
        PropertyFilter          filter;

     //--- Get filter list for this class
        filterlist = (FilterList)fFilters.get( aClassName );
     //--- If this class has its own filter list, then...
        if( filterlist != null ) {
            filter = filterlist.getFilter( aFilterIndex );
            
            if( filter != null ) {
             //--- Remove filter from list
                event = new FilterManagerEvent( this, 1, filter );
                filterlist.removeFilter( aFilterIndex );
             //--- Inform interested folk the filter has been removed
                fireFilterManagerEvent( event );
            }
        }
    }


    /**
     * Does nothing for a class that has no list yet, unlike addFilter, which creates one. A copy
     * is stored, and listeners receive that copy.
     */
    public void writeFilter( PropertyFilter aFilter, int aFilterIndex ) {
        FilterList      filterlist;
        PropertyFilter  filter;
        FilterManagerEvent event;

        if( aFilter != null ) {
         //--- Get filter list for this filter's class
            filterlist = (FilterList)fFilters.get( aFilter.getClassName() );
         //--- If this class has its own filter list, then...
            if( filterlist != null ) {
            //--- Create a copy of the filter to be added
                filter = new PropertyFilter( aFilter );
            //--- Add it to the filter list
                filterlist.setFilterAt( filter, aFilterIndex );
            //--- Inform interested folk the filter has been changed
                event = new FilterManagerEvent( this, 3, filter );
                fireFilterManagerEvent( event );
            }
        }
    }


    public void addFilter( PropertyFilter aFilter ) {
        FilterList      filterlist;
        PropertyFilter  filter;
        FilterManagerEvent event;
        String          className;

        if( aFilter != null ) {
            className = aFilter.getClassName();
         //--- Get filter list for this filter's class
            filterlist = (FilterList)fFilters.get( className );
         //--- If no filter list for this class, create one
            if( filterlist == null ) {
                fClasses.addElement( className );
                filterlist = new FilterList();
                fFilters.put( className, filterlist );
            }
        
         //--- Create a copy of the filter to be added
            filter = new PropertyFilter( aFilter );
         //--- Add it to the filter list
            filterlist.addFilter( filter );

         //--- Inform interested folk the filter has been added
            event = new FilterManagerEvent( this, 0, filter );
            fireFilterManagerEvent( event );
        }
    }

    /**
     * Remembers the closed editor's bounds so the next editFilter reopens it in the same place.
     * Call only while fEditor is set.
     */
    void editorClosed() {
        fEditorLocation = fEditor.getWindowPosition();
        fEditor = null;
    }

    public void editFilter( String aClassName, String aFilterName ) {
        PropertyFilter[]      filters;
        Dimension               dimension;
        Dimension               screensize;
        MWFrame                 frame;
        int                     filterIndex = -1;
        int                     i;

        //--- Get this class's filters
        filters = getFilters( aClassName );

        // Only one editor exists. Its frame title is set only when it is created, so later calls
        // for another class keep the first title.
        if( fEditor == null ) {
         //--- Build editor
         //--- Create our own top level frame for the filter editor
            frame = new MWFrame( "Filter Editor: " + aClassName );
         //--- Create a new filter editor panel and make it a component of its frame
            fEditor = new FilterEditor( this, frame );
            frame.add( fEditor, BorderLayout.CENTER );
            frame.addWindowListener( new MWWindowActivater( fEditor ) );
            
            if( fEditorLocation == null ) {
             //--- Position the frame in the center of screen using the editor's preferred size
                dimension = fEditor.getPreferredSize();
                screensize = Toolkit.getDefaultToolkit().getScreenSize();
                frame.setContentSize( dimension );
                // Centers the frame. For example, a 1280x1024 screen and a 400x300 editor give the
                // location (440, 362).
                frame.setLocation( (screensize.width - dimension.width) / 2, (screensize.height - dimension.height) / 2 );
            } else {
                frame.setBounds( fEditorLocation );
            }
        }

        // Names go "untitled", "untitled 1", "untitled 2", and so on. The counter is never reset
        // and advances even if the filter is never saved.
        if( aFilterName == null ) {
            if( fUntitledCount == 0 ) {
                aFilterName = "untitled";
            } else {
                aFilterName = "untitled " + fUntitledCount;
            }
            fUntitledCount++;
        } else {
            // The first filter with a matching name wins. If none matches, filterIndex stays -1
            // and the editor is given a new filter with that name.
            for( i = 0; i < filters.length && !aFilterName.equals( filters[i].getName() ); i++ ) {}
            if( i < filters.length ) {
                filterIndex = i;
            }
        }

        if( filterIndex == -1 ) {
            fEditor.setEditFilter( aClassName, aFilterName, filterIndex );
        } else {
            fEditor.setEditFilter( filters[filterIndex], filterIndex );
        }
        fEditor.makeActive();
    }


   
   
    public void addFilterManagerListener( FilterManagerListener aFilterManagerListener ) {
        // Adding a listener that is already registered has no effect.
        if ( fFilterManagerListeners.indexOf( aFilterManagerListener) == -1 ) {
            fFilterManagerListeners.addElement( aFilterManagerListener );
        }
    }
 
    public void removeFilterManagerListener( FilterManagerListener aFilterManagerListener ) {
        if ( fFilterManagerListeners.indexOf( aFilterManagerListener ) != -1 ) {
            fFilterManagerListeners.removeElement( aFilterManagerListener );
        }
    }
 
    private void fireFilterManagerEvent( FilterManagerEvent aFilterManagerEvent ) {
        // Iterating over a copy lets listeners add or remove listeners during dispatch without
        // disturbing this loop.
        Vector listenerList = (Vector)fFilterManagerListeners.clone();
        
        for ( int i = 0; i < listenerList.size(); i++ ) {
            FilterManagerListener listener = 
                    (FilterManagerListener)listenerList.elementAt( i );

          //--- Fire the event
            switch ( aFilterManagerEvent.getEventType() ) {
                case 0:
                    listener.filterAdded( aFilterManagerEvent );
                    break;
                case 3:
                    listener.filterChanged( aFilterManagerEvent );
                    break;
                case 1:
                    listener.filterRemoved( aFilterManagerEvent );
                    break;
                case 2:
                    listener.filterSelected( aFilterManagerEvent );
                    break;
            }
        }
    }


    /**
     * Defaults are loaded before custom filters.
     */
    private void loadStoredFilters() {
     //--- First get the factory default filters
        loadDefaultFilters();
     //--- Next get custom filters
        loadCustomFilters();
    }
    
    private void loadDefaultFilters() {
    }
    
    private void loadCustomFilters() {
    }


}
