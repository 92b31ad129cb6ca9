/*
 * Holds the colors, font and flags that a toolbar is painted with, and derives the variants for
 * each state on request. Disabled colors are darkened, and disabled rollover colors fall back to
 * the plain disabled colors. The shorter constructor builds its rollover colors by inverting the
 * given ones. DEFAULT_STYLE comes from one of the two factories, an anonymous subclass that
 * changes disabled rollover text and the background texture.
 */
package com.mathworks.toolbox.coder.nwfa;

import com.mathworks.mwswing.FontSize;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;

import java.awt.Color;
import java.awt.Font;

/**
 * Defines the visual style of a list of {@link ToolbarComponent components} that will be
 * placed into a toolbar.  The style includes fonts, colors, and other additional rendering
 * details.
 */
public class ToolbarStyle
{
    /**
     * This is built before BAR_BORDER_COLOR in textual order, but the factory reads no static
     * field, so the order does not affect it.
     */
    public static final ToolbarStyle DEFAULT_STYLE = createNoBackgroundStyle();

    private static final Color BAR_BORDER_COLOR = new Color(0x96, 0x96, 0x96);

    private final Color fBackgroundColor;
    private final Color fForegroundColor;
    private final Color fThirdColor;
    private final Color fRolloverBackground;
    private final Color fRolloverForeground;
    private final Color fRolloverThird;
    private final Font fFont;
    private final boolean fUpperCase;

    public ToolbarStyle(Color backgroundColor,
                        Color foregroundColor,
                        Color thirdColor,
                        Color rolloverBackground,
                        Color rolloverForeground,
                        Color rolloverThird,
                        Font font,
                        boolean upperCase)
    {
        fBackgroundColor   = backgroundColor;
        fForegroundColor   = foregroundColor;
        fThirdColor        = thirdColor;
        fRolloverBackground = rolloverBackground;
        fRolloverForeground = rolloverForeground;
        fRolloverThird     = rolloverThird;
        fFont              = font;
        fUpperCase         = upperCase;
    }

    public ToolbarStyle(Color backgroundColor,
                        Color foregroundColor,
                        Color thirdColor,
                        Font font,
                        boolean upperCase) {
        // A null color here throws NullPointerException from invertColor.
        this(backgroundColor,
             foregroundColor,
             thirdColor,
             invertColor(backgroundColor),
             invertColor(foregroundColor),
             invertColor(thirdColor),
             font,
             upperCase);
    }

    /**
     * The enabled flag does not change the result.
     */
    public Color getBackgroundColor(boolean enabled)
    {
        return fBackgroundColor;
    }

    public Color getThirdColor(boolean enabled)
    {
        if(enabled)
        	return fThirdColor;
        else
        	return fThirdColor.darker();
    }

    public Color getRolloverThirdColor(boolean enabled)
    {
        return enabled ? fRolloverThird : getThirdColor(enabled);
    }

    public Color getForegroundColor(boolean enabled)
    {
        // The disabled foreground is darkened twice, while the disabled third color is darkened
        // only once.
        return enabled ? fForegroundColor : fForegroundColor.darker().darker();
    }

    public Color getRolloverBackground(boolean enabled)
    {
        return enabled ? fRolloverBackground : getBackgroundColor(enabled);
    }

    public Color getRolloverForeground(boolean enabled)
    {
    	return enabled ? fRolloverForeground : getForegroundColor(enabled);
    }

    /**
     * The base version ignores rolloverState. It keeps the brightened color's RGB and scales its
     * alpha to 55 percent, truncated, so alpha 255 gives 140 and a fully transparent background
     * stays at 0.
     */
    public Color getBackgroundTextureColor(boolean enabled, boolean rolloverState)
    {
    	Color baseColor = GuiDefaults.brighten(getBackgroundColor(enabled), .9f);

    	return new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), (int)(.55 * baseColor.getAlpha()));
    }

    public Font getTitleFont()
    {
		// The point size is scaled by 1.4, so a 10-point font gives a 14-point title font.
		return getFont().deriveFont(getFont().getSize() * 1.4f);
    }

	public Font getFont()
    {
		return fFont;
    }

	/**
	 * Decides if the title should be upper-cased.
	 *
	 * @return true if titles should be upper cased, false otherwise.
	 */
	public boolean isUpperCase() {
		return fUpperCase;
	}

	/**
	 * Decides if the buttons are always the same size or not.
	 *
	 * @return true if buttons should be of equal size; false otherwise.
	 */
	public boolean isForceConstantSize() {
		return false;
	}

	/**
	 * Decides if the buttons show icons instead of text.
	 *
	 * @return true if buttons should use icons instead of text; false otherwise.
	 * @see #isForceConstantSize()
	 */
	public boolean isUseIcons() {
		return false;
	}

	public Color getBarBorderColor() {
		return BAR_BORDER_COLOR;
	}

	public int getBarBorderThickness() {
		return 1;
	}

	/**
	 * Each RGB channel is inverted and alpha is kept, so (0x35, 0xB0, 0xE8) becomes (0xCA, 0x4F,
	 * 0x17). A fully transparent black would become fully transparent white.
	 */
	private static Color invertColor(final Color color) {
		return new Color(0xFF - color.getRed(),
				0xFF - color.getGreen(),
				0xFF - color.getBlue(),
				color.getAlpha());
	}

	public static ToolbarStyle createNoBackgroundStyle() {
		final Color trans = new Color(0, 0, 0, 0);
		final Color THEME_COLOR1 = new Color(0x35, 0xB0, 0xE8);

        return new ToolbarStyle(trans,
                                Color.WHITE,
                                THEME_COLOR1,
                                trans, // rollover bg
                                Color.ORANGE, // rollover fg
                                THEME_COLOR1,
                                new Font("Segoe UI", Font.PLAIN, FontSize.createFromPointSize(14).getJavaSize()),
                                true) {
            // When disabled, this returns the enabled foreground, white and not darkened, rather
            // than the double-darkened color the base class would give.
            @Override
            public Color getRolloverForeground(boolean enabled) {
                // disabled state falls back to the enabled foreground
                return enabled ? super.getRolloverForeground(enabled) :
                                 getForegroundColor(true);
            }

            @Override
            public Color getBackgroundTextureColor(boolean enabled,
                                                   boolean rolloverState)
            {
                // The texture follows the text color rather than the background: the rollover or
                // plain foreground, darkened once more, at a fixed alpha of 0x96 whatever that
                // color's own alpha is. Because of the override above, disabled rollover gives
                // white darkened once, while disabled plain gives white darkened three times.
                final Color baseColor = rolloverState ? getRolloverForeground(enabled).darker() :
                                                        getForegroundColor(enabled).darker();

                return new Color(baseColor.getRed(),
                                 baseColor.getGreen(),
                                 baseColor.getBlue(),
                                 0x96);
            }

		};
	}

	public static ToolbarStyle createBlackWhiteStyle() {
		final Color THEME_COLOR1 = new Color(0x35, 0xB0, 0xE8);

		// This uses the full constructor with explicit rollover colors, and its rollover
		// background is semi-transparent rather than fully transparent as in the default style.
		return new ToolbarStyle(new Color(0x00, 0x00, 0x00, 0),
								Color.WHITE,
								THEME_COLOR1,
								new Color(0xE5, 0xE5, 0xE5, 150),
								new Color(0x00, 0x2B, 0x6E),
								THEME_COLOR1,
								GuiDefaults.TITLE_BAR_FONT,
								true);
	}
}
