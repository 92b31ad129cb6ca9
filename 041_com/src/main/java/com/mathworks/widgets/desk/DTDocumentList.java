/*
 * Builds a filterable popup list of DTClient documents, with a search field above a scrolling list
 * that narrows rows by each document's short title. Choosing a row with Enter or a left-button
 * release runs the optional close action and then that document's select action. The constructor
 * copies the documents into an event list, wraps it in a FilterList and exposes that through a
 * Swing list model, so each new matcher from the search field changes the rows shown. getComponent
 * must run before any row is rendered, because it creates fList and the Renderer attaches its
 * mouse listeners to it.
 */
package com.mathworks.widgets.desk;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.TextFilterator;
import ca.odell.glazedlists.matchers.MatcherEditor;
import ca.odell.glazedlists.swing.EventListModel;

import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolstrip.plaf.ToolstripTheme;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ComponentBuilder;
import com.mathworks.widgets.SearchTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

class DTDocumentList implements ComponentBuilder {
    /**
     * Range of indices into the unfiltered document list whose rows get the control colour; null
     * means every row gets it.
     */
    private final Range fShowingRange;
    private final ListModel fListModel;
    private final FilterList<DTClient> fFilterList;
    /**
     * Unfiltered copy of the constructor's documents; later changes to the caller's list are not
     * seen here.
     */
    private final EventList<DTClient> fDocuments;
    private JList fList;
    private Action fCloseAction;

    DTDocumentList(List<DTClient> documents, Range showingRange) {
        EventList<DTClient> eventList = new BasicEventList<>();
        for (DTClient document : documents) {
            eventList.add(document);
        }
        fDocuments = eventList;
        fFilterList = new FilterList<>(eventList);
        fListModel = new EventListModel<>(fFilterList);
        fShowingRange = showingRange;
    }

    public JComponent getComponent() {
        SearchTextField searchField = new SearchTextField();

        // The search field's text component is taken as the first child of its component, so key
        // and wheel handling attach to the text itself.
        JComponent searchTextField = (JComponent) searchField.getComponent().getComponent(0);

        // Putting null clears the Escape binding in the field's focused input map.
        searchTextField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), null);
        searchTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent aE) {
                // Down arrow moves from the search text into the list at its first visible row;
                // when the filter leaves no rows, JList ignores index 0 and only the focus moves.
                if ((aE.getKeyCode() == KeyEvent.VK_DOWN)) {
                    // The list might not have focus.
                    // Expressly make sure that the list gets focus.
                    fList.setSelectedIndex(0);
                    fList.requestFocusInWindow();
                }
            }
        });

        MatcherEditor<DTClient> matcherEditor =
                searchField.createTextComponentMatcherEditor(new TextFilterator<DTClient>() {
                    // Only the short title is matched, so text that appears only in the full title
                    // does not keep a row.
                    public void getFilterStrings(List<String> aLs, DTClient aDTClient) {
                        aLs.add(aDTClient.getShortTitle());
                    }
                });

        matcherEditor.addMatcherEditorListener(
                new MatcherEditor.Listener<DTClient>() {
                    // Each matcher change is applied to fFilterList, which updates the list model
                    // and therefore the rows fList shows.
                    public void changedMatcher(MatcherEditor.Event<DTClient> aE) { fFilterList.setMatcher(aE.getMatcher()); }
                });

        // fList must exist before Renderer is created, because the Renderer constructor adds
        // itself to fList as a mouse listener.
        fList = new MJList(fListModel);
        fList.setCellRenderer(new Renderer());

        fList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter-action");
        fList.getActionMap().put("enter-action", new MJAbstractAction() {
            public void actionPerformed(ActionEvent aE) {
                Object selected = fList.getSelectedValue();
                // The instanceof check also covers an empty selection, where getSelectedValue
                // returns null and Enter does nothing.
                if(selected instanceof DTClient) {
                    select((DTClient)selected);
                }
            }
        });

        final JScrollPane scrollPane = new MJScrollPane(fList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {
            // Reporting the list's own preferred size lets the enclosing container size the pane
            // to fit every row; the vertical scroll bar appears only when less room is given.
            public Dimension getPreferredSize() { return fList.getPreferredSize(); }
        };
        scrollPane.setBorder(null);

        // Focus requests on the panel go to the search field, so typing filters straight away.
        JPanel panel = new MJPanel(new BorderLayout()) {
            @Override
            public void requestFocus() { searchField.requestFocus(); }
        };

        Border border = UIManager.getBorder("PopupMenu.border");
        // On Macintosh, or when the look and feel has no popup border, a plain gray line is used
        // instead.
        if (border == null || PlatformInfo.isMacintosh()) {
            border = BorderFactory.createLineBorder(Color.gray);
        }
        panel.setBorder(border);
        panel.add(searchField.getComponent(), BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.putClientProperty("mwjavaguitest.instance", this);

        searchTextField.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent aE) {
                // Wheel turns over the search field are rebuilt in the scroll pane's coordinates
                // and sent to it, so the list scrolls even though the pointer is over the text.
                Point scrollablePoint = SwingUtilities.convertPoint(aE.getComponent(), aE.getPoint(), scrollPane);
                MouseWheelEvent newEvent = new MouseWheelEvent(scrollPane, MouseWheelEvent.MOUSE_WHEEL, aE.getWhen(), aE.getModifiers(), scrollablePoint.x, scrollablePoint.y, aE.getClickCount(), aE.isPopupTrigger(), aE.getScrollType(), aE.getScrollAmount(), aE.getWheelRotation());
                scrollPane.dispatchEvent(newEvent);
            }
        });

        return panel;
    }

    void setCloseAction(Action closeAction) {
        fCloseAction = closeAction;
    }

    /**
     * Runs the close action first, when one is set, then the document's select action; both events
     * have this list as source, with commands "close" and "select".
     */
    private void select(DTClient document) {
        if(fCloseAction != null) {
            fCloseAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close"));
        }
        document.getSelectAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "select"));
    }

    private static final Font SYSTEM_FONT = FontUtils.getSystemUIFont();
    /**
     * Bold variant used for the row whose document's select action is selected.
     */
    private static final Font SELECTED_FONT = SYSTEM_FONT.deriveFont(Font.BOLD);

    /**
     * One label instance renders every row, so each call sets text, font, background and tooltip
     * afresh; it also tracks the hovered row through mouse events on fList.
     */
    private class Renderer extends MJLabel implements ListCellRenderer, MouseListener, MouseMotionListener {
        /**
         * Document under the pointer, or null when the pointer is not over a row.
         */
        private DTClient iOverDocument;

        private Renderer() {
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 6));
            fList.addMouseListener(this);
            fList.addMouseMotionListener(this);

        }

        public Component getListCellRendererComponent(JList aL, Object aO, int aI, boolean aIsSelected, boolean aCellHasFocus) {
            DTClient document = (DTClient)aO;

            setText(document.getShortTitle());
            setFont(document.getSelectAction().isSelected() ? SELECTED_FONT : SYSTEM_FONT);
            // Focused or hovered rows get the hover colour. Other rows are control-coloured when
            // inside the showing range (or no range is set) and white otherwise; the range is
            // checked against the document's index in the unfiltered list.
            Color color = (aCellHasFocus || document == iOverDocument) ? ToolstripTheme.getInstance().getPopupItemHoverFocusColor() :
                    ((fShowingRange == null || fShowingRange.contains(fDocuments.indexOf(document))) ? UIManager.getColor("control") : Color.white);
            setBackground(color);
            // A tooltip with the full title is shown only when it differs from the short title.
            setToolTipText(document.getShortTitle().equals(document.getTitle()) ? null : document.getTitle());
            return this;
        }

        private DTClient getDocumentAt(Point p) {
            // locationToIndex returns the nearest row, so the row's bounds are checked to make
            // sure the point is really over it.
            int idx = fList.locationToIndex(p);
            Rectangle bounds = (idx >= 0) ? fList.getCellBounds(idx, idx) : null;
            // Returns null for an empty list, where the index is -1, and for points below the last
            // row; the element comes from the filtered model, so it matches the visible row.
            return (bounds != null && bounds.contains(p)) ? (DTClient)fList.getModel().getElementAt(idx) : null;
        }

        public void mousePressed(MouseEvent aE) {
        }

        public void mouseReleased(MouseEvent aE) {
            // Selection happens on a left-button release that is not a popup trigger.
            if(SwingUtilities.isLeftMouseButton(aE) && !aE.isPopupTrigger()) {
                DTClient document = getDocumentAt(aE.getPoint());
                if(document != null) {
                    select(document);
                }
            }
        }

        public void mouseClicked(MouseEvent aE) {
        }

        public void mouseEntered(MouseEvent aE) {
        }

        public void mouseExited(MouseEvent aE) {
        }

        public void mouseMoved(MouseEvent aE) {
            DTClient document = getDocumentAt(aE.getPoint());
            // Repaints only when the hovered document changes, so moving within one row causes no
            // repaint; moving off all rows sets it to null and drops the hover colour.
            if(document != iOverDocument) {
                iOverDocument = document;
                fList.repaint();
            }
        }

        public void mouseDragged(MouseEvent aE) {
            // Drags update the hover the same way as plain moves.
            mouseMoved(aE);
        }
    }
}
