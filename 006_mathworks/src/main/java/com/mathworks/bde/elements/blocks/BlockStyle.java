package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.elements.blocks.indicator.Indicator;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * State management and painting for the visual style of a block.
 *
 * A shared JTextField is used for measuring and drawing the block name
 * (to avoid recreating it each time), and the positions of the name and
 * indicator relative to the block are cached as the block is laid out.
 */
public class BlockStyle {

    // Shape constants
    public static final int ROUND = 0;
    public static final int RECT = 1;
    public static final int ROUND_RECT = 2;
    public static final int RECT3D = 3;
    public static final int NO_SHAPE = 4;
    public static final String[] SHAPES =
            {"round", "rectangle", "roundRectangle", "rectangle3d"};

    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    public static final int CENTER = 4;
    public static final int NONE = 5;

    /**
     * Returned by getStringDimension for a null name and shared by all callers, so callers must
     * not modify the returned Dimension.
     */
    private static Dimension EMPTY_DIMENSION = new Dimension(0, 0);

    //default minimum width and height of a block
    private int minimumWidth = 10;
    private int minimumHeight = 10;

    //gap around edge of text
    public static final int TEXT_BORDER = 2;

    /**
     * Static initializers run in textual order, so the static block below replaces this value
     * before any instance copies it into its font field.
     */
    public static Font defaultFont = new Font("Arial", Font.PLAIN, 11);

    private static BasicStroke foregroundStroke =
            new BasicStroke(1.0f);

    /**
     * One text field is shared by every BlockStyle. getStringDimension and paintName load a name
     * into it and then measure or paint it, so nothing may touch it between those steps.
     */
    public static final JTextField TEXTAREA = new JTextField();

    static {
        // This 2-pixel empty border on each side is part of the preferred size that
        // getStringDimension measures.
        TEXTAREA.setBorder(BorderFactory.createEmptyBorder(0, TEXT_BORDER, 0, TEXT_BORDER));
        TEXTAREA.setOpaque(false);

        if (Locale.getDefault().equals(Locale.JAPAN)) {
            defaultFont = new Font("SansSerif", Font.PLAIN, 11);
        } else {
            String[] fonts = MJUtilities.getFontList();
            // binarySearch gives a meaningful answer only on an array sorted in natural String
            // order. A negative result means the font was not found.
            if (Arrays.binarySearch(fonts, "Arial") >= 0)//  Use this font when available
            {
                defaultFont = new Font("Arial", Font.PLAIN, 11);
            } else if (Arrays.binarySearch(fonts, "SansSerif") >= 0) {
                defaultFont = new Font("SansSerif", Font.PLAIN, 11);
            } else {
                defaultFont = new Font("Serif", Font.PLAIN, 11);
            }
        }
    }

    /** Specifies the  shape of the block. */

    private int shape = RECT;

    /** Color of the foreground */
    private Color foreground = Color.black;
    private Color background = Color.white;

    private double rotateAngle = 0;
    private Image backgroundImage = null;
    private String imageFileName = null;
    private boolean useIcon = false;

    /** The font */
    private Font font = defaultFont;

    /** The position of the name text. TOP/BOTTOM/LEFT/RIGHT */
    private int textPosition = BOTTOM;
    /**
     * Holds the position from before the most recent setTextPosition call. Setting the same value
     * twice makes both fields equal.
     */
    private int lastTextPosition = BOTTOM;
    //the color to print the name in (when not selected or hilited)

    private Color textColor = Color.black;

    //whether or not to truncate the block name

    private boolean truncateName = true;

    //the location of the indicator (if any) on the block
    private int indicatorXLoc = 0;
    private int indicatorYLoc = 0;

    //cached values of draw coordinates of name last time printed
    private int textLocationX;
    private int textLocationY;

    /**
     * Reference back to the actual component (if any is on it).
     */
    private JComponent component = null;

    public BlockStyle() {
    }

    /**
     * Copies only the listed properties. truncateName and the cached text and indicator locations
     * keep their defaults until set or laid out, and lastTextPosition ends up BOTTOM. The image is
     * looked up again through ImageAssistant's cache, and the component reference is shared.
     */
    public BlockStyle(final BlockStyle blockStyle) {
        setFont(blockStyle.getFont());
        setShape(blockStyle.getShape());
        setForeground(blockStyle.getForeground());
        setBackground(blockStyle.getBackground());
        setTextColor(blockStyle.getTextColor());
        setTextPosition(blockStyle.getTextPosition());
        setImageString(blockStyle.getImageString());
        setUseIcon(blockStyle.getUseIcon());
        setComponent(blockStyle.getComponent());
        setRotateAngle(blockStyle.getRotateAngle());
        setMinimumWidth(blockStyle.getMinimumWidth());
        setMinimumHeight(blockStyle.getMinimumHeight());
    }


    /**
     * Set the font property.
     * @param font New value of property font.
     */
    public void setFont(final Font font) {
        this.font = font;
    }

    /** Getter for font property.
     * @return Value of property font.
     */
    public Font getFont() {
        return font;
    }


    /**
     * Set the shape property.
     * @param shape New value of property shape.
     */
    public void setShape(final int shape) {
        this.shape = shape;
    }

    /** Getter for shape property.
     * @return Value of property shape.
     */
    public int getShape() {
        return shape;
    }

    /**
     * Get the value of the component.
     * @return the component.
     */
    public JComponent getComponent() {
        return component;
    }

    /**
     * Set the property component.
     * @param component The new value of the property.
     */
    public void setComponent(final JComponent component) {
        this.component = component;
    }


    /**
     * Set the foreground property.
     * @param foreground New value of property foreground.
     */
    public void setForeground(final Color foreground) {
        this.foreground = foreground;
    }

    /** Getter for foreground property.
     * @return Value of property foreground.
     */
    public Color getForeground() {
        return foreground;
    }


    /**
     * Set the background property.
     * @param background New value of property background.
     */
    public void setBackground(final Color background) {
        this.background = background;
    }

    /** Getter for background property.
     * @return Value of property background.
     */
    public Color getBackground() {
        return background;
    }

    /**
     * Set the textColor property.
     * @param textColor New value of property textColor.
     */
    public void setTextColor(final Color textColor) {
        this.textColor = textColor;
    }

    /** Getter for textColor property.
     * @return Value of property textColor.
     */
    public Color getTextColor() {
        return textColor;
    }

    /** getter for textPosition property
     *
     * @return value of property textPosition.
     */
    public int getTextPosition() {
        return textPosition;
    }

    /** setter for textPosition property
     *
     * @param textPosition  of the block name.
     */
    public void setTextPosition(final int textPosition) {
        lastTextPosition = this.textPosition;
        this.textPosition = textPosition;
    }

    public int getLastTextPosition() {
        return lastTextPosition;
    }

    /** set the file name that this block is using
     * for the background image.
     */
    public void setImageString(final String imageString) {
        imageFileName = imageString;
        // A null name gives a null image. A repeated name returns the Image already cached by
        // ImageAssistant.
        backgroundImage = ImageAssistant.fileNameToImage(imageFileName);
    }

    /**
     * returns the name of the image in a file
     */
    public String getImageString() {
        return imageFileName;
    }

    public void setUseIcon(final boolean useIcon) {
        this.useIcon = useIcon;
    }

    public boolean getUseIcon() {
        return useIcon;
    }

    public void setRotateAngle(final double rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    /**
     * @return radian angle of rotation
     */
    public double getRotateAngle() {
        return rotateAngle;
    }

    /** getter for indicatorYLoc
     *
     * @return the y-coordinate of the indicator drawn
     * on the block in the local coordinate space of the
     * block
     */
    public int getIndicatorYLoc() {
        return indicatorYLoc;
    }
    /** getter for indicatorXLoc
     *
     * @return the x-coordinate of the indicator drawn
     * on the block in the local coordinate space of the
     * block
     */
    public int getIndicatorXLoc() {
        return indicatorXLoc;
    }


    /** if necessary, return an image loaded from a file
     *
     * @return the background image associated with this block,
     * or null if none.
     */
    public  Image getBackgroundImage() {
        return backgroundImage;
    }


    /**
     * Recalculates all text, port, and indicator position information from the
     * current block fields.
     */
    protected Rectangle layoutBlock(final Block block) {
        //Calculates where the name of the block should go and how it should look and be rotated.
        final Rectangle rotatedBlockBounds = calculateRotatedBounds(block);
        // Order matters: the text bounds need the rotated bounds, and the indicator is stacked
        // above the text, so it must come after calculateTextBounds. These steps also cache the
        // positions that hitName, paintName and the indicator getters read later.
        final Rectangle textBounds = calculateTextBounds(block, rotatedBlockBounds);
        final Rectangle indicatorBounds = calculateIndicatorBounds(block, rotatedBlockBounds, textBounds);
        final Rectangle portBounds = calculatePortBounds(block);

        //The selection box should bound all of these things.
        Rectangle result = new Rectangle(rotatedBlockBounds);
        if (textBounds != null) {
            result.add(textBounds);
        }
        if (indicatorBounds != null) {
            result.add(indicatorBounds);
        }
        if (portBounds != null) {
            result.add(portBounds);
        }


        // The band is drawn outside the block, so the box grows by its width on every side. For
        // example, a 3-wide band turns a 40x20 box into 46x26, starting 3 up and 3 left.
        final int blockBorderWidth = getBlockBorderWidth(block);
        result.x -= blockBorderWidth;
        result.y -= blockBorderWidth;
        result.width += 2 * blockBorderWidth;
        result.height += 2 * blockBorderWidth;

        // Everything above is relative to the block's top-left corner. This step moves the result
        // into the coordinate space of block.getBounds().
        Rectangle bounds = block.getBounds();
        result.x += bounds.x;
        result.y += bounds.y;

        return result;
    }


    /**
     * Width of the selection, hilite or resize band drawn around the block, which the
     * laid-out bounds have to include.
     */
    private int getBlockBorderWidth(final Block block) {
        // Resizing takes precedence over selection, and selection over hilite, so only one band is
        // counted.
        if (block.isResizing()) {
            return SelectionHandles.getSelectionBlockSize();
        }

        if (block.isSelected()) {
            return SelectionHandles.getSelectionWidth();
        }

        if (block.isHilited()) {
            return SelectionHandles.getHiliteWidth();
        }

        return 0;
    }

    /**
     * For port blocks, we might need to do extra layout to place the ports nicely.
     */
    private Rectangle calculatePortBounds(final Block block) {
        //Tell the PortBlock, if any, to position its ports.
        if (!(block instanceof PortBlock)) {
            return null;
        }

        return ((PortBlock) block).positionPorts();

    }

    /**
     * Calculates where on the block the indicator should go. It is placed directly above
     * the block (and the name, if the name is above the block); if the indicator is wider
     * than the block it is grown symmetrically about the block's center.
     */
    private Rectangle calculateIndicatorBounds(final Block block, final Rectangle rotatedBlockBounds, Rectangle textBounds) {
        final Dimension indicatorDim = Indicator.getIndicatorSize(block);
        // A zero size means there is no indicator. In that case the cached indicator location
        // keeps its value from the last layout that had one.
        if (indicatorDim.width == 0 && indicatorDim.height == 0) {
            return null;
        }
        final Rectangle result = new Rectangle();
        result.x = rotatedBlockBounds.x;
        if (textBounds != null) {
            // When the text is above the block, the text top is the smaller y, so the indicator
            // sits over the name rather than overlapping it.
            result.y = Math.min(rotatedBlockBounds.y, textBounds.y) - indicatorDim.height;
        } else {
            result.y = rotatedBlockBounds.y - indicatorDim.height;
        }

        result.width = indicatorDim.width;
        result.height = indicatorDim.height;

        if (indicatorDim.width > rotatedBlockBounds.width) {
            // For example, a 30-wide indicator over a 20-wide block gives diff 5, which moves x
            // left by 5.
            final int diff = (indicatorDim.width - rotatedBlockBounds.width) / 2;
            result.x = result.x - diff;
            result.width = indicatorDim.width;
        }

        indicatorXLoc = result.x;
        indicatorYLoc = result.y;

        return result;
    }


    /**
     * Calculate where the name text should go, including the text's width and height,
     * so that we know what space the name occupies.
     */
    private Rectangle calculateTextBounds(final Block block, final Rectangle rotatedBlockBounds) {
        if (textPosition == NONE) {
            // No bounds are added, and textLocationX/Y keep their last values. hitName and
            // paintName check NONE themselves before using those values.
            return null;
        }

        Rectangle result = new Rectangle();

        //Now compute the right place to put the name, and center the text there.

        Dimension dim = getStringDimension(block.getName());

        //By default, center the text on the block.
        result.x = (int) Math.round((rotatedBlockBounds.width - dim.width) / 2.0);
        result.y = (int) Math.round((rotatedBlockBounds.height - dim.height) / 2.0);
        result.width = dim.width;
        result.height = dim.height;

        switch (textPosition) {
            case TOP:
                result.y = -(dim.height);
                break;
            case BOTTOM:
                result.y = rotatedBlockBounds.height;
                break;
            case LEFT:
                result.x = -dim.width;
                break;
            case RIGHT:
                result.x = rotatedBlockBounds.width;
                break;
        }


        //translate back to global coordinates.
        result.x += rotatedBlockBounds.x;
        result.y += rotatedBlockBounds.y;

        //cache these values to determine if (x,y) clicked is the name later
        //and draw the name later.
        textLocationX = result.x;
        textLocationY = result.y;

        return result;
    }

    /**
     * Calculates the bounds of the block after it has undergone whatever (if any) rotation
     * it is supposed to undergo.
     */
    private Rectangle calculateRotatedBounds(final Block block) {
        final Rectangle blockBounds = block.getBounds();
        final double theta = block.getOrientation();
        if (theta == 0.0) {
            // nothing to do
            return new Rectangle(0, 0, blockBounds.width, blockBounds.height);
        }

        /*
           Rotate the four corners about the block's center and bound them, then
           shift the result back so it is positioned relative to the unrotated block.
        */

        final double Xprime = Math.cos(-theta);
        final double Yprime = Math.sin(-theta);


        // Half width and half height of the block
        final double center_x = blockBounds.width / 2;
        final double center_y = blockBounds.height / 2;

        // For example, a 40x20 block at 90 degrees has corners spanning x -10..10 and y -20..20.
        // The shift below turns that into (10, -10, 20, 40), which keeps the same center (20, 10).
        Rectangle result = new Rectangle((int) (-center_x * Xprime + center_y * Yprime),
                (int) (-center_x * Yprime - center_y * Xprime), 0, 0);
        result.add((int) (-center_x * Xprime - center_y * Yprime),
                (int) (-center_x * Yprime + center_y * Xprime));
        result.add((int) (center_x * Xprime + center_y * Yprime),
                (int) (center_x * Yprime - center_y * Xprime));
        result.add((int) (center_x * Xprime - center_y * Yprime),
                (int) (center_x * Yprime + center_y * Xprime));


        // The corners were computed about the center. Adding half the size moves them back to the
        // block-origin coordinates used by the other calculations.
        result.x += blockBounds.width / 2;
        result.y += blockBounds.height / 2;

        return result;
    }


    /**
     * Returns true if the point clicked is within the name.
     */
    public boolean hitName(final Point p, final Rectangle bounds, final String name) {
        if (textPosition == NONE) {
            return false;
        }
        final Dimension dim = getStringDimension(name);

        //Figure out whether the point is within the bounds of the name
        final boolean hitTop = p.y > textLocationY;
        final boolean hitLeft = p.x > textLocationX;
        final boolean hitBottom = p.y < textLocationY + dim.height;
        final boolean hitRight = p.x < textLocationX + dim.width;
        return hitTop && hitBottom && hitLeft && hitRight;
    }


    /**
     * Given an empty graphics context, paint the block name using the provided graphics.
     */
    public void paintName(final Graphics2D g, final Rectangle boundsRect, final Block block) {
        //Fill in text drawing from block variables.
        final String blockName = block.getName();
        // Nothing is drawn for a null name, a null block text color, or the NONE position.
        final boolean paintName = (blockName != null) && (block.getTextColor() != null) && (textPosition != NONE);

        if (paintName) {
            // Besides measuring, this loads the name into TEXTAREA and sets its foreground to this
            // style's textColor, so the color choice below must come after it.
            final Dimension dim = getStringDimension(blockName);
            TEXTAREA.setSize(dim);

            //  Select the foreground color of the component based on if the
            //  block is selected
            if (block.isResizing() || block.isSelected() || block.isHilited()) {
                TEXTAREA.setForeground(block.getContextForeground());
            } else {
                TEXTAREA.setForeground(block.getTextColor());
            }

            //Paint the name at its laid out position
            g.translate(textLocationX, textLocationY);
            TEXTAREA.paint(g);
            g.translate(-textLocationX, -textLocationY);
        }
    }


    /**
     * Return the dimension of the string for our font, measured by setting up the
     * shared text field with the string and asking for its preferred size.
     */
    public Dimension getStringDimension(final String s) {
        if (s == null) {
            return EMPTY_DIMENSION;
        }

        setupTextArea(s, TEXTAREA);

        final Dimension result = TEXTAREA.getPreferredSize();
        // The preferred size already includes the 2-pixel border on each side. One more
        // TEXT_BORDER is added to the width on top of that.
        result.width += TEXT_BORDER;
        return result;
    }


    public void setupTextArea(String nameToDraw, final JTextField field) {
        //Perform text truncation if enabled for this block
        if (truncateName) {
            nameToDraw = truncateBlockName(nameToDraw);
        }
        field.setText(nameToDraw);

        //  Set the font and its color
        field.setFont(getFont());
        field.setForeground(textColor);
    }


    public boolean isTruncateName() {
        return truncateName;
    }

    public void setTruncateName(final boolean isTruncate) {
        truncateName = isTruncate;
    }

    /**
     * Truncate block names to
     * avoid clogging up the diagram area.
     */
    private String truncateBlockName(String blockName) {
        String truncName = blockName;
        // For example, a 40-character name becomes 10 + 3 + 15 = 28 characters.
        int maxChars = 28;


        // dont truncate names of up to 28 characters.
        if (blockName.length() > maxChars) {
            // keep the first 10 and the last 15 characters
            truncName = blockName.substring(0, maxChars / 2 - 4) + "..." + blockName.substring(blockName.length() - 15);
        }

        return truncName;
    }

    /**
     * Set the foregroundStroke property.
     *
     * @param foregroundStroke New value of property foregroundStroke.
     */
    public void setForegroundStroke(final BasicStroke foregroundStroke) {
        // This writes a static field, so the stroke changes for every BlockStyle, not just this
        // one.
        BlockStyle.foregroundStroke = foregroundStroke;
    }

    /**
     * Getter for foregroundStroke property.
     *
     * @return Value of property foregroundStroke.
     */
    public BasicStroke getForegroundStroke() {
        return foregroundStroke;
    }

    public int getMinimumHeight() {
        return minimumHeight;
    }

    public void setMinimumHeight(final int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }

    public int getMinimumWidth() {
        return minimumWidth;
    }

    public void setMinimumWidth(final int minimumWidth) {
        this.minimumWidth = minimumWidth;
    }

    /**
     * Return the cached location of the name, based on the last time that the name was laid out.
     */
    public int getTextLocationX() {
        return textLocationX;
    }

    public int getTextLocationY() {
        return textLocationY;
    }

    /**
     * return the angle associated with a particular
     * shape and move the attach point onto the outline of the shape.
     *
     * @param bounds the user coordinate bounds of the block
     * @param attachPoint the graphics coordinate space device location
     *                    of the line attached to the block.
     * @param oldAngle the previous angle of the attached line.
     *
     * @return the angle associated with a connectable area of the outline. In device coordinates.
     */
    public double getAttachPoint(final Rectangle bounds, final Point attachPoint, final double oldAngle) {
        // NO_SHAPE and any unknown value use the rectangle rule.
        switch (shape) {
            case RECT:
            case ROUND_RECT:
            case RECT3D:
                return getRectAttachPoint(bounds, attachPoint, oldAngle);
            case ROUND:
                return getRoundAttachPoint(bounds, attachPoint, oldAngle);
            default:
                return getRectAttachPoint(bounds, attachPoint, oldAngle);
        }
    }

    /**
     * return the angle unchanged and
     * setup the attachPoint so that it touches the edge of the ellipse inscribed in the bounds.
     */
    private double getRoundAttachPoint(final Rectangle bounds, final Point attachPoint, final double oldAngle) {
        /* lengths of the semi axes:
        *   aa is longer than bb.
        *
        **/
        double bb = bounds.height / 2.0;
        // The polar radius of an ellipse from its center is b / sqrt(1 - e² cos²φ), with φ
        // measured from the major axis. When the block is taller than wide, the axes are swapped
        // and sin(oldAngle) takes that role. For example, with 40x20 bounds and angle 0: e² =
        // 0.75, polar = 0.25, rr = 20, which is the left edge. At π/2, rr = 10, which is the top
        // edge.
        double aa = bounds.width / 2.0;
        double diff;
        double newRadians;

        if (bb > aa) {
            double tt = bb;
            bb = aa;
            aa = tt;
            diff = Math.sin(oldAngle);
        } else {
            diff = Math.cos(oldAngle);
        }


        double ecc = Math.sqrt(1.0 - Math.pow(bb, 2) / Math.pow(aa, 2));
        double polar = 1.0 - (Math.pow(ecc, 2) * Math.pow(diff, 2));

        double rr = bb / Math.sqrt(polar);


        // Starts from the center of bounds, not from the incoming attachPoint. A positive cosine
        // moves the point left and a positive sine moves it up.
        attachPoint.x = (bounds.x + bounds.width / 2) - (int) (rr * Math.cos(oldAngle));
        attachPoint.y = (bounds.y + bounds.height / 2) - (int) (rr * Math.sin(oldAngle));
        newRadians = oldAngle;

        return newRadians;

    }

    /**
     * return the angle unchanged and
     * setup the attachPoint so that it touches the edge of the rectangle.
     * This assumes attach point is at the center of the bounds.
     */
    private  double getRectAttachPoint(final Rectangle bounds, final Point attachPoint, final double oldAngle) {
        double newRadians;

        // Precondition: attachPoint holds the center of bounds on entry. The point is moved
        // outward, with the same direction rule as getRoundAttachPoint.
        double cosT = Math.cos(oldAngle);
        double sinT = Math.sin(oldAngle);
        double ratio = sinT / cosT;


        // Picks the side by comparing |tan| with height/width. For 40x20 bounds, angles within
        // about 26.6 degrees of horizontal hit a vertical side. At angle 0, x moves left by 20 and
        // y is unchanged.
        if (Math.abs(cosT) * bounds.height > Math.abs(sinT) * bounds.width) {//we hit the left or right side
            if (cosT < 0) {// hit the right side
                attachPoint.x = attachPoint.x + bounds.width / 2;
                attachPoint.y = (int) (attachPoint.y + bounds.width / 2 * ratio);
            } else { //hit the left side
                attachPoint.x = attachPoint.x - bounds.width / 2;
                attachPoint.y = (int) (attachPoint.y - bounds.width / 2 * ratio);
            }
        } else {
            if (sinT < 0) {// hits the bottom
                attachPoint.y = attachPoint.y + bounds.height / 2;
                attachPoint.x = (int) (attachPoint.x + bounds.height / 2 / ratio);
            } else { //hits the top
                attachPoint.y = attachPoint.y - bounds.height / 2;
                attachPoint.x = (int) (attachPoint.x - bounds.height / 2 / ratio);
            }

        }

        newRadians = oldAngle;
        return newRadians;

    }

}
