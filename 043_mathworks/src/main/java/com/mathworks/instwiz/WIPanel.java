package com.mathworks.instwiz;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.wizard.ui.ComponentName;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * One page of the install wizard: its title, the button that Enter presses, the field that gets
 * the focus, and the row of buttons at its bottom.
 */
public abstract class WIPanel extends JPanel implements Flippable {

    private static final int SPACE = 12;
    private static final int MAIN_IMAGE_WIDTH = 24;

    private final InstWizardIntf fApp;
    private String fTitle = "";
    private JButton fDefaultButton;
    private JComponent fFocusComponent;
    private Flippable fPrevious;

    protected WIPanel(InstWizardIntf app, ComponentName name) {
        super(new BorderLayout());
        fApp = app;
        setName(name.toString());
    }

    public InstWizardIntf getApp() {
        return fApp;
    }

    public InstUtilResourceBundle getResources() {
        return fApp.getResources();
    }

    public String getTitle() {
        return fTitle;
    }

    public abstract JButton getNextButton();

    /**
     * Sets the button that Enter presses, the component that gets the focus, and the page title.
     */
    protected void setDefaults(JButton defaultButton, JComponent focusComponent, String title) {
        fDefaultButton = defaultButton;
        fFocusComponent = focusComponent;
        fTitle = title;
    }

    JButton getDefaultButton() {
        return fDefaultButton;
    }

    JComponent getFocusComponent() {
        return fFocusComponent;
    }

    /**
     * Called each time the page is about to be shown.
     */
    public void preDisplay() {
    }

    /**
     * Shows this page in its wizard.
     */
    public void flipBackTo() {
        ((InstWizard) fApp).flipTo(this);
    }

    public void flipForwardTo(Flippable previous) {
        fPrevious = previous;
        flipBackTo();
    }

    /**
     * The page from which this page was last reached, or null.
     */
    public Flippable getPreviousPanel() {
        return fPrevious;
    }

    /**
     * The resource keys of the bottom buttons' texts; every bottom button is as wide as the
     * widest of them.
     */
    protected Collection<String> getBottomButtonTextResourceKeys() {
        Collection<String> keys = new ArrayList<String>();
        keys.add("button.back");
        keys.add("button.next");
        keys.add("button.cancel");
        return keys;
    }

    protected int getSpace() {
        return SPACE;
    }

    protected int getMainImageWidth() {
        return MAIN_IMAGE_WIDTH;
    }

    protected Font getBoldFont() {
        return UIManager.getFont("Label.font").deriveFont(Font.BOLD);
    }

    /**
     * The bottom row: the left buttons (Back, Next) and, apart from them, the right ones (Cancel,
     * Help), all as wide as the widest button text.
     */
    protected JPanel layoutButtons(JButton[] leftButtons, JButton[] rightButtons) {
        int width = 0;
        JButton any = leftButtons.length > 0 ? leftButtons[0] : rightButtons[0];
        FontMetrics metrics = any.getFontMetrics(any.getFont());
        for (String key : getBottomButtonTextResourceKeys()) {
            width = Math.max(width, metrics.stringWidth(getResources().getString(key)));
        }
        width += any.getInsets().left + any.getInsets().right + SPACE;
        JPanel left = new JPanel(new FlowLayout(FlowLayout.RIGHT, SPACE / 2, 0));
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, SPACE / 2, 0));
        for (JButton button : leftButtons) {
            sizeButton(button, width);
            left.add(button);
        }
        for (JButton button : rightButtons) {
            sizeButton(button, width);
            right.add(button);
        }
        left.setOpaque(false);
        right.setOpaque(false);
        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT, SPACE, SPACE));
        row.add(left);
        row.add(right);
        row.setOpaque(false);
        return row;
    }

    private static void sizeButton(JButton button, int width) {
        Dimension size = button.getPreferredSize();
        button.setPreferredSize(new Dimension(Math.max(width, size.width), size.height));
    }
}
