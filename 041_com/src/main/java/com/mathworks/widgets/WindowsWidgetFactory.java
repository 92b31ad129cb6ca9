/*
 * Builds the pair of buttons placed beside a search text field: one acts as a search indicator
 * while the field is empty and as a clear control once it holds text, and the other is a drop-down
 * toggle that opens a caller-supplied popup menu. createSearchWidgetButtonSet creates both
 * buttons, lays them side by side in a transparent panel, and adds a document listener so that
 * edits to the field keep the options button's background in step with whether text is present.
 * The clear button has its own document listener that updates its enablement, border and tooltip.
 * Both buttons read the text field or their own model at paint time to choose icons and
 * backgrounds. All background drawing goes through one static painter, whose colors are fixed
 * values or UIManager defaults.
 */
package com.mathworks.widgets;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToggleButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A static factory of widgets used in a Windows search widget. This class supports the following classes of widgets:
 * <ul>
 *   <li>Clean/Search - a combination of two widgets that include a search button and a clean (x) button. If the JTextField has 
 *       non-empty text property then the clean (x) button is shown. Otherwise the search button is shown.
 *   <li>Option - a widget that shows an option button next to a text field. The option is shown with a 
 *       drop-down arrow for indicating that a popup menu contains more actions.
 * </ul>
 *
 */
public class WindowsWidgetFactory{
    private WindowsWidgetFactory(){
        // private constructor for static factory.
    }
    
    /**
     * Creates an icon button that shows a search icon while the JTextField is empty
     * and a clear icon otherwise. The ToolTip is only set while the button is enabled.
     * 
     * @param tf the text field the button belongs to
     * @param actionListener listener notified when the button is pressed; must not be null
     * @return AbstractButton
     */
    public static AbstractButton createSearchAndClearButton(JTextField tf, 
                                                            ActionListener actionListener){
        // The listener is null-checked after the button has been built, so a null listener raises
        // IllegalArgumentException.
        return new SearchAndClearButton(tf, actionListener);
    }
    
    /**
     * The popup menu must be non-null, because the button registers a popup listener on it during
     * construction; the customizer is called each time the popup is about to be shown.
     */
    public static AbstractButton createOptionsButton(JPopupMenu popupMenu, 
                                                     PopupMenuCustomizer popupMenuCustomizer){
        return new OptionsButton(popupMenu, popupMenuCustomizer);
    }
    
    public static Component createSearchWidgetButtonSet(JTextField tf, 
                                                        ActionListener actionListener, 
                                                        JPopupMenu popupMenu, 
                                                        PopupMenuCustomizer popupMenuCustomizer){
        // These casts hold because the two factory methods return exactly these private types.
        final SearchAndClearButton clearTextButton = (SearchAndClearButton) createSearchAndClearButton(tf, actionListener);
        final OptionsButton optionsButton = (OptionsButton) createOptionsButton(popupMenu, popupMenuCustomizer);
        
        // This listener is added in addition to the one the clear button registers on the same
        // document, so the options button's background follows whether the field holds text.
        tf.getDocument().addDocumentListener(createDocumentListener(clearTextButton, optionsButton));
        
        MJPanel holderPanel = new MJPanel();
        holderPanel.setOpaque(false);
        
        // Two columns at preferred width and one growing row, so col++ puts the clear button in
        // column 1 and the options button in column 2, each filling its cell.
        FormLayout layout = new FormLayout("p, p", "p:grow");
        CellConstraints cellConstraints = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout, holderPanel);
        int col = 1;
        
        builder.add(clearTextButton, cellConstraints.xy(col++, 1, "fill, fill"));
        builder.add(optionsButton, cellConstraints.xy(col++, 1, "fill, fill"));
        
        return holderPanel;
    }
    
    /**
     * All three document events do the same work, re-reading the field text through anyText rather
     * than the event, so the result depends only on the field's current contents.
     */
    private static DocumentListener createDocumentListener(final SearchAndClearButton searchAndClearButton,
                                                           final OptionsButton optionsButton){
        return new DocumentListener(){
            public void insertUpdate(DocumentEvent e){
                optionsButton.setAlwaysDrawBackground(searchAndClearButton.anyText());
            }

            public void removeUpdate(DocumentEvent e){
                optionsButton.setAlwaysDrawBackground(searchAndClearButton.anyText());
            }

            public void changedUpdate(DocumentEvent e){
                optionsButton.setAlwaysDrawBackground(searchAndClearButton.anyText());
           }
         };
    }
    
    private static class SearchAndClearButton extends MJButton{
        /**
         * Read on every paint, icon lookup and enablement change; the constructor dereferences it,
         * so it must be non-null.
         */
        private JTextField fTextField;
        
        SearchAndClearButton(JTextField tf, ActionListener listener){
            this(tf);

            if (listener != null){
                addActionListener(listener);
            }
            else{
                throw new IllegalArgumentException("The given button listener"
                                                   + "cannot be null.");
            }
        }
        
        /**
         * updatedEnablementAndBorder runs before the document listener is attached, so the initial
         * state matches any text the field already holds.
         */
        SearchAndClearButton(JTextField tf){
            fTextField = tf;
            
            initIcons();
            updatedEnablementAndBorder();
            
            // With content area filling off, only the custom paint method draws a background, so
            // an enabled, empty field shows no button background.
            super.setFocusPainted(false);
            super.setContentAreaFilled(false);
            
            fTextField.getDocument().addDocumentListener(createDocumentListener());
            setName("WindowsWidget.SearchAndClearButton");
        }
        
        /**
         * Rollover and pressed icons only appear while the button is enabled, which by the
         * setEnabled override means the field has text, so both show the hovered cancel icon.
         */
        private void initIcons(){
            setRolloverIcon(MiscellaneousIcon.CANCEL_HOVER_15x15.getIcon());
            setPressedIcon(MiscellaneousIcon.CANCEL_HOVER_15x15.getIcon());
        }
        
        /**
         * Reads the live field text each call instead of caching it, so icons, borders and
         * enablement always follow the current document.
         */
        private boolean anyText(){
            return fTextField != null && fTextField.getText().length() > 0;
        }
        
        /**
         * Empty field gives the magnifying glass; with text, the cancel icon is shown in its hover
         * form while this button has keyboard focus.
         */
        public Icon getIcon(){
            ImageIcon icon;
            
            if (!anyText()){
                icon = MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon();
            }
            else if (this.hasFocus()){
                icon = MiscellaneousIcon.CANCEL_HOVER_15x15.getIcon();
            }
            else{
                icon = MiscellaneousIcon.CANCEL_15x15.getIcon();
            }
            
            return icon;
        }
        
        /**
         * An empty field always leaves the button disabled, so this is the usual path for the
         * search icon; the disabled cancel icon appears only when text exists but enabling was
         * refused.
         */
        public Icon getDisabledIcon(){
            ImageIcon icon;
            
            if (anyText()){
                icon = MiscellaneousIcon.CANCEL_DISABLED_15x15.getIcon();
            }
            else if (fTextField.isEnabled()){
                icon = MiscellaneousIcon.MAGNIFYING_GLASS_BLUE.getIcon();
            }
            else{
                icon = MiscellaneousIcon.MAGNIFYING_GLASS_BLUE_DISABLED.getIcon();
            }
            
            return icon;
        }
        
        /**
         * Enablement is ANDed with text presence: setEnabled(true) on an empty field still leaves
         * the button disabled, so it cannot be clicked while it shows the search icon.
         */
        public void setEnabled(boolean enabled){
            super.setEnabled(anyText() && enabled);
        }
        
        private void updatedEnablementAndBorder(){
            setEnabled(anyText());

            // With text the border is 1px on the left in the text field border color; without text
            // it is 1px on the right in the field's background color, which keeps the total width
            // the same in both states.
            super.setBorder(BorderFactory.createMatteBorder(0, anyText() ? 1 : 0, 
                                                            0, anyText() ? 0 : 1, // include right border when the search icon is displayed
                                                            anyText() ? 
                                                                ButtonBackgroundPainter.getBorderColor() : 
                                                                fTextField.getBackground()));
            
            // isEnabled is read after setEnabled above, so the tooltip is present only while the
            // field has text.
            setToolTipText((isEnabled()) ? WidgetUtils.lookup("windows.clearButton.tooltip") : null);
        }
        
        /**
         * changedUpdate is ignored because attribute changes do not alter text length, the only
         * input this state depends on.
         */
        private DocumentListener createDocumentListener(){
            return new DocumentListener(){
                public void insertUpdate(DocumentEvent e){
                    updatedEnablementAndBorder();
                }

                public void removeUpdate(DocumentEvent e){
                    updatedEnablementAndBorder();
                }

                public void changedUpdate(DocumentEvent e){
                    /* Plain attribute changes not relevant. */
                }
            };
        }                                                      
        
        /** 
         * Paints the background according to the text field state before painting the button.
         */
        public void paint(Graphics g){
            // A disabled field takes priority and gets the flat disabled fill; with text, the
            // pressed model state selects the inset look, otherwise the gradient.
            if (!fTextField.isEnabled()){
               ButtonBackgroundPainter.paintSimpleBackground(g, this);
            }
            else if (anyText()){
                if (this.getModel().isPressed()){
                    ButtonBackgroundPainter.paintPressedBackground(g, this);
                }
                else{
                    ButtonBackgroundPainter.paintShinyBackground(g, this);
                }
            }
            
            super.paint(g);
        }
    }
    
    /**
     * This is the popup button used to display the options for the Windows 
     * widget
     */
    private static class OptionsButton extends MJToggleButton{
        /**
         * Shown by the action listener whenever the toggle becomes selected, and closing it
         * deselects the toggle.
         */
        private JPopupMenu fOptionsPopupMenu;
        private PopupMenuCustomizer fPopupMenuCustomizer;
        /**
         * True while the search field has text; set through setAlwaysDrawBackground by the
         * factory's document listener.
         */
        private boolean fAlwaysDrawBackground = false;
        
        OptionsButton(final JPopupMenu opts, PopupMenuCustomizer popupMenuCustomizer){
            fOptionsPopupMenu = opts;
            fPopupMenuCustomizer = popupMenuCustomizer;

            super.setFocusPainted(false);
            super.setContentAreaFilled(false);
            super.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 2));
            initIcons();

            // Copies the doNotCancelPopup value a JComboBox carries, so a press on this button
            // while the popup is open is not swallowed by Swing closing the popup, and the
            // toggle's own action can hide it.
            super.putClientProperty("doNotCancelPopup", 
                                    new JComboBox().getClientProperty("doNotCancelPopup"));
            addActionListener(createOptionsButtonActionListener());

            // Keeps the toggle state tied to the popup: however the popup closes, the button
            // becomes unselected.
            fOptionsPopupMenu.addPopupMenuListener(createPopupMenuListener());
            setName("WindowsWidget.OptionsButton");
            getAccessibleContext().setAccessibleName(WidgetUtils.lookup("windows.optionsButton.accessibleName"));
        }
        
        private void initIcons(){
            setDisabledIcon(MiscellaneousIcon.DROP_DOWN_ARROW_DISABLED_9x6.getIcon());
            setRolloverIcon(MiscellaneousIcon.DROP_DOWN_ARROW_HOVER_9x6.getIcon());
            setPressedIcon(MiscellaneousIcon.DROP_DOWN_ARROW_HOVER_9x6.getIcon());
        }
        
        /**
         * Focus alone picks the hover arrow, giving a keyboard-focused button the same arrow as a
         * hovered one.
         */
        public Icon getIcon(){
            return (hasFocus())? MiscellaneousIcon.DROP_DOWN_ARROW_HOVER_9x6.getIcon() :
                                 MiscellaneousIcon.DROP_DOWN_ARROW_9x6.getIcon();
        }
        
        private PopupMenuListener createPopupMenuListener(){
            return new PopupMenuListener(){
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e){
                    // Without this, closing the popup by clicking elsewhere or choosing an item
                    // would leave the toggle selected, and the next click would deselect it
                    // instead of opening the menu.
                    setSelected(false);
                }
                public void popupMenuCanceled(PopupMenuEvent e){
                    // nothing to do; deselection is handled in popupMenuWillBecomeInvisible.
                }
            };
        }
        
        private ActionListener createOptionsButtonActionListener(){
            return new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    if (isSelected()){
                        // Customizing first means the preferred size read next reflects any items
                        // the customizer added or removed.
                        fPopupMenuCustomizer.customize(fOptionsPopupMenu);
                        
                        // align the popup's right edge with the button, just below it
                        int x = getBounds().width -
                            fOptionsPopupMenu.getPreferredSize().width + 1;
                        int y = getBounds().height;
                        
                        // For a 20px-wide button and a 150px-wide popup, x = 20 - 150 + 1 = -129,
                        // so the popup's right edge lands one pixel past the button's right edge
                        // and its top sits at the button's bottom.
                        fOptionsPopupMenu.show(OptionsButton.this, x, y);
                   }
                   else{
                       // Reached when a click deselects the toggle while the popup is open.
                       fOptionsPopupMenu.setVisible(false);
                   }
                }
            };
        }
        
        /**
         * Repaints at once because the value only affects the paint branch chosen below.
         */
        public void setAlwaysDrawBackground(boolean alwaysShowBackground){
            fAlwaysDrawBackground = alwaysShowBackground;
            repaint();
        }

        /** 
         * Paints the background and border according to the button state. If text is
         * present in the text field, the background is always drawn.
         */
        public void paint(Graphics g){
            // Branches are checked in order: pressed or selected wins, then an enabled button that
            // is hovered, focused or beside non-empty text; an enabled idle button over an empty
            // field paints no background.
            if (getModel().isPressed() || isSelected()){
                ButtonBackgroundPainter.paintPressedBackground(g, this);
                ButtonBackgroundPainter.paintBorder(g, this);
            }
            else if (isEnabled() && 
                    (getModel().isRollover() || hasFocus() || fAlwaysDrawBackground)){
                ButtonBackgroundPainter.paintShinyBackground(g, this);
                ButtonBackgroundPainter.paintBorder(g, this);
            }
            else if (!isEnabled() && fAlwaysDrawBackground){
                ButtonBackgroundPainter.paintSimpleBackground(g, this);                                              
                ButtonBackgroundPainter.paintBorder(g, this);
            }
            else if (!isEnabled()){
                ButtonBackgroundPainter.paintSimpleBackground(g, this);
            }
                    
            super.paint(g);
        }
    }
    
    /**
     * Stateless helpers shared by both buttons; each method paints the component's full bounds
     * starting at (0, 0).
     */
    private static class ButtonBackgroundPainter{    
        private static final Color TOP_COLOR = new Color(243, 243, 243);
        private static final Color BOTTOM_COLOR = new Color(218, 218, 218);
        private static final Color PRESSED_BACKGROUND = new Color(240, 242, 248);
        private static final Color PRESSED_SHADOW_1 = new Color(183, 188, 202);
        private static final Color PRESSED_SHADOW_2 = new Color(211, 215, 225);
        private static final Color PRESSED_SHADOW_3 = new Color(230, 233, 240);
        /**
         * Read once when the class is initialized, so it reflects the look and feel current at
         * that time.
         */
        private static final Color DISABLED_COLOR = UIManager.getColor("TextField.disabledBackground");
        
        /** 
         * Determines the border color by examining the UIDefaults for the
         * text field border. 
         */
        public static Color getBorderColor(){
            // Falls back to light gray unless the look and feel's text field border is a
            // LineBorder, whose line color is then used.
            Color borderColor = Color.LIGHT_GRAY;
            Border textFieldBorder = (Border) UIManager.get("TextField.border");

            if (textFieldBorder instanceof LineBorder){
                borderColor = ((LineBorder) textFieldBorder).getLineColor();
            }
            
            return borderColor;
        }
        
        public static void paintSimpleBackground(Graphics g, Component component){
            g.setColor(DISABLED_COLOR);
            // The fill uses the component's own size, so it covers exactly the button area.
            g.fillRect(0, 0, component.getWidth(), component.getHeight());
        }
             
        public static void paintShinyBackground(Graphics g, Component component){
            Graphics2D copy = (Graphics2D) g.create();
            // For a 21px-tall button half is 10: rows 0 to 9 get the lighter top color and rows
            // from 10 down get the darker bottom color.
            int half = component.getHeight()/2;

            // upper half
            g.setColor(TOP_COLOR);
            g.fillRect(0, 0, 
                    component.getWidth(), 
                    half);

            // lower half
            g.setColor(BOTTOM_COLOR);
            g.fillRect(0, half, 
                    component.getWidth(), 
                    component.getHeight());

            copy.dispose(); 
        }
        
        /**
         * The fill and three one-pixel lines at offsets 0, 1 and 2, each lighter than the last,
         * along the top and left edges only, draw a sunken look.
         */
        public static void paintPressedBackground(Graphics g, Component component){
            Graphics2D copy = (Graphics2D) g.create();

            // background fill
            g.setColor(PRESSED_BACKGROUND);
            g.fillRect(0, 0, component.getWidth(), component.getHeight());

            // top, left sides - dark gray        
            g.setColor(PRESSED_SHADOW_1);      
            g.drawLine(0, 0, component.getWidth(), 0);
            g.drawLine(0, 0, 0, component.getHeight());

            // top, left sides - medium gray
            g.setColor(PRESSED_SHADOW_2);
            g.drawLine(1, 1, component.getWidth() - 1, 1);
            g.drawLine(1, 1, 1, component.getHeight() - 1);

            // top, left sides - light gray
            g.setColor(PRESSED_SHADOW_3);
            g.drawLine(2, 2, component.getWidth() - 2, 2);
            g.drawLine(2, 2, 2, component.getHeight() - 2);

            copy.dispose(); 
        }
        
        /**
         * Only the left edge is drawn, one pixel in the text field border color, marking the
         * division from whatever sits to the left.
         */
        public static void paintBorder(Graphics g, Component component){
            Graphics2D copy = (Graphics2D) g.create();
            // left edge in the text field border color
            g.setColor(getBorderColor());
            g.drawLine(0, 0, 0, component.getHeight());

            copy.dispose(); 
        }
    }
}
