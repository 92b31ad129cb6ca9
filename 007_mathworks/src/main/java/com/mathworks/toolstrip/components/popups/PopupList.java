/*
 * Shows ListItem entries as a single-selection JList inside a toolstrip popup, with a
 * TSListCellRenderer that also holds the list action listeners. Construction ends in init, which
 * hangs one shared attribute listener on every item already in the model and on items later added
 * or changed, so editing an item's attributes revalidates and repaints the list. Context-menu
 * requests are handed to the contributor stored on the Action of the item under the pointer.
 */
package com.mathworks.toolstrip.components.popups;

import com.google.common.base.Preconditions;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.toolstrip.accessories.TSContextMenuContributor;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.plaf.TSListCellRenderer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Vertical list of {@link ListItem} entries displayable as part of a popup.
 */
public class PopupList extends JList implements TSContextMenuContributor {
    /**
     * Defaults to the icon, text and description style; setListStyle fires a "popupListStyle"
     * property change carrying the old and new values.
     */
    private ListStyle fListStyle = ListStyle.ICON_TEXT_DESCRIPTION;
    private boolean fInitialized = false;

    public PopupList( ListModel model ) {
        super( model );
        init();
    }

    public PopupList( ListItem[] elements ) {
        super( elements );
        init();
    }

    public PopupList( Vector<ListItem> elements ) {
        super( elements );
        init();
    }

    /**
     * Uses JList's default empty model, so items added to that model later are still picked up by
     * the data listener set up in init.
     */
    public PopupList() {
        init();
    }

    public ListStyle getListStyle() {
        return fListStyle;
    }

    public void setListStyle( ListStyle listStyle ) {
        ListStyle oldValue = fListStyle;
        fListStyle = listStyle;
        firePropertyChange( "popupListStyle", oldValue, fListStyle );
    }
    
    /**
     * The cast holds because setCellRenderer accepts only TSListCellRenderer once init has
     * finished; the listeners are stored on the renderer, so they are dropped if the renderer is
     * replaced.
     */
    public void addListActionListener( ListActionListener al) {
        ((TSListCellRenderer) getCellRenderer()).addListActionListener(al);
    }
    
    public void removeListActionListener( ListActionListener al ) {
        ((TSListCellRenderer) getCellRenderer()).removeListActionListener(al);
    }

    /**
     * Get the first index in this list with a selectable item, i.e. not
     * a header and not disabled.
     *
     * @return  index of the first selectable item in the list, -1 if there is none.
     */
    public int getFirstValidSelectionIndex() {
        int retIndex = -1;
        ListModel model = getModel();
        // Every element is cast to ListItem, so the model must hold only ListItems. For example,
        // [header, disabled item, enabled item] returns 2.
        for( int i = 0; i < model.getSize(); i++ ) {
            ListItem item = (ListItem) model.getElementAt(i);
            if( !item.isHeader() && item.getAttributes().getAttribute(ListItem.ENABLED_STATE) ) {
                retIndex = i;
                break;
            }
        }
        return retIndex;
    }

    private void init() {
        putClientProperty("is-part-of-toolstrip", Boolean.TRUE);
        getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        final ListModel model = getModel();
        // A single listener instance serves all items; the ListDataListener below captures it, so
        // it stays reachable as long as the model keeps that listener.
        final AttributeChangeListener listener = new AttributeChangeListener() {
            public void attributeChange( AttributeChangeEvent attributeChangeEvent ) {
                revalidate();
                repaint();
            }
        };

        model.addListDataListener(new ListDataListener() {
            public void intervalAdded( ListDataEvent listDataEvent ) {
                setupListeners( listDataEvent );
            }
            // Removed items need no listener work here.
            public void intervalRemoved( ListDataEvent listDataEvent ) { }
            public void contentsChanged( ListDataEvent listDataEvent ) {
                setupListeners( listDataEvent );
            }

            private void setupListeners( ListDataEvent event ) {
                // The event's index range is inclusive at both ends, hence the <= bound.
                for( int i = event.getIndex0(); i <= event.getIndex1(); i++ ) {
                    ListItem item = (ListItem) model.getElementAt(i);
                    item.getAttributes().addAttributeChangeListenerWeakly(listener);
                }
            }
        });

        // Items present before the data listener was added never produce an intervalAdded event,
        // so they are registered here.
        for( int i = 0; i < model.getSize(); i++ ) {
            ListItem item = (ListItem) model.getElementAt(i);
            item.getAttributes().addAttributeChangeListenerWeakly(listener);
        }

        setCellRenderer(new TSListCellRenderer());

        // The method PopupList.setCellRenderer(...) invokes this superclass method
        // and may throw an exception to prevent the use of an ListCellRenderer
        // that does not derive from TSListCellRenderer.  In order to ensure that
        // the exception has been activated, we set fInitialized only after successfully
        // calling what may be an overridden PopupList.setCellRenderer(ListCellRenderer)
        fInitialized = true;
    }

    public void setCellRenderer(ListCellRenderer cellRenderer){
        // The check is skipped until init completes, so any renderer that JList's own constructor
        // installs is still accepted.
        if( fInitialized ) {
            Preconditions.checkArgument( cellRenderer instanceof TSListCellRenderer,
                "Only TSListCellRenderer is accepted as CellRenderer for PopupList");
        }
        super.setCellRenderer(cellRenderer);
    }

    @Override
    public void contributeToToolstripContextMenu( JPopupMenu menu, MouseEvent e ) {
        // The mouse event may come from another component, so its point is converted into this
        // list's coordinates before the lookup.
        Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), this);

        // locationToIndex gives -1 for an empty list; otherwise it may return the nearest cell
        // even when the point lies below the last row.
        int index = locationToIndex(p);
        if( index >= 0 ) {

            ListItem item = (ListItem) getModel().getElementAt(index);

            Action action = item.getAttributes().getAttribute(TSFactory.ACTION_ATTRIBUTE);
            if( action != null ) {
                // The contributor is optional; an item without an Action, or an Action without
                // this value, adds nothing to the menu.
                TSContextMenuContributor m = (TSContextMenuContributor) action.getValue("toolstrip-context-menu-contributor");
                if( m != null ) {
                    m.contributeToToolstripContextMenu(menu, e);
                }
            }
        }
    }
}
