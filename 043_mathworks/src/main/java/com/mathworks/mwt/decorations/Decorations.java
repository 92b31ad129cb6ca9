/*
 * Routes font, color and drawing requests to one platform-specific delegate, chosen from the value
 * of PlatformInfo.getAppearance(). The delegate is created lazily and kept in two static fields.
 * Every public method except drawFocusRect goes through decorations(), so a change of appearance
 * between calls swaps the delegate before the next request is served. Most methods pass their
 * arguments through unchanged; only the state-aware getColor, drawFocusRect and the seven-argument
 * drawPopupControl add logic of their own. The int constants are keys passed as `which`:
 * FONT_CONTROL and WINDOW_BG share the value 0 because fonts and colors are looked up in separate
 * calls.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * A collection of <code>static</code> methods for drawing component
 * decorations dynamically for matching the current platform look-and-feel.
 */
public class Decorations
{
    //===================================================================
    // Constants
    //===================================================================

    /** The default font for drawing text in controls. */
    public static final int FONT_CONTROL = 0;

    /** Window background color (used in window panes). */
    public static final int WINDOW_BG = 0;

    /** Dialog background color (used in dialog/panels). */
    public static final int DIALOG_BG = 1;

    /** List background color (used in list-box panels). */
    public static final int LIST_BG = 2;

    /** The color of the lines separating panels in a list-box. */
    public static final int LIST_LINE = 3;

    /** Selection background */
    public static final int SELECTION = 4;

    /** Selected text foreground */
    public static final int SELECTED_TEXT = 5;

    /** Controls (e.g, buttons, checkboxes) background */
    public static final int CONTROL = 6;

    /** Light highlight on controls */
    public static final int CONTROL_LT_HL = 7;

    /** Highlight on controls */
    public static final int CONTROL_HL = 8;

    /** Shadow on controls */
    public static final int CONTROL_SH = 9;

    /** Dark shadow on controls */
    public static final int CONTROL_DK_SH = 10;

    /** Text foreground on controls */
    public static final int CONTROL_TEXT = 11;

    /** Text foreground on windows */
    public static final int WINDOW_TEXT = 12;

    /** Text background for text controls */
    public static final int TEXT = 13;

    /** Text foreground for text controls */
    public static final int TEXT_TEXT = 14;

    /** Foreground text of inactive controls */
    public static final int INACTIVE_TEXT = 15;

    /** Active window caption background */
    public static final int ACTIVE_CAPTION_BG = 16;

    /** Active window caption text */
    public static final int ACTIVE_CAPTION_TEXT = 17;

    /** Inactive window caption background */
    public static final int INACTIVE_CAPTION_BG = 18;

    /** Inactive window caption text */
    public static final int INACTIVE_CAPTION_TEXT = 19;



    //===================================================================
    // Variables
    //===================================================================

    /** The decorations methods by platform */
    private static PlatformDecorations sDecorations = null;

    /** Used to detect platform changes (e.g, switching look-and-feels) */
    private static int sCachedAppearance = -1;



    //===================================================================
    // Private methods
    //===================================================================

    /** Returns the decorations delegate associated with the current LAF */
    private static PlatformDecorations decorations()
    {
        // The delegate is rebuilt only when the appearance reported now differs from the cached
        // one, or when no delegate exists yet; otherwise the same instance is returned and nothing
        // is allocated.
        if (PlatformInfo.getAppearance() != sCachedAppearance ||
            sDecorations == null)
        {
            // The new appearance is cached before the switch, so a value other than 0, 1 or 2 is
            // remembered too. The default branch then leaves sDecorations as it was: the previous
            // delegate is kept, or null is returned if none was ever built, and in that case the
            // rebuild check runs again on every call.
            sCachedAppearance = PlatformInfo.getAppearance();

            switch (sCachedAppearance) {
            default:
                break;

            // Appearance 2 selects MotifDecorations.
            case 2:
                sDecorations = new MotifDecorations();
                break;

            case 1:
                // Appearance 1 splits again on useWindowsXPAppearance(). That flag is read only
                // when the delegate is rebuilt, so a change to it alone, with the appearance still
                // 1, keeps the old delegate.
                if (PlatformInfo.useWindowsXPAppearance())
                { 
                    sDecorations = new WindowsXPDecorations(); 
                }

                else {
                    sDecorations = new WindowsDecorations(); 
                }
                break;

            case 0:
                // Appearance 0 selects MacintoshDecorations.
                sDecorations = new MacintoshDecorations();
                break;
            }
        }

        // This can be null when the appearance has never been 0, 1 or 2; every forwarding method
        // below dereferences it directly.
        return sDecorations;
    }


    //===================================================================
    // Public methods -- Colors
    //===================================================================

    /** Returns the font to use for a given logical text */
    public static Font getFont(int which)
    {
        // The font key is not checked here; the delegate decides what each value means.
        return decorations().getFont(which);
    }


    /** Returns the color to use for a given logical color */
    public static Color getColor(int which)
    {
        // This is a plain delegate lookup with no state adjustment. The three-argument overload
        // falls back to it.
        return decorations().getColor(which);
    }


    /**
     * Returns the color for a given logical color, adjusted for the
     * given state and background.
     */
    public static Color getColor(int which, boolean isDefault, Color background)
    {
        // color stays null unless an override below applies. Null here means "ask the delegate".
        Color color = null;

        // When isDefault is true, both overrides are skipped and the delegate's color for `which`
        // is returned unchanged.
        if (!isDefault) {
            if (which == SELECTION) {
                // The selection starts as light gray (192,192,192) on every platform, not as the
                // delegate's SELECTION color.
                color = Color.lightGray;
                // A missing background falls back to the delegate's WINDOW_BG. If that is null
                // too, the contrast check is skipped and light gray is kept.
                if (background == null) background = getColor(WINDOW_BG);

                if (background != null) {
                    // Each channel's distance is measured separately as an absolute difference, so
                    // it does not matter which color is darker.
                    int rDiff = Math.abs(color.getRed()   - background.getRed());
                    int gDiff = Math.abs(color.getGreen() - background.getGreen());
                    int bDiff = Math.abs(color.getBlue()  - background.getBlue());

                    // Only when all three channels differ by less than 25 is the selection too
                    // close to the background and swapped for gray (128,128,128). Example:
                    // background (200,200,200) gives 8,8,8, so the result is gray. Background
                    // (255,255,255) gives 63 on each channel, and (192,192,100) has a blue
                    // difference of 92, so both keep light gray.
                    if (rDiff < 25 && gDiff < 25 && bDiff < 25) {
                        color = Color.gray;
                    }
                }
            } else if (which == SELECTED_TEXT) {
                // Selected text is forced to black with no background check.
                color = Color.black;
            }
        }

        // Every other key, isDefault being true, and SELECTION or SELECTED_TEXT never produce
        // null, so only the other keys reach this delegate lookup.
        if (color == null) color = getColor(which);
        return color;
    }



    //===================================================================
    // Public methods -- Drawing operations
    //===================================================================

    /** Draws a generic desktop-object frame. */
    public static void drawDesktopFrame(Graphics g, Rectangle bounds, int features)
    {
        // features is passed through as is; this class gives it no meaning.
        decorations().drawDesktopFrame(g, bounds, features);
    }


    /** Draws a bevel frame */
    public static void drawBevelFrame(Graphics g,
                                      int x, int y, int w, int h)
    {
        decorations().drawBevelFrame(g, x, y, w, h);
    }


    /** Draws a focus indicator (rectangle) */
    public static void drawFocusRect(Graphics g, int x, int y, int w, int h)
    {
        // The appearance is read directly and the delegate is not consulted, so this call neither
        // needs nor refreshes the cached delegate. Appearance 1 draws in gray; all other values
        // draw in black.
        if (PlatformInfo.getAppearance() == 1) 
        {
            g.setColor(Color.gray);

        } 

        else {
            g.setColor(Color.black);
        }

        // Graphics.drawRect outlines w+1 by h+1 pixels, so a caller wanting the frame inside a w
        // by h area passes w-1 and h-1. The color set above stays on g after return.
        g.drawRect(x, y, w, h);
    }


    /** Draws a focus indicator (rectangle) */
    public static void drawFocusRect(Graphics g,
                                     Rectangle r)
    {
        // A null rectangle draws nothing. Its width and height are passed unchanged, so the same
        // one-pixel overhang applies.
        if (r != null) drawFocusRect(g, r.x, r.y, r.width, r.height);
    }


    /** Renders a text label */
    public static void drawLabel(Graphics g,
                                 String text, int x, int y,
                                 boolean enabled, boolean focus)
    {
        // enabled and focus are passed through; how the label looks in each state is up to the
        // delegate.
        decorations().drawLabel(g, text, x, y, enabled, focus);
    }


    /** Renders a text button label */
    public static void drawButtonLabel(Graphics g,
                                       String text, int x, int y,
                                       boolean enabled, boolean focus)
    {
        decorations().drawButtonLabel(g, text, x, y, enabled, focus);
    }



    /** Draws a button bevel */
    public static void drawButtonBevel(Graphics g,
                                       Rectangle bounds,
                                       boolean pressed,
                                       boolean enabled,
                                       boolean defaultButton)
    {
        // defaultButton is passed through as is; this class adds no default-button styling of its
        // own.
        decorations().drawButtonBevel(g,
                                      bounds,
                                      pressed,
                                      enabled,
                                      defaultButton);
    }


    /** Draws a toolbar button bevel */
    public static void drawTBButtonBevel(Graphics g,
                                         Rectangle bounds,
                                         boolean pressed,
                                         boolean enabled,
                                         boolean focus)
    {
        // Unlike the other bevels, the fifth flag here is focus rather than defaultButton.
        decorations().drawTBButtonBevel(g,
                                        bounds,
                                        pressed,
                                        enabled,
                                        focus);
    }


    /** Draws a text button bevel */
    public static void drawTextButtonBevel(Graphics g,
                                           Rectangle bounds,
                                           boolean pressed,
                                           boolean enabled,
                                           boolean defaultButton)
    {
        decorations().drawTextButtonBevel(g,
                                          bounds,
                                          pressed,
                                          enabled,
                                          defaultButton);
    }



    /** Draws a button bevel and image */
    public static MWImageResource[] drawButtonImage(MWImageResource[] disabled,
                                                    Graphics          g,
                                                    MWImageResource   image,
                                                    int               margin,
                                                    int               hLabel,
                                                    boolean           pressed,
                                                    boolean           defaultButton)
    {
        // The disabled array goes to the delegate, and the array the delegate returns is handed
        // back unchanged. What it holds is decided there.
        return decorations().drawButtonImage(disabled,
                                             g,
                                             image,
                                             margin,
                                             hLabel,
                                             pressed,
                                             defaultButton);
    }


    /** Draws a button bevel and image */
    public static Image[] drawButtonImage(Image[]    disabled,
                                          Graphics   g,
                                          Image      image,
                                          int        margin,
                                          int        hLabel,
                                          boolean    pressed,
                                          boolean    defaultButton)
    {
        // This is the same contract for plain java.awt.Image arrays instead of MWImageResource
        // arrays.
        return decorations().drawButtonImage(disabled,
                                             g,
                                             image,
                                             margin,
                                             hLabel,
                                             pressed,
                                             defaultButton);
    }


    /** Draws a button bevel and image */
    public static void drawButtonImage(Graphics g,
                                       Image    image,
                                       int      margin,
                                       int      hLabel,
                                       boolean  pressed,
                                       boolean  defaultButton)
    {
        // This variant takes no disabled array and returns nothing.
        decorations().drawButtonImage(g,
                                      image,
                                      margin,
                                      hLabel,
                                      pressed,
                                      defaultButton);
    }


    ////////////////////////////////////////////////////////////////////////
    // Checkbox and radiobutton operations
    /** Returns the size of a check or radio box diameter/side */
    public static int getChecksize()
    {
        // The size comes from the current delegate, so it can change when the appearance changes
        // between calls.
        return decorations().getChecksize();
    }


    /** Draws a checkbox indicator */
    public static void drawCheckbox(Graphics g,
                                    int x, int y,
                                    boolean check, boolean enabled,
                                    boolean focus)
    {
        // The short form fixes indeterminate and pressed to false. In the full form indeterminate
        // comes before focus, so focus moves to the seventh argument.
        drawCheckbox(g, x, y, check, enabled, false, focus, false);
    }


    /** Draws a checkbox indicator */
    public static void drawCheckbox(Graphics g,
                                    int x, int y,
                                    boolean checked, boolean enabled,
                                    boolean indeterminate, boolean focus,
                                    boolean pressed)
    {
        decorations().drawCheckbox(g,
                                   x, y,
                                   checked, enabled,
                                   indeterminate, focus,
                                   pressed);
    }


    /** Draws a radiobutton indicator */
    public static void drawRadiobutton(Graphics g,
                                       int x, int y,
                                       boolean checked,
                                       boolean enabled,
                                       boolean focus)
    {
        // The same defaults as the short checkbox form: indeterminate and pressed are false, and
        // focus is shifted to the seventh argument.
        drawRadiobutton(g, x, y, checked, enabled, false, focus, false);
    }


    /** Draws a radiobutton indicator */
    public static void drawRadiobutton(Graphics g,
                                       int x, int y,
                                       boolean checked, boolean enabled,
                                       boolean indeterminate, boolean focus,
                                       boolean pressed)
    {
        decorations().drawRadiobutton(g,
                                      x, y,
                                      checked, enabled,
                                      indeterminate, focus,
                                      pressed);
    }


    ////////////////////////////////////////////////////////////////////////
    // Scrollbar operations
    /** Draws a scroll track */
    public static void drawScrollTrack(Graphics g,
                                       Rectangle bounds,
                                       int x, int y,
                                       boolean enabled, boolean on)
    {
        // The x and y values are passed along with bounds unchanged; this class does no clipping
        // or translation.
        decorations().drawScrollTrack(g, bounds, x, y, enabled, on);
    }



    /** Draws a scroll-box track */
    public static void drawSliderTrack(Graphics g, Rectangle bounds,
                                             int x, int y,
                                             boolean enabled)
    {
        decorations().drawSliderTrack(g, bounds, x, y, enabled);
    }



    /** Draws a scroll thumb rectangle */
    public static void drawScrollThumb(Graphics g,
                                       Rectangle bounds, int orient,
                                       boolean enabled, boolean on,
                                       boolean focus)
    {
        // orient is an int passed through as is; its values are defined by the delegate.
        decorations().drawScrollThumb(g,
                                      bounds,
                                      orient,
                                      enabled,
                                      on,
                                      focus);
    }



    /** Returns the scroll-box thumb length. */
    public static int sliderThumbLength()
    {
        // This returns the delegate's length, so slider layout must re-query it if the appearance
        // can change.
        return decorations().sliderThumbLength();
    }


    /** Draws a scroll-box thumb */
    public static void drawSliderThumb(Graphics g, Rectangle bounds, int orient,
                                       boolean enabled,
                                       boolean on, boolean focus)
    {
        decorations().drawSliderThumb(g, bounds, orient, enabled, on, focus);
    }


    ////////////////////////////////////////////////////////////////////////
    // Scrollbar arrow operations
    /** Draws a scroll arrow button (arrows or slider arrows) */
    public static void drawScrollArrowButton(Graphics g, Rectangle b,
                                             boolean on, boolean enabled,
                                             boolean sliderButton,
                                             int side,
                                             int direction)
    {
        // side and direction are ints forwarded uninterpreted, together with the sliderButton
        // flag.
        decorations().drawScrollArrowButton(g,
                                            b,
                                            on,
                                            enabled,
                                            sliderButton,
                                            side,
                                            direction);
    }


    ////////////////////////////////////////////////////////////////////////
    // Combo and list operations
    /** Draws a popup control frame/border. */
    public static void drawPopupControl(Graphics g, Rectangle bounds,
                                        String label,
                                        boolean on, boolean enabled,
                                        boolean focus)
    {
        // label may be whatever the caller passes; it is forwarded without checks.
        decorations().drawPopupControl(g,
                                       bounds,
                                       label,
                                       on,
                                       enabled,
                                       focus);
    }


    /* Draws a popup control frame/border. */
    public static void drawPopupControl(Graphics g,
                                        Rectangle bounds,
                                        String label,
                                        boolean on,
                                        boolean enabled,
                                        boolean focus,
                                        boolean dummy)
    {
        // Only a delegate that is a WindowsDecorations, or a subclass of it by instanceof,
        // receives the extra dummy flag. Every other delegate gets the six-argument call, and
        // dummy is dropped.
        if (decorations() instanceof WindowsDecorations) {
            ((WindowsDecorations) decorations()).drawPopupControl(g,
                                                                  bounds,
                                                                  label,
                                                                  on,
                                                                  enabled,
                                                                  focus,
                                                                  dummy);

        } 

        else {
            // This is identical to calling the six-argument overload.
            decorations().drawPopupControl(g, bounds, label, on, enabled, focus);
        }
    }


    /** Draws a combo control frame/border */
    public static void drawComboControl(Graphics g, Rectangle bounds,
                                        boolean on, boolean enabled, boolean focus)
    {
        // The combo frame takes no label, unlike drawPopupControl.
        decorations().drawComboControl(g, bounds, on, enabled, focus);
    }


    ////////////////////////////////////////////////////////////////////////
    // Tabbed pane operations
    /** Draws a dialog tab. */
    public static void drawDialogTab(Graphics g, String s, Rectangle bounds,
                                     boolean select, int tabPlacement, boolean fLeftEdge, boolean enabled,
                                     Component comp)
    {
        // comp is forwarded so the delegate can query the component; this class does not touch it.
        decorations().drawDialogTab(g, s, bounds, select, tabPlacement, fLeftEdge, enabled, comp);
    }


    /** Draws a document tab. */
    public static void drawDocumentTab(Graphics g, String s, Rectangle rw, int tabPlacement, int nTabCount,
                                       boolean selected, Component comp)
    {
        // nTabCount and the selected flag are passed through; document tabs take no enabled flag,
        // unlike dialog tabs.
        decorations().drawDocumentTab(g, s, rw, tabPlacement, nTabCount, selected, comp);
    }


    /** Draws a tab pane edge with a gap. */
    public static void drawDialogTabEdge(Graphics g, Rectangle bounds, int tabPlacement, int gap, int tabs)
    {
        // gap and tabs are forwarded as given; any meaning as a pixel span or count is the
        // delegate's.
        decorations().drawDialogTabEdge(g, bounds, tabPlacement, gap, tabs);
    }


    /** Draws a document tab edge with a gap. */
    public static void drawDocumentTabEdge(Graphics g, Rectangle bounds, int tabPlacement, int gap, int tabs)
    {
        // This uses the same argument order as drawDialogTabEdge but goes to the delegate's
        // document-tab variant.
        decorations().drawDocumentTabEdge(g, bounds, tabPlacement, gap, tabs);
    }


}
