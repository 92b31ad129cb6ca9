package com.mathworks.toolbox.coder.graph;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Pair;
import com.mathworks.util.RequestFilter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Creates an panel for the widget based visualization of the network.
 */
public class NetworkPanel {

  /** The panel to display the circuit*/
  private final MJPanel        fComponent;
  /** The network of circuit components and signals to layout. */
  private final Network        fNetwork;
  /** WidgetFactory that creates the widgets for each CircuitComponent.*/
  private final WidgetFactory  fFactory;
  /** Relayouts lines of network when needed. */
  private final RequestFilter  fRelayoutLines;
  /** Maps the source and destination of each signal of the model.*/
  private SignalMap            fSignalMap;
  /** Maps the CircuitComponent to it's respective Component. */
  private Map<CircuitComponent, Component> fComponents;
  /** Maps the CircuitComponent to it's respective Widget.*/
  private Map<CircuitComponent, Widget> fWidgets;
  /** The bounds of the icons of each CircuitComponent in the model.*/
  private Map<CircuitComponent, Rectangle> fIconBounds;
  /** Shapes for all the lines of the layout.*/
  private List<Shape> fLines;
  /** Shapes for all the arrow endings of lines of the layout.*/
  private List<Shape> fLineHeaders;
  /** Preferred size of a network widget view.*/
  private Dimension  fPreferredSize;
  
  // Default signal spacing
  private static final int SIGNAL_SPACING = 9;
  
  public NetworkPanel(Network network, WidgetFactory factory) {
    fNetwork = network;
    fFactory = factory;
    
    fComponent = new MJPanel() {
      /**
       * override preferred size to set preferred size given to us
       */
      @Override
        public Dimension getPreferredSize() {
        // Size computed in layoutNetwork from the right-most and bottom-most widget edges.
        return fPreferredSize;
      }

      /**
       * paint component method. Paints lines for the component (if there are
       * any).
       */
      @Override
      public void paintComponent(Graphics g) {
        // paintLines fills the whole background itself before drawing lines.
        paintLines(g);
      }
    };
    // No layout manager, so bounds set from Graphviz or by dragging stay as set.
    fComponent.setLayout(null);
    fSignalMap = new SignalMap(fNetwork);
    // The work is posted to the event dispatch thread because layoutLines reads widget bounds and
    // replaces the shape lists that paintLines draws.
    fRelayoutLines = new RequestFilter(new Runnable() {
      public void run() {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            layoutLines();
            fComponent.revalidate();
            fComponent.repaint();
          }
        });
      }
    });
    // Runs last, after fSignalMap and fRelayoutLines exist, since the widgets' drag handlers and
    // the later line layout use them.
    layoutNetwork();
  }
  
  /**
   * @return  JComponent for the widget
   */
  public JComponent getComponent() {
    return fComponent;
  }

  /**
   * Lets the user drag a widget around and relayouts the lines afterwards.
   */
  private class MotionHandler {

    /** Point where the drag started, relative to the component. */
    private Point fStartPoint;

    /**
     * Creates an instance of MotionHandler of the given component.
     */
    MotionHandler(final Component component) {
      component.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          // Stores the grab offset inside the widget so the same point stays under the cursor
          // while dragging.
          fStartPoint = e.getPoint();
        }
      });
      component.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
        public void mouseDragged(MouseEvent e) {
          // The cursor is converted to panel coordinates and the grab offset subtracted. A grab at
          // (10,4) with the cursor at panel (200,150) puts the widget at (190,146).
          Point point = SwingUtilities.convertPoint(component, e.getPoint(),
            fComponent);
          component.setBounds(
            (int) (point.getX() - fStartPoint.getX()),
            (int) (point.getY() - fStartPoint.getY()),
            component.getWidth(), component.getHeight());
          ((JComponent) component).revalidate();
          fRelayoutLines.request();
        }
      });
    }
  }

  /**
   * Layout all the widgets in a network.
   */
  private void layoutNetwork() {
    fPreferredSize = new Dimension();
    fComponents = new HashMap<CircuitComponent, Component>();
    fLines = new LinkedList<Shape>();
    fLineHeaders = new LinkedList<Shape>();
    Map<CircuitComponent, Dimension> sizes =
      new HashMap<CircuitComponent, Dimension>();
    fWidgets = new HashMap<CircuitComponent, Widget>();
    
    // go through each component, create widgets, and place in Panel
    // also create the dimension mapping for the graphviz calculation
    for (CircuitComponent component : fNetwork.getComponents()) {
        Widget widget = fFactory.createWidget(component);
        fComponent.add(widget.getComponent());
        new MotionHandler(widget.getComponent());
        fComponents.put(component, widget.getComponent());
        // The preferred size is read before any bounds are set; dot uses it to size the node.
        sizes.put(component, widget.getComponent().getPreferredSize());
        fWidgets.put(component, widget);
    }
    
    // get the layout of the widgets in the network
    Map<CircuitComponent, Rectangle> layout =
      GraphvizAPI.layout(fNetwork, sizes);
    
    // set the bounds of the widgets appropriately
    for (Map.Entry<CircuitComponent, Rectangle> entry : layout.entrySet()) {
      fComponents.get(entry.getKey()).setBounds(entry.getValue());
      ((JComponent) fComponents.get(entry.getKey())).revalidate();
      // The preferred size grows to the furthest widget edge; a widget at x 72 with width 48 needs
      // at least width 120.
      fPreferredSize.width = (int) Math.max(fPreferredSize.width,
        entry.getValue().getX() + entry.getValue().getWidth());
      fPreferredSize.height = (int) Math.max(fPreferredSize.height,
        entry.getValue().getY() + entry.getValue().getHeight());
    }
    
    // lay out the lines on the EDT
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Deferred so icon bounds are read after the widgets have received their bounds.
        layoutLines();
      }
    });
  }

  /**
   * Lay out the lines between the widgets. Algorithm draws line segments from
   * source to a free space at a common y value, then segments to width of
   * destination component, and finally a segment to the midpoint of output of
   * destination component. Algorithm will attempt to determine if horizontal or
   * vertical lines should hit destination port first.
   */
  private void layoutLines() {
    fLines.clear();
    fLineHeaders.clear();
    // Re-read on every layout because widgets may have moved since the last one.
    fIconBounds = new HashMap<CircuitComponent, Rectangle>();
    
    for (Map.Entry<CircuitComponent,Widget> entry : fWidgets.entrySet()) {
      fIconBounds.put(entry.getKey(), entry.getValue().getIconBounds(fComponent));
    }

    Map<String, Pair<Point, Point>> endPoints =
      new HashMap<String, Pair<Point, Point>>();
    
    // determine the start and end points of each signal line
    for (Signal signal : fNetwork.getSignals()) {
        CircuitComponent sourceComponent = fSignalMap.getSource(signal); 
        CircuitComponent destComponent = fSignalMap.getDestination(signal);
        
        // Only signals with both a source and a destination get end points.
        if ((sourceComponent != null) && (destComponent != null)) {
          Rectangle srcRect = fIconBounds.get(sourceComponent);
          Rectangle destRect = fIconBounds.get(destComponent);
          
          Point src = srcRect.getLocation();
          Point dest = destRect.getLocation();
          
          // Ports are spread SIGNAL_SPACING apart around the icon's vertical centre. For icon
          // height 40 with 3 outputs: index 0 at 20 - 9 + 0 = 11, index 2 at 29. Integer division
          // makes 2 ports sit at -4 and +5.
          Point srcPt = new Point(
            (int)src.getX() + (int)srcRect.getWidth(),
            (int)src.getY() + (int)srcRect.getHeight() / 2 - (sourceComponent.getOutputCount() - 1) * SIGNAL_SPACING / 2 + 
            sourceComponent.getOutputIndex(signal) * SIGNAL_SPACING
            );
          Point destPt = new Point((int)dest.getX(),
            (int)dest.getY() + (int)destRect.getHeight() / 2 - (destComponent.getInputCount() - 1) * SIGNAL_SPACING / 2 + 
            destComponent.getInputIndex(signal) * SIGNAL_SPACING);
          
          endPoints.put(signal.getId(), new Pair<Point, Point>(srcPt, destPt));
        }
    }

    // free space is represented by everything but a component surrounded by 5
    // pixels
    Area freeSpace = new Area(new Rectangle(0, 0, fComponent.getWidth(),
      fComponent.getHeight()));
    // Each widget plus a 5 pixel margin on every side is kept out of the routing area.
    for (Component component : fComponents.values()) {
      freeSpace.subtract(new Area(new Rectangle(
        component.getX() - 5,
        component.getY() - 5,
        component.getWidth() + 10,
        component.getHeight() + 10)));
    }
    
    // Despite its name, this holds free space that no routed line has crossed yet; each routed
    // path is subtracted from it below.
    Area occupied = new Area(freeSpace);

    for (CircuitComponent component : fNetwork.getComponents()) {
      // for each output signal of component, route a line around the widgets
      // to its destination.
      for (String outs : component.getOutputs()) {
          Signal conn = fNetwork.getSignal(outs);
          
          Pair<Point, Point> pts = endPoints.get(conn.getId());
          GeneralPath gp = new GeneralPath();
          GeneralPath badPath = new GeneralPath();
          
          Component start = fComponents.get(fSignalMap.getSource(conn));
          Component dest = fComponents.get(fSignalMap.getDestination(conn));
          
          // Outputs with no consuming component get no line.
          if (dest == null) {
            continue;
          }
          
          // Even input indices try vertical steps first and odd ones horizontal steps first, so
          // neighbouring lines into one component tend to turn differently.
          boolean prioritizeY = fSignalMap.getDestination(conn).getInputIndex(conn) % 2 == 0;
          
          Rectangle bounds1 = new Rectangle(start.getX() - 5, start.getY() - 5,
            start.getWidth() + 10, start.getHeight() + 10);
          Rectangle bounds2 = new Rectangle(dest.getX() - 5, dest.getY() - 5,
            dest.getWidth() + 10, dest.getHeight() + 10);
          
          // segment from start of signal (in between the two components) to first
          // jog in line.
          Point prev = pts.getFirst();
          // The first jog is one pixel past the source's margin, at the port's y.
          Point point = new Point((int) (bounds1.getX() + bounds1.getWidth() + 1),
            (int) prev.getY());
          gp.append(new Line2D.Double(prev, point), false);
          
          // pair makes it easy to find stopping point of line along with bounds.
          // also creates last segment from last point to the destination point.
          Point end = new Point(pts.getSecond());
          // The walk's target is one pixel left of the destination's margin at the port's y. The
          // last stub from there to the port is added now.
          pts = new Pair<Point, Point>(
            pts.getFirst(),
            new Point((int) (bounds2.getX() - 1), (int) pts.getSecond().getY()));
          gp.append(new Line2D.Double(pts.getSecond(), end), false);
          
          // determine path between first jog to appropriate location on destination
          // side of component.
          while (!point.equals(pts.getSecond())) {
            Point old = prev;
            prev = new Point(point);
            Point newPoint = new Point(point);
            int x = (int) newPoint.getX();
            int y = (int) newPoint.getY();
            int xVal = 0;
            int yVal = 0;
            
            // xVal and yVal are the sign of the remaining distance, 0 once aligned on that axis.
            if (pts.getSecond().getX() > prev.getX()) {
              xVal = 1;
            } else if (pts.getSecond().getX() < prev.getX()) {
              xVal = -1;
            } 
            
            if (pts.getSecond().getY() > prev.getY()) {
              yVal = 1;
            } else if (pts.getSecond().getY() < prev.getY()) {
              yVal = -1;
            }
            
            // determine appropriate points to move in x and y respectively
            Point xPoint = new Point(x + xVal, y);
            Point yPoint = new Point(x, y+ yVal);

            // A step into a widget margin or off the panel is turned into prev, which marks that
            // direction as unavailable.
            if (!freeSpace.contains(xPoint)) {
              xPoint = prev;
            }
            if (!freeSpace.contains(yPoint)) {
              yPoint = prev;
            }
            
            if (!prioritizeY) {
              // Preference order: a step on the main axis into space no earlier line used, then
              // one on the main axis, then the other axis, and last a step away from the target.
              if (!xPoint.equals(prev) && occupied.contains(xPoint) && !gp.contains(xPoint)) {
                point = xPoint;
              } else if (!xPoint.equals(prev) && !occupied.contains(yPoint) && !gp.contains(xPoint)) {
                point = xPoint;
              } else if (!xPoint.equals(prev) && !gp.contains(xPoint)) {
                point = xPoint;
              } else if (!yPoint.equals(prev) && !gp.contains(yPoint)) {
                point = yPoint;
              } else {
                xPoint = new Point(x - xVal, y);
                if (!freeSpace.contains(xPoint)) {
                  xPoint = prev;
                }
                if (!xPoint.equals(prev) && !gp.contains(xPoint)) {
                  point = xPoint;
                } else {
                  point = new Point(x, y - yVal);
                }
              }
            } else {
              if (!yPoint.equals(prev) && occupied.contains(yPoint) && !gp.contains(yPoint)) {
                point = yPoint;
              } else if (!yPoint.equals(prev) && !occupied.contains(xPoint) && !gp.contains(yPoint)) {
                point = yPoint;
              } else if (!yPoint.equals(prev) && !gp.contains(yPoint)) {
                point = yPoint;
              } else if (!xPoint.equals(prev) && !gp.contains(xPoint)) {
                point = xPoint;
              } else {
                yPoint = new Point(x, y - yVal);
                if (!freeSpace.contains(yPoint)) {
                  yPoint = prev;
                }
                if (!yPoint.equals(prev) && !gp.contains(yPoint)) {
                  point = yPoint;
                } else {
                  point = new Point(x - xVal, y);
                }
              }
            }

            // check if point was updated, if not move to just before last point.
            if (point.equals(old)) {
              point = pts.getSecond();
            }
            
            // append segment to line path
            gp.append(new Line2D.Double(prev, point), false);
            
            // A 4 by 4 square around each visited point; together they are removed from occupied
            // so later lines prefer other space.
            badPath.append(new Rectangle2D.Double(prev.getX() - 2,
              prev.getY() - 2, 2 + 2, 2 + 2), false);
          }
          
          // update free space such that future lines don't route over previously
          // added points.
          occupied.subtract(new Area(badPath));
          
          fLines.add(gp);

          // create arrow header for line
          GeneralPath layout = new GeneralPath();
          // The arrow head is a triangle with its tip at the destination port, 5 pixels back, from
          // 4 above to 5 below the port's y.
          Point p1 = new Point((int) (end.getX() - 5), (int) (end.getY() - 4));
          Point p2 = new Point((int) (end.getX() - 5), (int) (end.getY() + 5));
          layout.append(new Line2D.Double(end, p1), true);
          layout.append(new Line2D.Double(p1, p2), true);
          layout.append(new Line2D.Double(end, p2), true);
          fLineHeaders.add(layout);
      }
    }
  }

  /**
   * Paints the background and the signal lines.
   */
  private void paintLines(Graphics g) {
    // A copy of the graphics is used so colour and rendering hints do not carry over to other
    // painting; it is disposed at the end.
    Graphics2D g2d = (Graphics2D) g.create();
    g2d.setColor(Color.WHITE);
    g2d.fillRect(0, 0, fComponent.getWidth(), fComponent.getHeight());
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);


    g2d.setColor(new Color(120, 120, 120));
    
    for (Shape shape : fLines) {
      g2d.draw(shape);
    }
    
    for (Shape shape : fLineHeaders) {
      // Head shapes are filled while lines are only stroked.
      g2d.fill(shape);
    }
    g2d.dispose();
  }
}
