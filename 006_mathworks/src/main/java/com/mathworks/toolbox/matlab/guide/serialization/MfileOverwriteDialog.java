/*
 * Modal dialog that shows a multi-line message beside an alert icon, above a row of Replace,
 * Append and Cancel buttons whose labels come from the RES_Layout bundle. The constructor lays out
 * the buttons, splits the message into one label per line, packs the dialog and places it over the
 * parent or the screen. A button press records REPLACE, APPEND or CANCEL and disposes the dialog,
 * and the caller reads the choice through getReply afterwards. Arrow keys are turned into Tab
 * moves between the buttons.
 */
package com.mathworks.toolbox.matlab.guide.serialization;

import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.mwt.dialog.MWDialog;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

//  MfileOverwriteDialog -------------------------------------------------------

public class MfileOverwriteDialog 
  extends MWDialog
    implements ActionListener {

  /**
   * The reply codes are the distinct bit values 1, 2 and 4, and getReply returns exactly one of
   * them.
   */
  public static final int REPLACE = 1;
  public static final int APPEND = 2;
  public static final int CANCEL = 4;


  private static final String ALERT_ICON = "/com/mathworks/mwt/dialog/resources/alerticon.gif";

  private MWButton fReplace, fAppend, fCancel;

  private int fReply;

  static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.guide.resources.RES_Layout");

  /**
   * The message must be non-null, because its length is read with no check.
   */
  public MfileOverwriteDialog(Frame parent, String title, String message) {
    super(parent, title, true);

    setLayout(new BorderLayout());

    // add alert icon to the left side of the dialog
    IconPanel icon = new IconPanel(ALERT_ICON);
    // Platform code 0 selects the "PC" spacing here, in IconPanel and in its paint method.
    boolean PC = (PlatformInfo.getPlatform() == 0) ? true : false;
    int space1;   // space around items
    int space2;   // left inset of the button row
    int space3;   // right inset of the button row
    if (PC) {
      // PC layout
      space1 = 13;
      // The button row starts under the message text: for a 32-pixel-wide icon plus its 23-pixel
      // margin, the inset is 23 + 55 - 13 = 65.
      space2 = 23 + icon.getPreferredSize().width - space1;
      space3 = 0;
    }
    else {
      // other platforms
      space1 = 15;
      space2 = 115/15;
      space3 = space1 - 8;
    }

    // panel to contain the buttons
    MWPanel buttonPanel = new MWPanel();
    if (PC)  {
      buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, (PC ? 13 : 8), 0));
    }
    else {
      buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 0));
    }
    buttonPanel.setInsets(new Insets(space1, space2, space1, space3));
    add(BorderLayout.SOUTH, buttonPanel);

    fReplace = new MWButton(sRes.getString("button.replace"));
    fAppend = new MWButton(sRes.getString("button.append"));
    fCancel = new MWButton(sRes.getString("button.cancel"));

    fReplace.addActionListener(this);
    fAppend.addActionListener(this);
    fCancel.addActionListener(this);

    // REPLACE is the starting reply, so a dialog closed through windowClosing, without a button
    // press, still reports REPLACE.
    fReply = REPLACE;
    fReplace.setDefault(true);

    if (PC)  {
      buttonPanel.add(fReplace);
      buttonPanel.add(fAppend);
      buttonPanel.add(fCancel);
    } else {
      buttonPanel.add(fReplace);
      buttonPanel.add(fAppend);
      buttonPanel.add(fCancel);
    }

    // count the number of lines in the message
    int length = message.length();
    // Trailing CR and LF characters are dropped so that a final newline adds no empty label; for
    // example, "a\nb\n" is treated as length 3.
    while (length > 0 && (message.charAt(length-1) == '\n' || message.charAt(length-1) == '\r')) {
      length--;
    }

    // A bare \n, a bare \r or a \r\n pair each ends one line, so "a\r\nb" counts 2 lines and an
    // empty message counts 1.
    int lines = 1;
    for (int i = 0; i < length; i++) {
      if (message.charAt(i) == '\n') {
        lines++;
      } else if (message.charAt(i) == '\r') {
        lines++;
        if (i < length-1 && message.charAt(i + 1) == '\n') {
          i++;
        }
      }
    }

    // split the message into lines
    String[] sa = new String[lines];
    int start = 0;
    lines = 0;
    int i;
    // This loop uses the same break rules as the counting loop, so it fills exactly the slots
    // counted there.
    for (i = 0; i < length; i++) {
      if (message.charAt(i) == '\n' || message.charAt(i) == '\r') {
        sa[lines++] = new String(message.substring(start, i));
        start = i+1;
        if (message.charAt(i) == '\r' && start < length && message.charAt(start) == '\n') {
          start++;
          i++;
        }
      }
    }
    // After the loop, i equals the trimmed length, so the text after the last break becomes the
    // final entry, and lines now holds the last index, not the count.
    sa[lines] = message.substring(start, i);

    // panel to contain the message
    MWPanel messagePanel = new MWPanel();
    messagePanel.setLayout(new GridLayout(0, 1));
    if (PC)  {
      messagePanel.setInsets(new Insets(space1, 23, 0, space1));
    }
    else {
      messagePanel.setInsets(new Insets(space1, 20, 0, space1));
    }

    setFont(Decorations.getFont(0));
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    FontMetrics metrics = toolkit.getFontMetrics(getFont());
    int maxStringWidth = 0;
    // The loop uses <= because lines is the index of the last entry.
    for (i = 0; i <= lines; i++){
      MWLabel ml = new MWLabel(sa[i], 0);
      ml.setFont(getFont());

      // track the widest line
      if (metrics.stringWidth(sa[i]) > maxStringWidth) {
        maxStringWidth = metrics.stringWidth(sa[i]);
      }

      // add the label to the panel
      messagePanel.add(ml);
    }

    // panel to contain the icon and the message
    MWPanel topPanel = new MWPanel(new BorderLayout());
    topPanel.add(BorderLayout.WEST, icon);
    topPanel.add(BorderLayout.CENTER, messagePanel);
    // Only a message of more than one line uses the space1-based gap: 13 gives 13 >> 1 = 6, minus
    // 2 is 4, and 15 gives 5. A single line gets 3.
    int extraInset = lines > 0 ? ((space1 >> 1) - 2) : 3;
    topPanel.setInsets(new Insets(0, 0, extraInset, 0));
    add(BorderLayout.CENTER, topPanel);

    // The dialog is packed first so that getSize below returns the laid-out size used for
    // placement.
    pack();

    // center the dialog on the parent (or the screen)
    Rectangle frame;
    if (parent == null) {
      Dimension size = toolkit.getScreenSize();
      frame = new Rectangle(0, 0, size.width, size.height);
    } else {
      frame = parent.getBounds();
    }

    Dimension size = getSize();
    // The dialog is centered horizontally and its middle sits at one third of the height, with
    // both values clamped at 0. For a parent at (100, 50) of size 800x600 and a 300x150 dialog, x
    // = 100 + 400 - 150 = 350 and y = 50 + 200 - 75 = 175.
    frame.x = Math.max(0, frame.x + frame.width / 2 - size.width / 2);
    frame.y = Math.max(0, frame.y + frame.height / 3 - size.height / 2);

    setBounds(frame.x, frame.y, size.width, size.height);

    // keep the dialog at its packed size
    if (PlatformInfo.getPlatform() != 2) {
      setResizable(false);
    } else {
      // On platform code 2, the minimum and maximum sizes given to the resizer both equal the
      // packed size, in place of setResizable(false).
      addComponentListener(new MWWindowResizer(size.width, size.height, size.width, size.height, false));
    }
  }

  public int getReply() {
    return fReply;
  }

  /**
   * The action listener is added only to the three buttons, so each press records that button's
   * code and then disposes the dialog.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    if (source.equals(fReplace)) {
      fReply = (REPLACE);
    } else if (source.equals(fAppend)) {
      fReply = (APPEND);
    } else if (source.equals(fCancel)) {
      fReply = (CANCEL);
    }

    dispose();
  }

  /**
   * Focus starts on Replace, which is also the default button.
   */
  public void windowOpened(WindowEvent event) {
    fReplace.requestFocus();
  }

  public void windowClosing(WindowEvent event) {
    dispose();
  }

  /**
   * Only unmodified and unconsumed key presses are rewritten. Up and Left become Shift+Tab, Right
   * and Down become Tab, and the superclass then handles the changed event.
   */
  public void processKeyEvent(KeyEvent ke)  {
    if (ke.getID() == KeyEvent.KEY_PRESSED) {
      if (ke.getModifiers() == 0 && !ke.isConsumed()) {
        switch (ke.getKeyCode()) {
          case KeyEvent.VK_UP:
          case KeyEvent.VK_LEFT:
            ke.setKeyCode(KeyEvent.VK_TAB);
            ke.setModifiers(KeyEvent.SHIFT_MASK);
            break;
          case KeyEvent.VK_RIGHT:
          case KeyEvent.VK_DOWN:
            ke.setKeyCode(KeyEvent.VK_TAB);
            break;
        }
      }
    }
    super.processKeyEvent(ke);
  }

  // ----------------------------------------------------------------------

  class IconPanel extends Component {
    private Image fImage;
    private int LEFT_MARGIN;
    private int TOP_MARGIN;

    IconPanel(String imagePath) {
      if (PlatformInfo.getPlatform() == 0) {
        LEFT_MARGIN = 23;
        TOP_MARGIN = 13;
      } else {
        LEFT_MARGIN = 15;
        TOP_MARGIN = 15;
      }

      if (imagePath != null) {
        fImage = new MWImageResource(imagePath).getImage(this);
      }
    }

    /**
     * @see java.awt.Component#getPreferredSize
     */
    public Dimension getPreferredSize() {
      if (fImage != null) {
        // For a 32x32 image on platform code 0, the preferred size is 55x45.
        return new Dimension(fImage.getWidth(null) + LEFT_MARGIN, fImage.getHeight(null) + TOP_MARGIN);
      } else {
        return new Dimension();
      }
    }


    /**
     * @see java.awt.Component#paint
     */
    public void paint(Graphics g) {
      if (fImage != null) {
        int top;

        if (PlatformInfo.getPlatform() == 0) {
          top = TOP_MARGIN;
        } else {
          // On platforms other than code 0, the image is centered in the height below the top
          // margin: with a height of 100 and a 32-pixel image, (100 - 15 - 32) / 2 + 15 = 41.
          top = ((getSize().height - TOP_MARGIN - fImage.getHeight(null)) / 2) + TOP_MARGIN;
        }

        g.drawImage(fImage, LEFT_MARGIN, top, this);
      }
    }
  }
}
