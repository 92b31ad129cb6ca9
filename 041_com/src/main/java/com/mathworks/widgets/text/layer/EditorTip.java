/*
 * Builds and shows a balloon tooltip that lists editor messages, one form row each, with an icon,
 * formatted HTML text and optional details and action buttons. One message can be expanded, which
 * adds a separator and a scrollable HTML area with its extended information below the rows. show()
 * builds the content through makeWholeTipComponent, which lays out a FormLayout whose row spec
 * depends on fSelectedMessage. expand, doExpand, shrink and updateTip rebuild the whole panel and
 * hand it to the balloon. show() must run before hide, shrink, doExpand or getTipFrame, because
 * they use fBalloon. The command and status-bar helpers are static, so every tip shares them.
 */
package com.mathworks.widgets.text.layer;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.matlab.api.editor.EditorMessage;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.LightButton;
import com.mathworks.widgets.LightScrollPane;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang.Validate;

public class EditorTip {

    /**
     * With n messages, the short rows fill rows 1 to 2n-1. The extended spec adds a gap at 2n, the
     * separator at 2n+1 and the extended text at 2n+2, which is 2n plus this padding.
     */
    private static final int MESSAGE_ROW_PADDING = 2;
    /**
     * This gives 9 columns, which NUMBER_OF_COLUMNS must match for the full-width spans. The odd
     * columns are 2dlu gutters, and columns 2, 4, 6 and 8 hold the bullet, the growing message
     * text and the two buttons.
     */
    private static final String TIP_COL_SPEC = "2dlu, p, 2dlu, p:grow, 2dlu, p, 2dlu, p, 2dlu";

    /**
     * Row spec for all but the final short message row
     */
    private static final String SHORT_ROW_SPEC = "p, 2dlu, ";

    /**
     * Row spec for the extended message, which has a padding above it, and is a
     * growable message row.
     */
    private static final String EXTENDED_MESSAGE_ROW_SPEC = "2dlu, p, p:grow";

    /**
     * Row spec for the last short messages.
     */
    private static final String LAST_SHORT_ROW_SPEC = "p";

    private static final int BULLET_COLUMN = 2;
    private static final int MESSAGE_COLUMN = 4;
    private static final int DETAILS_BUTTON_COLUMN = 6;
    private static final int ACTION_BUTTON_COLUMN = 8;
    private static final int NUMBER_OF_COLUMNS = 9;
    private final static String MATLAB_COMMAND = "matlab";
    public static final String TIP_DIALOG_NAME = "EditorTip.Dialog";
    public static final String TIP_DIALOG_STRING = "EditorTip.Dialog.String";

    /**
     * This is computed once at class load from a 15-row, 80-column text area. Its height caps the
     * extended area, and the whole size is passed to the balloon.
     */
    private static final Dimension MAX_EXTENDED_CONTENT_SIZE = new JTextArea("", 15, 80).getPreferredSize();

    /**
     * containsScreenPoint widens the balloon bounds by this many pixels on every side.
     */
    private static final int WINDOW_MOUSE_MOVE_BUFFER = 8;

    private static final ResourceBundle BUNDLE = LayerUtils.getBundle();
    public static final String TIP_EXPANDED_MESSAGE_PANE_NAME = "EditorTipExpandedMessagePane";
    public static final String TIP_ACTION_BUTTON = "TipActionButton";
    public static final String TIP_DETAILS_BUTTON = "TipDetailsButton";

    /**
     * Both static helpers stay null until their setters run. installStatusBarHandler skips a null
     * handler, but processHyperlink calls sCommandHelper without checking.
     */
    private static HyperlinkTextLabel.HyperlinkStatusBarHandler sSBHandler;
    private static CommandHelper sCommandHelper;
    private BalloonToolTip fBalloon;
    private List<EditorMessage> fMessages;
    private final Rectangle fTargetBounds;
    private HyperlinkTextLabel fExpandedMessageContainer;
    private final MEditorTipStrategy fStrategy;
    private final Point fToolTipCornerLocation;

    /**
     * The preferred size of the latest short-only build. addExtendedMessage uses it to size the
     * expanded area.
     */
    private Dimension fPreviousSize;
    /**
     * The index of the expanded message, or null. It drives both isExpanded and the choice of row
     * spec.
     */
    private Integer fSelectedMessage;
    /**
     * True while a mouse button is held on the expanded area's vertical scrollbar. isScrolling
     * reports it.
     */
    private boolean fButtonDown;

    /**
     * A new builder is made on every build. The row, button, separator and highlight helpers all
     * add to whichever builder is current, so they only make sense during makeWholeTipComponent.
     */
    private PanelBuilder fWholeTipContentPanelBuilder;
    private final Window fParent;

    /**
     * Normal constructor of Tip with some default implementation for the tip of where a tool tip
     * should be located.
     *
     * @param source      The coponent indicating the source of the tooltip.
     * @param strategy    The strategy for displaying the tooltip.
     * @param messages    The messages to display in the tooltip.
     * @param targetRect  The target bounds.
     */
    public EditorTip( final Component source, final MEditorTipStrategy strategy, final List<? extends EditorMessage> messages, final Rectangle targetRect ) {
        this( source, strategy, messages, targetRect, null );
    }

    /**
     * Constructs a Tip with a specified location for a tool tip.
     *
     * @param source      The coponent indicating the source of the tooltip.
     * @param strategy    The strategy for displaying the tooltip.
     * @param messages    The messages to display in the tooltip.
     * @param targetRect  The target bounds.
     * @param cornerPoint The tooltip corner location point.
     */
    public EditorTip( final Component source, final MEditorTipStrategy strategy, final List<? extends EditorMessage> messages, final Rectangle targetRect, final Point cornerPoint ) {
        Validate.notNull( strategy, "Tip strategy cannot be null." );
        Validate.notNull( targetRect, "Tip target bounds cannot be null." );
        Validate.notNull( messages, "Tip messages cannot be null." );
        // setupBalloonTip creates a balloon only when this ancestor window is a Frame or a Dialog.
        fParent = SwingUtilities.windowForComponent( source );
        fStrategy = strategy;
        fTargetBounds = targetRect;
        // The wrapper is a view of the caller's list, so later changes to that list show through
        // here.
        fMessages = Collections.unmodifiableList( messages );
        fToolTipCornerLocation = cornerPoint;
    }

    /**
     * Rebuilds short-only content when a balloon is showing. fSelectedMessage and
     * fExpandedMessageContainer are left unchanged, and an empty list trips the assertion in
     * makeWholeTipComponent.
     */
    public void updateTip( List<? extends EditorMessage> messages ) {
        fMessages = Collections.unmodifiableList( messages );
        if ( fBalloon != null ) {
            fBalloon.setNewContent( makeWholeTipComponentWithoutExtendedMessage(), true, true );
        }
    }

    private void setupBalloonTip() {
        // Calling show() twice without an intervening cleanup trips this assertion.
        assert fBalloon == null : "Only one balloon per tip.";
        final Component shortMessagePanel = makeWholeTipComponentWithoutExtendedMessage();
        if ( fParent instanceof Frame ) {
            fBalloon = new EditorTipBalloon( (Frame)fParent, shortMessagePanel );
        } else if ( fParent instanceof Dialog ) {
            fBalloon = new EditorTipBalloon( (Dialog)fParent, shortMessagePanel );
        }
        fBalloon.getDialog().setName( TIP_DIALOG_NAME );
    }

    /**
     * Builds the tip without the extended message and remembers its preferred size.
     *
     * @return the tip component containing only the short messages.
     */
    private Component makeWholeTipComponentWithoutExtendedMessage() {
        final Component comp = makeWholeTipComponent( false );
        // The size is recorded here so that a later doExpand can fit the extended area to the
        // short-only layout.
        fPreviousSize = comp.getPreferredSize();
        return comp;
    }

    private Component makeWholeTipComponent( final boolean setExtendedMessage ) {
        // With no messages, the row spec would ask StringUtils.repeat for -1 copies.
        assert fMessages.size() >= 1 : "Can't build a Tooltip message box with no messages.";
        final JPanel wholeTipPanel = new MJPanel();
        wholeTipPanel.setOpaque( false );
        final FormLayout layout = makeFormLayoutForTip();

        // The builder is kept in a field so that the per-row helpers called below can add to the
        // same panel.
        fWholeTipContentPanelBuilder = new PanelBuilder( layout, wholeTipPanel );
        fWholeTipContentPanelBuilder.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );

        addShortMessageComponentsToPanel();

        if ( setExtendedMessage ) {
            addExtendedMessageComponentsToPanel( wholeTipPanel );
        }

        wholeTipPanel.setOpaque( true );
        wholeTipPanel.setBackground( TooltipUtils.getTooltipBackground() );
        return wholeTipPanel;
    }

    private void addShortMessageComponentsToPanel() {
        final int size = fMessages.size();
        for ( int index = 0; index < size; index++ ) {
            makeSingleMessageRow( index );
        }
    }

    private FormLayout makeFormLayoutForTip() {
        final String rowSpecString;

        // doExpand sets fSelectedMessage before building, so the extended rows exist when
        // addExtendedMessageComponentsToPanel places components in them.
        if ( fSelectedMessage != null ) {
            rowSpecString = makeRowSpecWithExtendedMessage();
        } else {
            rowSpecString = makeRowSpecForShortMessages();
        }
        return new FormLayout( TIP_COL_SPEC, rowSpecString );
    }

    private String makeRowSpecWithExtendedMessage() {
        final String allShortMessages = makeRowSpecForShortMessages();
        // For 2 messages this yields "p, 2dlu, p, 2dlu, p, p:grow".
        return new StringBuilder().append( allShortMessages ).append( ", " ).append( EXTENDED_MESSAGE_ROW_SPEC ).toString();
    }

    private String makeRowSpecForShortMessages() {
        final int numMessages = fMessages.size();
        final StringBuilder shortMessageRowSpec = new StringBuilder();
        // For 3 messages this gives two copies of "p, 2dlu, " followed by "p", which is "p, 2dlu,
        // p, 2dlu, p": five rows with messages at rows 1, 3 and 5.
        shortMessageRowSpec.append( StringUtils.repeat( SHORT_ROW_SPEC, numMessages - 1 ) );
        // final short message
        shortMessageRowSpec.append( LAST_SHORT_ROW_SPEC );
        return shortMessageRowSpec.toString();
    }

    private void addExtendedMessageComponentsToPanel( final JPanel wholeMainPanel ) {
        // For 3 messages, numRows is 6, the extended text goes in row 8 and the separator in row
        // 7, leaving row 6 as the 2dlu gap.
        final int numRows = ( fMessages.size() ) * 2;
        final int extendedMessageRow = numRows + MESSAGE_ROW_PADDING;
        addSeparator( extendedMessageRow - 1 );
        addExtendedMessage( wholeMainPanel, extendedMessageRow );
    }

    private void highlightSelectedRow( final int row ) {
        // An opaque label in the selection colour spans all 9 columns of the row. Because it is
        // added after the row's icon, text and buttons, it sits behind them in Swing's z-order and
        // acts as a background.
        final JLabel panel = new MJLabel();
        panel.setOpaque( true );
        panel.setBackground( UIManager.getColor( "Table.selectionBackground" ) );
        final CellConstraints cc = new CellConstraints();
        fWholeTipContentPanelBuilder.add( panel, cc.xyw( 1, row, NUMBER_OF_COLUMNS, "fill,fill" ) );
    }

    private boolean isSelectedMessage( final int index ) {
        // The int is autoboxed, so this compares values, not identities.
        return fSelectedMessage != null && fSelectedMessage.equals( index );
    }

    private void addExtendedMessage( final JPanel wholeMainPanel, final int row ) {
        assert isExpanded() : "The hyperlink text label should be non-null to display";

        final int width = fPreviousSize.width - 2 * Sizes.dialogUnitXAsPixel( 2, wholeMainPanel ); // the parent panel border.
        final int previousHeight = fPreviousSize.height;
        final Rectangle screenSize = WindowUtils.getScreenBounds();
        // The height is the smaller of the 15-row cap and the screen height left after the short
        // part. For example, with a 1000 px screen, a 300 px short part and a 250 px cap, the
        // height is 250.
        final int availableSpace = screenSize.height - previousHeight;
        final int maxExtendedMessageViewHeight = Math.min( MAX_EXTENDED_CONTENT_SIZE.height, availableSpace );
        fExpandedMessageContainer.constrainSize( width, maxExtendedMessageViewHeight );

        final CellConstraints cc = new CellConstraints();
        fWholeTipContentPanelBuilder.add( fExpandedMessageContainer.getComponent(), cc.xyw( 1, row, NUMBER_OF_COLUMNS, "fill, fill" ) );
    }

    private void addSeparator( final int extendedMessageRow ) {
        final JSeparator separator = new JSeparator();
        final CellConstraints cc = new CellConstraints();
        fWholeTipContentPanelBuilder.add( separator, cc.xyw( 1, extendedMessageRow, NUMBER_OF_COLUMNS, "fill, fill" ) );
    }

    private void makeSingleMessageRow( final int index ) {
        final EditorMessage message = fMessages.get( index );

        final Font tipFont = TooltipUtils.getTooltipFont();
        final Icon icon = message.getIcon( tipFont.getSize() );

        final JLabel iconLabel = new JLabel( icon );
        final FontMetrics fm = iconLabel.getFontMetrics( tipFont );
        // The icon label's height is forced to one line of the tooltip font, keeping its width, so
        // the top-aligned icon occupies exactly the first text line.
        iconLabel.setPreferredSize( new Dimension( iconLabel.getPreferredSize().width, fm.getHeight() ) );

        final CellConstraints cc = new CellConstraints();
        // Message 0 goes in row 1 and message 2 in row 5, and the even rows between are the 2dlu
        // gaps.
        final int formRow = index * 2 + 1;

        fWholeTipContentPanelBuilder.add( iconLabel, cc.xy( BULLET_COLUMN, formRow, "fill,top" ) );
        fWholeTipContentPanelBuilder.add( makeMessageText( message, index ), cc.xy( MESSAGE_COLUMN, formRow, "fill,fill" ) );
        makeButtonPanel( message, index, formRow );

        // Highlighting applies only when there is more than one message to tell apart.
        if ( isSelectedMessage( index ) && hasMultipleMessages() ) {
            highlightSelectedRow( formRow );
        }
    }

    private void makeButtonPanel( final EditorMessage message, final int index, final int formRow ) {
        if ( message.isExtendable() ) {
            // This is captured when the row is built. The button on the expanded row collapses it,
            // and the button on any other row expands that row instead, replacing the current one.
            final boolean showExtendedMessage = isSelectedMessage( index );

            final MJButton detailsButton = new LightButton();
            detailsButton.setName( TIP_DETAILS_BUTTON + index );
            final MJAbstractAction detailsAction = new MJAbstractAction( BUNDLE.getString( "tooltip.details" ) ) {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    if ( showExtendedMessage ) {
                        shrink();
                    } else {
                        doExpand( index );
                    }
                }
            };
            // The open arrow marks the row that is currently expanded.
            final Icon icon = showExtendedMessage ? MiscellaneousIcon.OPEN_ARROW.getIcon() : MiscellaneousIcon.CLOSE_ARROW.getIcon();
            detailsAction.setButtonOnlyIcon( icon );
            detailsButton.setAction( detailsAction );
            detailsButton.setToolTipText( null );

            //the details button is considered enabled if its associated message has more details.
            addButtonToTipPanel( detailsButton, message.hasExtendedInformation(), formRow, DETAILS_BUTTON_COLUMN );
        }

        if ( message.isActionable() ) {
            final JComponent actionButton = getActionButton( message );
            actionButton.setName( TIP_ACTION_BUTTON + index );

            //the action button is considered enabled if we can actually run an action on that button
            addButtonToTipPanel( actionButton, message.hasTooltipAction(), formRow, ACTION_BUTTON_COLUMN );
        }
    }

    private void addButtonToTipPanel( final JComponent actionButton, final boolean enabled, final int formRow, final int col ) {
        actionButton.setEnabled( enabled );
        // A disabled button is still placed when there are several messages, but it is left out
        // entirely for a single message.
        if ( actionButton.isEnabled() || hasMultipleMessages() ) {
            final CellConstraints cc = new CellConstraints();
            fWholeTipContentPanelBuilder.add( actionButton, cc.xy( col, formRow, "fill,fill" ) );
        }
    }

    public static void preInit() {
        // Builds and shows a tiny balloon on a throwaway 100x100 frame, then disposes the frame.
        // It touches no instance state.
        final MJFrame dummyFrame = new MJFrame();
        dummyFrame.setPreferredSize( new Dimension( 100, 100 ) );
        new BalloonToolTip( dummyFrame, new MJLabel( "" ), BalloonToolTip.EAST_WEST, new Dimension( 10, 10 ), dummyFrame.getBounds() ).show();
        dummyFrame.dispose();
    }

    private JComponent getActionButton( final EditorMessage message ) {
        assert message.getTooltipAction() != null : "Should not call getActionButton unless message supports an action.";
        // The wrapper runs the message's own action first and then closes this tip.
        final JButton btn = new LightButton( new ChildAction( message.getTooltipAction() ) {
            @Override
            public void actionPerformed( ActionEvent e ) {
                super.actionPerformed( e );
                cleanup();
            }
        } );
        btn.setFont( TooltipUtils.getTooltipFont() );
        return btn;
    }

    private JComponent makeMessageText( final EditorMessage message, final int index ) {
        final String messageText = fStrategy.formatMessage( message );
        // The strategy's text is wrapped in html tags so the label renders it as HTML.
        final MJLabel hyperlinkText = new MJLabel( "<html>" + messageText + "</html>", false );
        hyperlinkText.setName( TIP_DIALOG_STRING );
        hyperlinkText.setFont( TooltipUtils.getTooltipFont() );
        final boolean highlightMessage = isSelectedMessage( index ) && hasMultipleMessages();
        // The selection foreground pairs with the selection background that highlightSelectedRow
        // paints behind the same row.
        hyperlinkText.setForeground( highlightMessage ? UIManager.getColor( "Table.selectionForeground" ) : TooltipUtils.getTooltipFontColor() );

        return hyperlinkText;
    }

    private static void installStatusBarHandler( final HyperlinkTextLabel hyperlinkText ) {
        if ( sSBHandler != null ) {
            hyperlinkText.setStatusBarHandler( sSBHandler );
        }
    }

    private boolean hasMultipleMessages() {
        return fMessages.size() > 1;
    }

    public List<EditorMessage> getMessages() {
        // Returns a copy, so callers can change the list without affecting the tip.
        return new ArrayList<EditorMessage>( fMessages );
    }



    public static void setCommandHelper( final CommandHelper helper ) {
        sCommandHelper = helper;
    }

    private class ExpandedTipHyperlinkHelper implements HyperlinkTextLabel.HyperlinkHandler {

        public void processHyperlink( final String commandText ) {
            // The split only feeds the assertion. The substring keeps everything after "matlab:",
            // including later colons, so "matlab:a:b" runs "a:b".
            final String[] commands = commandText.split( ":" );
            assert commands.length > 1 && commands[ 0 ].equals( MATLAB_COMMAND ) : "Command text should be of the form matlab:<command>";
            sCommandHelper.runMatlabCommand( commandText.substring( MATLAB_COMMAND.length() + 1 ) );
            // The tip closes after the command is handed off.
            cleanup();
        }
    }

    public void show() {
        setupBalloonTip();
        // If no balloon was created, this assertion fails and the call to show below throws.
        assert fBalloon != null : "Once again, the tip should be valid";
        fBalloon.show();
    }

    public void hide() {
        assert fBalloon != null : "Once again, the tip should be valid";
        fBalloon.hide();
    }

    public void cleanup() {
        if ( fBalloon != null ) {
            // EditorTipBalloon.cleanup calls back into this method after clearing fBalloon, so the
            // second call stops at the null check.
            fBalloon.cleanup();
        }
    }

    private class EditorTipBalloon extends BalloonToolTip {
        private EditorTipBalloon( final Frame frame, final Component tipComponent ) {
            super( frame, tipComponent, fStrategy.getPossiblePositions(), MAX_EXTENDED_CONTENT_SIZE, fTargetBounds, fToolTipCornerLocation );
        }

        private EditorTipBalloon( final Dialog dialog, final Component tipComponent ) {
            super( dialog, tipComponent, fStrategy.getPossiblePositions(), MAX_EXTENDED_CONTENT_SIZE, fTargetBounds, fToolTipCornerLocation );
        }

        public void cleanup() {
            super.cleanup();
            // fBalloon is cleared before calling back, which ends the mutual recursion with
            // EditorTip.cleanup and lets a later show() build a fresh balloon.
            fBalloon = null;
            EditorTip.this.cleanup();
        }
    }

    public boolean containsScreenPoint( final Point point ) {
        // Despite its name, this flag ends up true when the point is inside the widened bounds,
        // and false when no balloon exists.
        boolean outsideEditor = false;
        if ( fBalloon != null ) {
            final Rectangle fullEditor = fBalloon.getBounds();

            // For example, bounds (100, 100, 200, 50) become (92, 92, 216, 66).
            fullEditor.x -= WINDOW_MOUSE_MOVE_BUFFER;
            fullEditor.y -= WINDOW_MOUSE_MOVE_BUFFER;
            fullEditor.height += 2 * WINDOW_MOUSE_MOVE_BUFFER;
            fullEditor.width += 2 * WINDOW_MOUSE_MOVE_BUFFER;
            outsideEditor = fullEditor.contains( point );
        }
        return outsideEditor;
    }

    public void clickedInside( final MouseEvent e ) {
        if ( isExpanded() ) {
            // The click is converted into the expanded component's coordinates so that contains()
            // can test against its own bounds.
            final Point newPoint = SwingUtilities.convertPoint( (Component)e.getSource(), e.getPoint(), fExpandedMessageContainer.getComponent() );
            if ( fExpandedMessageContainer.getComponent().contains( newPoint ) ) {
                // a click inside the expanded message makes the tip window focusable
                fBalloon.setFocusableWindowState( true );
            }
        }
    }

    public void expand() {
        // Here we expand the message if it is not already expanded.
        if ( !isExpanded() ) {
            // Only the first message with extended information is expanded. This does nothing if
            // the tip is already expanded or if no message has extended information.
            for ( int i = 0; i < fMessages.size(); i++ ) {
                final EditorMessage message = fMessages.get( i );
                if ( message.hasExtendedInformation() ) {
                    doExpand( i );
                    return;
                }
            }
        }
    }

    public void shrink() {
        if ( !isExpanded() ) {
            throw new IllegalStateException( "Tip must be expanded before shrinking" );
        }
        // Both fields are cleared before rebuilding, so makeFormLayoutForTip picks the short-only
        // row spec.
        fSelectedMessage = null;
        fExpandedMessageContainer = null;
        fBalloon.setNewContent( makeWholeTipComponentWithoutExtendedMessage(), true );
    }

    public boolean forwardStroke( final ActionEvent e, final String actionName ) {
        boolean consumedEvent = false;
        // Tooltip actions
        for ( final EditorMessage message : fMessages ) {
            if ( message.hasTooltipAction() ) {
                final Object name = message.getTooltipAction().getValue( "Name" );
                if ( actionName.equals( name ) ) {
                    message.getTooltipAction().actionPerformed( e );
                    consumedEvent = true;
                }
            }
        }

        // Keys reach the expanded HTML pane only if no tooltip action took them. Caret up and down
        // are remapped to paging there.
        if ( isExpanded() && !consumedEvent ) {
            final JComponent component = fExpandedMessageContainer.getHTMLPane();
            String correctActionName = actionName;
            if ( actionName.equals( "caret-up" ) ) {
                correctActionName = "page-up";
            }
            if ( actionName.equals( "caret-down" ) ) {
                correctActionName = "page-down";
            }
            // The event source is retargeted so the pane's text actions act on the pane itself.
            e.setSource( component );
            final Action action = component.getActionMap().get( correctActionName );
            if ( action != null ) {
                action.actionPerformed( e );
                consumedEvent = true;
            }
        }

        return consumedEvent;
    }

    public boolean isExpanded() {
        return fSelectedMessage != null;
    }

    public Window getTipFrame() {
        // Throws a NullPointerException before show() or after cleanup(), because fBalloon is null
        // then.
        return fBalloon.getDialog();
    }

    public boolean isScrolling() {
        return fButtonDown;
    }

    public static void setStatusBarHelper( final HyperlinkTextLabel.HyperlinkStatusBarHandler statusBarHelper ) {
        sSBHandler = statusBarHelper;
    }

    private void doExpand( final int index ) {
        // The order matters: the HTML box must exist and the index must be set before
        // makeWholeTipComponent(true) reads both. fPreviousSize still holds the last short-only
        // size at that point.
        makeExpandedHTMLMessageBox( index );
        fSelectedMessage = index;
        fBalloon.setNewContent( makeWholeTipComponent( true ) );
    }

    private void makeExpandedHTMLMessageBox( final int index ) {
        final EditorMessage message = fMessages.get( index );
        String extendedMessage = message.getExtendedInformation();
        if ( extendedMessage == null ) {
            // A message with no extended text shows the bundle's fallback text instead.
            extendedMessage = BUNDLE.getString( "tooltip.noExpandedMessage" );
        }
        fExpandedMessageContainer = new HyperlinkTextLabel( extendedMessage, new ExpandedTipHyperlinkHelper(), true ) {
            protected JEditorPane makeEditorPane() {
                final MJEditorPane jtp = new MJEditorPane();
                // Registers the pane with the MATLAB key-binding manager under the "MATLABEditor"
                // set, which supplies the actions that forwardStroke looks up in its action map.
                MJUtilities.registerWithKeyBindingManager( jtp, MatlabKeyBindings.getManager(), "MATLABEditor" );
                jtp.setName( TIP_EXPANDED_MESSAGE_PANE_NAME );
                return jtp;
            }

            protected JScrollPane makeScrollPane( final JComponent component ) {
                final JScrollPane scrollPane = new LightScrollPane( component ) {
                    public JScrollBar createVerticalScrollBar() {
                        final JScrollBar jsb = super.createVerticalScrollBar();
                        jsb.addMouseListener( new MouseAdapter() {
                            public void mousePressed( MouseEvent e ) {
                                super.mousePressed( e );
                                // Pressing and releasing on the scrollbar toggles the flag that
                                // isScrolling reports.
                                fButtonDown = true;
                            }

                            public void mouseReleased( MouseEvent e ) {
                                super.mouseReleased( e );
                                fButtonDown = false;
                            }
                        } );
                        return jsb;
                    }
                };
                return scrollPane;
            }
        };
        fExpandedMessageContainer.scrollToTop();
        fExpandedMessageContainer.setFontColor( TooltipUtils.getTooltipFontColor() );
        final int borderWidth = 3;
        // The empty border pads only the top and left of the scroll pane, by 3 px.
        final Border hyperlinkTextLabelBorder = BorderFactory.createEmptyBorder( borderWidth, borderWidth, 0, 0 );
        fExpandedMessageContainer.getScrollPane().setBorder( hyperlinkTextLabelBorder );

        installStatusBarHandler( fExpandedMessageContainer );
    }

    public void notifyMouseWheelListeners( final MouseWheelEvent e ) {
        // Wheel events are forwarded to the expanded component's own listeners and are ignored
        // when the tip is not expanded.
        if ( isExpanded() ) {
            final MouseWheelListener[] mouseWheelListeners = fExpandedMessageContainer.getComponent().getMouseWheelListeners();
            for ( MouseWheelListener mwl : mouseWheelListeners ) {
                mwl.mouseWheelMoved( e );
            }
        }
    }

    public static interface CommandHelper {
        /**
         * Receives the command text with its "matlab:" prefix already removed.
         */
        void runMatlabCommand( final String command );
    }

    public static interface MEditorTipStrategy {
        /**
         * The formatted text is placed inside html tags, and the returned directions are the
         * balloon's allowed arrow positions.
         */
        String formatMessage( final EditorMessage message );
        List<BalloonToolTip.ArrowDirection> getPossiblePositions();
    }
}
