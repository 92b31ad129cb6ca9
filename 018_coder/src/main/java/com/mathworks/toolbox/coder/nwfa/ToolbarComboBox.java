package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.LayerUI;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.plaf.basic.BasicComboBoxUI;

/**
 * {@link ToolbarComponent} that uses a regular {@link JComboBox} under the hood to allow items
 * to be chosen from a list.
 *
 * @param <T> the type of the items contained in this combo box.
 */
public class ToolbarComboBox<T>
        extends BaseToolbarComponent
{
    private final ToolbarButtonSupport fSupport;
    private final JComponent fContainer;
    private final JLayer<JComboBox<T>> fComboWrapper;
    private final JComboBox<T> fComboBox;
    private final ListCellRenderer<Object> fRenderer;


    /**
     * Creates a new combo box instance backed by the provided model.
     *
     * @param model the model supplying the values of the combo box.
     * @param finalValueConverter a converter from the provided type to its displayed text.  The
     *        values' own {@code toString()} will be used if {@code null} is supplied.
     * @param listener a listener for actions of the combo box.
     * @param animator an animator, from the parent view, used by the toolbar button support.
     * @param style the style used to render the combo box.
     */
    ToolbarComboBox(ComboBoxModel<T> model, Converter<T, String> finalValueConverter,
                    ActionListener listener, Animator animator, ToolbarStyle style)
    {
        // fSupport must be assigned before the ComboBox is built. The ComboBox constructor creates
        // the arrow button, which registers with fSupport, and its color getters also read
        // fSupport.
        fSupport = new ToolbarButtonSupport(animator, style);

        // With no converter, items are shown with toString(). A null value reaching the renderer,
        // such as a null selection, is shown as empty text.
        if (finalValueConverter == null) {
            finalValueConverter = new Converter<T, String>()
            {
                @Override
                public String convert(T o)
                {
                    return o == null ? "" : o.toString();
                }
            };
        }
        // The parameter is reassigned above, so the anonymous renderer cannot capture it. This
        // effectively final copy is captured instead.
        final Converter<T,String> valueConverter = finalValueConverter;

        fRenderer = new BasicComboBoxRenderer()
        {
            @Override
            public Component getListCellRendererComponent(JList list,
                                                          Object value,
                                                          int index,
                                                          boolean isSelected,
                                                          boolean cellHasFocus)
            {
                // The super call keeps the default selection colors and font. Only the text is
                // replaced.
                final JLabel label =
                        (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                // This is an unchecked cast. Every value reaching the renderer is assumed to be a
                // model item of type T.
                final String converted = valueConverter.convert((T)value);
                label.setText(converted);

                return label;
            }
        };

        fComboBox = new ComboBox(model);
        fComboBox.addActionListener(listener);
        fComboBox.setRenderer(fRenderer);
        // The combo box cannot take keyboard focus, so clicking it in the toolbar leaves focus
        // where it was.
        fComboBox.setFocusable(false);

        fComboWrapper = new JLayer<>(fComboBox);

        // The support is initialized with the layer, not the combo box itself.
        fSupport.init(fComboWrapper);

        fContainer = new JPanel(new BorderLayout());
        fContainer.add(new SupportedLabel("Hi"), BorderLayout.WEST);
        fContainer.add(fComboWrapper, BorderLayout.CENTER);
    }

    ToolbarComboBox(List<T> values,
                    Converter<T, String> finalValueConverter,
                    ActionListener listener,
                    Animator animator,
                    ToolbarStyle style)
    {
        // The list is copied into a Vector, so later changes to values do not reach the model.
        this(new DefaultComboBoxModel<>(new Vector<T>(values)), finalValueConverter, listener, animator, style);
    }

    public void setValue(T value)
    {
        fComboBox.setSelectedItem(value);
    }

    public T getValue()
    {
        // This is an unchecked cast. It returns null when nothing is selected.
        return (T) fComboBox.getSelectedItem();
    }

    @Override
    protected ToolbarButtonSupport getToolbarButtonSupport()
    {
        return fSupport;
    }

    @Override
    public Component getComponent()
    {
        return fComboWrapper;
    }

    /**
     * This label's colors and font always come from fSupport, whatever is set on the label itself.
     */
    private class SupportedLabel extends JLabel
    {
        SupportedLabel(String text)
        {
            super(text);
        }

        public Color getForeground()
        {
            return fSupport.getForeground();
        }

        public Color getBackground()
        {
            return fSupport.getBackground();
        }

        public Font getFont()
        {
            return fSupport.getFont();
        }
    }

    private class MouseInterceptingUI extends LayerUI<JComboBox<T>>
    {
        @Override
        public void uninstallUI(JComponent c)
        {
            super.uninstallUI(c);

            fComboWrapper.setLayerEventMask(0);
        }

        @Override
        public void installUI(JComponent c)
        {
            super.installUI(c);

            fComboWrapper.setLayerEventMask(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        }

        @Override
        protected void processMouseMotionEvent(MouseEvent e, JLayer<? extends JComboBox<T>> l)
        {
            SwingUtilities.convertPoint(e.getComponent(),
                                        e.getPoint(),
                                        fComboWrapper);
        }

        @Override
        protected void processMouseEvent(MouseEvent e, JLayer<? extends JComboBox<T>> l)
        {
            super.processMouseEvent(e, l);
        }

    }

    /**
     * This combo box always uses the custom BasicComboBoxUI, and its colors come from fSupport.
     */
    private class ComboBox extends JComboBox<T>
    {
        public ComboBox(ComboBoxModel<T> aModel)
        {
            super(aModel);

            // The UI is installed through super.setUI because this class's setUI is a no-op.
            // Look-and-feel updates therefore never replace it.
            super.setUI(new BasicComboBoxUI()
            {
                // No background is painted behind the selected value, so the toolbar's own
                // background shows through.
                @Override
                public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
                {
                    // do nothing
                }

                @Override
                protected JButton createArrowButton()
                {
                    // The icon only reserves space, 2 pixels larger than the arrow in each
                    // dimension. The arrow itself is drawn in paintIcon.
                    JButton button = new JButton(GuiDefaults.createDummyIcon(new Dimension(FlatSplitToggleButton.ARROW_WIDTH + 2,
                                                                                           FlatSplitToggleButton.ARROW_HEIGHT + 2)));
                    button.setUI(new BasicButtonUI()
                    {
                       @Override
                       protected void paintIcon(Graphics g, JComponent c, Rectangle iconRect)
                       {
                           GuiDefaults.paintDropDownArrow(g, c, iconRect, true);
                       }
                    });

                    // With no fill and no border, only the drop-down arrow is visible.
                    button.setContentAreaFilled(false);
                    button.setBorder(null);
                    button.setBorderPainted(false);

                    // This ties the arrow button to the same ToolbarButtonSupport as the layer.
                    fSupport.attachSatelliteComponent(button);

                    return button;
                }
            });
        }

        @Override
        public void setUI(ComboBoxUI ui)
        {
            // do nothing; the UI is fixed in the constructor
        }

        @Override
        public Color getBackground()
        {
            return fSupport.getBackground();
        }

        public Color getForeground()
        {
            return fSupport.getForeground();
        }
    }
}
