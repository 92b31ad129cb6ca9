package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextPane;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceDetailModel;
import com.mathworks.toolbox.distcomp.control.serviceinfo.JobManagerServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.MDCSServiceInfo;
import com.mathworks.toolbox.distcomp.control.serviceinfo.ServiceInfo;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Contains a static method to display details about rows from the jobmanager or mdcsservices
 * tables.
 *
 * @see com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceDetailModel
 */
public class ServiceDetailDisplay
{
    // Keep track of what detail dialogs are already open, so that we can re-focus them if the
    // same ServiceInfo is selected again.
    private static final Map<ServiceInfo, ServiceDetailDialog<?>> sDetailDialogs = new HashMap<ServiceInfo, ServiceDetailDialog<?>>();
    // Dialogs in the order in which they were most recently activated.
    private static final List<ServiceDetailDialog<?>> sLastActiveStack = new ArrayList<ServiceDetailDialog<?>>();

    // How many pixels to offset the top left corner of each dialog from the previous.
    private static final int SPAN_MARGIN = 25;

    // Localized strings.
    private static final ResourceBundleUtilities sRes =
        ResourceBundleUtilities.getInstance(ServiceDetailDisplay.class);

    // Placed between the values of a property when they are a list or array, so that each value
    // goes on its own line in the table.
    private static final String VAL_DELIM = ",<br>";

    // Padding in pixels of each table cell.
    private static final int CELL_PADDING = 8;

    // Width of the right-aligned property name column.
    private static final int PROP_COL_WIDTH = 260;

    // Margin on every edge of the dialog.
    private static final int BORDER_MARGIN = 10;

    // Default width of the dialog.
    private static final int DEFAULT_DIALOG_WIDTH = 520;

    /**
     * Displays detailed information about each of the specified services.
     *
     * @param infoList List of ServiceInfo instances about which to show details.
     * @param actionEvent The ActionEvent which caused this method to be called.
     */
    public static void showServiceDetails( final Collection<ServiceInfo> infoList,
                                           final ActionEvent actionEvent )
    {
        assert infoList != null : "infoList must not be null.";

        for( final ServiceInfo info : infoList ) {
            showServiceDetail( info, actionEvent );
        }
    }
    
    /**
     * Displays detailed information about the specified service.
     *
     * @param info Instance of a ServiceInfo implementation to display details about.
     */
    private static <SI extends ServiceInfo>
    void showServiceDetail( final SI info,
                            final ActionEvent actionEvent )
    {
        assert info != null : "info must not be null.";
        assert EventQueue.isDispatchThread() : "Can only be called in the Event Dispatch Thread.";

        // The map is keyed by ServiceInfo, so a second request for an equal info finds this entry.
        // The entry may be left over from a dialog already disposed through its title bar;
        // isDisplayable is false then, and a new dialog replaces it.
        final ServiceDetailDialog<SI> existent = (ServiceDetailDialog<SI>) sDetailDialogs.get(info);

        // If a dialog for this ServiceInfo is already open, simply bring it into focus.
        if( existent != null && existent.isDisplayable() ) {
            existent.bringToFront();

        } else {
            // The frame is used only when no other detail dialog is in the stack.
            final Frame frame = MJAbstractAction.getFrame(actionEvent);

            // Create and open a new dialog for the ServiceInfo.
            final ServiceDetailDialog<SI> dialog = new ServiceDetailDialog<SI>(info);
            // Pack before positioning, so that the on-screen checks below use the dialog's final
            // size.
            dialog.pack();
            dialog.addWindowListener(new WindowAdapter() {
                public void windowActivated(final WindowEvent e) {
                    // Removing and then appending moves the dialog to the end without duplicating
                    // it. The last element is always the most recently activated open dialog.
                    sLastActiveStack.remove((ServiceDetailDialog) e.getWindow());
                    sLastActiveStack.add((ServiceDetailDialog) e.getWindow());
                }
                public void windowClosed(final WindowEvent e) {
                    sLastActiveStack.remove((ServiceDetailDialog) e.getWindow());
                }
                public void windowIconified(final WindowEvent e) {
                    // Minimized dialogs leave the stack so new dialogs never cascade from an icon.
                    // Restoring and activating one puts it back.
                    sLastActiveStack.remove((ServiceDetailDialog) e.getWindow());
                }
            });

            // Place this dialog offset from the previous - unless that would be off the screen.
            final ServiceDetailDialog<?> mostRecent =
                sLastActiveStack.isEmpty() ?
                    null :
                    sLastActiveStack.get(sLastActiveStack.size() - 1);
            if( mostRecent == null ) {
                dialog.setLocationRelativeTo(frame);
            } else {
                // Each axis is shifted and checked on its own, and the y check uses the
                // already-adjusted x. For example, a previous dialog at (100, 200) gives (125,
                // 225). If x + 25 would leave the screen, x becomes 0 and y is still offset.
                final Point location = mostRecent.getLocationOnScreen();
                location.x += SPAN_MARGIN;
                if( !WindowUtils.isEntirelyOnSingleScreen(
                    new Rectangle(location, dialog.getSize())) )
                {
                    location.x = 0;
                }
                location.y += SPAN_MARGIN;
                if( !WindowUtils.isEntirelyOnSingleScreen(
                    new Rectangle(location, dialog.getSize())) )
                {
                    location.y = 0;
                }
                dialog.setLocation(location);
            }

            // This is registered before showing, so later requests for the same info find this
            // dialog.
            sDetailDialogs.put(info, dialog);
        
            dialog.setVisible(true);
            // This runs after showing as a final correction, covering the frame-relative placement
            // too.
            WindowUtils.ensureOnSingleScreen(dialog);
        }
    }

    /**
     * Returns an appropriate title for the popup based on the given service.
     *
     * @param info Objectified information about a particular service.
     */
    private static String getTitle( final ServiceInfo info )
    {
        assert info != null : "info may not be null.";

        // Generate an appropriate title for services.
        final String sname =
            info instanceof MDCSServiceInfo ?
                HostnameRenderer.getDisplayHostname(info, true) :
                info instanceof JobManagerServiceInfo ?
                    info.getServiceName() + "@" + HostnameRenderer.getDisplayHostname(info) :
                    info.getServiceName();
        // The type key comes from the runtime class's simple name, so every ServiceInfo subclass
        // shown here needs a "details.title.type.<SimpleName>" resource.
        return sRes.getString("details.title",
                              sRes.getString("details.title.type." + info.getClass().getSimpleName()),
                              sname);
    }
    
    /**
     * Panel that can display a ServiceInfo in its entirety as an HTML page in a JTextPane.
     */
    private static class ServiceDetailPane<SI extends ServiceInfo>
        extends MJPanel
    {
        /**
         * @param info Source of the information to display within this pane for the user. Display
         * data will be determined by the ServiceDetailModel for the ServiceInfo.
         */
        ServiceDetailPane( final SI info )
        {
            // Build an HTML table of the model's properties.
            final ServiceDetailModel<SI> sdModel = ServiceDetailModel.getModel(info);
            final StringBuffer html = new StringBuffer();

            html.append("<HTML>" +
                		"<HEAD><STYLE type=\"text/css\">\n" +
                		"<!-- \n" +
                		".proptable, .proptable TD, .proptable TH\n" +
                		"{\n" +
                		"font-family:sans-serif; \n" +
                		"font-size:12pt; \n" +
                		"}\n" +
                		"-->\n" +
                		"</STYLE></HEAD>" +
                		"<BODY><TABLE CLASS=\"proptable\" CELLPADDING=" + CELL_PADDING + ">");
            for( final ServiceDetailModel.Property property : sdModel.getProperties() ) {
                // Cells are HTML, so VAL_DELIM's <br> puts each list value on its own line.
                html.append("<TR><TD align=\"right\" valign=\"top\" width=\"" + PROP_COL_WIDTH +
                            "\"><b>");
                html.append(sdModel.getPropertyName(property));
                html.append("</b></TD><TD valign=\"top\">");
                html.append(getValueText(sdModel.getValue(info, property)));
                html.append("</TD></TR>");
            }
            html.append("</TABLE></BODY></HTML>");

            final MJTextPane htmlPane = new MJTextPane();
            htmlPane.setContentType("text/html");
            htmlPane.setOpaque(false);
            htmlPane.setEditable(false);
            htmlPane.setText(html.toString());
            // Hiding the caret and moving it to 0 keeps the scroll pane at the top of the table
            // after setText.
            htmlPane.getCaret().setVisible(false);
            htmlPane.setCaretPosition(0);

            setLayout(new BorderLayout());
            add(htmlPane);
        }

        private String getValueText( final Object value )
        {
            // A null value gives an empty cell.
            if( value == null ) {
                return "";
            }

            // Setup a Collection for the value, if necessary.
            Collection<?> list = null;
            // Primitive arrays such as int[] are not Object[], so they fall through to toString.
            if( value instanceof Object[] ) {
                list = Arrays.asList((Object[]) value);
            } else if( value instanceof Collection ) {
                list = (Collection<?>) value;
            }

            if( list != null ) {
                // Concatenate those elements into an HTML-friendly string.
                final StringBuffer joined = new StringBuffer();
                for( final Object listElem : list ) {
                    // Null elements are skipped, so an empty or all-null list gives "".
                    if( listElem != null ) {
                      joined.append(listElem).append(VAL_DELIM);
                    }
                }
                if( joined.length() > 0 ) {
                    // This drops the trailing delimiter: "a,<br>b,<br>" becomes "a,<br>b".
                    joined.delete(joined.length() - VAL_DELIM.length(), joined.length());
                }
                return joined.toString();

            } else if( value instanceof ServiceDetailModel.UsingMulticast ) {
                return sRes.getString("details.jobmanager.using_multicast");
            }
            
            return value.toString();
        }
    }
    
    private static class ServiceDetailDialog<SI extends ServiceInfo>
        extends MJDialog
    {
        private final MJButton fCloseButton;
        private final MJScrollPane fScrollPane;

        /**
         * Creates a ServiceDetailDialog populated with the details for the ServiceInfo.
         *
         * @param info Source of the data to display.
         */
        public ServiceDetailDialog( final SI info )
        {
            // Modeless, with no owner frame, so several detail dialogs can stay open independently
            // of the caller.
            super((Frame) null, ServiceDetailDisplay.getTitle(info), false);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // Create a pane to contain an HTML display of the ServiceInfo and place it in a
            // scrollpane in case it's big.
            final MJPanel contentPane = new MJPanel(new BorderLayout());
            fScrollPane = new MJScrollPane(new ServiceDetailPane<SI>(info));
            contentPane.add(fScrollPane);
            contentPane.setBorder(new EmptyBorder(BORDER_MARGIN, BORDER_MARGIN, BORDER_MARGIN,
                                                  BORDER_MARGIN));            

            // Create the single button at the bottom of the dialog that closes the dialog.
            fCloseButton = new MJButton(new AbstractAction(sRes.getString("details.close")) {
                    public void actionPerformed( final ActionEvent e) {
                        ServiceDetailDialog.this.dispose();
                        // Closing through this button also removes the map entry. Closing through
                        // the title bar only disposes, which showServiceDetail detects through
                        // isDisplayable.
                        sDetailDialogs.remove(info);
                    }
            });
            final JPanel buttonPane = ButtonBarFactory.buildCloseBar(fCloseButton);
            buttonPane.setBorder(new EmptyBorder(0, BORDER_MARGIN, BORDER_MARGIN, BORDER_MARGIN));

            getRootPane().setDefaultButton(fCloseButton);
            setFocusTarget(fCloseButton);

            setLayout(new BorderLayout());
            add(contentPane);
            add(buttonPane, BorderLayout.SOUTH);
        }

        /**
         * Gives the focus to the close button.
         */
        public void requestFocus()
        {
            fCloseButton.requestFocus();
        }

        /**
         * Packs the dialog, then gives it the default width.
         */
        public void pack()
        {
            super.pack();
            // The width is fixed at DEFAULT_DIALOG_WIDTH and the packed height is kept.
            setSize(DEFAULT_DIALOG_WIDTH, getHeight());
            // Validate so the scroll pane lays out at the new width before the scroll bar's
            // visibility is checked.
            validate();            
            
            // In case we have a horizontal scroll bar, extend the height by the height of
            // the scroll bar so that the complete vertical extent of the element can be seen.
            if( fScrollPane.getHorizontalScrollBar().isVisible() ) {
                setSize(getWidth(), getHeight() + fScrollPane.getHorizontalScrollBar().getHeight());
            }
        }

        /**
         * Ensures the existing dialog is visible and focused.
         */
        public void bringToFront()
        {
            setVisible(true);
            super.toFront();
            requestFocus();

            // If the dialog did not become active, hide and show it again.
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        // Deferred so pending focus events are handled before checking. Hiding and
                        // re-showing is the fallback when toFront did not activate the dialog.
                        if( !isActive() ) {
                            setVisible(false);
                            setVisible(true);
                        }
                    }
            });
        }
    }

}
