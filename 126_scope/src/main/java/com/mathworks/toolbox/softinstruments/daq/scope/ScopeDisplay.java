package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One display of the Scope: a plot area with a grid of square divisions, the traces, trigger
 * indicators and measurement cursors drawn into it (ScopeDisplayComponents), the trace names along
 * the left edge, each trace's scale label and the horizontal scale along the bottom, and a data tip
 * for the sample nearest a mouse click.
 * <p>
 * Vertically, each trace maps its values through its own scale and offset around the display's
 * middle row (getMidY). Horizontally, all displays of a scope show the same time window: it starts
 * at the scope's start time plus the display's XOffset and is XScale seconds per division wide. The
 * window is kept in one static Interval that the traces read when new data arrives.
 */
public class ScopeDisplay extends JComponent implements MouseListener, MouseMotionListener
{
    /** Width of the strip left of the plot area that holds the trace names and zero-line arrows. */
    private static final int LEFT_MARGIN = 60;
    private static final int RIGHT_MARGIN = 4;
    private static final int TOP_MARGIN = 0;
    /** Height of the strip below the plot area that holds the scale labels. */
    private static final int BOTTOM_MARGIN = 20;
    /** Minor ticks per division. */
    private static final int MINOR_TICKS = 5;
    private static final DecimalFormat SCIENTIFIC = new DecimalFormat("0.###E0");
    private static final DecimalFormat PLAIN = new DecimalFormat("0.####");

    /** Start time (seconds) of the window that all displays show, before each display's offset. */
    private static double sStartTime = 0;
    /** The time window on the screen, shared by all displays. */
    private static Interval sDisplayInterval = new Interval(0, 0);

    /** The scope this display belongs to. */
    Scope scope;
    private final Vector components = new Vector();

    private final JPanel panel = new JPanel(new BorderLayout(0, 0));
    private final JPanel namePanel = new JPanel();
    private final JLabel nameLabel = new JLabel("", JLabel.CENTER);

    private int pixelsPerDivision = 25;
    private double xScale = 0.01;
    private double xOffset = 0;
    private int sizeToPaint = Integer.MAX_VALUE;

    private int dataTipHitRange = 5;
    private String horizontalUnits = "s";
    private int layer = 1;
    private boolean showAsScientific = false;
    private boolean showDataTip = true;
    private boolean showName = false;
    private boolean showHorizontalValue = true;
    private boolean xGrid = true;
    private boolean yGrid = true;
    private boolean xMinorGrid = true;
    private boolean yMinorGrid = true;
    private Color xGridColor = new Color(210, 210, 210);
    private Color yGridColor = new Color(210, 210, 210);
    private Color xTickColor = Color.gray;
    private Color yTickColor = Color.gray;

    /** The component being dragged, and the data tip: its component, hit data and text. */
    private ScopeDisplayComponent dragged;
    private ScopeDisplayComponent tipComponent;
    private double[] tipData;
    private double[] difData;
    private String tipText;
    private int tipX, tipY;

    public ScopeDisplay(String name, ChannelSet channelSet, Scope scope)
    {
        this.scope = scope;
        setName(name);
        setBackground(Color.white);
        setForeground(Color.black);
        setOpaque(true);
        setPreferredSize(new Dimension(400, 200));
        namePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        nameLabel.setText(name);
        namePanel.add(nameLabel);
        panel.add(this, BorderLayout.CENTER);
        panel.setName(name);
    }

    /** The panel the Scope places on its display panel: the display under its name bar. */
    public JPanel getPanel()
    {
        return panel;
    }

    public void setName(String name)
    {
        super.setName(name);
        nameLabel.setText(name);
    }

    //
    // COMPONENTS
    //

    public void add(ScopeDisplayComponent component)
    {
        if (component == null || components.contains(component))
            return;
        components.addElement(component);
        component.setDisplay(this);
        component.intervalChanged(sDisplayInterval);
        repaint();
    }

    public void remove(ScopeDisplayComponent component)
    {
        components.removeElement(component);
        if (component == dragged)
            dragged = null;
        if (component == tipComponent)
            clearDataTip();
        repaint();
    }

    /** Resets every component and drops the data tip. */
    public void reset()
    {
        clearDataTip();
        for (int i = 0; i < components.size(); i++)
            ((ScopeDisplayComponent) components.elementAt(i)).reset();
        repaint();
    }

    /** Drops all components; the display is not used again. */
    public void delete()
    {
        components.removeAllElements();
        dragged = null;
        tipComponent = null;
        removeMouseListener(this);
        removeMouseMotionListener(this);
    }

    /** Spreads the zero lines of the autoscaleable components evenly over the plot's height. */
    public void autoscale()
    {
        Vector scalable = new Vector();
        for (int i = 0; i < components.size(); i++)
        {
            ScopeDisplayComponent c = (ScopeDisplayComponent) components.elementAt(i);
            if (c.autoscaleable())
                scalable.addElement(c);
        }
        int n = scalable.size();
        for (int i = 0; i < n; i++)
            ((ScopeDisplayComponent) scalable.elementAt(i)).autoscale(getDataHeight() * (n - i) / (n + 1));
        repaint();
    }

    /** Hands the trigger information (samples per trigger, pretrigger samples) to the components. */
    public void setShowTriggerInfo(int samplesPerTrigger, int preTrigger)
    {
        for (int i = 0; i < components.size(); i++)
            ((ScopeDisplayComponent) components.elementAt(i)).setShowTriggerInfo(samplesPerTrigger, preTrigger);
    }

    //
    // GEOMETRY
    //

    private int getDataLeft()
    {
        return getInsets().left + LEFT_MARGIN;
    }

    private int getDataHeight()
    {
        Insets insets = getInsets();
        return Math.max(0, getHeight() - insets.top - insets.bottom - TOP_MARGIN - BOTTOM_MARGIN);
    }

    /** Width in pixels of the plot area. */
    public double getDisplayableWidth()
    {
        Insets insets = getInsets();
        return Math.max(0, getWidth() - insets.left - insets.right - LEFT_MARGIN - RIGHT_MARGIN);
    }

    /** Row of the plot area's middle. */
    public int getMidY()
    {
        return getInsets().top + TOP_MARGIN + getDataHeight() / 2;
    }

    /** Column of the plot area's middle. */
    public int getMidX()
    {
        return getDataLeft() + (int) (getDisplayableWidth() / 2);
    }

    /** Number of whole divisions that fit the plot area's height. */
    public int getNumberOfXDivisions()
    {
        return pixelsPerDivision <= 0 ? 0 : getDataHeight() / pixelsPerDivision;
    }

    /** Column of a time given relative to the window's start time. */
    public int value2width(double value)
    {
        return getDataLeft() + (int) Math.round((value - xOffset) / xScale * pixelsPerDivision);
    }

    /** Time, relative to the window's start time, at a column. */
    public double width2value(int width)
    {
        return xOffset + (double) (width - getDataLeft()) / pixelsPerDivision * xScale;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        updateInterval();
    }

    //
    // THE TIME WINDOW
    //

    /** The time window on the screen, shared by all displays. */
    public static Interval getStaticDisplayInterval()
    {
        return sDisplayInterval;
    }

    /** Back to a window starting at time 0, as at the start of an acquisition. */
    public static void resetInterval()
    {
        double span = sDisplayInterval.end - sDisplayInterval.start;
        double offset = sDisplayInterval.start - sStartTime;
        sStartTime = 0;
        sDisplayInterval.start = offset;
        sDisplayInterval.end = offset + span;
    }

    /** The window from the start time to the right edge, without this display's offset. */
    public Interval getDisplayInterval()
    {
        return new Interval(sStartTime, getRightEdgeTime());
    }

    /** The window shown, measured from the start time: for data that starts at time 0. */
    public Interval getNormalizedDisplayInterval()
    {
        return new Interval(xOffset, xOffset + getTimeSpan());
    }

    /** Time at the right edge; an acquisition that reaches it moves the window on. */
    public double getRightEdgeTime()
    {
        return sStartTime + getTimeSpan();
    }

    public void setStartTime(double startTime)
    {
        sStartTime = startTime;
        updateInterval();
    }

    /** Moves the window on by one division. */
    public void incrementStartTime()
    {
        setStartTime(sStartTime + xScale);
    }

    private double getTimeSpan()
    {
        return pixelsPerDivision <= 0 ? 0 : getDisplayableWidth() / pixelsPerDivision * xScale;
    }

    /** Sets the shared window from this display's scale and offset and tells the components. */
    private void updateInterval()
    {
        sDisplayInterval.start = sStartTime + xOffset;
        sDisplayInterval.end = sDisplayInterval.start + getTimeSpan();
        for (int i = 0; i < components.size(); i++)
            ((ScopeDisplayComponent) components.elementAt(i)).intervalChanged(sDisplayInterval);
        repaint();
    }

    public double getXScale()
    {
        return xScale;
    }

    /** Seconds per division. */
    public void setXScale(double xScale)
    {
        this.xScale = xScale;
        updateInterval();
    }

    public double getXOffset()
    {
        return xOffset;
    }

    /** Seconds from the start time to the window's left edge. */
    public void setXOffset(double xOffset)
    {
        this.xOffset = xOffset;
        updateInterval();
    }

    public int getPixelsPerDivision()
    {
        return pixelsPerDivision;
    }

    public void setPixelsPerDivision(int pixelsPerDivision)
    {
        this.pixelsPerDivision = Math.max(1, pixelsPerDivision);
        updateInterval();
    }

    public int getSizeToPaint()
    {
        return sizeToPaint;
    }

    /** The most samples a trace paints. */
    public void setSizeToPaint(int sizeToPaint)
    {
        this.sizeToPaint = sizeToPaint;
        repaint();
    }

    //
    // PROPERTIES
    //

    public Color getColor()
    {
        return getBackground();
    }

    public void setColor(Color color)
    {
        setBackground(color);
        repaint();
    }

    public int getDataTipHitRange()
    {
        return dataTipHitRange;
    }

    public void setDataTipHitRange(int dataTipHitRange)
    {
        this.dataTipHitRange = dataTipHitRange;
    }

    public double getHorizontalOffset()
    {
        return getXOffset();
    }

    public void setHorizontalOffset(double offset)
    {
        setXOffset(offset);
    }

    public double getHorizontalScale()
    {
        return getXScale();
    }

    public void setHorizontalScale(double scale)
    {
        setXScale(scale);
    }

    public String getHorizontalUnits()
    {
        return horizontalUnits;
    }

    public void setHorizontalUnits(String horizontalUnits)
    {
        this.horizontalUnits = horizontalUnits;
        repaint();
    }

    /** 0: the grid over the traces; 1: the grid under them. */
    public int getLayer()
    {
        return layer;
    }

    public void setLayer(int layer)
    {
        this.layer = layer;
        repaint();
    }

    public boolean getShowAsScientific()
    {
        return showAsScientific;
    }

    public void setShowAsScientific(boolean showAsScientific)
    {
        this.showAsScientific = showAsScientific;
        repaint();
    }

    public boolean getShowDataTip()
    {
        return showDataTip;
    }

    public void setShowDataTip(boolean showDataTip)
    {
        this.showDataTip = showDataTip;
        if (!showDataTip)
            clearDataTip();
    }

    public boolean getShowName()
    {
        return showName;
    }

    /** Shows or hides the bar with the display's name above it. */
    public void setShowName(boolean showName)
    {
        this.showName = showName;
        if (showName)
            panel.add(namePanel, BorderLayout.NORTH);
        else
            panel.remove(namePanel);
        panel.revalidate();
        panel.repaint();
    }

    public boolean getShowHorizontalValue()
    {
        return showHorizontalValue;
    }

    public void setShowHorizontalValue(boolean showHorizontalValue)
    {
        this.showHorizontalValue = showHorizontalValue;
        repaint();
    }

    public boolean getXGrid()
    {
        return xGrid;
    }

    public void setXGrid(boolean xGrid)
    {
        this.xGrid = xGrid;
        repaint();
    }

    public Color getXGridColor()
    {
        return xGridColor;
    }

    public void setXGridColor(Color xGridColor)
    {
        this.xGridColor = xGridColor;
        repaint();
    }

    public boolean getXMinorGrid()
    {
        return xMinorGrid;
    }

    public void setXMinorGrid(boolean xMinorGrid)
    {
        this.xMinorGrid = xMinorGrid;
        repaint();
    }

    public Color getXTickColor()
    {
        return xTickColor;
    }

    public void setXTickColor(Color xTickColor)
    {
        this.xTickColor = xTickColor;
        repaint();
    }

    public boolean getYGrid()
    {
        return yGrid;
    }

    public void setYGrid(boolean yGrid)
    {
        this.yGrid = yGrid;
        repaint();
    }

    public Color getYGridColor()
    {
        return yGridColor;
    }

    public void setYGridColor(Color yGridColor)
    {
        this.yGridColor = yGridColor;
        repaint();
    }

    public boolean getYMinorGrid()
    {
        return yMinorGrid;
    }

    public void setYMinorGrid(boolean yMinorGrid)
    {
        this.yMinorGrid = yMinorGrid;
        repaint();
    }

    public Color getYTickColor()
    {
        return yTickColor;
    }

    public void setYTickColor(Color yTickColor)
    {
        this.yTickColor = yTickColor;
        repaint();
    }

    //
    // PAINTING
    //

    protected void paintComponent(Graphics g)
    {
        Insets insets = getInsets();
        Dimension size = getSize();
        if (getBackground() != null)
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, size.width, size.height);
        }
        if (layer == 1)
            paintGrid(g);
        for (int i = 0; i < components.size(); i++)
            ((ScopeDisplayComponent) components.elementAt(i)).paint(g, insets, size, LEFT_MARGIN, TOP_MARGIN,
                    RIGHT_MARGIN, BOTTOM_MARGIN, BOTTOM_MARGIN);
        if (layer == 0)
            paintGrid(g);
        paintLabels(g, insets, size);
        if (tipText != null)
            paintDataTip(g);
    }

    private void paintGrid(Graphics g)
    {
        int left = getDataLeft();
        int right = left + (int) getDisplayableWidth();
        int top = getInsets().top + TOP_MARGIN;
        int bottom = top + getDataHeight();
        int midY = getMidY();
        int ppd = pixelsPerDivision;
        if (xGrid)
        {
            g.setColor(xGridColor);
            for (int x = left; x <= right; x += ppd)
                g.drawLine(x, top, x, bottom);
        }
        if (yGrid)
        {
            g.setColor(yGridColor);
            for (int d = 0; midY - d >= top; d += ppd)
            {
                g.drawLine(left, midY - d, right, midY - d);
                g.drawLine(left, midY + d, right, midY + d);
            }
        }
        if (xMinorGrid)
        {
            g.setColor(xTickColor);
            for (int i = 0; left + i * ppd / MINOR_TICKS <= right; i++)
            {
                int x = left + i * ppd / MINOR_TICKS;
                g.drawLine(x, midY - 2, x, midY + 2);
            }
        }
        if (yMinorGrid)
        {
            int midX = getMidX();
            g.setColor(yTickColor);
            for (int i = 0; midY - i * ppd / MINOR_TICKS >= top; i++)
            {
                int d = i * ppd / MINOR_TICKS;
                g.drawLine(midX - 2, midY - d, midX + 2, midY - d);
                g.drawLine(midX - 2, midY + d, midX + 2, midY + d);
            }
        }
    }

    /** The components' labels left to right along the bottom, the horizontal scale at the right. */
    private void paintLabels(Graphics g, Insets insets, Dimension size)
    {
        g.setClip(insets.left, insets.top, size.width, size.height);
        FontMetrics fm = g.getFontMetrics();
        int baseline = size.height - insets.bottom - (BOTTOM_MARGIN - fm.getAscent()) / 2 - 1;
        int x = getDataLeft();
        for (int i = 0; i < components.size(); i++)
        {
            ScopeDisplayComponent c = (ScopeDisplayComponent) components.elementAt(i);
            JLabel label = c.getLabelForDisplay();
            if (label == null || label.getText() == null || label.getText().length() == 0)
                continue;
            g.setColor(c instanceof TraceComponent ? ((TraceComponent) c).getColor() : getForeground());
            Icon icon = label.getIcon();
            if (icon != null)
            {
                icon.paintIcon(this, g, x, baseline - icon.getIconHeight() + 2);
                x += icon.getIconWidth() + 2;
            }
            g.drawString(label.getText(), x, baseline);
            x += fm.stringWidth(label.getText()) + 8;
        }
        if (showHorizontalValue)
        {
            String s = format(xScale) + " " + horizontalUnits + "/div";
            g.setColor(getForeground());
            g.drawString(s, size.width - insets.right - RIGHT_MARGIN - fm.stringWidth(s), baseline);
        }
    }

    private String format(double d)
    {
        return showAsScientific ? SCIENTIFIC.format(d) : PLAIN.format(d);
    }

    private void paintDataTip(Graphics g)
    {
        FontMetrics fm = g.getFontMetrics();
        int w = fm.stringWidth(tipText) + 6;
        int h = fm.getHeight() + 2;
        int x = Math.min(tipX + 6, getWidth() - w - 1);
        int y = Math.max(tipY - h - 6, 0);
        g.setColor(new Color(255, 255, 225));
        g.fillRect(x, y, w, h);
        g.setColor(Color.black);
        g.drawRect(x, y, w, h);
        g.drawString(tipText, x + 3, y + fm.getAscent() + 1);
    }

    //
    // MOUSE: dragging moveable components, data tips
    //

    private void clearDataTip()
    {
        if (tipComponent != null)
        {
            tipComponent.isHit(false, null);
            tipComponent.drawDifference(false, null);
        }
        tipComponent = null;
        tipData = null;
        difData = null;
        tipText = null;
        repaint();
    }

    public void mousePressed(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        for (int i = components.size() - 1; i >= 0; i--)
        {
            ScopeDisplayComponent c = (ScopeDisplayComponent) components.elementAt(i);
            if (c.isMoveable() && c.over(x, y))
            {
                dragged = c;
                c.setSelected(true);
                repaint();
                return;
            }
        }
        if (!showDataTip)
            return;
        double[] hitData = new double[3];
        for (int i = 0; i < components.size(); i++)
        {
            ScopeDisplayComponent c = (ScopeDisplayComponent) components.elementAt(i);
            if (!c.hit(x, y, hitData, dataTipHitRange))
                continue;
            if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0 && c == tipComponent && tipData != null)
            {
                // A shift-click on the same trace shows the difference to the first point.
                difData = hitData;
                c.drawDifference(true, difData);
                tipText = c.getDifLabel(tipData, difData, horizontalUnits);
            }
            else
            {
                clearDataTip();
                tipComponent = c;
                tipData = hitData;
                c.isHit(true, tipData);
                tipText = c.getHitLabel(tipData, horizontalUnits);
            }
            tipX = x;
            tipY = y;
            repaint();
            return;
        }
        clearDataTip();
    }

    public void mouseDragged(MouseEvent e)
    {
        if (dragged != null)
            dragged.move(e.getX(), e.getY());
    }

    public void mouseReleased(MouseEvent e)
    {
        if (dragged != null)
        {
            dragged.setSelected(false);
            dragged = null;
            repaint();
        }
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }
}
