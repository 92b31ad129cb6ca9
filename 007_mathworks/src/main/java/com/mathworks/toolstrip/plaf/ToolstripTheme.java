/*
 * Holds the fixed fonts, colors and one border that toolstrip, gallery and popup painting code
 * reads, exposed through instance getters that each return a static final field. The static
 * initializer builds every value once, when the class loads. Fonts are derived from the system UI
 * font at sizes taken from ToolstripSize, and colors are literal RGB or RGBA values. getInstance
 * does not construct a theme; it reads whatever object is stored in the Swing UIManager defaults
 * under UI_ID, so an instance must be registered there first. Many Gallery and Popup getter pairs
 * return the same constant, so changing one field changes both.
 */
package com.mathworks.toolstrip.plaf;

import com.mathworks.mwswing.FontUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Instances hold no state of their own: every getter reads a static field, so any two instances
 * return the very same Font, Color and Border objects.
 */
public class ToolstripTheme {

    /**
     * Key that getInstance looks up in UIManager defaults. If nothing is stored under it,
     * getInstance returns null. If the stored value is not a ToolstripTheme, the cast there throws
     * ClassCastException.
     */
    public static final String UI_ID = "Toolstrip.Theme";

    /**
     * TSLABEL_FONT has the same size as the button text font, but the static initializer derives
     * it by a separate call, so it is a distinct object from the shared defaultFont.
     */
    private static final Font TSLABEL_FONT;
    private static final Font TSCOMBOBOX_FONT;
    private static final Font TSTEXTFIELD_FONT;
    private static final Font TEXT_AREA_FONT;
    
    /**
     * Text field colors: the active background is white and the ordinary one a slightly darker
     * 0xf8f8f8. The non-editable and disabled backgrounds are both 0xe0e0e0, and all four border
     * fields get 0x999999.
     */
    private static final Color TEXT_ACTIVE_BACKGROUND; 
    private static final Color TEXT_BACKGROUND;
    private static final Color TEXT_NON_EDITABLE_BACKGROUND;
    private static final Color TEXT_DISABLED_BACKGROUND;
    private static final Color TEXT_SELECTION_BACKGROUND; 
    private static final Color TEXT_ACTIVE_BORDER_TOP;
    private static final Color TEXT_ACTIVE_BORDER_BOTTOM;
    private static final Color TEXT_INACTIVE_BORDER_TOP;
    private static final Color TEXT_INACTIVE_BORDER_BOTTOM;
    /**
     * Armed and pressed backgrounds are black with alpha 25 of 255, about 10 percent, so they
     * darken whatever lies beneath them instead of covering it.
     */
    private static final Color ARMED_BACKGROUND;
    private static final Color ARMED_BORDER;
    private static final Color PRESSED_BACKGROUND;
    private static final Color PRESSED_BORDER;
    /**
     * White with alpha 80, so a pressed split button's divider blends with the button face under
     * it.
     */
    private static final Color PRESSED_SPLITBUTTON_BORDER;
    /**
     * Triangle colors come in numbered pairs read through separate getters: the dark pair runs
     * from 0x626262 to black, the white pair from 0xa3adc1 to white.
     */
    private static final Color DARK_TRIANGLE0;
    private static final Color DARK_TRIANGLE1;
    private static final Color WHITE_TRIANGLE0;
    private static final Color WHITE_TRIANGLE1;
    
    private static final Font SLIDER_LABEL_FONT;
    private static final Font SLIDER_TITLE_FONT;
    private static final Color TICK_COLOR;
    private static final Color TICK_DISABLED_COLOR;
    private static final Color TRACK_COLOR0;
    private static final Color TRACK_COLOR1;
    
    private static final Font TAB_FONT;
    private static final Color TAB_TEXT_COLOR_NO_IMAGE;
    private static final Color TAB_TEXT_COLOR_WITH_IMAGE;
    private static final Color TAB_ACTIVE_TEXT_COLOR;
    private static final Color TAB_INACTIVE_TEXT_COLOR;

    private static final Font BUTTON_TEXT_FONT;
    /**
     * Both fallback fonts are derived exactly like BUTTON_TEXT_FONT and SECTION_TITLE_FONT, with
     * the same base and sizes, so they match those fonts in size and family while being separate
     * objects.
     */
    private static final Font FALLBACK_BUTTON_TEXT_FONT;
    private static final Color BUTTON_TEXT_COLOR;
    private static final Color BUTTON_DISABLED_TEXT_COLOR;
    
    private static final Font SECTION_TITLE_FONT;
    private static final Font FALLBACK_SECTION_TITLE_FONT;
    private static final Color SECTION_TITLE_COLOR;
    private static final Color SECTION_TITLE_V_BORDER0;
    private static final Color SECTION_TITLE_V_BORDER1;
    
    private static final Color SCROLLBAR_COLOR;
    private static final Color SCROLLPANE_BORDER_COLOR1;
    private static final Color SCROLLPANE_BORDER_COLOR2;
    
    /**
     * NON_SELECTED_BACKGROUND_COLOR backs both the gallery and the popup non-selected getters, so
     * one edit recolors both.
     */
    private static final Color NON_SELECTED_BACKGROUND_COLOR;
    private static final Color ALTERNATE_BACKGROUND_COLOR;
    private static final Color SELECTED_BACKGROUND_COLOR;
    private static final Color GALLERY_TOP_COLOR;
    private static final Color GALLERY_BOTTOM_COLOR;
    private static final Color GALLERY_OUTLINE_COLOR;
    private static final Color MORE_TOP_COLOR;
    private static final Color MORE_BOTTOM_COLOR;
    private static final Color HEADER_COLOR;
    private static final Color HEADER_BACKGROUND_COLOR;
    
    /**
     * HEADER_FONT is the shared defaultFont instance, the same object as the combo box, text
     * field, description and shortcut key fonts.
     */
    private static final Font HEADER_FONT;
    private static final Font GALLERY_REDUCED_HEADER_FONT;
    
    /**
     * Gradient end colors for headers: both the popup and the gallery header from/to getters
     * return these two fields.
     */
    private static final Color POPUP_HEADER_FROM_COLOR;
    private static final Color POPUP_HEADER_TO_COLOR;
    private static final Color GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW;
    private static final Color GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW;
    private static final Color TITLE_COLOR;
    private static final Color DESCRIPTION_COLOR;
    private static final Color DISABLED_COLOR;
    private static final Color SEPARATOR_COLOR;
    private static final Color POPUP_BORDER_COLOR;
    private static final Font SHORTCUT_KEY_FONT;
    private static final Color POPUP_HEADER_BORDER_COLOR;
    private static final Color POPUP_SHORTCUT_COLOR;
    private static final Color POPUP_ITEM_HOVER_FOCUS_COLOR;

    private static final Font TITLE_FONT;
    private static final Font DESCRIPTION_FONT;
    
    /**
     * One LineBorder one pixel wide in POPUP_BORDER_COLOR, handed to every caller of
     * getPopupLineBorder.
     */
    private static final Border POPUP_LINE_BORDER;

    /**
     * Returns the same constant as getPopupNonSelectedBackgroundColor, RGB 250,249,249.
     */
    public Color getGalleryNonSelectedBackgroundColor() {
        return NON_SELECTED_BACKGROUND_COLOR;
    }

    public Color getPopupNonSelectedBackgroundColor() {
        return NON_SELECTED_BACKGROUND_COLOR;
        }

    public Color getGalleryAlternateBackgroundColor() {
        return ALTERNATE_BACKGROUND_COLOR;
    }
    
    /**
     * Returns the popup hover and focus color (237,237,237), so a selected gallery item and a
     * hovered popup item share one shade; changing POPUP_ITEM_HOVER_FOCUS_COLOR changes both.
     */
    public Color getGallerySelectedBackgroundColor() {
        return POPUP_ITEM_HOVER_FOCUS_COLOR;
        
    }

    /**
     * TITLE_FONT is bold at the default font height and is the only bold font in this class;
     * gallery and popup titles share it.
     */
    public Font getGalleryTitleFont() {
        return TITLE_FONT;
    }
    
    public Font getPopupTitleFont() {
        return TITLE_FONT;
        }

    public Font getGalleryDescriptionFont() {
        return DESCRIPTION_FONT;
    }
    
    public Font getPopupDescriptionFont() {
        return DESCRIPTION_FONT;
        }

    public Color getGalleryTitleColor() {
        return TITLE_COLOR;
    }
    
    public Color getPopupTitleColor() {
        return TITLE_COLOR;
        }

    public Color getGalleryDisabledColor() {
        return DISABLED_COLOR;
    }
    
    public Color getPopupDisabledColor() {
        return DISABLED_COLOR;
    }

    public Color getGalleryDescriptionColor() {
        return DESCRIPTION_COLOR;
    }

    public Color getPopupDescriptionColor() {
        return DESCRIPTION_COLOR;
        }

    public Color getGalleryHeaderColor() {
        return HEADER_COLOR;
    }


    public Color getPopupHeaderColor() {
        return HEADER_COLOR;
    }

    public Color getGalleryHeaderBackgroundColor() {
        return HEADER_BACKGROUND_COLOR;
    }

    public Font getGalleryHeaderFont() {
        return HEADER_FONT;
    }

    public Font getPopupHeaderFont() {
        return HEADER_FONT;
        }

    /**
     * Plain style at GALLERY_REDUCED_HEADER_FONT_HEIGHT, unlike the gallery header font, which is
     * the shared defaultFont.
     */
    public Font getGalleryReducedHeaderFont() {
        return GALLERY_REDUCED_HEADER_FONT;
    }

    public Color getGalleryViewTopColor() {
        return GALLERY_TOP_COLOR;
    }

    public Color getGalleryViewBottomColor() {
        return GALLERY_BOTTOM_COLOR;
    }

    public Color getGalleryViewOutlineColor() {
        return GALLERY_OUTLINE_COLOR;
    }

    public Color getGalleryMoreTopColor() {
    	return MORE_TOP_COLOR;
    }
    
    public Color getGalleryMoreBottomColor() {
    	return MORE_BOTTOM_COLOR;
    }
    
    public Color getGallerySeparatorColor() {
        return SEPARATOR_COLOR;
    }

    public Color getPopupSeparatorColor() {
        return SEPARATOR_COLOR;
    }

    /**
     * This is the same color that POPUP_LINE_BORDER is drawn with.
     */
    public Color getGalleryPopupBorderColor() {
        return POPUP_BORDER_COLOR;
    }
    public Font getShortcutKeyFont() {
        return SHORTCUT_KEY_FONT;
    }

    public Color getPopupHeaderBorderColor() {
        return POPUP_HEADER_BORDER_COLOR;
    }

    public Color getPopupShortcutColor() {
        return POPUP_SHORTCUT_COLOR;
    }

    /**
     * Simple menu items reuse the description font and color, so they render like gallery and
     * popup description text.
     */
    public Font getPopupSimpleMenuItemFont() {
        return DESCRIPTION_FONT;
    }

    public Color getPopupSimpleMenuItemColor() {
        return DESCRIPTION_COLOR;
    }

    public Border getPopupLineBorder() {
        return POPUP_LINE_BORDER;
    }


    public Color getPopupHeaderFromColor() {
        return POPUP_HEADER_FROM_COLOR;
    }

    public Color getPopupHeaderToColor() {
        return POPUP_HEADER_TO_COLOR;
    }

    /**
     * Gallery header gradient ends are the popup header colors, 224 and 212 grey.
     */
    public Color getGalleryHeaderFromColor() {
        return POPUP_HEADER_FROM_COLOR;
    }

    public Color getGalleryHeaderToColor() {
        return POPUP_HEADER_TO_COLOR;
    }


    public Color getPopupItemHoverFocusColor() {
        return POPUP_ITEM_HOVER_FOCUS_COLOR;
    }

    public Color getGalleryTopLabelForegroundDetailsView() {
       return GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW;
    }

    public Color getGalleryTopLabelForegroundIconView() {
        return GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW;
    }
        
    /**
     * Declared as Paint, but the value is the translucent Color built in the static initializer.
     */
    public Paint getArmedBackground() {
        return ARMED_BACKGROUND;
    }

    public Color getArmedBorder() {
        return ARMED_BORDER;
    }

    public Color getPressedBackground() {
        return PRESSED_BACKGROUND;
    }

    public Color getPressedBorder() {
        return PRESSED_BORDER;
    }

    public Color getPressedSplitbuttonBorder() {
        return PRESSED_SPLITBUTTON_BORDER;
    }

    public Color getDarkTriangle0() {
        return DARK_TRIANGLE0;
    }

    public Color getDarkTriangle1() {
        return DARK_TRIANGLE1;
    }

    public Color getWhiteTriangle0() {
        return WHITE_TRIANGLE0;
    }

    public Color getWhiteTriangle1() {
        return WHITE_TRIANGLE1;
    }

    public Font getButtonTextFont() {
        return BUTTON_TEXT_FONT;
    }

    public Font getFallbackButtonTextFont() {
        return FALLBACK_BUTTON_TEXT_FONT;
    }

    public Color getButtonTextColor() {
        return BUTTON_TEXT_COLOR;
    }
    
    public Color getButtonDisabledTextColor() {
        return BUTTON_DISABLED_TEXT_COLOR;
    }

    public Font getTabFont() {
        return TAB_FONT;
    }

    public Color getTabTextColorNoImage() {
        return TAB_TEXT_COLOR_NO_IMAGE;
    }

    public Color getTabTextColorWithImage() {    
        return TAB_TEXT_COLOR_WITH_IMAGE;
    }

    public Color getTabActiveTextColor() {
        return TAB_ACTIVE_TEXT_COLOR;
    }

    /**
     * Returns TAB_INACTIVE_TEXT_COLOR, 0xe8ecf5.
     */
    public Color getTabInactiveHoveredTextColor() {
        return TAB_INACTIVE_TEXT_COLOR;
    }

    public Font getSectionTitleFont() {
        return SECTION_TITLE_FONT;
    }

    public Font getFallbackSectionTitleFont() {
        return FALLBACK_SECTION_TITLE_FONT;
    }

    public Color getSectionTitleColor() {
        return SECTION_TITLE_COLOR;
    }
    
    public Color getSectionTitleVBorderColor0() {
       return SECTION_TITLE_V_BORDER0;
    }

    public Color getSectionTitleVBorderColor1() {
        return SECTION_TITLE_V_BORDER1;
    }    

    /**
     * A plain lookup with no caching or fallback. It reflects whatever is in the current UIManager
     * defaults, and a look-and-feel change that replaces those defaults changes what it returns.
     */
    public static ToolstripTheme getInstance() {
        return (ToolstripTheme) UIManager.getDefaults().get(UI_ID);
    }

    public Color getScrollBarColor() {
        return SCROLLBAR_COLOR;
    }
    
    /**
     * The dark border is 0x999999 (field suffix 1); the light one, returned below, is 0xe6e6e6
     * (suffix 2).
     */
    public Color getScrollPaneBorderDarkColor() {
        return SCROLLPANE_BORDER_COLOR1;
    }
    
    public Color getScrollPaneBorderLightColor() {
        return SCROLLPANE_BORDER_COLOR2;
    }
    
    public Font getSliderLabelFont() {
        return SLIDER_LABEL_FONT;
    }
    
    public Font getSliderTitleFont() {
        return SLIDER_TITLE_FONT;
    }
    
    public Color getTickColor() {
        return TICK_COLOR;
    }
    
    public Color getTickDisabledColor() {
        return TICK_DISABLED_COLOR;
    }
    
    public Color getTrackColor0() {
        return TRACK_COLOR0;
    }
    
    public Color getTrackColor1() {
        return TRACK_COLOR1;
    }
    
    /**
     * Of the TS fonts, combo box and text field return the shared defaultFont object, while the
     * label font is a separately derived font of the same size.
     */
    public Font getTSLabelFont() {
        return TSLABEL_FONT;
    }
    
    public Font getTSComboBoxFont() {
    	return TSCOMBOBOX_FONT;
    }
    
    public Font getTSTextFieldFont() {
    	return TSTEXTFIELD_FONT;
    }
    
    /**
     * TEXT_AREA_FONT is sized by TEXT_AREA_FONT_HEIGHT, independent of the default height used by
     * the other text fonts.
     */
    public Font getTextAreaFont() {
    	return TEXT_AREA_FONT;
    }
    
    public Color getTextBackground() {
        return TEXT_BACKGROUND;
    }
    
    public Color getTextActiveBackground() {
    	return TEXT_ACTIVE_BACKGROUND;
    }
    
    public Color getTextNonEditableBackground() {
    	return TEXT_NON_EDITABLE_BACKGROUND;
    }
    
    public Color getTextSelectionBackground() {
    	return TEXT_SELECTION_BACKGROUND;
    }
    
    public Color getTextDisabledBackground() {
        return TEXT_DISABLED_BACKGROUND;
    }
    
    public Color getTextActiveBorderTop() {
        return TEXT_ACTIVE_BORDER_TOP;
    }
    
    public Color getTextActiveBorderBottom() {
        return TEXT_ACTIVE_BORDER_BOTTOM;
    }

    public Color getTextInactiveBorderTop() {
        return TEXT_INACTIVE_BORDER_TOP;
    }

    public Color getTextInactiveBorderBottom() {
        return TEXT_INACTIVE_BORDER_BOTTOM;
    }

    static {
        // Every font below is derived from this one base, so all of them keep its family. Only
        // TITLE_FONT (bold) and GALLERY_REDUCED_HEADER_FONT (plain) set a style explicitly.
        Font systemUIFont = FontUtils.getSystemUIFont();

        // The float cast picks deriveFont(float size). Without it an int argument would call
        // deriveFont(int style) and treat the height as a style. This one object is shared by five
        // fields below.
        Font defaultFont = systemUIFont.deriveFont((float)ToolstripSize.DEFAULT_FONT_HEIGHT.get());
                    
        // Toolstrip
        BUTTON_TEXT_FONT = systemUIFont.deriveFont((float)ToolstripSize.DEFAULT_FONT_HEIGHT.get());
        
        // Section titles and tabs take their own heights from ToolstripSize, so they can differ in
        // size from button text.
        SECTION_TITLE_FONT = systemUIFont.deriveFont((float)ToolstripSize.SECTION_FONT_HEIGHT.get());
        
        TAB_FONT = systemUIFont.deriveFont((float)ToolstripSize.TAB_FONT_HEIGHT.get());
        
        TSLABEL_FONT = systemUIFont.deriveFont((float)ToolstripSize.DEFAULT_FONT_HEIGHT.get());
        
        FALLBACK_BUTTON_TEXT_FONT = systemUIFont.deriveFont((float)ToolstripSize.DEFAULT_FONT_HEIGHT.get());
        FALLBACK_SECTION_TITLE_FONT = systemUIFont.deriveFont((float)ToolstripSize.SECTION_FONT_HEIGHT.get());
        
        TSCOMBOBOX_FONT = defaultFont;
        TSTEXTFIELD_FONT = defaultFont;
        
        DESCRIPTION_FONT = defaultFont;
        HEADER_FONT = defaultFont;
        SHORTCUT_KEY_FONT = defaultFont;

        SLIDER_LABEL_FONT = systemUIFont.deriveFont((float)ToolstripSize.SLIDER_LABEL_FONT_HEIGHT.get());
        SLIDER_TITLE_FONT = systemUIFont.deriveFont((float)ToolstripSize.SLIDER_TITLE_FONT_HEIGHT.get());
        TEXT_AREA_FONT = systemUIFont.deriveFont((float)ToolstripSize.TEXT_AREA_FONT_HEIGHT.get());
        // The two-argument overload sets style and size together and takes the size as a float, so
        // no cast is written here.
        TITLE_FONT = systemUIFont.deriveFont(Font.BOLD, ToolstripSize.DEFAULT_FONT_HEIGHT.get());
        GALLERY_REDUCED_HEADER_FONT = systemUIFont.deriveFont(Font.PLAIN,ToolstripSize.GALLERY_REDUCED_HEADER_FONT_HEIGHT.get());

        // Colors built from one int use 0xRRGGBB and are fully opaque; only the four-argument
        // constructors below carry an alpha value.
        TEXT_ACTIVE_BACKGROUND = new Color(0xffffff); 
        TEXT_BACKGROUND = new Color( 0xf8f8f8);
        TEXT_NON_EDITABLE_BACKGROUND = new Color(0xe0e0e0);
        TEXT_DISABLED_BACKGROUND = new Color(0xe0e0e0);
        TEXT_SELECTION_BACKGROUND = new Color( 0xaad1e3); 
        TEXT_ACTIVE_BORDER_TOP = new Color(0x999999);
        TEXT_ACTIVE_BORDER_BOTTOM = new Color(0x999999);
        TEXT_INACTIVE_BORDER_TOP = new Color(0x999999);
        TEXT_INACTIVE_BORDER_BOTTOM = new Color(0x999999);
        
        // Armed and pressed share the same translucent fill and differ only in border color:
        // 0x999999 when armed, the darker 0x606060 when pressed.
        ARMED_BACKGROUND = new Color(0,0,0,25);
        ARMED_BORDER = new Color(0x999999);
                        
        PRESSED_BACKGROUND = new Color(0,0,0,25);
        PRESSED_BORDER = new Color(0x606060);
        PRESSED_SPLITBUTTON_BORDER = new Color(255, 255, 255, 80);

        DARK_TRIANGLE0 = new Color(0x626262);
        DARK_TRIANGLE1 = new Color(0x000000);
        
        WHITE_TRIANGLE0 = new Color(0xa3adc1);
        WHITE_TRIANGLE1 = new Color(0xffffff);        

        TICK_COLOR = new Color(0x717171);
        TICK_DISABLED_COLOR = new Color(0xb7b7b7);
        TRACK_COLOR0 = new Color(0x4d4d4c);
        TRACK_COLOR1 = new Color(0x717171);

        // The tab text color without an image matches the active tab and button text color
        // 0x333333, while a tab with an image uses white text.
        TAB_TEXT_COLOR_NO_IMAGE = new Color(0x333333);
        TAB_TEXT_COLOR_WITH_IMAGE = new Color(0xffffff);
        TAB_ACTIVE_TEXT_COLOR = new Color(0x333333);
        TAB_INACTIVE_TEXT_COLOR = new Color(0xe8ecf5);
        
        BUTTON_TEXT_COLOR = new Color(0x333333);
        // Disabled button text is 0x404040, slightly lighter than the 0x333333 of enabled button
        // text.
        BUTTON_DISABLED_TEXT_COLOR = new Color(0x404040);
        
        SECTION_TITLE_COLOR = new Color(0x606060);        
        SECTION_TITLE_V_BORDER0 = new Color(0xbdbdbd);
        SECTION_TITLE_V_BORDER1 = new Color(0xa1a1a1);

        SCROLLBAR_COLOR = new Color(0x888888);
        SCROLLPANE_BORDER_COLOR1 = new Color(0x999999);
        SCROLLPANE_BORDER_COLOR2 = new Color(0xe6e6e6);
        
        // The gallery and popup colors here are written as decimal RGB triples rather than hex.
        NON_SELECTED_BACKGROUND_COLOR = new Color(250, 249, 249);
        ALTERNATE_BACKGROUND_COLOR = new Color(244, 244, 244);
        SELECTED_BACKGROUND_COLOR = new Color(210, 210, 210);
        GALLERY_TOP_COLOR = new Color(230, 230, 230);
        GALLERY_BOTTOM_COLOR = new Color(230, 230, 230);
        GALLERY_OUTLINE_COLOR = new Color(189, 189, 189);
        MORE_TOP_COLOR = new Color(0xf5f5f5);
        MORE_BOTTOM_COLOR = new Color(0xf5f5f5);
        HEADER_COLOR = new Color(96, 96, 96);
        HEADER_BACKGROUND_COLOR = new Color(194, 212, 232);

        POPUP_HEADER_FROM_COLOR = new Color(224, 224, 224);
        POPUP_HEADER_TO_COLOR = new Color(212, 212, 212);

        GALLERY_TOP_LABEL_FOREGROUND_DETAILS_VIEW = new Color(163, 186, 208);
        GALLERY_TOP_LABEL_FOREGROUND_ICON_VIEW = new Color(90, 125, 156);

        TITLE_COLOR = new Color(12, 62, 114);
        DESCRIPTION_COLOR = new Color(0, 0, 0);
        // Black at alpha 77 of 255, about 30 percent, so disabled gallery and popup text takes on
        // the background color behind it.
        DISABLED_COLOR = new Color(0, 0, 0, 77);
        SEPARATOR_COLOR = new Color(213, 213, 213);
        POPUP_BORDER_COLOR = new Color(0x868686);
        
        POPUP_HEADER_BORDER_COLOR = new Color(0xc5c5c5);
        POPUP_SHORTCUT_COLOR = new Color(0, 0, 0);
        // This hover color also backs getGallerySelectedBackgroundColor.
        POPUP_ITEM_HOVER_FOCUS_COLOR= new Color(237, 237, 237);

        // Built from POPUP_BORDER_COLOR, so it must stay after that assignment. A static final
        // read before it is set here would hand LineBorder a null color.
        POPUP_LINE_BORDER = new LineBorder(POPUP_BORDER_COLOR, 1);
    }
}
