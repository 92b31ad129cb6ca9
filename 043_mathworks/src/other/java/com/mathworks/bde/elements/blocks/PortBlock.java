package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.Port;
import com.mathworks.bde.elements.blocks.indicator.IndicatorBlock;
import com.mathworks.bde.elements.lines.Line;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingConstants;

/**
 * Blocks can have Ports to which lines can be connected.  PortBlock
 * handles that.
 */
public class PortBlock extends IndicatorBlock {

  /** Collection of Ports present on this block */
  protected ArrayList<Port> ports = new ArrayList<Port>();
  /** What font to use when drawing Port labels -- static so it is global */ 
  private static Font portNameFont = BlockStyle.defaultFont;

  
  @Override
  public void copyProperties(DiagramElement source)
  {
    PortBlock sourceBlock = (PortBlock) source;
    
    // Process deep copy of the ports.
    for (Port sourcePort : this.ports)
    {
      Port newport = sourcePort.copy();
      sourceBlock.addPort(newport);
    }
    
    super.copyProperties(source);
  }

  
  /**
   * Connect the end connection of the received Line to a Port attached to this block.
   * @param line The Line to be attached to the Port.
   * @return true if the Line was connected, false otherwise.
   */
  @Override
  public boolean connectIfPossible(Line line)
  {
    // Only connects when a port lies under the line's end point and the start port accepts it.
    if (!canLineBeConnected(line))
    {
      return false;
    }
    
    Point connectionPoint = line.getEndConnection().getCenterPoint();
    // canLineBeConnected found a port under this same point, so endPort is expected to be non-null
    // here.
    Port endPort = overPort(connectionPoint.x, connectionPoint.y);
    line.setEndConnection(endPort);
    endPort.attach(line);
    return true;
  }

  
  /**
   * Find out if a line attached to us can start at the mouse position in the event.
   * For a port block to start a line, the mouse has to be over a port.
   * @param event The mouse event where the line was started (mouse down).
   * @return The Port the line can begin at; null if none.
   */
  @Override
  public ConnectionPoint okToStartLine(MouseEvent event)
  {
    return overPort(event.getX(), event.getY());
  }
  

  /**
   * Find out if the current mouse position can act as the end point of a potential new line.
   * The end point can be over any visible port and of the right type.
   * @param line The line that is being created.
   * @return true if the line can be connected, false otherwise.
   */
  @Override
  public boolean canLineBeConnected(Line line)
  {
    // What port, if any, is the mouse over?
    Point connectionPoint = line.getEndConnection().getCenterPoint();
    Port overPort = overPort(connectionPoint.x, connectionPoint.y);
    if (overPort == null)
    {
      return false;
    }
          
    // Make sure the source port can connect to the over port.
    Port fromPort = (Port)line.getStartConnection();
    return fromPort.canConnect(overPort);
  }

  
  /**
   * Add a new port to this block.
   * @param port The port we wish to add.
   */
  public void addPort(Port port)
  {
    // The block is set on the port so each port knows its owner.
    ports.add(port);
    port.setBlock(this);
    repaint();
  }

  
  //----------------------------------- Port Location Methods --------------------------------------
  
  /**
   * Position all the ports relative to the block's current size.
   * @return A Rectangle surrounding all the ports, taking into account the port connection point size.
   */
  @Override
  public Rectangle positionPorts()
  {
    // Stays null when the block has no ports. Each port adds a box of about 9x9 centred on it.
    // Example: a port at (10,20) starts the box at (6,16,9,9).
    Rectangle portBounds = null;
    for (Port port : ports)
    {
      // Have the Port set its own coordinates based on the block it is attached to.
      port.calculatePortPosition();
      int x = port.getX();
      int y = port.getY();
      if (portBounds == null)
      {
        portBounds = new Rectangle(x - 4, y - 4, 9, 9);
      }
      else
      {
        portBounds.add(new Rectangle(x - 4, y - 4, 9, 9));
      }
    }
    return portBounds;
  }
  
  
  /**
   * Return the Port, if any, that the given mouse position is over.
   * @param mouseX Mouse x position in diagram coordinates.
   * @param mouseY Mouse y position in diagram coordinates.
   * @return The Port that the mouse is currently over.
   */
  @Override
  public Port overPort(int mouseX, int mouseY)
  {
    // Port x,y are relative to the block (0,0).  Make the mouse coordinates relative in the
    // same fashion.
    Rectangle bounds = getBounds();
    // Ports are tested in list order, so where ports overlap the first one wins.
    mouseX -= bounds.x;
    mouseY -= bounds.y;
    for (Port port : ports)
    {
      if (port.over(mouseX, mouseY))
      {
        return port;
      }
    }
    return null;
  }

  
  /**
   * Delete all the block's ports and any attached lines.
   */
  protected void removeAllPorts()
  {
    // For every port, delete any lines attached.
    for (Port port : ports)
    {
      // Lines are removed from their diagram before the list is cleared. Once cleared, the ports
      // are no longer reachable from this block.
      Line line = port.getLine();
      if (line != null)
      {
        line.getDiagram().remove(line);
      }
    }
    ports.clear();
  }
  
  
  /**
   * Return the input port with the specified index.
   * @param index 1 based index for the port.
   * @return The Port, if one exists, else null.
   */
  public Port getInputPort(int index)
  {
    // Example: getInputPort(2) returns the second port whose direction is 0, counting only those
    // ports.
    return getPort(index, 0);
  }
  
  
  /**
   * Return the output port with the specified index.
   * @param index 1 based index for the port.
   * @return The Port, if one exists, else null.
   */
  public Port getOutputPort(int index)
  {
    return getPort(index, 1);
  }
  
  
  /**
   * Return the requested port. 
   * @param index 1-based index into the ports of the specified type.
   * @param direction 0 for input ports, 1 for output ports.
   * @return The Port, if it exists; null otherwise.
   */
  private Port getPort(int index, int direction)
  {
    // The counter only advances for ports of the asked direction, because && short-circuits. An
    // index of 0 or less never matches and gives null.
    int currIndex = 0;
    for (Port port : ports)
    {
      if (port.getDirection() == direction && ++currIndex == index)
      {
        return port;
      }
    }
    return null;
  }


  //------------------------------- Port Painting Methods --------------------------------

  /**
   * Paint this icon and any ports on it.
   */
  @Override
  protected void paintIcon(Graphics2D g, ImageObserver obs)
  {
    // Labels are painted before the ports, so the ports are drawn on top of them.
    super.paintIcon(g, obs);
    paintPortLabels(g);
    paintPorts(g);
  }


  /**
   * Draw the block's ports.
   * @param g Used to paint the ports.
   */
  private void paintPorts(Graphics2D g)
  {
    for (Port port : ports)
    {
      port.paint(g);
    }
  }
  

  /**
   * Paint the attached Ports' labels.
   * @param g Used to paint the labels.
   */
  private void paintPortLabels(Graphics2D g)
  {
    // Setup the drawing font.
    final int PAD = 5;         // Pad inside the port; labels drawn within.
    g.setFont(portNameFont);

    for (Port port : ports)
    {
      // Draw the label; vertical/horizontal alignment on the port side.
      String label = port.getLabel();
      if (label != null)
      {
        // The label is drawn PAD pixels inside the block edge that the port location selects: 0
        // bottom, 2 top, 3 left, 1 right.
        switch ((int) port.getLocation())
        {
        case 0:
          drawString(g, label, port.getX(), bounds.height - PAD, SwingConstants.CENTER, SwingConstants.BOTTOM);
          break;
        case 2:
          drawString(g, label, port.getX(), PAD, SwingConstants.CENTER, SwingConstants.TOP);
          break;
        case 3:
          drawString(g, label, PAD, port.getY(), SwingConstants.LEFT, SwingConstants.CENTER);
          break;
        case 1:
          drawString(g, label, bounds.width - PAD, port.getY(), SwingConstants.RIGHT, SwingConstants.CENTER);    
        }
      }
    }
  }
  

  /**
   * Draw the string at a position based on horizontal and vertical alignment settings.
   * @param g Draws the string.
   * @param str The string to render.
   * @param x Horizontal position.
   * @param y Vertical position.
   * @param hAlignment SwingConstants.CENTER, etc for horizontal alignment.
   * @param vAlignment SwingConstants.CENTER, etc for vertical alignment.
   */
  private void drawString(Graphics2D g, String str, int x, int y, int hAlignment, int vAlignment)
  {
    // Find the x,y of where to draw the string, based on the alignment.
    float xx = x, yy = y;
    Rectangle2D bounds = g.getFontMetrics().getStringBounds(str, g);

    switch (hAlignment)
    {
    case SwingConstants.CENTER:
      // Example: a 40 pixel wide label centred at x=100 starts at 80.
      xx -= bounds.getWidth()/2;
      break;
    case SwingConstants.RIGHT:
      xx -= bounds.getWidth();
    // Left alignment keeps x unchanged.
    case SwingConstants.LEFT:
    default:
      break;
    }

    switch (vAlignment)
    {
    case SwingConstants.CENTER:
      yy += bounds.getHeight()/2;
      break;
    case SwingConstants.BOTTOM:
      yy += bounds.getHeight();
      break;
    case SwingConstants.TOP:
    default:
      break;
    }

    // The final position is raised 2 pixels for every alignment.
    g.drawString(str, xx, yy - 2);
  }
  
  
//---------------------------- Persistence Methods ---------------------------------
  
  /**
   * Return the collection of Ports attached to this block.
   */  
  public ArrayList<Port> getPorts()
  {
    // The live list is returned, so changes made by callers affect this block.
    return ports;
  }

  
  /**
   * Set the collection of ports attached to this block.
   */
  public void setPorts(ArrayList<Port> ports)
  {
    // The given list is stored as is. setBlock is not called on its ports.
    this.ports = ports;
  }

  
  public Iterator<Port> portIterator()
  {
    return ports.iterator();
  }
}
