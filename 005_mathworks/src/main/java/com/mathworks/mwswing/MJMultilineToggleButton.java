package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * MJMultilineToggleButton is the base class for MJMultilinecheckboxes and
 * MJMultilineRadioButtons.
 * <p>
 * Clicking on the multiline label toggles the contained button.
 *
 * @see MJCheckBox
 * @see MJRadioButton
 */
class MJMultilineToggleButton extends JPanel {
  /**
   * Shows the text and the focus mark, since the button's own text is cleared.
   */
  private final MJMultilineLabel fLabel;

  /**
   * Creates a new tooltoggle with the toggle, and multiline label to the right and
   * wrapping set to true
   * 
   * @param text
   *        the label text
   * @param button
   *        The button to associate with this tooltoggle
   */
  protected MJMultilineToggleButton(String text, JToggleButton button) {
    this(text, button, true);
  }

  /**
   * Creates a new tooltoggle with the toggle, and multiline label to the right
   * 
   * @param text
   *        the label text
   * @param button
   *        The button to associate with this tooltoggle
   * @param wrap
   *        whether the text is allowed to wrap
   */
  protected MJMultilineToggleButton(String text, JToggleButton button, boolean wrap) {
    if (button == null) {
      // Checked first: the label's painting and mouse handling all use the button.
      throw new IllegalArgumentException("'button' cannot be null"); //$NON-NLS-1$
    }

    fLabel = createLabel(text, wrap);
    fButton = button;
    fButton.setText(""); //$NON-NLS-1$
    fButton.setOpaque(false);
    // The focus mark is drawn by the label's border, so the label must repaint when the button
    // gains or loses focus.
    fButton.addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent e) {
        fLabel.repaint();
      }

      public void focusGained(FocusEvent e) {
        fLabel.repaint();
      }
    });

    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    // NORTH keeps the button beside the first line when the label wraps.
    constraints.anchor = GridBagConstraints.NORTH;

    // Add the tooltoggle button
    constraints.gridx = 0;
    constraints.gridy = 0;
    add(fButton, constraints);

    // Add the tooltoggle label
    constraints.gridx++;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The label takes all extra width, which gives it room to wrap.
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    add(fLabel, constraints);

  }

  /**
   * @return the button that is contained here.
   */
  protected JToggleButton getButton() {
    return fButton;
  }

  /**
   * @return the label.
   */
  public MJMultilineLabel getLabel() {
    return fLabel;
  }

  /**
   * @return the generated label.
   * @param text
   *        the label text
   * @param wrap
   *        whether multiline wrap should occur.
   */
  private MJMultilineLabel createLabel(String text, boolean wrap) {
    MJMultilineLabel label = new MJMultilineLabel(text, wrap) {
      public void paintBorder(Graphics g) {
        // Only X Windows and Windows draw a focus mark here; other platforms draw none.
        if (fButton.hasFocus()) {
          if (PlatformInfo.isXWindows()) {
            g.setColor(UIManager.getColor("RadioButton.focus"));
            g.drawRect(0, 1, getWidth() - 1, getHeight() - 2);
          } else if (PlatformInfo.isWindows()) {
            // on windows draw a dashed focus rectangle around the text
            BasicGraphicsUtils.drawDashedRect(g, 0, 3, getWidth() - 1, getHeight() - 4);
          }
        }
      }
    };

    label.setOpaque(false);
    // The edge insets need to be different for macintosh to make the labels line up with
    // the toggle button correctly.
    label.setBorder(PlatformInfo.isMacintosh() ? BorderFactory.createEmptyBorder(3, 2, 1,
        1) : BorderFactory.createEmptyBorder(3, 0, 1, 1));

    label.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          // A press moves focus to the button; the click that follows toggles it.
          fButton.requestFocus();
        }
      }

      public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          toggle();
        }
      }

      public void mouseEntered(MouseEvent e) {
        // Hovering over the label gives the button its rollover look.
        fButton.getModel().setRollover(true);
      }

      public void mouseExited(MouseEvent e) {
        fButton.getModel().setRollover(false);
      }
    });

    label.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
          toggle();
        }
      }
    });

    return label;
  }

  private void toggle() {
    // setSelected fires item and change events but no action event. In a ButtonGroup, deselecting
    // the selected radio button is refused, so clicking its label leaves it selected.
    fButton.setSelected(false == fButton.isSelected());
    fButton.requestFocus();
  }

  private final JToggleButton fButton;
}
