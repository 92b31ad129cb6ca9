/*
 * Lays out a Swing toolbar that, when too narrow (or too short) for its children, first hides
 * components marked non-essential (horizontal only) and then moves overflowing buttons and
 * separators past the visible edge, showing a "more" button whose popup mirrors them.
 * setMorePopupEnabled creates or removes that button together with a container listener. doLayout
 * records in fMoreIndex the first child index pushed off. showMorePopup builds the popup from
 * children at or after that index and caches it until fMoreIndex changes or children are added or
 * removed. Static configureButton methods give buttons per-platform toolbar styling, and nested
 * separator and gap components provide spacing that the overflow logic treats specially.
 */
package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ToolBarUI;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicToolBarUI;

public class MJToolBar extends JToolBar {
   public static final String MORE_BUTTON_NAME = "MoreButton";

   /**
    * True exactly while fMoreButton exists as a child; the equality guard in setMorePopupEnabled
    * keeps the two in step.
    */
   private boolean fMorePopupEnabled;
   /**
    * Index of the first child doLayout pushed beyond the edge; set to -1 at the start of each
    * overflow pass and left at -1 when no buttons overflow.
    */
   private int fMoreIndex = -1;
   private MJButton fMoreButton;
   private ScrollablePopupList fMorePopup;
   /**
    * The fMoreIndex value the cached popup was built for; a mismatch makes showMorePopup rebuild
    * it.
    */
   private int fMenuIndex = -1;
   private PopupMenuListener fMorePopupListener;
   private ContainerListener fContainerListener;

   private boolean fAllowButtonText;

   private static Dimension sDefaultSeparatorSize = new Dimension (8, 6);
   private static int sDefaultGap = 4;
   
   /**
    * Compact margin given to icon-only buttons on platforms other than Mac.
    */
   private static Insets sButtonInsets = new Insets(1, 1, 2, 1);
   /**
    * The border, icon and margin statics below are created lazily on first use and then shared by
    * every toolbar.
    */
   private static Border sFlyOverBorder;
   private static Border sToggleFlyOverBorder;
   private static Icon sMoreIcon;
   private static Insets sMoreMargin;

   /**
    * Half-transparent black laid over Mac pressed icons to darken them.
    */
   protected static final Color ALPHA_SHADOW = new Color(0f, 0f, 0f, .5f);

   /**
    * Set this as a client property to mark any component as not essential.
    */
   public static final String NON_ESSENTIAL_PROPERTY_KEY = "NonEssentialComponent";

   /**
    * Set this as a client property to mark any button as not eligible for the more menu.
    */
   public static final String MORE_MENU_INELIGIBLE_PROPERTY_KEY = "MoreMenuIneligible";

   /**
    * Client property holding the rollover-clearing listener, so repeated configureButton calls on
    * one button attach it only once.
    */
   private static final String CLEAR_ROLLOVER_LISTENER_PROPERTY_KEY = "ClearRolloverListener";

   public MJToolBar() {
      // Configure for more popup
      doCustomSetup();
   }

   public MJToolBar(int orientation) {
      super(orientation);
      // Configure for more popup
      doCustomSetup();
   }

   public MJToolBar(String name) {
      super(name);
      // Configure for more popup
      doCustomSetup();
   }

   public MJToolBar(String name, int orientation) {
      super(name, orientation);
      // Configure for more popup
      doCustomSetup();
   }

   /**
    * Called by every constructor.
    */
   protected void doCustomSetup() {
      setMorePopupEnabled(true);
   }

   /**
    * Does nothing when the state is unchanged; otherwise builds or tears down the more button,
    * popup and container listener, then requests a new layout and repaint.
    */
   public void setMorePopupEnabled(boolean enabled) {
      if (fMorePopupEnabled != enabled) {
         fMorePopupEnabled = enabled;
         if (fMorePopupEnabled) {
            // The icon and its margin are loaded together once, the first time any toolbar enables
            // the popup.
            if (sMoreIcon == null) {
               sMoreIcon = new ImageIcon(MJToolBar.class.getResource("resources/more.gif"));
               sMoreMargin = new Insets(3, 0, 3, 0);
            }
            fMoreButton = new MJButton(sMoreIcon);
            fMoreButton.setName(MORE_BUTTON_NAME);
            configureButton(fMoreButton);
            fMoreButton.setOpaque(false);
            fMoreButton.setMargin(sMoreMargin);
            // Stays hidden until doLayout finds overflow.
            fMoreButton.setVisible(false);
            if (getOrientation() == HORIZONTAL) {
               fMoreButton.setVerticalAlignment(SwingConstants.TOP);
            }
            fMoreButton.addMouseListener(new MouseAdapter() {
               @Override
               public void mousePressed(MouseEvent e) {
                  // Only plain presses open the popup; popup-trigger, popup-precursor and Mac
                  // popup-trigger presses are ignored.
                  if (!e.isPopupTrigger() && !MJUtilities.isPopupPrecursor(e) && !MJUtilities.isMacintoshPopupTrigger(e)) {
                     showMorePopup();
                  }
               }
            });
            // The more button is a real child, so it counts in getComponent indexing; other
            // methods skip it explicitly by identity.
            add(fMoreButton);
            if (fContainerListener == null) {
               fContainerListener = new LocalContainerListener();
            }
            // The listener throws away the cached popup whenever children change, so the next
            // press rebuilds it.
            addContainerListener(fContainerListener);
         } else if (fMoreButton != null) {
            // Teardown resets both indexes so a later re-enable starts with no stale popup state.
            remove(fMoreButton);
            fMoreButton = null;
            if (fMorePopup != null) {
               fMorePopup.removePopupMenuListener(fMorePopupListener);
               fMorePopup.cleanup();
               fMorePopup = null;
            }
            fMoreIndex = -1;
            fMenuIndex = -1;
            removeContainerListener(fContainerListener);
         }
         invalidate();
         revalidate();
         repaint();
      }
   }

   public boolean isMorePopupEnabled() {
      return fMorePopupEnabled;
   }

   /**
    * Counts children while skipping the more button. For children [A, More, B], index 1 returns B.
    * Returns null when the index runs past the end; with the popup disabled it defers to
    * getComponent instead.
    */
   public Component getComponentExcludingMoreButton(int index) {
      if (!fMorePopupEnabled) {
         return super.getComponent(index);
      }
      for (int i = 0; i < getComponentCount(); i++) {
         Component comp = getComponent(i);
         if (comp != fMoreButton) {
            if (index == 0) {
               return comp;
            }
            index--;
         }
      }
      return null;
   }

   /**
    * True only for a child at or after fMoreIndex that is also eligible; ineligible children past
    * that index stay on the toolbar, because doLayout shifts them back into view.
    */
   public boolean isOnMoreMenu(Component component) {
      if (fMoreIndex < 0) {
         return false;
      }
      for (int i = 0; i < getComponentCount(); i++) {
         if (component == getComponent(i)) {
            return i >= fMoreIndex && canPutOnMenu(component);
         }
      }
      return false;
   }

   /**
    * Returns whether button text is allowed on this toolbar.
    *
    * @return True if button text is allowed.
    */
   public boolean getAllowButtonText() {
      return fAllowButtonText;
   }

   /**
    * Sets whether button text is allowed on this toolbar.
    *
    * @param allowButtonText True to allow button text.
    */
   public void setAllowButtonText(boolean allowButtonText) {
      this.fAllowButtonText = allowButtonText;
   }

   @Override
   public JButton add(Action action) {
      MJButton button = new MJButton(action);
      configureButton(button);
      add(button);
      return button;
   }

   public JToggleButton addToggle(Action action) {
      MJToggleButton button = new MJToggleButton(action);
      configureButton(button);
      add(button);
      return button;
   }

   /**
    * Configures either regular buttons or toggle buttons.
    *
    * @param button Button to configure.
    */
   public static void configure(ExtendedButton button) {
      if (button instanceof MJButton) {
         configureButton((MJButton) button);
      } else if (button instanceof MJToggleButton) {
         configureButton((MJToggleButton) button);
      }
   }

   /**
    * Can be called again on the same button: the listener is guarded by a client property, and the
    * other settings are simply reapplied.
    */
   public static void configureButton(final MJButton button) {
      // Clear rollover on clicked buttons.
      if (button.getClientProperty(CLEAR_ROLLOVER_LISTENER_PROPERTY_KEY) == null) {
         ActionListener clearRolloverListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Resets the model's rollover flag after each action, so the fly-over highlight
               // does not stay on a clicked button.
               button.getModel().setRollover(false);
            }
         };
         button.putClientProperty(CLEAR_ROLLOVER_LISTENER_PROPERTY_KEY, clearRolloverListener);
         button.addActionListener(clearRolloverListener);
      }

      Action action = button.getAction();
      // A String stored under the action key "ToolBarText" becomes the button text. Without it, an
      // icon button hides its text and, off Mac, gets the compact margin.
      if (action != null && (action.getValue("ToolBarText") instanceof String)) {
         button.setText((String) action.getValue("ToolBarText"));
      } else if (button.getIcon() != null) {
         button.hideText();

         if (!PlatformInfo.isMacintosh()) {
            button.setMargin(sButtonInsets);
         }
      }

      // Make sure the toolbar buttons don't grab focus from elsewhere
      button.setFocusTraversable (false);

      // Look and Feel specific stuff
      if (PlatformInfo.isMacintosh()) {
         button.setBorderPainted(false);
         // On Mac the border is not painted, so pressing is shown by a darkened copy of the icon.
         button.setPressedIcon(createMacPressedIcon(button.getIcon()));
      } else {
         button.setFlyOverAppearance(true);
         // Only classic Windows appearance gets the explicit compound fly-over border.
         if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsModernAppearance()) {
            button.setBorder(getFlyOverBorder());
         }
      }
   }

   public static void configureButton(MJToggleButton button) {
      configureButton(button, true /*applyTexture*/);
   }

   /**
    * Same text, margin and focus rules as the MJButton version, but with no rollover-clearing
    * listener; on Mac it applies the textured style unless applyTexture is false.
    */
   public static void configureButton(MJToggleButton button, boolean applyTexture) {
      Action action = button.getAction();
      if (action != null && (action.getValue("ToolBarText") instanceof String)) {
         button.setText((String) action.getValue("ToolBarText"));
      } else if (button.getIcon() != null) {
         button.hideText();
         if (!PlatformInfo.isMacintosh()) {
            button.setMargin(sButtonInsets);
         }
      }

      // Make sure the toolbar buttons don't grab focus from elsewhere
      button.setFocusTraversable (false);

      // Look and Feel specific stuff
      if (PlatformInfo.isMacintosh()) {
         if (applyTexture) {
            MacAppearanceUtils.ButtonType.TEXTURED.apply(button);
         }
      } else {
         button.setFlyOverAppearance(true);
         if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsModernAppearance()) {
            button.setBorder(getToggleFlyOverBorder());
         }
      }
   }

   public static void markAsNonEssential(JComponent c) {
      c.putClientProperty(NON_ESSENTIAL_PROPERTY_KEY, Boolean.TRUE);
   }

   public static boolean isMarkedNonEssential(JComponent c) {
      // Identity comparison: only the Boolean.TRUE instance set by markAsNonEssential counts, not
      // another Boolean equal to true.
      return c.getClientProperty(NON_ESSENTIAL_PROPERTY_KEY) == Boolean.TRUE;
   }

   public static Border getFlyOverBorder() {
      // UIManager colours are read once, on the first call, and the resulting border is shared by
      // every caller.
      if (sFlyOverBorder == null) {
         sFlyOverBorder = BorderFactory.createCompoundBorder(
               new BasicBorders.ButtonBorder(UIManager.getColor("control"),
                     UIManager.getColor("controlShadow"),
                     UIManager.getColor("control"),
                     UIManager.getColor("controlLtHighlight")),
               new BasicBorders.MarginBorder());
      }
      return sFlyOverBorder;
   }

   public static Border getToggleFlyOverBorder() {
      if (sToggleFlyOverBorder == null) {
         sToggleFlyOverBorder = BorderFactory.createCompoundBorder(
               new BasicBorders.RadioButtonBorder(UIManager.getColor("control"),
                     UIManager.getColor("controlShadow"),
                     UIManager.getColor("control"),
                     UIManager.getColor("controlLtHighlight")),
               new BasicBorders.MarginBorder());
      }
      return sToggleFlyOverBorder;
   }

   public static Icon createMacPressedIcon(Icon icon) {
      // Any icon that is not an ImageIcon, including null, is returned unchanged.
      if (!(icon instanceof ImageIcon)) {
         return icon;
      }
      int width = icon.getIconWidth();
      int height = icon.getIconHeight();
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2 = (Graphics2D) bi.getGraphics();
      g2.drawImage(((ImageIcon) icon).getImage(), 0, 0, null);
      // SrcAtop paints the shadow only where the image already has alpha, so transparent pixels
      // stay transparent. An opaque white pixel becomes mid grey (about 128,128,128).
      g2.setComposite(AlphaComposite.SrcAtop);
      g2.setColor(ALPHA_SHADOW);
      g2.fillRect(0, 0, width, height);
      g2.dispose();
      return new ImageIcon(bi);
   }

   /**
    * Only MJLabel children are affected; other children ignore the flag.
    */
   public void setArmed(boolean isArmed) {
      for (int i = 0; i < getComponentCount(); i++) {
         Component comp = getComponent(i);
         if (comp instanceof MJLabel) {
            ((MJLabel) comp).setArmed(isArmed);
         }
      }
   }

   /**
    * Sets an empty border to provide space around the inside of toolbars.
    */
   public void setInsideToolbarBorder() {
      if (PlatformInfo.isWindowsModernAppearance()) {
         setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
      } else {
         setBorder(null);
      }
   }

   @Override
   public void doLayout() {
      int count = getComponentCount();

      // First, hide all my components marked non-essential, if they aren't
      // going to fit within my bounds
      List labels = null;
      // Non-essential hiding is done only for horizontal toolbars.
      if (getOrientation() == HORIZONTAL) {
         int essential = 0;
         int usedWidth = 0;
         // The counter named essential counts children marked non-essential. Each pass first makes
         // them all visible again, so a widened toolbar can show them again.
         for (int i = 0; i < count; i++) {
            Component comp = getComponent(i);
            if (comp != fMoreButton) {
               if (comp instanceof JComponent && isMarkedNonEssential((JComponent) comp)) {
                  usedWidth += comp.getPreferredSize().width;
                  comp.setVisible(true);
                  essential++;
               } else if (comp.isVisible()) {
                  usedWidth += comp.getPreferredSize().width;
               }
            }
         }
         int myWidth = getWidth();
         // Hides marked children from the end backwards until the width fits. Index 0 is never
         // considered. Example: width 300, used 360, last marked child 80 wide: it is hidden, used
         // becomes 280, and the loop stops.
         for (int i = count - 1; i > 0 && essential > 0 && usedWidth > myWidth; i--) {
            Component comp = getComponent(i);
            if (comp instanceof JComponent && isMarkedNonEssential((JComponent) comp)) {
               essential--;
               usedWidth -= comp.getPreferredSize().width;
               comp.setVisible(false);
               // Labels for another component stay visible, but are moved out of view after layout
               if (comp instanceof JLabel) {
                  JLabel label = (JLabel) comp;
                  if (label.getLabelFor() != null) {
                     if (labels == null) {
                        labels = new ArrayList();
                     }
                     labels.add(label);
                  }
               }
            }
         }
      }

      // Now, do the toolbar layout
      if (fMorePopupEnabled) {
         // Hidden before the base layout; it is shown again below only if this pass finds
         // overflow.
         fMoreButton.setVisible(false);
      }
      super.doLayout();
      if (labels != null) {
         for (Iterator iter = labels.iterator(); iter.hasNext();) {
            Component comp = (Component) iter.next();
            // Such labels get zero width just beyond the right edge and are made visible again, so
            // they stay showing but are not seen.
            comp.setBounds(getWidth() + 1, 0, 0, getHeight());
            comp.setVisible(true);
         }
      }

      // Skipped while floating or with at most one child, leaving fMoreIndex unchanged in those
      // cases.
      if (fMorePopupEnabled && count > 1 && !isFloating()) {
         int width = getWidth();
         int height = getHeight();
         Insets insets = getInsets();
         fMoreIndex = -1;
         if (getOrientation() == HORIZONTAL) {
            // The more button is normally last, so the overflow test uses the child just before
            // it.
            Component last = getComponent(count - 1);
            if (last == fMoreButton) {
               last = getComponent(count - 2);
            }
            int lastX = last.getX() + last.getWidth();
            if (lastX > width) {
               // We need to drop some buttons
               int overflow = lastX - width + insets.right + fMoreButton.getPreferredSize().width + 2;
               int buttons = 0;
               int i;
               // Eligible children are moved to x = width+1, which is out of view. The i > 0 bound
               // keeps index 0 in place, and when the loop ends, i+1 is the last index processed.
               for (i = count - 1; overflow > 0 && i > 0; i--) {
                  last = getComponent(i);
                  if (canPutOnMenu(last)) {
                     overflow -= last.getWidth();
                     last.setLocation(width + 1, last.getY());
                     if (!isSpace(last)) {
                        buttons++;
                     }
                  }
               }
               // If only separators were moved, the more button stays hidden and fMoreIndex stays
               // -1, although those separators remain off-edge.
               if (buttons == 0) {
                  // Don't show "more" if we need it for separators only :)
                  return;
               }
               fMoreIndex = i + 1;
               int offset = 0;
               // Each ineligible child past fMoreIndex is shifted left by the total width of the
               // eligible children moved before it, closing the gaps they left.
               for (int j = fMoreIndex; j < count; j++) {
                  Component comp = getComponent(j);
                  if (canPutOnMenu(comp)) {
                     offset += comp.getWidth();
                  } else {
                     comp.setLocation(comp.getX() - offset, comp.getY());
                  }
               }
               fMoreButton.setVisible(true);
               // Placed flush with the right edge and stretched over the inner height.
               fMoreButton.setBounds(width - fMoreButton.getPreferredSize().width, insets.top,
                     fMoreButton.getPreferredSize().width, getHeight() - insets.top - insets.bottom);
            }
         } else {
            // The vertical branch mirrors the horizontal one, using heights and the bottom edge.
            Component last = getComponent(count - 1);
            if (last == fMoreButton) {
               last = getComponent(count - 2);
            }
            int lastY = last.getY() + last.getHeight();
            if (lastY > height) {
               // We need to drop some buttons
               int overflow = lastY - height + insets.bottom + fMoreButton.getPreferredSize().height + 2;
               int buttons = 0;
               int i;
               for (i = count - 1; overflow > 0 && i > 0; i--) {
                  last = getComponent(i);
                  if (canPutOnMenu(last)) {
                     overflow -= last.getHeight();
                     last.setLocation(last.getX(), height + 1);
                     if (!isSpace(last)) {
                        buttons++;
                     }
                  }
               }
               if (buttons == 0) {
                  // Don't show "more" if we need it for separators only :)
                  return;
               }
               fMoreIndex = i + 1;
               int offset = 0;
               for (int j = fMoreIndex; j < count; j++) {
                  Component comp = getComponent(j);
                  if (canPutOnMenu(comp)) {
                     offset += comp.getHeight();
                  } else {
                     comp.setLocation(comp.getX(), comp.getY() - offset);
                  }
               }
               fMoreButton.setVisible(true);
               fMoreButton.setBounds(insets.left, height - fMoreButton.getPreferredSize().height,
                     getWidth() - insets.left - insets.right, fMoreButton.getPreferredSize().height);
            }
         }
      }
   }

   @Override
   public Dimension getPreferredSize() {
      // Copies the base result so it can be changed, then removes the more button's extent so a
      // visible more button does not inflate the preferred size.
      Dimension size = new Dimension(super.getPreferredSize());
      if (fMoreButton != null && fMoreButton.isVisible()) {
         Dimension moreSize = fMoreButton.getPreferredSize();
         if (getOrientation() == HORIZONTAL) {
            size.width -= moreSize.width;
         } else {
            size.height -= moreSize.height;
         }
      }
      return size;
   }

   @Override
   public Dimension getMinimumSize() {
      // The minimum is the more button plus every child that can never leave the toolbar: visible,
      // ineligible for the menu and not non-essential. Extents add along the axis, the larger
      // value is taken across it, and insets are added at the end.
      if (fMoreButton == null || isFloating()) {
         return super.getMinimumSize();
      }
      Dimension size = fMoreButton.getPreferredSize();
      for (int i = 0; i < getComponentCount(); i++) {
         Component comp = getComponent(i);
         if (comp != fMoreButton && comp.isVisible() && !canPutOnMenu(comp) && !(comp instanceof JComponent
               && isMarkedNonEssential((JComponent) comp))) {

            Dimension minSize = comp.getMinimumSize();
            if (getOrientation() == HORIZONTAL) {
               size.width += minSize.width;
               if (minSize.height > size.height) {
                  size.height = minSize.height;
               }
            } else {
               size.height += minSize.height;
               if (minSize.width > size.width) {
                  size.width = minSize.width;
               }
            }
         }
      }
      Insets insets = getInsets();
      size.width += insets.left + insets.right;
      size.height += insets.top + insets.bottom;
      return size;
   }

   @Override
   public void removeAll() {
      // The more button is added back, so clearing a toolbar keeps its popup support.
      super.removeAll();
      if (fMoreButton != null) {
         add(fMoreButton);
      }
   }

   public boolean isFloating() {
      // Only a BasicToolBarUI can report floating; any other UI counts as docked.
      ToolBarUI ui = getUI();
      if (ui instanceof BasicToolBarUI) {
         return ((BasicToolBarUI) ui).isFloating();
      }
      return false;
   }

   private boolean canPutOnMenu(Component component) {
      // Buttons other than the more button qualify unless they carry the ineligible property.
      // Separators always qualify, while gaps never do, so gaps are shifted rather than moved off.
      return (component != fMoreButton && component instanceof AbstractButton
            && ((JComponent) component).getClientProperty(MORE_MENU_INELIGIBLE_PROPERTY_KEY) == null)
            || component instanceof JSeparator || component instanceof VisibleSeparator;
   }

   private boolean isSpace(Component component) {
      // Separators and gaps do not count as buttons, so they alone never make the more button
      // appear.
      return component instanceof JSeparator || component instanceof VisibleSeparator
            || component instanceof Gap;
   }

   /**
    * Disposes the buttons on this toolbar. This should be called when the containing window is disposed.
    */
   public void dispose() {
      dispose(this);
   }

   public static void dispose(JToolBar toolbar) {
      // Every AbstractButton child, including the more button, is passed to MJUtilities.dispose.
      int count = toolbar.getComponentCount();
      for (int i = 0; i < count; i++) {
         Component component = toolbar.getComponent(i);
         if (component instanceof AbstractButton) {
            MJUtilities.dispose((AbstractButton) component);
         }
      }
   }

   @Override
   public void addSeparator() {
      add(new VisibleSeparator(getOrientation()));
   }

   @Override
   public void addSeparator(Dimension size) {
      add(new VisibleSeparator(getOrientation(), size));
   }

   /**
    * A fixed-size spacer holding a line separator that runs across the toolbar. Its maximum is
    * 1000 along the stretch axis, and empty borders centre the line.
    */
   public static class VisibleSeparator extends JComponent {
      Dimension fPreferredSize;
      Dimension fMaxSize;

      public VisibleSeparator(int orientation, Dimension size) {
         setLayout(new BorderLayout());
         setOpaque(false);
         fPreferredSize = size;
         JSeparator sep;
         Border border;
         if (orientation == HORIZONTAL) {
            fMaxSize = new Dimension(fPreferredSize.width, 1000);
            sep = new JSeparator(JSeparator.VERTICAL);
            // For the default width 8, half = (8-2)>>1 = 3, giving 3 px each side and 2 px for the
            // line; an odd width 9 also gives 3, leaving 3 px.
            int half = (size.width - 2) >> 1;
            border = BorderFactory.createEmptyBorder(2, half, 2, half);
         } else {
            fMaxSize = new Dimension(1000, fPreferredSize.height);
            sep = new JSeparator(JSeparator.HORIZONTAL);
            int half = (size.height - 2) >> 1;
            border = BorderFactory.createEmptyBorder(half, 2, half, 2);
         }
         setBorder(border);
         add(sep, 0);
      }

      public VisibleSeparator(int orientation) {
         this(orientation, sDefaultSeparatorSize);
      }

      @Override
      public Dimension getPreferredSize() {
         return fPreferredSize;
      }

      @Override
      public Dimension getMaximumSize() {
         return fMaxSize;
      }
   }

   public void addGap() {
      add(new Gap(sDefaultGap));
   }

   public void addGap(int size) {
      add(new Gap(size));
   }

   /**
    * An inner class, so getPreferredSize reads the toolbar's current orientation at each call.
    */
   private class Gap extends JPanel {
      int fExtent;

      public Gap(int extent) {
         fExtent = extent;
      }

      @Override
      public Dimension getPreferredSize() {
         if (getOrientation() == HORIZONTAL) {
            // Has extent only along the toolbar axis and is zero across it, so it never widens the
            // cross dimension.
            return new Dimension(fExtent, 0);
         } else {
            return new Dimension(0, fExtent);
         }
      }

      @Override
      public Dimension getMaximumSize() {
         return getPreferredSize();
      }
   }

   private void showMorePopup() {
      // Set when a button without an action needs a snapshot action; such a popup is discarded
      // after it is shown.
      boolean hasSurrogateAction = false;
      if (fMorePopup == null || fMenuIndex != fMoreIndex) {
         if (fMorePopup != null) {
            discardMorePopup();
         }
         fMenuIndex = fMoreIndex;
         fMorePopup = new ScrollablePopupList();
         // Starting as true drops leading separators and collapses runs of separators; a trailing
         // one is removed after the loop.
         boolean lastWasSep = true;
         for (int i = fMoreIndex, count = getComponentCount(); i < count; i++) {
            Component comp = getComponent(i);
            if (canPutOnMenu(comp)) {
               if (comp instanceof AbstractButton) {
                  AbstractButton btn = (AbstractButton) comp;
                  MJAbstractAction act;
                  // Buttons with an action get a TrackingAction that follows it; buttons without
                  // one get a SurrogateAction copied from the button.
                  if (btn.getAction() == null) {
                     hasSurrogateAction = true;
                     act = new SurrogateAction(btn);
                  } else {
                     act = new TrackingAction(btn);
                  }
                  
                  // JRadioButton is tested first because it is a JToggleButton subclass, and would
                  // otherwise become a check box item.
                  if (comp instanceof JRadioButton) {
                     fMorePopup.addRadioButtonItem(act);
                  } else if (comp instanceof JToggleButton) {
                     fMorePopup.addCheckBoxItem(act);
                  } else {
                     fMorePopup.addItem(act);
                  }
                  lastWasSep = false;
               } else if ((comp instanceof JSeparator
                     || comp instanceof VisibleSeparator) && !lastWasSep) {
                  fMorePopup.addSeparator();
                  lastWasSep = true;
               }
            }
         }
         if (lastWasSep) {
            fMorePopup.removeSeparator();
         }
         if (fMorePopupListener == null) {
            fMorePopupListener = new MorePopupListener();
         }
         fMorePopup.addPopupMenuListener(fMorePopupListener);
      }
      // Opens directly below the more button, and only if it has at least one item.
      if (fMorePopup != null && fMorePopup.getComponentCount() > 0) {
         fMorePopup.showPopup(fMoreButton, 0, fMoreButton.getHeight());
         if (hasSurrogateAction) {
            // Do not reuse the popup if the actions may change, as they
            // will never change themselves, but will just fire by proxy.
            discardMorePopup();
         }
      }
   }

   /**
    * Requires fMorePopup to be non-null; callers check this first.
    */
   private void discardMorePopup() {
      fMorePopup.removePopupMenuListener(fMorePopupListener);
      fMorePopup.cleanup();
      fMorePopup = null;
   }

   //
   // Inner class to handle the tracking action for a button on the "More" menu
   //
   private static class TrackingAction extends ChildAction {
      private final PropertyChangeListener fListener;

      TrackingAction(AbstractButton button) {
         super(button.getAction());
         fListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
               if ("action".equals(evt.getPropertyName())) {
                  setParent(button.getAction());
               }
            }
         };
         // The listener is attached through WeakPropertyChangeCoupler.
         WeakPropertyChangeCoupler.attach(button, fListener);
      }
   }

   //
   // Inner class to handle all actions for buttons on the "More" menu
   //
   private static class SurrogateAction extends MJAbstractAction {
      AbstractButton fButton;

      /**
       * Snapshot taken when the popup is built: the name is the button text, or its tooltip when
       * the text is null or empty, together with the icon, enabled state and selected state. These
       * values are not updated afterwards.
       */
      SurrogateAction(AbstractButton button) {
         fButton = button;
         String name = button.getText();
         if (name == null || name.length() == 0) {
            name = button.getToolTipText();
         }
         setName(name);
         putValue(SMALL_ICON, button.getIcon());
         setEnabled(button.isEnabled());
         setSelected(button.isSelected());
      }

      public void actionPerformed(ActionEvent evt) {
         // Choosing the item clicks the real toolbar button.
         fButton.doClick();
      }
   }

   //
   // Inner class to hide "more" button after popup goes away
   //
   private class MorePopupListener implements PopupMenuListener {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      }

      /**
       * When the popup closes, clicks the more button programmatically and dispatches a synthetic
       * MOUSE_EXITED at (0,0) to it.
       */
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         fMoreButton.doClick();
         fMoreButton.dispatchEvent(new MouseEvent(fMoreButton, MouseEvent.MOUSE_EXITED,
               System.currentTimeMillis(), 0, 0, 0, 1, false));
      }

      public void popupMenuCanceled(PopupMenuEvent e) {
      }
   }

   //
   // Inner class to handle content changes
   //
   private class LocalContainerListener implements ContainerListener {
      /**
       * Adding any child can change which items belong on the menu, so the cached popup is
       * dropped.
       */
      public void componentAdded(ContainerEvent e) {
         if (fMorePopup != null) {
            // Don't reuse the popup, as items might need to be inserted
            discardMorePopup();
         }
      }

      /**
       * Removal likewise drops the cache, so the popup is never shown with removed buttons.
       */
      public void componentRemoved(ContainerEvent e) {
         if (fMorePopup != null) {
            // Don't reuse the popup, as items might need to be deleted
            discardMorePopup();
         }
      }
   }
}
