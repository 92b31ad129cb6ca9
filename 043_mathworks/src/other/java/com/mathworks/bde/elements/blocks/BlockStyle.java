package com.mathworks.bde.elements.blocks;

import com.mathworks.bde.elements.ElementStyle;
import com.mathworks.bde.elements.blocks.indicator.Indicator;
import com.mathworks.bde.elements.blocks.shapes.BlockShape;
import com.mathworks.mwswing.FontUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Defines the style of a diagram block.
 */
public class BlockStyle extends ElementStyle {

    /** no shape defined yet */
    public static final int NO_SHAPE = 0;

    /** round block styles */
    public static final int ROUND = 1;

    /** simple rectangle styles */
    public static final int RECT = 2;

    /** rounded rectangle styles */
    public static final int ROUND_RECT = 3;

    /** 3d rectangle styles */
    public static final int RECT3D = 4;

    /** text position definitions */
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    public static final int CENTER = 4;
    public static final int NONE = 5;

    // a dimension object to return if no string is passed in
    public static Dimension EMPTY_DIMENSION = new Dimension(0, 0);

    // minimum size to display text
    private int minimumWidth = 10;
    private int minimumHeight = 10;

    /**
     * The static block below runs after this initializer and overwrites it.
     */
    static public Font defaultFont = new Font("Arial", Font.PLAIN, 11);
    /**
     * Static, so one stroke is shared by every style. setForegroundStroke on any instance changes
     * it for all.
     */
    static private BasicStroke foregroundStroke = new BasicStroke(1.0f);

    // the default text area
    public static final int TEXT_BORDER = 2;
    /**
     * One text field is shared by all styles for both measuring and painting names. Its text and
     * font are whatever the last setupTextArea call left.
     */
    public static final JTextField TEXTAREA = new JTextField();

    // default is a rectangle
    private BlockShape blockShape = BlockShape.getShape(BlockShape.SHAPES[RECT]);
    private String blockShapeName = BlockShape.SHAPES[RECT];

    private Color foreground = Color.black;
    private Color background = Color.white;
    private Image backgroundImage = null;
    private String imageFileName = "";
    private boolean useIcon = false;
    private int borderWidth = 0;
    /**
     * Stays null until setBorderWidth is called.
     */
    private Stroke borderStroke = null;

    private Font font = defaultFont;
    private int textPosition = BOTTOM;
    private boolean textVisible = true;
    private Color textColor = Color.black;
    private boolean isTextEditable = true;

    // static intialization block
    static {
        // A transparent background with TEXT_BORDER padding on the left and right only, so
        // painting the field shows just the text over the block.
        TEXTAREA.setBorder(BorderFactory.createEmptyBorder(0, TEXT_BORDER, 0 ,TEXT_BORDER));
        TEXTAREA.setOpaque(false);
        TEXTAREA.setBackground(new Color(0,0,0,0));

        // The Japanese default locale uses the logical SansSerif font. Other locales prefer Arial
        // if installed, then SansSerif, then Serif.
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            defaultFont = new Font("SansSerif", Font.PLAIN, 11);
        } else {
            List fontNames = FontUtils.getFontNames();
            if (fontNames.contains("Arial")) {
                defaultFont = new Font("Arial", Font.PLAIN, 11);
            }
            else if (fontNames.contains("SansSerif")) {
                defaultFont = new Font("SansSerif", Font.PLAIN, 11);
            }
            else {
                defaultFont = new Font("Serif", Font.PLAIN, 11);
            }
        }

        // Shapes are registered here, before any instance exists, because the instance field
        // initializers look shapes up by name.
        BlockShape.initializeBlockShapes();
    }

    /**
     * Create a default block style.
     */
    public BlockStyle()
    {
    }

    /**
     * Create a copy of a style.
     * @param existingStyle The style to copy.
     */
    public BlockStyle(BlockStyle existingStyle) {
        // Every setter is used so derived state is rebuilt: the shape is looked up by name, the
        // image is fetched through the cache and the border stroke is recreated.
        setFont(existingStyle.getFont());
        setBlockShapeName(existingStyle.getBlockShapeName());
        setForeground(existingStyle.getForeground());
        setBackground(existingStyle.getBackground());
        setTextColor(existingStyle.getTextColor());
        // getTextPosition reports NONE while text is hidden, so the stored position is copied
        // directly.
        setTextPosition(existingStyle.textPosition);
        setTextVisible(existingStyle.isTextVisible());
        setTextEditable(existingStyle.isTextEditable());
        setImageString(existingStyle.getImageString());
        setUseIcon(existingStyle.getUseIcon());
        setMinimumWidth(existingStyle.getMinimumWidth());
        setMinimumHeight(existingStyle.getMinimumHeight());
        setBorderWidth(existingStyle.getBorderWidth());
    }

    /**
     * Set the font style of the text of the element.
     * @param font The new font value.
     */
    public void setFont(Font font) {
        this.font = font;
    }

    /**
     * Get the font value;
     * @return The font for the text.
     */
    public Font getFont() {
        return font;
    }

    /**
     * Set the shape of the block.
     * @param shape One of ROUND, RECT, ROUND_RECT, RECT3D.
     */
    public void setShape(int shape) {
        // map the style constant onto the BlockShape index
        switch (shape) {
            // BlockShape indexes differ from the style constants; for example, ROUND (1) becomes
            // index 2. Any other value passes through unchanged as an index.
            case RECT: shape = 3; break;
            case ROUND: shape = 2; break;
            case ROUND_RECT: shape = 4; break;
            case RECT3D: shape = 0; break;
            case NO_SHAPE: shape = 1; break;
        }
        setBlockShape(BlockShape.getShape(shape));
    }

    /**
     * Get the block shape.
     * @return The BlockShape for this style;
     */
    public BlockShape getBlockShape() {
        return blockShape;
    }

    /**
     * Set the block style to a a particular BlockShape object.
     * @param blockShape The new block style.
     */
    public void setBlockShape(BlockShape blockShape) {
        this.blockShape = blockShape;
        // A null shape leaves the name empty rather than null.
        if (this.blockShape != null) {
            blockShapeName = this.blockShape.getName();
        } else {
            blockShapeName = "";
        }
    }

    /**
     * Get the name of the block style.
     * @return The name of the current BlockShape.
     */
    public String getBlockShapeName() {
        return blockShapeName;
    }

    /**
     * Set the name of the block style.
     * @param blockShapeName The new name of the BlockShape.
     */
    public void setBlockShapeName(String blockShapeName) {
        this.blockShapeName = blockShapeName;
        // The name is stored as given, whatever the lookup returns.
        blockShape = BlockShape.getShape(blockShapeName);
    }

    /**
     * Get the current width of the border.
     * @return The border width in pixels.
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Set the border width.
     * @param borderWidth Set the border width in pixels.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        // The stroke width follows the border width; a width of 0 gives a zero-width stroke, not
        // null.
        this.borderStroke = new BasicStroke(borderWidth);
    }

    public Stroke getBorderStroke() {
        return borderStroke;
    }

    /**
     * Set the block element foreground color.
     * @param color The new color of the foreground of the block style.
     */
    public void setForeground(Color color) {
        foreground = color;
    }

    /**
     * Get the block elements foreground color.
     * @return The foreground color of the block style.
     */
    public Color getForeground() {
        return foreground;
    }

    /**
     * Set the block elements background color.
     * @param color The new color of the background of the block style.
     */
    public void setBackground(Color color) {
        background = color;
    }

    /**
     * Get the block elements background color.
     * @return The background color of the block style.
     */
    public Color getBackground() {
        return background;
    }

    /**
     * Set the block element text color.
     * @param color The new text color.
     */
    public void setTextColor(Color color) {
        textColor = color;
    }

    /**
     * Get the text color of the block element.
     * @return Get the textColor of the block style.
     */
    public Color getTextColor() {
        return textColor;
    }

    public boolean isTextEditable() {
        return isTextEditable;
    }

    public void setTextEditable(boolean isTextEditable) {
        this.isTextEditable = isTextEditable;
    }

    /**
     * Get the text position.
     * @return The position of the block name relative to the block.
     */
    public int getTextPosition() {

        // Hidden text is reported as NONE. The stored position is kept for when the text is shown
        // again.
        if (textVisible) {
            return textPosition;
        } else {
            return NONE;
        }
    }

    /**
     * Set the text position relative to the block element.
     * @param position One of TOP, LEFT, BOTTOM, RIGHT or CENTER.
     */
    public void setTextPosition(int position) {
        textPosition = position;
    }

    /**
     * Set if the text is visible or not.
     * @param visible True for visible text, false otherwise.
     */
    public void setTextVisible(boolean visible) {
        textVisible = visible;
    }

    /**
     * Get the visible text.
     * @return <code>true</code> if the text is visible.
     */
    public boolean isTextVisible() {
        return textVisible;
    }

    /**
     * Set the image string of the block style.
     * @param imgName The name of the image to set.
     */
    public void setImageString(String imgName) {
        imageFileName = imgName;
        // Loaded through ImageAssistant's cache, so styles naming the same file share one Image. A
        // null name yields a null image.
        backgroundImage = ImageAssistant.fileNameToImage(imageFileName);
    }

    /**
     * Return the name of the image to back the block.
     * @return The name of the image.
     */
    public String getImageString() {
        return imageFileName;
    }

    /***
     * Toggle icon usage on or off.
     */
    public void setUseIcon(boolean useI) {
        useIcon = useI;
    }

    /***
     * Get the usage of an icon.
     * @return <code>true</code> if the icon is being used.
     */
    public boolean getUseIcon() {
        return useIcon;
    }

    /**
     * Get the background image.
     * @return The background image for the block style.
     */
    public Image getBackgroundImage() {
        return backgroundImage;
    }


    /**
     * Layout the block contents.  Here we calculate the bounds, this is the bounding box of
     * block and it's contents. All element attach location are within this box, grab handles are at the
     * corners.
     *
     * Here is where we calculate the name location, port and indicator locations.
     * @param block The block to calculate the layout for.
     * @return The rectangular bounds of the block contents and selection area.
     */
    protected Rectangle layoutBlock(Block block) {

        // Order matters: the text bounds depend on the rotated bounds, and the indicator sits
        // above both.
        Rectangle rotatedBounds = calculateRotatedBounds(block);
        Rectangle textBounds = calculateTextBounds(block, rotatedBounds);
        Rectangle indicatorBounds = calculateIndicatorBounds(block, rotatedBounds, textBounds);
        Rectangle attachBounds = block.positionPorts();

        // Put it all together to identify the total bounds of the element.
        // They are in local coordinates, not daigram coordinates.
        Rectangle newBounds = new Rectangle(rotatedBounds);
        if (textBounds != null) {
            newBounds.add(textBounds);
        }
        if (indicatorBounds != null) {
            newBounds.add(indicatorBounds);
        }
        if(attachBounds != null) {
            newBounds.add(attachBounds);
        }
        // end all element add up
        int blockBorderWidth = getBlockBorderWidth(block);
        newBounds.x -= blockBorderWidth;
        newBounds.y -= blockBorderWidth;
        newBounds.width += 2 * blockBorderWidth;
        newBounds.height +=2 * blockBorderWidth;
        Rectangle currentBounds = block.getBounds();
        // Shifts from local coordinates into diagram coordinates using the block's current
        // position.
        newBounds.x += currentBounds.x;
        newBounds.y += currentBounds.y;
        return newBounds;
    }

    /**
     * If the element highlight variables are set, this method returns the block
     * selection handle size, selection border size or hilite border size as appropriate.
     * @param block The block to check the highlighting on.
     * @return Size of the selection handle size, selection border size or
     * hilite border size as appropriate.
     */
    private int getBlockBorderWidth(Block block) {
        // Precedence is resizing, then selected, then hilited; otherwise there is no extra border.
        if (block.isResizing()) {
            return SelectionHandles.getSelectionBlockSize();
        }
        else if (block.isSelected()) {
            return SelectionHandles.getSelectionWidth();
        }
        else if (block.isHilited()) {
            return SelectionHandles.getHiliteWidth();
        }
        return 0;
    }

    private Rectangle calculateIndicatorBounds(Block block, Rectangle rotatedBounds, Rectangle textBounds) {
        Rectangle indicatorBounds;
        Dimension falseDimension = Indicator.getIndicatorSize(block);
        // A zero-size indicator yields null, so layoutBlock leaves it out of the union.
        if(falseDimension.width==0&&falseDimension.height==0)
        {
            return null;
        }
        indicatorBounds= new Rectangle();
        indicatorBounds.x = rotatedBounds.x;
        // Placed directly above whichever is higher, the block or its name, and aligned to the
        // block's left edge.
        if(textBounds != null)
            indicatorBounds.y = Math.min(rotatedBounds.y, textBounds.y) - falseDimension.height;
        else
            indicatorBounds.y = rotatedBounds.y - falseDimension.height;
        indicatorBounds.width = falseDimension.width;
        indicatorBounds.height = falseDimension.height;
        // When the indicator is wider than the block, x moves left by half the excess. For
        // example, 70 over 50 moves x by -10 and the width stays 70.
        if(falseDimension.width > rotatedBounds.width)
        {
            indicatorBounds.x -= (falseDimension.width - rotatedBounds.width) / 2;
        }
        block.setIndicatorXLoc(indicatorBounds.x);
        block.setIndicatorYLoc(indicatorBounds.y);

        return indicatorBounds;
    }

    private Rectangle calculateTextBounds(Block block, Rectangle rotatedBounds) {
        Rectangle textBounds;
        Dimension textDimension;
        // Uses getTextPosition, so hidden text also returns null here.
        if (getTextPosition() == NONE) {
            return null;
        }
        textBounds = new Rectangle();
        textDimension = getStringDimension(block.getName(), block.isTruncateName());
        // Starts centred on the block. Each side case below moves only one axis, and CENTER keeps
        // both. For example, text 30 wide on a block 50 wide gives x = 10.
        textBounds.x = (int)Math.round((rotatedBounds.width - textDimension.width) / 2.0);
        textBounds.y = (int)Math.round((rotatedBounds.height - textDimension.height) / 2.0);
        textBounds.width = textDimension.width;
        textBounds.height = textDimension.height;
        switch (textPosition) {
        case TOP:
            textBounds.y = - textDimension.height;
            break;
        case LEFT:
            textBounds.x = - textDimension.width;
            break;
        case BOTTOM:
            textBounds.y = rotatedBounds.height;
            break;
        case RIGHT:
            textBounds.x = rotatedBounds.width;
            break;
        }
        // adjust by absolute position to set in local coordinates
        textBounds.x += rotatedBounds.x;
        textBounds.y += rotatedBounds.y;
        // hitName and paintName use this stored location, so they reflect the last layout.
        block.setTextLocationX(textBounds.x);
        block.setTextLocationY(textBounds.y);

        return textBounds;
    }

    /**
     * Calculate the rotated bounds of a block.
     * All attach and grab point locations are within these bounds, selection
     * handles at the corners of this box.
     *
     * @param block The block to calculate the bounds for
     * @return the bounds in local coordinates
     */
    protected Rectangle calculateRotatedBounds(Block block) {

        Rectangle currentBounds = block.getBounds();
        double radAngle = block.getOrientation();

        // if no rotation
        if (radAngle == 0.0) {
            // Unrotated bounds start at the local origin with the block's own size.
            return(new Rectangle(0, 0, currentBounds.width, currentBounds.height));
        }

        // do the rotation
        double sina = Math.sin(-radAngle);
        double cosa = Math.cos(-radAngle);

        // Find rotated polygon points
        int halfWidth = currentBounds.width / 2;
        int halfHeight = currentBounds.height / 2;
        Rectangle newBounds = new Rectangle(
                (int)(-halfWidth * cosa + halfHeight * sina ),
                (int)(-halfWidth * sina - halfHeight * cosa ),
                0, 0);
        newBounds.add((int)(- halfWidth * cosa - halfHeight * sina),
                (int)(- halfWidth * sina + halfHeight * cosa));
        newBounds.add((int)(halfWidth * cosa + halfHeight * sina),
                (int)(halfWidth * sina - halfHeight * cosa));
        newBounds.add((int)(halfWidth * cosa - halfHeight * sina),
                (int)(halfWidth * sina + halfHeight * cosa));

        // Moves the box from centre-relative coordinates to the block's local origin.
        newBounds.x += currentBounds.width / 2;
        newBounds.y += currentBounds.height / 2;

        return(newBounds);
    }

    /**
     * Check if a point is on the name of this block. Name is passed in to allow
     * for changing names without changing the block element.
     * @param p The point to check, in absolute coordinates.
     * @param block The block to check against.
     * @param name The name to check against.
     * @return true if the point is on the name, false otherwise.
     */
    protected boolean hitName(Point p, Block block, String name) {

        if (!isTextEditable || getTextPosition() == NONE) {
            return false;
        }
        boolean in = false;
        // Uses the text location from the last layout. The comparisons are strict, so edges are
        // excluded, and a null name gives an empty box that no point hits.
        Dimension textDimension = getStringDimension(name, block.isTruncateName());
        in = (p.y > block.getTextLocationY() &&
                p.x > block.getTextLocationX() &&
                p.y < block.getTextLocationY() + textDimension.height &&
                p.x < block.getTextLocationX() + textDimension.width);

        return in;
    }


    /**
     * Paint the name of the block. You re implement paintName() to change how the name paints.
     * @param g2 Graphics2D brush on the element.
     * @param block The block to paint the name for.
     */
    protected void paintName(Graphics2D g2, Block block) {

        if (!textVisible) {
            return;
        }

        String drawString = block.getName();

        // check bounds
        boolean drawIt = (drawString != null &&
                block.getTextColor() != null &&
                textPosition != NONE);

        // need to figure out string bounds
        if (drawIt) {
            // Also loads the name, font and colour into the shared TEXTAREA, which the paint below
            // relies on.
            Dimension d = getStringDimension(drawString, block.isTruncateName());
            TEXTAREA.setSize(d);
            // Highlighted blocks paint the name in the context colour, overriding the text colour
            // set while measuring.
            if(block.isResizing() || block.isSelected() || block.isHilited()){
                TEXTAREA.setForeground(block.getContextForeground());
            }else{
                TEXTAREA.setForeground(block.getTextColor());
            }
            // The field paints at its own origin, so the graphics are translated to the text
            // location and then restored.
            g2.translate(block.getTextLocationX(), block.getTextLocationY());
            TEXTAREA.paint(g2);
            g2.translate(-block.getTextLocationX(), -block.getTextLocationY());
        }

    }

    /**
     * This method will extract dimension for given string
     * @param drawString Name to calculate the dimension for, null ok.
     * @return the dimension of the drawstring, EMPTY_DIMENSION if null string is passed in.
     */
    protected Dimension getStringDimension(String drawString, boolean isTruncate) {
        if (drawString == null) {
            // The same shared instance is returned for every null name, so changing it changes it
            // for all callers.
            return EMPTY_DIMENSION;
        }
        // Set up the text area to get preferred size
        setupTextArea(drawString, TEXTAREA, isTruncate);
        Dimension d = TEXTAREA.getPreferredSize();

        // Adds two pixels to the field's preferred width, which already includes the TEXT_BORDER
        // insets.
        d.width += 2;
        return d;
    }

    /**
     * Set up a JTextArea object for drawing the block name on the screen.
     * @param drawString The name to set for the text area.
     * @param textarea The text area to use.
     */
    protected void setupTextArea(String drawString, JTextField textarea, boolean isTruncate) {
        if(isTruncate){
            // Truncation happens before measuring, so the measured and painted text are the
            // shortened form.
            drawString = truncateBlockName(drawString);
        }
        textarea.setText(drawString);
        textarea.setFont(getFont());
        textarea.setForeground(textColor);
    }


    private String truncateBlockName(String drawString) {
        String finalBlockString = drawString;
        int displayLength = 28;
        int startNumber = 10;
        int endNumber = 15;

        // Names up to 28 characters are kept. Longer ones keep the first 10 and last 15; for
        // example, a 40-character name becomes 10 + "..." + 15 = 28 characters.
        if(drawString.length() > displayLength){
            int endIndex = drawString.length() - endNumber;
            String endString = drawString.substring(endIndex);
            String startString = drawString.substring(0, startNumber);
            finalBlockString = startString + "..." + endString;
        }
        return finalBlockString;
    }


    /**
     * Set the stroke used for the foreground. The stroke is shared by all styles.
     * @param fs The new foreground stroke.
     */
    public void setForegroundStroke(BasicStroke fs) {
        foregroundStroke = fs;
    }

    /**
     * Get the stroke used for the foreground.
     * @return The shared foreground stroke.
     */
    public BasicStroke getForegroundStroke() {
        return foregroundStroke;
    }

    public int getMinimumHeight() {
        return minimumHeight;
    }

    public void setMinimumHeight(int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }

    public int getMinimumWidth() {
        return minimumWidth;
    }

    public void setMinimumWidth(int minimumWidth) {
        this.minimumWidth = minimumWidth;
    }

    protected double getAttachPoint(Rectangle rect, Point p, double desiredAngle) {
        // Only the shape named SHAPES[ROUND] uses the ellipse; every other name, including unknown
        // ones, uses the rectangle.
        if (getBlockShapeName().equals(BlockShape.SHAPES[ROUND])) {
           return getRoundAttachPoint(rect, p, desiredAngle);
        } else {
            return getRectAttachPoint(rect, p, desiredAngle);
        }
    }

    /**
     * Places p on the ellipse inscribed in rect, on the side opposite desiredAngle from the
     * centre. The incoming value of p is ignored.
     */
    private double getRoundAttachPoint(Rectangle rect, Point p, double desiredAngle) {
        double wid = rect.width / 2.0;
        double hgt = rect.height / 2.0;

        double a, b, angle;
        if (hgt > wid) {
            a = wid;
            b = hgt;
            angle = Math.sin(desiredAngle);
        } else {
            a = hgt;
            b = wid;
            angle = Math.cos(desiredAngle);
        }

        // Polar radius of an ellipse with semi-axes a <= b; the squared nested root is 1 -
        // a^2/b^2. For example, 40 by 20 at angle 0 gives a 10, b 20 and r = 10 / sqrt(0.25) = 20,
        // the left edge. A circle gives r = a.
        double r = a / Math.sqrt(1.0 - Math.pow(
                Math.sqrt(1.0 - (Math.pow(a, 2.0) / Math.pow(b, 2.0))), 2.0) *
                Math.pow(angle, 2.0));

        p.x = rect.x + rect.width / 2 - (int)(r * Math.cos(desiredAngle));
        p.y = rect.y + rect.height / 2 - (int)(r * Math.sin(desiredAngle));
        return desiredAngle;
    }

    /**
     * Unlike the round case, this offsets p from its incoming position rather than from the rect
     * centre.
     */
    private double getRectAttachPoint(Rectangle rect, Point p, double desiredAngle) {
        double cos = Math.cos(desiredAngle);
        double sin = Math.sin(desiredAngle);
        double tan = sin / cos;

        // Compares the angle's slope with the rect's aspect ratio to choose a left/right side or a
        // top/bottom side.
        if (Math.abs(cos) * rect.height > Math.abs(sin) * rect.width) {
            // p moves opposite the angle's direction: a negative cosine moves it right and a
            // positive one moves it left.
            if (cos < 0) {
                // rect.width / 2 is integer division, done before the tangent is applied.
                p.x = (int)(p.x + rect.width / 2);
                p.y = (int)(p.y + tan * (rect.width / 2));
            } else {
                p.x = (int)(p.x - rect.width / 2);
                p.y = (int)(p.y - tan * (rect.width / 2));
            }
        } else {
            if (sin < 0) {
                p.y = (int)(p.y + rect.height / 2);
                p.x = (int)(p.x + (rect.height / 2) / tan);
            } else {
                p.y = (int)(p.y - rect.height / 2);
                p.x = (int)(p.x - ( rect.height / 2) / tan);
            }
        }
        return desiredAngle;
    }
}
