/*
 * Shared Swing look-and-feel values and helpers for the coder app. It holds highlight colors, one
 * platform font computed when the class loads, per-artifact app icon lists, and icons drawn in
 * code (checkmark, close, build). It also provides size-fixing wrapper components, pixel-width
 * string trimming with an ellipsis, and HTML or plain display strings for function
 * specializations. Static fields are initialized top to bottom at class load, so the icon lists
 * and fonts exist before any method runs. The generated icons are painted into ARGB buffered
 * images and wrapped in ImageIcon, so each call returns a new, independent icon.
 */
package com.mathworks.toolbox.coder.widgets;

import com.mathworks.common.icons.ApplicationIcon;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.plaf.LightweightComboBoxUI;
import com.mathworks.services.ColorPrefs;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.ClassInfo;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionSpecializationId;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nwfa.ToolbarStyle;
import com.mathworks.toolbox.coder.nwfa.util.Painter;
import com.mathworks.toolbox.coder.nwfa.util.Tweens;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePaintingUtils;
import com.mathworks.toolbox.coder.wfa.toolbar.ToolbarUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.LanguageUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.BusyAffordance;
import com.mathworks.widgets.text.ColoringFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.Coloring;

/** Utility class to hold some shared GUI configuration parameters. */
public final class GuiDefaults {

    public static final Color EDITOR_INEDITABLE_BACKGROUND = new Color(245, 245, 245);

    /**
     * These colorings serve as text highlights, and getSuitableErrorColor reads back their
     * background colors, so changing a color here changes both the highlight and the color that
     * method returns for that severity.
     */
    public static final Coloring ERROR_COLORING = ColoringFactory.createTextHighlight(new Color(0xffdfdf));
    public static final Coloring WARNING_COLORING = ColoringFactory.createTextHighlight(new Color(0xffdcb9));
    public static final Coloring GENERAL_COLORING = ColoringFactory.createTextHighlight(new Color(0xb7dcea));

    public static final String POPUP_CONTROLLER_TESTING_PROPERTY = "coder-popup-controller";

    /** Returns a suitable coloring to apply to text highlighting for compile errors. The specific color depends on the chosen severity. */
    @NotNull
    public static Color getSuitableErrorColor(@Nullable final BuildErrorSeverity severity) {
        // Maps severity to a background color: null gives the success green, ERROR and FATAL share
        // the error color, WARNING gets the warning color, and any other severity falls to the
        // general color. SUCCESS_NOTIFICATION_BACKGROUND is declared further down but is only read
        // when this method is called, after class initialization has finished.
        Color result;
        if (severity == null) {
            result = SUCCESS_NOTIFICATION_BACKGROUND;
        } else switch (severity) {
            case ERROR:
                result = ERROR_COLORING.getBackColor();
                break;
            case FATAL:
                result = ERROR_COLORING.getBackColor();
                break;
            case WARNING:
                result = WARNING_COLORING.getBackColor();
                break;
            default:
                result = GENERAL_COLORING.getBackColor();
                break;
        }
        return result;
    }

    /**
     * Computed once at class load, so every getCoderFont call returns this same instance. It must
     * stay above DESCRIPTION_FONT and TITLE_BAR_FONT, because static initializers run in textual
     * order and those fields call getCoderFont while initializing.
     */
    private static final @NotNull Font PLATFORM_FONT = determineDefaultFont();

    /**
     * Each list holds the 24-pixel image followed by the 16-pixel image and is loaded eagerly at
     * class initialization. The boolean chooses the resource lookup used by loadIcons.
     */
    private static final @NotNull List<Image> C_ICONS = loadIcons(false, "matlab_coder");
    private static final @NotNull List<Image> HDL_ICONS = loadIcons(false, "matlab_coder_hdl");
    private static final @NotNull List<Image> FIXED_POINT_ICONS = loadIcons(true, "fixedpoint");
    private static final @NotNull List<Image> GPU_ICONS = loadIcons(true, "gpu_coder");

    /**
     * Short date and short time in the default locale; used only by appendTimestampToLogHeading.
     */
    private static final @NotNull DateFormat DATE_FORMAT =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    /**
     * Derived at 1.2 times the coder font's point size; for example, a 12-point coder font gives
     * 14.4.
     */
    public static final @NotNull Font DESCRIPTION_FONT = getCoderFont().deriveFont(getCoderFont().getSize()*1.2f);

    public static final Color DEEMPHASIZED_TEXT_FOREGROUND = FileSetEditor.DESCRIPTION_FOREGROUND;

    /**
     * Also returned by getSuitableErrorColor when the severity is null.
     */
    public static final Color SUCCESS_NOTIFICATION_BACKGROUND = new Color(0xe6ffe6);
    public static final Color CODER_BORDER_COLOR = new Color(180, 180, 180);
    public static final Color CODER_TASK_COLOR = new Color(83, 117, 234, 120);
    public static final Color DARK_BLUE = new Color(0, 50, 100);

    public static final int NOTIFICATION_AUTO_CLOSE_DELAY = 5000;

    public static final float TOOLBAR_ICON_STROKE_WIDTH = 1.7f;
    /**
     * Built from TOOLBAR_ICON_STROKE_WIDTH, so changing that width also changes this stroke.
     */
    public static final Stroke TOOLBAR_ICON_STROKE = new BasicStroke(TOOLBAR_ICON_STROKE_WIDTH);

    public static final Color MESSAGE_BAR_BLUE = new Color(0xE8F5FF);

    /**
     * Literal token that insertLearnMoreTokens replaces with a link anchor wherever it appears in
     * a text.
     */
    public static final String LEARN_MORE_PLACEHOLDER = "[$$$]";

    /**
     * Pattern.quote makes the brackets and dollar signs match literally. Without it, the
     * placeholder would be read as a character class that matches a single '$'.
     */
    private static final @NotNull Pattern LEARN_MORE_REPLACER =
            Pattern.compile(Pattern.quote(LEARN_MORE_PLACEHOLDER));

    /**
     * Localized once at class load; trimToLength both measures it and attaches it to trimmed
     * strings.
     */
    private static final @NotNull String ELLIPSIS =
            CoderResources.getString("wfa.ellipsis");

    /**
     * Client property keys written by markAsSupportsMatlabPrefs; the second key's constant name is
     * used exactly as spelled.
     */
    public static final @NotNull String SUPPORTS_MATLAB_PREFS_KEY = "supportsMatlabColorAndFontPrefs";
    public static final @NotNull String SUPPORTS_MALTAB_PREFS_CHILD_OVERRIDE_KEY = "supportMatlabPrefsOverrideChildren";

    /**
     * With resolution scaling enabled, 14 points is converted through FontSize to a Java font
     * size; otherwise 14.0 is used directly. The style is forced to PLAIN.
     */
    public static final Font TITLE_BAR_FONT = getCoderFont().deriveFont(
            Font.PLAIN, ResolutionUtils.scalingEnabled() ? FontSize.createFromPointSize(14).getJavaSize() : 14.0f);

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private GuiDefaults() {
    }

    public static @NotNull Font getCoderFont() {
        return PLATFORM_FONT;
    }

    /**
     * Starts from the system UI font at size 12. Only English on Mac swaps in Lucida Grande and
     * raises the size to 14; the Font is built at 12 first, but deriveFont below applies the final
     * size. The Windows branch does nothing, so Windows, other platforms and non-English locales
     * keep the system font at 12. The chosen size always passes through GuiUtils.scaleForDPI, so
     * an English Mac gets the DPI-scaled equivalent of 14.
     */
    private static @NotNull Font determineDefaultFont() {
        Font platformFont = FontUtils.getSystemUIFont();
        int desiredSize = 12;

        if (LanguageUtils.isEnglish()) {
            if (PlatformInfo.isMacintosh()) {
                platformFont = new Font("Lucida Grande", Font.PLAIN, desiredSize);
                desiredSize = 14;
            }else if (PlatformInfo.isWindows()) {
            }
        }

        return platformFont.deriveFont((float) GuiUtils.scaleForDPI(desiredSize));
    }

    /**
     * Loaded from resources and DPI-scaled on each call rather than cached.
     */
    public static @NotNull Icon getCheckmarkIcon() {
        return GuiUtils.scaleForDPI(CoderResources.getIcon("check.png"));
    }

    public static @NotNull Icon getErrorIcon() {
        return CommonIcon.ERROR.getIcon();
    }

    /**
     * Creates a new 16x16 affordance on every call, so each caller gets its own instance.
     */
    public static @NotNull BusyAffordance getBusyAffordance() {
        return new BusyAffordance(BusyAffordance.AffordanceSize.SIZE_16x16);
    }

    /**
     * The check is a two-segment polyline placed at fractions of the size: (0.2, 0.5) to (0.4,
     * 0.7) to (0.8, 0.3). For size 20 the points are (4, 10), (8, 14) and (16, 6). The size is in
     * raw pixels and the stroke width is not DPI-scaled.
     */
    public static Icon drawCheckmarkIcon(final Color color, final int size, final float strokeSize) {
        final BufferedImage image = Tweens.createARGBImage(size, size);
        final Graphics2D g2D = image.createGraphics();
        g2D.setColor(color);
        g2D.setStroke(new BasicStroke(strokeSize));
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final Path2D checkPath = new Path2D.Double();
        checkPath.moveTo(size * 0.2, size * 0.5);
        checkPath.lineTo(size * 0.4, size * 0.7);
        checkPath.lineTo(size * 0.8, size * 0.3);
        g2D.draw(checkPath);
        g2D.dispose();

        return new ImageIcon(image);
    }

    /**
     * Defaults to a dark gray with a 1.4 stroke width.
     */
    public static @NotNull Icon createCloseIcon(final int size) {
        return createCloseIcon(size, new Color(50, 50, 50));
    }

    public static @NotNull Icon createCloseIcon(final int size, final Color color) {
        return createCloseIcon(size, color, 1.4f);
    }

    /**
     * The X's arms reach ds = scaleForDPI(3) pixels from the center, whatever the size, so the
     * size only sets the canvas. For size 16 at scale 1, the center is (8, 8) and the strokes run
     * from (5, 5) to (11, 11) and from (11, 5) to (5, 11). Centers use integer division.
     */
    public static @NotNull Icon createCloseIcon(final int size, final Color color, final float strokeWidth) {
        final int width = size;
        final int height = size;
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = (Graphics2D) image.getGraphics();
        g2.setColor(color);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setStroke(new BasicStroke(strokeWidth));
        final int ds = GuiUtils.scaleForDPI(3);
        g2.draw(new Line2D.Double(width/2 - ds, height/2 - ds, width/2 + ds, height/2 + ds));
        g2.draw(new Line2D.Double(width/2 + ds, height/2 - ds, width/2 - ds, height/2 + ds));
        g2.dispose();
        return new ImageIcon(image);
    }

    /**
     * A model without an artifact falls back to the C artifact's product label.
     */
    public static @NotNull String getAppTitle(final @NotNull CoderAppModel appModel) {
        final GenericArtifact genericArtifact = appModel.getGenericArtifact();
        return (genericArtifact != null ? genericArtifact : GenericArtifact.C).getProductLabel();
    }

    /** Returns the app icon set to be used for dialog frames, etc. */
    public static @NotNull List<Image> getAppIconImages(final @NotNull CoderAppModel appModel) {
        // Unlike getAppTitle, there is no fallback to C here. A null artifact reaches the enum
        // switch in the overload below, and that throws NullPointerException.
        return getAppIconImages(appModel.getGenericArtifact());
    }

    /**
     * Four artifacts return cached, unmodifiable lists. MLFB_FIXED_POINT builds a new fixed-size
     * list of MATLAB application images on each call, 32x32 first. Any other constant falls
     * through to the IllegalStateException.
     */
    public static @NotNull List<Image> getAppIconImages(final @NotNull GenericArtifact artifact) {
        switch (artifact) {
            case C:
                return C_ICONS;
            case FIXED_POINT:
                return FIXED_POINT_ICONS;
            case GPU:
                return GPU_ICONS;
            case HDL:
                return HDL_ICONS;
            case MLFB_FIXED_POINT:
                return Arrays.asList(ApplicationIcon.MATLAB_32x32.getIcon().getImage(),
                                     ApplicationIcon.MATLAB.getIcon().getImage());
        }
        throw new IllegalStateException("Unrecognized artifact " + artifact);
    }

    public static @Nullable Icon getLargeArtifactIcon(final @NotNull GenericArtifact artifact) {
        return getArtifactIcon(artifact, true);
    }

    public static @Nullable Icon getSmallArtifactIcon(final @NotNull GenericArtifact artifact) {
        return getArtifactIcon(artifact, false);
    }

    /**
     * Scans the artifact's images and keeps the widest for large or the narrowest for small. The
     * first image seeds the choice, and on equal widths the earlier image wins. With a 24-then-16
     * list, large gives the 24-pixel image and small gives the 16-pixel one.
     */
    private static Icon getArtifactIcon(final @NotNull GenericArtifact artifact, final boolean large) {
        final List<Image> appIconImages = getAppIconImages(artifact);
        if (!appIconImages.isEmpty()) {
            Image appIcon = null;
            for (final Image iconImage : appIconImages) {
                if (appIcon == null ||
                        (large && iconImage.getWidth(null) > appIcon.getWidth(null)) ||
                        (!large && iconImage.getWidth(null) < appIcon.getWidth(null))) {
                    appIcon = iconImage;
                }
            }
            if (appIcon == null) {
                throw new IllegalStateException("Something is wrong, no icon was found for the app.");
            }
            return appIcon != null ? new ImageIcon(appIcon) : null;
        } else {
            return null;
        }
    }

    /**
     * Always loads the _24 image before the _16 image, so callers can rely on that order.
     * Compiler-specific names go through CoderResources.getIcon and are cast to ImageIcon; the
     * others use the common icon lookup. The list is wrapped unmodifiable so the cached fields
     * cannot be altered.
     */
    private static @NotNull List<Image> loadIcons(final boolean compilerSpecific, final @NotNull String name) {

        final List<Image> icons = new ArrayList<>(2);
        if (compilerSpecific) {
            icons.add(((ImageIcon) CoderResources.getIcon(name + "_24.png")).getImage());
            icons.add(((ImageIcon) CoderResources.getIcon(name + "_16.png")).getImage());
        }else {
            icons.add(CoderResources.getCommonIcon(name + "_24.png").getImage());
            icons.add(CoderResources.getCommonIcon(name + "_16.png").getImage());
        }
        return Collections.unmodifiableList(icons);
    }

    /** Returns the recommended scrolling unit to be used by scroll panes.
      * See {@link javax.swing.JScrollPane#setUnitIncrement(int)}
      */
    public static int getReasonableScrollingUnit() {
        // Prefers the coder font's full line height, measured with a graphics context from the
        // desktop main frame. The context is disposed in finally because getGraphics creates a new
        // one on each call. When there is no frame, or the frame yields no graphics, the font's
        // point size is used instead.
        final Window parent = MLDesktop.getInstance().getMainFrame();
        if (parent != null) {
            final Graphics graphics = parent.getGraphics();
            if (graphics != null) {
                try {
                    return graphics.getFontMetrics(GuiDefaults.getCoderFont()).getHeight();
                } finally {
                    graphics.dispose();
                }
            }
        }
        return GuiDefaults.getCoderFont().getSize();
    }

    /** Returns the recommended scrolling unit to be used by scroll panes.
      * See {@link javax.swing.JScrollPane#setBlockIncrement(int)}
      */
    public static int getReasonableScrollingBlock() {
        // Three scrolling units; for example, a unit of 15 gives a block of 45.
        return getReasonableScrollingUnit()*3;
    }

    /**
     * The localized message gets the file as its first format argument, rendered through the
     * file's toString.
     */
    public static @NotNull Component createFailureToLoadLabel(final @NotNull File file) {
        final String message = MessageFormat.format(
                CoderResources.getString("f2f.codeLoadError"), file);
        return createFailureToLoadLabel(file, message);
    }

    public static @NotNull Component createFailureToLoadLabel(final @NotNull File file,
                                                              final String message) {
        // Must be called on the Swing event thread. Both overloads produce a label with this same
        // fixed component name.
        MJUtilities.assertEventDispatchThread();
        final MJLabel label = new MJLabel(message);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setName("f2f.codeLoadError.label");
        return label;
    }

    /**
     * Fills the component with a horizontal gradient from dark navy at x = 0 to a lighter blue at
     * its full width, then paints a strip in the style's border color. When topBorder is true the
     * strip sits at the bottom edge (y = height - thickness); otherwise it sits at y = 0. For
     * height 30 and thickness 1 with topBorder true, the strip is row 29.
     */
    public static @NotNull Painter<JComponent> createToolbarPainter(
            final @NotNull ToolbarStyle toolbarStyle,
            final boolean topBorder) {
        return new Painter<JComponent>() {
            public void paint(JComponent component, Graphics2D g2) {
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setPaint(new GradientPaint(0, 0, new Color(0, 35, 61), component.getWidth(), 0, new Color(31, 90, 150)));
                g2.fillRect(0, 0, component.getWidth(), component.getHeight());

                g2.setColor(toolbarStyle.getBarBorderColor());
                g2.fillRect(0, topBorder ? component.getHeight() - toolbarStyle.getBarBorderThickness() : 0,
                        component.getWidth(), toolbarStyle.getBarBorderThickness());
            }
        };
    }

    /**
     * Only the three listed keys map to themselves; every other key, including any unknown one,
     * collapses to "output-task".
     */
    public static @NotNull Converter<String,String> createLogKeyMapper() {
        return new Converter<String, String>() {
            public String convert(@NotNull String key) {
                if (key.equals("verifyNumerics") || key.equals("test-results") || key.equals("potential-differences")) {
                    return key;
                }
                return "output-task";
            }
        };
    }

    public static void configureOutputTaskColors(@NotNull OutputPane outputPane) {
    }

    /**
     * Appends three spaces and the current short date and time in parentheses, read at call time;
     * "Build" becomes "Build   (<date time>)".
     */
    public static @NotNull String appendTimestampToLogHeading(final @NotNull String heading) {
        return String.format("%s   (%s)", heading, DATE_FORMAT.format(new Date()));
    }

    /**
     * Builds a downward-pointing triangle inset by thickness: the top edge runs from (t, t) to
     * (w-t, t) and the apex is (w/2, h-t), joined into one path. For w = h = 10 and t = 1 the
     * points are (1,1), (9,1) and (5,9). BOTTOM returns it unrotated. The other directions rotate
     * it clockwise on screen about (w/2, h/2): TOP by π, LEFT by π/2 and RIGHT by 3π/2. Any other
     * direction constant throws IllegalArgumentException.
     */
    public static @NotNull Shape createTriangle(final int direction, final int thickness,
                                                final int width, final int height) {
        final GeneralPath result = new GeneralPath();
        result.append(new Line2D.Double(thickness,thickness,width-thickness,thickness), true); // top
        result.append(new Line2D.Double(width-thickness,thickness,width/2,height-thickness), true); // right
        result.append(new Line2D.Double(width/2,height-thickness,thickness,thickness), true); // left

        double radians;
        switch (direction) {
            case SwingConstants.BOTTOM: return result;
            case SwingConstants.RIGHT: radians = 1.5*Math.PI; break;
            case SwingConstants.LEFT: radians = 0.5*Math.PI; break;
            case SwingConstants.TOP: radians = Math.PI; break;
            default: throw new IllegalArgumentException("Unsupported orientation: "+direction);
        }

        // Rotation is about the integer-divided center, so for non-square sizes a quarter turn can
        // push the shape outside the w by h box.
        result.transform(AffineTransform.getRotateInstance(radians, width/2, height/2));
        return result;
    }

    /**
     * A positive width sets the frame to exactly width by height; otherwise the frame is packed to
     * the component's preferred size. EXIT_ON_CLOSE ends the JVM when the frame closes, and a null
     * relative component centers the frame on screen.
     */
    public static @NotNull JFrame showTestFrame(final @NotNull Component component,
                                                final int width,
                                                final int height) {
        final JFrame frame = new JFrame("Test Frame");
        frame.add(component);
        if (width > 0) {
            frame.setSize(width, height);
        }else {
            frame.pack();
        }
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }

    /**
     * This and the next two methods delegate unchanged to PropertyTablePaintingUtils, which
     * defines what amount means.
     */
    public static Color brightenOrDarken(final @NotNull Color color, final float amount) {
        return PropertyTablePaintingUtils.brightenOrDarken(color, amount);
    }

    public static Color darken(final @NotNull Color color, final float amount) {
        return PropertyTablePaintingUtils.darken(color, amount);
    }

    public static Color brighten(final @NotNull Color color, final float amount) {
        return PropertyTablePaintingUtils.brighten(color, amount);
    }

    /** Given an image, and a mask of positions as returned by a previous call of this method,
      * re-applies the new color within that image to the proper positions, then recolors every
      * non-transparent pixel of the image.
      *
      * @param image image to flatten
      * @param colorToUse the color to apply onto the image
      * @param positions an array of positions as an int[2][?] where you have x values in index 0, and y values in index 1.
      * @return positions of the non-transparent pixels after applying the new color
      */
    public static int[][] flattenImage(@NotNull BufferedImage image, Color colorToUse, int[][] positions) {
        // Keeps only the RGB bits of colorToUse and drops its alpha, so each pixel keeps its own
        // alpha. For example, colorToUse 0x80FF0000 gives 0xFF0000, and a pixel with alpha 0x40
        // becomes 0x40FF0000.
        int origColor = colorToUse.getRGB() & 0xFFFFFF;

        // Replays the positions from an earlier call. It runs only for a non-null array with
        // exactly two rows, and it walks the length of row 0, so row 1 must be at least that long
        // and every coordinate must lie inside the image.
        if (positions != null && (positions.length == 2)) {
            for (int i = 0; i < positions[0].length; i++) {
                final int x = positions[0][i];
                final int y = positions[1][i];
                int colorToSet = origColor | (image.getRGB(x, y) & 0xFF000000);
                image.setRGB(x, y, colorToSet);
            }
        }

        // Each row is sized for the worst case where every pixel is visible, then trimmed to the
        // real count afterwards.
        final int[][] flattenedPositions = new int[2][image.getWidth() * image.getHeight()];
        int arrIdx = 0;

        // Scans column by column with x outer, so the recorded positions are ordered by x and then
        // by y.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int pixel = image.getRGB(x, y) & 0xFF000000;

                // Fully transparent pixels (alpha 0) are neither recolored nor recorded; partly
                // transparent pixels are recolored with their alpha kept.
                if ((pixel == 0)) {
                    continue;
                }

                image.setRGB(x, y, origColor | pixel);
                flattenedPositions[0][arrIdx] = x;
                flattenedPositions[1][arrIdx++] = y;
            }
        }

        // Trims both rows to exactly arrIdx entries, so the result can be passed straight back as
        // positions on a later call.
        flattenedPositions[0] = Arrays.copyOf(flattenedPositions[0], arrIdx);
        flattenedPositions[1] = Arrays.copyOf(flattenedPositions[1], arrIdx);

        return flattenedPositions;
    }

    /** Create and return a new ImageIcon from an existing Icon. Useful when we need
     *  to vary the display of an existing icon based on the state of parent component
     *  (hover, mouse press, enable, disable, etc). The original icon passed is not
     *  modified.
     *
     *  @param component the component the icon corresponds to
     *  @param originalIcon the original Icon to create new ImageIcon from
     *  @param colorToUse the Color to apply while flattening the original image. The
     *  alpha values are preserved by the operation.
     *  @return A new ImageIcon already flattened with the colorToUse.
     */
    public static ImageIcon flattenIcon(@NotNull Component component, @NotNull Icon originalIcon, @NotNull Color colorToUse) {
        // Paints the original icon into a new ARGB image of the same size, so the original is
        // never modified. A zero width or height makes the BufferedImage constructor throw
        // IllegalArgumentException.
        BufferedImage flatImage = new BufferedImage(originalIcon.getIconWidth(),
                                                    originalIcon.getIconHeight(),
                                                    BufferedImage.TYPE_INT_ARGB);
        Graphics g = flatImage.createGraphics();
        originalIcon.paintIcon(component, g, 0, 0);
        g.dispose();

        // Passes null positions so only the full-image scan runs, and discards the returned
        // positions.
        flattenImage(flatImage, colorToUse, null);
        return new ImageIcon(flatImage);
    }

    /**
     * Reserves the given size in layouts but paints nothing. It reads the Dimension on every call,
     * so later changes to that object change the reported size; the int overload creates its own
     * Dimension, which no one else holds.
     */
    public static @NotNull Icon createDummyIcon(final @NotNull Dimension iconSize) {
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y){}
            public int getIconWidth(){return iconSize.width;}
            public int getIconHeight(){return iconSize.height;}
        };
    }

    public static @NotNull Icon createDummyIcon(int iconWidth, int iconHeight) {
        return createDummyIcon(new Dimension(iconWidth, iconHeight));
    }

    /**
     * Draws a downward triangle: the top edge spans the rect's top and the apex is at the bottom
     * center, in the component's foreground color. It sets color, stroke and antialiasing on the
     * caller's graphics and does not restore them.
     */
    public static void paintDropDownArrow(final @NotNull Graphics graphics,
                                          final @NotNull JComponent component,
                                          final @NotNull Rectangle rect,
                                          final boolean filled) {
        final Graphics2D g2 = (Graphics2D)graphics;
        g2.setColor(component.getForeground());
        g2.setStroke(new BasicStroke(1.2f));
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final Path2D iconPath = new Path2D.Double();
        iconPath.moveTo(rect.getX(), rect.getY());
        iconPath.lineTo(rect.getMaxX(), rect.getY());
        iconPath.lineTo(rect.getX() + rect.getWidth() / 2.0, rect.getMaxY());
        iconPath.closePath();

        if (filled) {
            g2.fill(iconPath);
        }else {
            g2.draw(iconPath);
        }
    }

    /** Creates an "enter" button used in GUI scenarios. It's a single character button. */
    public static @NotNull JComponent createSymbolicEnterButton(final @NotNull Font originalFont,
                                                                final @NotNull Color foreground,
                                                                final @NotNull Runnable runnable) {
        // Windows and Mac substitute a named font that keeps the original style and size; other
        // platforms use the original font as is.
        Font fontToUse = originalFont;

        if (PlatformInfo.isWindows()) {
            fontToUse = new Font("Lucida Sans Unicode", originalFont.getStyle(), fontToUse.getSize());
        }else if (PlatformInfo.isMacintosh()) {
            fontToUse = new Font("Arial Unicode MS", originalFont.getStyle(), fontToUse.getSize());
        }

        // Mac shows one single character and all other platforms show another.
        final String text = PlatformInfo.isMacintosh() ? "\u21A9" : "\u21B5";

        // The effectively final copy lets the anonymous button capture the font chosen above.
        final Font finalFont = fontToUse;

        // A custom button that looks and acts like a label; its look is applied in updateUI.
        final JButton button = new MJButton(text) {
            // Overriding getFont means the chosen font always wins, even over a later setFont
            // call.
            public Font getFont() {
                return finalFont;
            }

            // Swing calls updateUI when the button is created and on look-and-feel changes, so
            // this plain styling is reapplied each time. The null border is then replaced by an
            // empty border with 2 pixels of right padding.
            public void updateUI() {
                setUI(new BasicButtonUI());
                setBorder(null);
                setFocusPainted(false);
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                setForeground(foreground);
                setBackground(ColorPrefs.getBackgroundColor());
                setBorder(new EmptyBorder(0, 0, 0, 2));
            }
        };
        // Every click runs the supplied runnable inside the action event handler.
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runnable.run();
            }
        });

        return button;
    }

    /** Creates a wrapper panel of a given preferred size. Useful for GUI building when we want a specific preferred size.
     *
     * @param preferredSize  preferred size to assign the resulting component
     *  @return wrapper panel wrapping the original component with the given preferred size
     */
    public static @NotNull Component createConstantSizeWrapper(final @NotNull Component originalComponent,
                                                               final @NotNull Dimension preferredSize) {
        // Wraps the size in a supplier that always returns the same Dimension instance.
        return createConstantSizeWrapper(originalComponent, new ReturnRunnable<Dimension>() {
            public Dimension run() { return preferredSize; }
        });
    }

    /** Creates a wrapper panel whose preferred size is determined by a ReturnRunnable.
     *
     *  @param getPreferredSizeFunction the function providing the preferred size on demand
     *  @return wrapper panel wrapping the original component with the given preferred size
     */
    public static @NotNull Component createConstantSizeWrapper(final @NotNull Component originalComponent,
                                                               final @NotNull ReturnRunnable<Dimension> getPreferredSizeFunction) {
        // doLayout stretches the single child to fill the wrapper. The preferred size is asked of
        // the supplier on every query, so it can change between layouts.
        final JComponent wrapper = new JComponent() {
            public void doLayout() {
                if (getComponentCount() > 0) {
                    originalComponent.setBounds(0, 0, getWidth(), getHeight());
                }
            }
            public Dimension getPreferredSize() {
                return getPreferredSizeFunction.run();
            }
        };
        wrapper.add(originalComponent);

        return wrapper;
    }

    /** Creates a wrapper panel of a given preferred width. Useful for GUI building when we want a specific preferred size.
     *
     *  @param widthFinder  used so we can get the preferred width of the original component just before we return the wrapper
     *  @return wrapper panel wrapping the original component with the given preferred width
     */
    public static @NotNull Component createConstantWidthWrapper(final @NotNull Component originalComponent,
                                                               final @NotNull ReturnRunnable<Integer> widthFinder) {
        // Width comes from widthFinder on every query and height from the child's current
        // preferred height. A child preferring 350x24 with a finder returning 200 gives 200x24.
        return createConstantSizeWrapper(originalComponent, new ReturnRunnable<Dimension>() {
            public Dimension run() {
                return new Dimension(widthFinder.run(), originalComponent.getPreferredSize().height);
            }
        });
    }

    /** Applies a Coder look to the specified component. */
    public static @NotNull <T extends Component> T styleForCoder(final @NotNull T component) {
        // Combo boxes get the lightweight combo UI. Text components and combo boxes get a
        // one-pixel line border in CODER_BORDER_COLOR. Any other component is returned unchanged;
        // the same instance is always returned, which allows chaining.
        if (component instanceof JComboBox) {
            ((JComboBox) component).setUI(new LightweightComboBoxUI());
        }

        if (component instanceof JTextComponent || component instanceof JComboBox) {
            //noinspection CastToConcreteClass
            ((JComponent)component).setBorder(new LineBorder(CODER_BORDER_COLOR));
        }

        return component;
    }

    /**
     * Every placeholder occurrence becomes an anchor with an empty href and the localized "learn
     * more" text, so "See [$$$]." becomes "See <a href="">…</a>.". A null text yields the anchor
     * alone.
     */
    public static @NotNull String insertLearnMoreTokens(final @Nullable String text) {
        return (text != null) ?
            LEARN_MORE_REPLACER.matcher(text).replaceAll("<a href=\"\">" + CoderResources.getString("wfa.token.learnMore")+"</a>") :
            "<a href=\"\">" + CoderResources.getString("wfa.token.learnMore")+"</a>";
    }

    /**
     * C is the default, covering the C artifact and any artifact without its own case, such as
     * MLFB_FIXED_POINT.
     */
    public static @NotNull String getCodeTypeString(@NotNull final CoderApp app) {
        final String stringPath;

        switch (app.getModel().getGenericArtifact()) {
            case FIXED_POINT:
                stringPath = "wfa.inputTypes.codeToken.fixedpoint";
                break;

            case GPU:
                stringPath = "wfa.inputTypes.codeToken.gpu";
                break;

            case HDL:
                stringPath = "wfa.inputTypes.codeToken.hdl";
                break;

            default:
                stringPath = "wfa.inputTypes.codeToken.c";
                break;
        }

        return CoderResources.getString(stringPath);
    }

    /**
     * Does nothing when the log file does not exist. Otherwise it asks MATLAB to run emlcprivate
     * with "emcOpenReport" and the file's absolute path, expecting no output.
     */
    public static void openCodegenReport(@NotNull final File codegenLogFile) {
        if (codegenLogFile.exists()) {
            final Matlab matlab = new Matlab();
            matlab.fevalNoOutput(
                    "emlcprivate",
                    new Object[]{
                         "emcOpenReport",
                         codegenLogFile.getAbsolutePath() });
        }
    }

    /**
     * Fits the string into width pixels by keeping the leftmost characters plus the ellipsis when
     * leftAlign is true, or the ellipsis plus the rightmost characters otherwise. A string that
     * already fits is returned unchanged, and that includes an empty string when width is not
     * negative.
     */
    public static @NotNull String trimToLength(final @NotNull String originalString,
                                               final @NotNull FontMetrics fontMetrics,
                                               final int width,
                                               final boolean leftAlign) {

        final int originalStringWidth = fontMetrics.stringWidth(originalString);

        if (originalStringWidth <= width) {
            return originalString;
        }

        // Binary search over how many characters to keep, from 1 to the full length, relying on
        // candidate width growing with the count.
        int from = 1;
        int to = originalString.length();

        while (from <= to) {
            final int num = (from + to) / 2;

            // Construct the candidate string.
            final String candidateString =
                leftAlign ? originalString.substring(0, num) + ELLIPSIS :
                    ELLIPSIS + originalString.substring(originalString.length() - num);

            final int candidateStringWidth = fontMetrics.stringWidth(candidateString);

            // An exact pixel match returns at once. A narrower candidate moves the lower bound up
            // and a wider one moves the upper bound down, so to ends at the largest count that
            // fits.
            if (candidateStringWidth == width) {
                return candidateString; // Bingo.
            }else if (candidateStringWidth < width) {
                from = num + 1;
            } else {
                to = num - 1;
            }
        }

        // Couldn't find a perfect fit. Just return the best
        // non-zero length string we could find.

        final String computedString =
            leftAlign ? originalString.substring(0, to) + ELLIPSIS :
                ELLIPSIS + originalString.substring(originalString.length() - to);

        // For example, with 10 characters of 7 px each, a 10 px ellipsis and width 50: 5
        // characters give 45 (fits, from = 6), 8 give 66 (to = 7), and 6 give 52 (to = 5). The
        // result is the first 5 characters plus the ellipsis. When to reaches 0 the candidate is
        // the bare ellipsis, and if even that is too wide, "" is returned.
        return (fontMetrics.stringWidth(computedString) <= width) ? computedString : "";
    }


    /**
     * Delegates with supportsPrefs set to true.
     */
    public static void markAsSupportsMatlabPrefs(final @NotNull JComponent component,
                                                 final boolean shouldForceChildren) {
        markAsSupportsMatlabPrefs(component, shouldForceChildren, true);
    }

    /** Marks whether or not we support MATLAB color/font preferences. When they're changed, our theme
     * will adjust itself accordingly.
     *
     * @param component component on which the property is being set
     * @param shouldForceChildren whether or not children of this component should be forced to retain their markings
     * @param supportsPrefs whether this component should use matlab's prefs, or not.
     */
    public static void markAsSupportsMatlabPrefs(final @NotNull JComponent component,
                                                 final boolean shouldForceChildren,
                                                 final boolean supportsPrefs) {
        // Stores both flags as Boolean client properties under the two keys; a later call
        // overwrites the earlier values.
        component.putClientProperty(SUPPORTS_MATLAB_PREFS_KEY, supportsPrefs);
        component.putClientProperty(SUPPORTS_MALTAB_PREFS_CHILD_OVERRIDE_KEY, shouldForceChildren);
    }

    /** Gets the rectangle containing the visual bounds for the string specified. This is in contrast to
     * {@link FontMetrics} which return the basline rectangle for a string, which may not
     * be the entire visual bounds (in some Unicode scenarios.) You probably want the
     * value returned by this method when imaging a string.
     *
     * @param font the font used to render/paint the string
     * @param graphics you Graphics object needed create a font render context
     * @param stringToImage the string to image; Should have same value as would be passed to one
     *                       of Graphics.draw* methods to actually paint the string.
     *
     * @return Rectangle containing the visual bounds of the string as it would be painted.
     */
    public static @Nullable Rectangle getVisualStringBounds(final @NotNull Font font,
                                                            final @NotNull Graphics graphics,
                                                            final @NotNull String stringToImage) {
        // Only Graphics2D is accepted, because its font render context is needed; other graphics
        // get IllegalArgumentException instead of a cast failure.
        if (!(graphics instanceof Graphics2D)) {
            throw new IllegalArgumentException("Graphics context must be a Graphics2D");
        }

        final Graphics2D g2d = (Graphics2D)graphics;

        final FontRenderContext context = g2d.getFontRenderContext();
        final GlyphVector glyphVector = font.createGlyphVector(context, stringToImage);
        // Uses the given font rather than the graphics' current font. Visual bounds are relative
        // to the string's origin on the baseline, so glyphs above the baseline give a negative y.
        // getBounds rounds outward to the enclosing integer rectangle.
        final Rectangle visualBounds = glyphVector.getVisualBounds().getBounds();

        return visualBounds;
    }

    /** Sets the US locale and returns the result, so "." is used as the decimal separator
     * regardless of the default locale.
     */
    public static @NotNull DecimalFormat configureDecimalFormat(final @NotNull DecimalFormat format) {
        // Mutates the passed format and returns the same object. Formatting 1234.5 with pattern
        // "#.#" then gives "1234.5" even when the default locale uses a comma.
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        return format;
    }

    /**
     * Creates an icon that represents the building action. The resulting icon may have the foreground color
     * or the disabled color, depending on the 'disabled' being set to true, or not.
     *
     * @param width width of the resulting icon
     * @param height height of the resulting icon
     * @param disabled whether of not the icon must be drawn in the 'disabled' color
     *
     * @return an icon to represent building action
     */
    public static @NotNull Icon createBuildIcon(int width, int height, boolean disabled) {
        // Paints white by default, or the toolbar disabled color when disabled. Coordinates are
        // raw pixels and are not DPI-scaled.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);

        if (disabled) {
            g.setColor(ToolbarUtils.DISABLED_COLOR);
        }

        g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // The rounded tray fills the lower half: it starts at y = height/2 - 2, is height/2 + 1
        // tall and has arc 10. For a 24x24 icon it spans y 10 to 23.
        g.draw(new RoundRectangle2D.Double(
                0, height/2-2,
                width-1, height/2+1,
                10, 10));

        // Three downward arrows at x = 4, width/2 and width-5. Each shaft runs from the top to
        // height/2 - 4, with two-pixel head strokes rising to height/2 - 6, so a 24-pixel-high
        // icon has shafts from 0 to 8 and head ends at 6.
        GeneralPath arrow = new GeneralPath();
        arrow.append(new Line2D.Double(4, 0, 4, height/2-4), false);
        arrow.append(new Line2D.Double(4, height/2-4, 2, height/2-6), false);
        arrow.append(new Line2D.Double(4, height/2-4, 6, height/2-6), false);

        GeneralPath arrow2 = new GeneralPath();
        arrow2.append(new Line2D.Double(width/2, 0, width/2, height/2-4), false);
        arrow2.append(new Line2D.Double(width/2, height/2-4, width/2 - 2, height/2-6), false);
        arrow2.append(new Line2D.Double(width/2, height/2-4, width/2 + 2, height/2-6), false);

        GeneralPath arrow3 = new GeneralPath();
        arrow3.append(new Line2D.Double(width-5, 0, width-5, height/2-4), false);
        arrow3.append(new Line2D.Double(width-5, height/2-4, width-5 - 2, height/2-6), false);
        arrow3.append(new Line2D.Double(width-5, height/2-4, width-5 + 2, height/2-6), false);
        g.draw(arrow);
        g.draw(arrow2);
        g.draw(arrow3);

        // The three small squares are drawn only when width is over 20, at fixed x positions 4, 11
        // and 18, three pixels below the middle.
        if(width > 20) {
            //gear wheels
            g.fill(new Rectangle2D.Double(4, height/2+3, 3, 3));
            g.fill(new Rectangle2D.Double(11, height/2+3, 3, 3));
            g.fill(new Rectangle2D.Double(18, height/2+3, 3, 3));
        }
        g.dispose();

        return new ImageIcon(img);
    }

    /**
     * Formats as lowercase "#rrggbb" and drops alpha, so Color(0, 50, 100) becomes "#003264".
     */
    private static @NotNull String toColorString(@NotNull final Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /** Computes a color variation from a given background color, that can be used
     * on it in a suitable way.
     * @param backgroundColor the background color. If it's `null` the current matlab background color is used
     * @return A color in contrast with the background
     */
    public static @NotNull Color calculateSpecialiazationColor(final @Nullable Color backgroundColor) {
        // A null background falls back to the MATLAB background from MatlabPrefWatcher. Blue is
        // then adjusted by ColorUtils into a variant that contrasts with that background.
        final Color referenceColor = backgroundColor == null ? MatlabPrefWatcher.getBackground() : backgroundColor;

        final Color suggested = Color.BLUE;

        return ColorUtils.getContrastingForegroundVariant(referenceColor, suggested);
    }

    /**
     * Looks up the class info and the entry-point function for the function's file from the model.
     * With no model both stay null, so no parent label can be shown.
     */
    public static @NotNull String createSpecializationDisplayString(final @NotNull Function function,
                                                           final @NotNull Color background,
                                                           final @NotNull Color specializationColor,
                                                           final @Nullable UnifiedModel model,
                                                           final boolean color,
                                                           final boolean showParentLabels,
                                                           final @Nullable String stateLabel) {
        ClassInfo classInfo = null;
        Function entry = null;
        if (model != null) {
            classInfo = model.getClassInfo(function);
            entry = model.getEntryPointFunction(function.getFile());
        }

        return createSpecializationDisplayString(function, background, specializationColor, classInfo, entry, color, showParentLabels, stateLabel);
    }

    public static @NotNull String createSpecializationDisplayString(final @NotNull Function function,
                                                           final @NotNull Color background,
                                                           final @NotNull Color specializationColor,
                                                           final @Nullable ClassInfo classInfo,
                                                           final @Nullable Function entry,
                                                           final boolean color,
                                                           final boolean showParentLabels,
                                                           final @Nullable String stateLabel) {
        // The background's color string is used for the name text and the state label. The
        // specialization number uses that same background color when color is true, and the
        // specialization color otherwise.
        final String secondColor = toColorString(background);
        final String idColor = color ? secondColor : toColorString(specializationColor);
        String result = function.getName();

        // A class name takes precedence as the parent prefix. Otherwise the entry point's name is
        // used only when it differs from the function's own, so entry "main" with function
        // "helper" gives "main > helper", while "main" itself stays "main".
        if (showParentLabels) {
            if (classInfo != null) {
                result = classInfo.getName() + " > " + result;
            } else if (entry != null && !entry.getName().equals(function.getName())) {
                result = entry.getName() + " > " + result;
            }
        }

        String labelPart = "";
        // The number comes from the specialization id when it exists, is specialized and is not
        // -1, or else from the legacy id when that is not -1. With neither, no label is added. The
        // label closes the first font tag and opens a new one, giving for id 3 " > </font><font
        // color=#rrggbb>3</font>".
        if (function.isSpecialized()) {
            final FunctionSpecializationId id = function.getSpecializationId();
            String labelNumber = null;
            if (id != null && id.isSpecialized() && id.getSpecializationId() != -1) {
                labelNumber = Integer.toString(id.getSpecializationId());
            } else if (function.getLegacySpecializationId() != -1) {
                labelNumber = Integer.toString(function.getLegacySpecializationId());
            }

            if (labelNumber != null) {
                labelPart = " > </font><font color="+idColor+">" + labelNumber + "</font>";
            }
        }

        String statePart = "";
        // The state label is appended right after the name and label with no separator.
        if(stateLabel != null) {
            statePart = "<font color="+secondColor+">"+stateLabel+"</font>";
        }

        // Wrapping the text in <html> makes Swing components render the font tags as HTML.
        return "<html><font color="+secondColor+">" + result + labelPart + statePart + "</html>";
    }

    /**
     * Plain-text variant of the method above, with the same parent and number selection rules and
     * -1 marking "no number". A class Cls, function f, id 2 and state " (x)" give "Cls > f > 2
     * (x)".
     */
    public static @NotNull String createSpecializationDisplayString(final @NotNull Function function,
                                                           final @Nullable ClassInfo classInfo,
                                                           final @Nullable Function entry,
                                                           final boolean useStyling,
                                                           final boolean showParentLabels,
                                                           final @Nullable String stateLabel) {
        String result = function.getName();

        if (showParentLabels) {
            if (classInfo != null) {
                result = classInfo.getName() + " > " + result;
            } else if (entry != null && !entry.getName().equals(function.getName())) {
                result = entry.getName() + " > " + result;
            }
        }

        String labelPart = "";
        if (function.isSpecialized()) {
            final FunctionSpecializationId id = function.getSpecializationId();
            int labelNumber = -1;
            if (id != null && id.isSpecialized() && id.getSpecializationId() != -1) {
                labelNumber = id.getSpecializationId();
            } else if (function.getLegacySpecializationId() != -1) {
                labelNumber = function.getLegacySpecializationId();
            }

            if (labelNumber != -1) {
                labelPart = " > " + Integer.toString(labelNumber);
            }
        }

        final String statePart = stateLabel != null ? stateLabel : "";

        return result + labelPart + statePart;
    }
}
