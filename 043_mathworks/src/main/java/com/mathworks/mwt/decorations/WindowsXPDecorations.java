/*
 * Paints Windows XP style widgets with AWT Graphics: push and toolbar buttons, check boxes, radio
 * buttons, scroll bars, sliders, popup and combo controls. Colors come from three sources: AWT
 * SystemColor values read once in the static initializer, hard-coded per-scheme arrays indexed by
 * getSchemeConstant(), and GIF images loaded lazily into static arrays on first use. Most draw
 * methods translate the Graphics to the target bounds, paint in local coordinates and translate
 * back before returning. The composite controls build on the primitives: the popup and combo
 * controls call drawBevelFrame and drawScrollArrowButton, which calls drawScrollBevel and
 * drawScrollArrow, and drawScrollThumb reuses drawScrollBevel before adding grip lines.
 */
package com.mathworks.mwt.decorations;

import com.mathworks.mwt.MWImageResource;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.image.FilteredImageSource;

/**
 * Platform-specific painter used through PlatformDecorations. It passes itself as the
 * ImageObserver to drawImage and as the component to MediaTracker, so image loading and filtering
 * rely on what the superclass provides.
 */
class WindowsXPDecorations extends PlatformDecorations {
/**
 * Arrow directions for drawScrollArrow. fillCorners also uses these four values as its corner
 * indices: top-left, top-right, bottom-left, bottom-right.
 */
private static final int kUp = 0;
private static final int kLeft = 1;
private static final int kDown = 2;
private static final int kRight = 3;

/**
 * Indices into sRadioImages, which has eight slots. These are mutable statics, but they must stay
 * distinct values from 0 to 7, or two images would share a slot.
 */
private static int RADIO_NORMAL = 0;
private static int RADIO_HOT = 1;
private static int RADIO_PRESSED =2;
private static int RADIO_DISABLED = 3;
private static int RADIO_CHECKED = 4;
private static int RADIO_CHECKED_DISABLED = 5;
private static int RADIO_CHECKED_HOT = 6;
private static int RADIO_CHECKED_PRESSED = 7;

/**
 * Returned by getFont(0). It is the only font this class supplies.
 */
private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN,12);

/**
 * Snapshot of SystemColor values taken once in the static initializer. Colors the desktop changes
 * later are not picked up.
 */
private static Color sWindow,sWindowText,sDialog,sControl,sControlText,sControlLtHilite,sControlHilite,
sControlShadow,sControlDkShadow,sScrollbar,sTextHighlight,sTextHighlightText,
sText,sTextText,sInactiveText;

// [normal, pressed, hot]
private static Color[][] sSliderThumbGreenColors = new Color[3][4];
// [scheme constant] [normal, hot, pressed, disabled]
private static Color[][] sScrollThumbLightColors = new Color[3][4];
/**
 * Same layout as sScrollThumbLightColors. drawScrollThumb picks the light and dark color of each
 * grip line from these two tables using the same [scheme][state] pair.
 */
private static Color[][] sScrollThumbDarkColors = new Color[3][4];
private static Color[][] sScrollTrackTopBevels = new Color[3][4];
/**
 * Shared by every scheme as the disabled thumb color (column 3 of the thumb tables), so disabled
 * thumbs look the same in every scheme.
 */
private static final Color sDisabledThumb = new Color(239,235,231);
private static final Color sDisabledThumbBevel = new Color(198,195,173);
// indexed by scheme constant
private static final Color[] sScrollTrackColors = {new Color(246,245,240),new Color(246,245,240),
new Color(240,241,246)};
/**
 * Indexed like sScrollTrackColors. drawScrollTrack uses it when the track is pressed.
 */
private static final Color[] sScrollTrackPressedColors = {new Color(227,222,211), new Color(229,222,211),
    new Color(215,216,229)};

// Used in buttons:
private static final Color[] sButtonA = {new Color(107,134,165), new Color(117,137,91), new Color(120,148,169)};
private static final Color[] sButtonB = {new Color(57,101,148), new Color(109,138,77), new Color(85,125,162)};
private static final Color[] sButtonC = {new Color(181,195,214), new Color(229,222,180), new Color(192,207,121)};
/**
 * Some entries alias a color from another table, for example index 1 of sButtonD reuses
 * sButtonB[1]. Changing one table entry then changes both.
 */
private static final Color[] sButtonD = {new Color(74,109,148), sButtonB[1], new Color(102,134,161)};
private static final Color[] sButtonE = {new Color(41,85,132), new Color(97,124,66), new Color(74,113,147)};
private static final Color[] sButtonF = {new Color(148,158,173), new Color(199,178,152), new Color(178,189,195)};
private static final Color[] sButtonG = {new Color(181,190,198), new Color(215,200,189), new Color(191,199,202)};
private static final Color[] sButtonH = {new Color(206,215,231), new Color(238,235,201), new Color(213,223,232)};
private static final Color[] sButtonI = {new Color(165,170,173), new Color(201,177,164), sButtonG[2]};
private static final Color[] sButtonJ = {new Color(173,178,165), new Color(205,185,170), new Color(198,197,215)};
private static final Color[] sButtonX = {new Color(0,20,90), new Color(55,98,6), new Color(0,60,116)};
/**
 * Each sButton array has three entries, one per scheme constant, and is read only through
 * drawButtonBevel's boxed branch.
 */
private static final Color[] sButtonY = {new Color(2,28,99), sButtonX[1], sButtonX[2]};
private static final Color[] sButtonHm1 = {new Color(206,199,189), new Color(227,209,184), new Color(198,197,215)};
private static final Color[] sButtonHm2 = {new Color(222,215,206), new Color(236,225,201), new Color(210,209,228)};
private static final Color[] sButtonHm3 = {new Color(231,227,222), new Color(243,238,219), new Color(222,223,236)};

// Used in scrollbar buttons:
// indexed by scheme constant
private static final Color[] sSBBNormalFill = {new Color(198,211,255), new Color(164,180,138), new Color(227,227,235)};
private static final Color[] sSBBPressedFill = {new Color(161,182,239), new Color(153,172,124), new Color(217,218,228)};
private static final Color[] sSBBDisabledFill = {new Color(239,235,231), new Color(239,235,231), new Color(239,235,231)};
private static final Color[] sSBBHotFill = {new Color(214,231,255), new Color(198,211,155), new Color(236,236,241)};
private static final Color[] sSBBNormalInnerBorders = {new Color(181,199,247), new Color(143,161,115), new Color(148,149,162)};
private static final Color[] sSBBPressedInnerBorders = {new Color(148,170,122), new Color(127,145,102), new Color(67,72,72)};
private static final Color[] sSBBDisabledInnerBorders = {new Color(231,231,222), new Color(231,231,222), new Color(231,231,222)};
private static final Color[] sSBBHotInnerBorders = {new Color(172,206,255), new Color(218,232,235), new Color(91,102,101)};
private static final Color[] sSBBNormalCornerPixel = {new Color(222,227,247), new Color(195,200,184), new Color(214,214,219)};
private static final Color[] sSBBPressedCornerPixel = {new Color(181,178,214), new Color(155,174,226), new Color(196,198,210)};
private static final Color[] sSBBHotCornerPixel = {new Color(222,227,247), new Color(207,214,190), new Color(214,214,219)};
/**
 * Aliases the disabled-fill array itself rather than copying it. Disabled corner pixels therefore
 * always match the disabled fill.
 */
private static final Color[] sSBBDisabledCornerPixel = sSBBDisabledFill;
private static final Color[] sSBBLeftmostOuterEdge = sSBBDisabledFill;

// Used in scrollbar arrows:
// indexed by scheme constant
private static final Color[] sSANormalArrow = {new Color(82,101,140), Color.white, new Color(63,61,61)};
/**
 * Disabled arrows use this single color in every scheme, while enabled arrows take their color
 * from sSANormalArrow by scheme.
 */
private static final Color sSADisabledArrow = new Color(206,203,198);

/**
 * Outline color of drawBevelFrame, which frames the popup and combo controls.
 */
private static final Color[] sBevelBorder = {new Color(128,154,189), new Color(164,185,127), new Color(165,172,178)};

// Used in checkboxes and radiobuttons:
private static final Color sCBRBBorderNormal = new Color(0,16,90);
private static final Color sCBRBBorderDisabled = new Color(181,178,173);
private static final Color sCBRBInteriorNormal = new Color(247,247,247);
private static final Color sCBRBInteriorPressed = new Color(206,203,189);
private static final Color sCBRBInteriorDisabled = new Color(239,235,222);
private static final Color sCBRBOrange = new Color(247,196,61);
private static final Color sCBRBCheckNormal = new Color(34,161,34);
private static final Color sCBRBCheckPressed = new Color(0,105,0);
/**
 * Disabled check marks are drawn in the same color as the disabled box border.
 */
private static final Color sCBRBCheckDisabled = sCBRBBorderDisabled;

// Used in toolbars:
private static final Color[] sTBBBorderHot = new Color[10];
private static final Color[] sTBBBorderPressed = new Color[9];

/**
 * Lazily filled by drawCheckbox and drawRadiobutton on first use and then shared by all instances.
 * Null means the images have not been loaded yet.
 */
private static Image[] sCheckboxImages;
private static Image[] sRadioImages;

static {
	sTBBBorderHot[0] = new Color(244,244,238);
	sTBBBorderHot[1] = new Color(206,206,195);
	sTBBBorderHot[2] = new Color(231,231,222);
	sTBBBorderHot[3] = new Color(228,225,214);
	sTBBBorderHot[4] = new Color(215,210,198);
	sTBBBorderHot[5] = new Color(222,222,214);
	sTBBBorderHot[6] = new Color(212,212,201);
	sTBBBorderHot[7] = new Color(228,228,217);
	sTBBBorderHot[8] = new Color(242,242,239);
	sTBBBorderHot[9] = new Color(236,236,227);

	sTBBBorderPressed[0] = new Color(225,224,216);
	sTBBBorderPressed[1] = new Color(156,156,148);
	sTBBBorderPressed[2] = new Color(220,218,209);
	sTBBBorderPressed[3] = new Color(227,225,218);
	sTBBBorderPressed[4] = new Color(235,234,229);
	sTBBBorderPressed[5] = new Color(180,180,170);
	sTBBBorderPressed[6] = new Color(171,171,160);
	sTBBBorderPressed[7] = new Color(208,208,198);
	sTBBBorderPressed[8] = new Color(214,214,202);

	// Row 0 supplies the normal colors of drawSliderThumb, row 1 the pressed colors and row 2 the
	// hover colors. The four columns feed, in order, the first, second and third highlight rows
	// and the inner diagonal edge.
	sSliderThumbGreenColors[0][0] = new Color(99,203,99);
	sSliderThumbGreenColors[0][1] = new Color(74,195,74);
	sSliderThumbGreenColors[0][2] = new Color(33,182,33);
	sSliderThumbGreenColors[0][3] = new Color(24,142,24);

	sSliderThumbGreenColors[1][0] = new Color(102,182,91);
	sSliderThumbGreenColors[1][1] = new Color(72,167,59);
	sSliderThumbGreenColors[1][2] = new Color(34,149,18);
	sSliderThumbGreenColors[1][3] = new Color(27,117,14);

	sSliderThumbGreenColors[2][0] = new Color(251,203,116);
	sSliderThumbGreenColors[2][1] = new Color(250,193,88);
	sSliderThumbGreenColors[2][2] = new Color(249,180,53);
	sSliderThumbGreenColors[2][3] = new Color(196,142,42);

	// Columns are indexed by thumb state: 0 normal, 1 hot, 2 pressed, 3 disabled. Every scheme row
	// uses the shared disabled colors in column 3.
	sScrollThumbLightColors[0][0] = new Color(239,243,255); sScrollThumbDarkColors[0][0] = new Color(140,174,247); sScrollTrackTopBevels[0][0] = new Color(123,158,214);
	sScrollThumbLightColors[0][1] = new Color(255,251,255); sScrollThumbDarkColors[0][1] = new Color(156,195,255); sScrollTrackTopBevels[0][1] = new Color(99,138,206);
	sScrollThumbLightColors[0][2] = new Color(206,219,255); sScrollThumbDarkColors[0][2] = new Color(132,154,222); sScrollTrackTopBevels[0][2] = sScrollTrackTopBevels[0][0];
	sScrollThumbLightColors[0][3] = sDisabledThumb; sScrollThumbDarkColors[0][3] = sDisabledThumb; sScrollTrackTopBevels[0][3] = sDisabledThumbBevel;
	sScrollThumbLightColors[1][0] = new Color(208,223,172); sScrollThumbDarkColors[1][0] = new Color(140,157,115); sScrollTrackTopBevels[1][0] = new Color(131,171,90);
	sScrollThumbLightColors[1][1] = new Color(208,223,172); sScrollThumbDarkColors[1][1] = new Color(140,157,115); sScrollTrackTopBevels[1][1] = sScrollTrackTopBevels[1][0];
	sScrollThumbLightColors[1][2] = new Color(185,208,151); sScrollThumbDarkColors[1][2] = new Color(122,139,99); sScrollTrackTopBevels[1][2] = sScrollTrackTopBevels[1][0];
	sScrollThumbLightColors[1][3] = sDisabledThumb; sScrollThumbDarkColors[1][3] = sDisabledThumb; sScrollTrackTopBevels[1][3] = sDisabledThumbBevel;
	sScrollThumbLightColors[2][0] = Color.white; sScrollThumbDarkColors[2][0] = new Color(142,149,162); sScrollTrackTopBevels[2][0] = new Color(183,183,191);
	sScrollThumbLightColors[2][1] = sScrollThumbLightColors[2][0]; sScrollThumbDarkColors[2][1] = sScrollThumbDarkColors[2][0]; sScrollTrackTopBevels[2][1] = new Color(183,183,191);
	sScrollThumbLightColors[2][2] = sScrollThumbLightColors[2][0]; sScrollThumbDarkColors[2][2] = sScrollThumbDarkColors[2][0]; sScrollTrackTopBevels[2][2] = new Color(92,102,102);
	sScrollThumbLightColors[2][3] = sDisabledThumb; sScrollThumbDarkColors[2][3] = sDisabledThumb; sScrollTrackTopBevels[2][3] = sDisabledThumbBevel;

	int s = (PlatformInfo.getPlatform() == 1) ? 1 : 0;

	sWindow = SystemColor.window;
	sWindowText = SystemColor.windowText;
	sDialog = SystemColor.control;
	sControl = SystemColor.control;
	sControlText = SystemColor.controlText;
    sControlLtHilite = SystemColor.controlLtHighlight;
    sControlHilite = SystemColor.controlHighlight;
	sControlShadow = SystemColor.controlShadow;
	sControlDkShadow = SystemColor.controlDkShadow;
	// If os.name contains "95", the system scrollbar color is used as is. Otherwise each channel
	// is moved halfway toward 255; for example, a red of 212 becomes 212 + (255 - 212) / 2 = 212 +
	// 21 = 233.
	if (System.getProperty("os.name").indexOf("95") != -1) {
		sScrollbar = SystemColor.scrollbar;
	} else {
	// lighten the system scrollbar color halfway towards white
		int red = SystemColor.scrollbar.getRed();
		int green = SystemColor.scrollbar.getGreen();
		int blue = SystemColor.scrollbar.getBlue();
		red = red + (255-red)/2;
		green = green + (255-green)/2;
		blue = blue + (255-blue)/2;
		sScrollbar = new Color(red,green,blue);
	}
	sTextHighlight = SystemColor.textHighlight;
	sTextHighlightText = SystemColor.textHighlightText;
	sText = SystemColor.window;
	sTextText = SystemColor.textText;
	sInactiveText = SystemColor.textInactiveText;


}

	/**
	 * Edge length used by drawCheckbox. The border lines run from 0 to fChecksize, so the box
	 * covers fChecksize + 1 pixels, 14 by default.
	 */
	private int fChecksize = 13;

/**
 * Only font code 0 is mapped; every other code returns null, so callers must handle a null font.
 */
Font getFont(int fontname) {
	Font font = null;
	switch (fontname) {
		case 0:
			font = DEFAULT_FONT;
		break;
		default:
	}
	return font;
}

/**
 * Maps numeric color codes to the cached system colors. Codes 0 and 2 both give the window color,
 * codes 1 and 6 both give the control color, and codes 16 to 19 read SystemColor live instead of
 * using the snapshot. Codes outside 0 to 19 return null.
 */
Color getColor(int colorname) {
	Color color = null;
	switch (colorname) {
		case 0:
		case 2:
			color = sWindow;
		break;
		case 1:
			color = sControl;
		break;
		case 3:
			color = Color.gray;
		break;
		case 4:
			color = sTextHighlight;
		break;
		case 5:
			color = sTextHighlightText;
		break;
		case 6:
			color = sControl;
		break;
		case 7:
			color = sControlLtHilite;
		break;
		case 8:
			color = sControlHilite;
		break;
		case 9:
			color = sControlShadow;
		break;
		case 10:
			color = sControlDkShadow;
		break;
		case 11:
			color = sControlText;
		break;
		case 12:
			color = sWindowText;
		break;
		case 13:
			color = sText;
		break;
		case 14:
			color = sTextText;
		break;
		case 15:
			color = sInactiveText;
		break;
		case 16:
			color = SystemColor.activeCaption;
		break;
		case 17:
			color = SystemColor.activeCaptionText;
		break;
		case 18:
			color = SystemColor.inactiveCaption;
		break;
		case 19:
			color = SystemColor.inactiveCaptionText;
		break;
		default:
	}
	return color;
}

/**
 * Plain labels are drawn in the window text color, while drawButtonLabel uses the control text
 * color. Neither draws a mnemonic underline.
 */
void drawLabel(Graphics g, String text, int x, int y, boolean mnemonicIsVisible,
											boolean enabled) {
	drawLabel(g,text,x,y,mnemonicIsVisible,enabled,false,sWindowText);
}

void drawButtonLabel(Graphics g, String text, int x, int y, boolean mnemonicIsVisible,
											boolean enabled) {
	drawLabel(g,text,x,y,mnemonicIsVisible,enabled,false,sControlText);
}

/**
 * Does nothing for null text. When enabled, forceEnabled switches to the highlight text color;
 * drawPopupControl sets it so that text on a highlighted field stays readable. Disabled text ends
 * up in sControlShadow.
 */
private void drawLabel(Graphics g, String text, int x, int y, boolean mnemonicIsVisible,
									boolean enabled, boolean forceEnabled, Color color) {
	if (text != null) {
		if (enabled) {
			if (forceEnabled) {
				g.setColor(sTextHighlightText);
			} else {
				g.setColor(color);
			}
			g.drawString(text, x, y);
		} else {
			g.setColor(sControlLtHilite);
			g.setColor(sControlShadow);
			g.drawString(text, x, y);
		}
	}
}

/**
 * The bounds are converted to inclusive edge coordinates: width and height are one less than the
 * rectangle, so the right border sits at x = width. The boxed style draws an outer border with
 * gaps at the corners, a fill, three shading rows at the bottom, five-pixel corner plugs and, on
 * rollover, extra highlight lines. The unboxed style draws a flat version with fixed colors.
 */
void drawButtonBevel(Graphics g, Rectangle bounds, boolean depressed, boolean rollover, boolean boxed) {
	g.translate(bounds.x,bounds.y);
	int width = bounds.width-1;
	int height = bounds.height-1;

	if (boxed) {
		int s = getSchemeConstant();
			// One row per corner and five pixels per row, in the order fillCorners paints them.
			Color[][] colorArray = new Color[4][5];
			colorArray[0][0] = sButtonA[s];
			colorArray[0][1] = sButtonA[s];
			colorArray[0][2] = sButtonB[s];
			colorArray[0][3] = sButtonC[s];
			colorArray[0][4] = sButtonC[s];
			colorArray[1][0] = sButtonD[s];
			colorArray[1][1] = sButtonH[s];
			colorArray[1][2] = sButtonB[s];
			colorArray[1][3] = sButtonA[s];
			colorArray[1][4] = sButtonC[s];
			colorArray[2][0] = sButtonG[s];
			colorArray[2][1] = sButtonD[s];
			colorArray[2][2] = sButtonE[s];
			colorArray[2][3] = sButtonF[s];
			colorArray[2][4] = sButtonA[s];
			colorArray[3][0] = sButtonJ[s];
			colorArray[3][1] = sButtonI[s];
			colorArray[3][2] = sButtonE[s];
			colorArray[3][3] = sButtonD[s];
			colorArray[3][4] = sButtonD[s];
		Color backgroundFill;
		// The pressed fill is the same in every scheme; only the unpressed fill changes for
		// schemes 1 and 2.
		if (!depressed) {
			backgroundFill = new Color(0xEF, 0xEB, 0xE7);
		} else {
			backgroundFill = new Color(0xDE, 0xD6, 0xD6);
		}
		switch (s) {
			case 1:
				if (!depressed) {
					backgroundFill = new Color(0xFB, 0xFA, 0xE8);
				} else {
					backgroundFill = new Color(0xDE, 0xD6, 0xD6);
				}
			break;
			case 2:
				if (!depressed) {
					backgroundFill = new Color(0xF6, 0xF7, 0xFD);
				} else {
					backgroundFill = new Color(0xDE, 0xD6, 0xD6);
				}
			break;
			default:
		}
				Color backgroundI = new Color(0xF7,0xEF,0xCE);
				Color backgroundJ = new Color(0xF7,0xCF,0x73);
				Color backgroundK = new Color(0xF7,0xA2,0x10);
				Color backgroundL = new Color(0xE7,0x86,0x00);
			// Edge lines stop two pixels short of each corner, and fillCorners later paints those
			// gaps to round them.
			g.setColor(sButtonY[s]);
			g.drawLine(2,0,width-2,0);
			g.setColor(sButtonX[s]);
			g.drawLine(0,height-2,0,2); 
			g.drawLine(width,height-2,width,2);
			g.drawLine(2,height,width-2,height); 
			g.setColor(backgroundFill);
			// The fill covers rows 1 to height-4, and the three lines below add rows height-3,
			// height-2 and height-1, so the interior is covered without overlap.
			g.fillRect(1,1,width-1,height-4); 
			g.setColor(sButtonHm3[s]);
			g.drawLine(1,height-3,width-1,height-3); 
			g.setColor(sButtonHm2[s]);
			g.drawLine(1,height-2,width-1,height-2); 
			g.setColor(sButtonHm1[s]);
			g.drawLine(1,height-1,width-1,height-1); 
			// Must run after the fill and the bottom lines, because its pixels overwrite them at
			// the corners.
			fillCorners(colorArray,width,height,g); 
			// Drawn last, so rows 1, 2, height-2 and height-1 and columns 1, 2, width-2 and
			// width-1 overwrite both the fill and the bottom shading.
			if (rollover && !depressed) {
				g.setColor(backgroundI);
				g.drawLine(2,1,width-2,1);
				g.setColor(backgroundJ);
				g.drawLine(1,2,width-1,2);
				g.setColor((backgroundK));
				g.drawLine(1,height-2,width-1,height-2);
				g.setColor(backgroundL);
				g.drawLine(2,height-1,width-2,height-1);
				g.setColor(backgroundJ);
				g.drawLine(1,3,1,height-3);
				g.drawLine(width-1,3,width-1,height-3);
				g.setColor((backgroundK));
				g.drawLine(2,3,2,height-3);
				g.drawLine(width-2,3,width-2,height-3);
			}
	} else { // pressed or unpressed, but not boxed
		Color inUpA = new Color(0xDE,0xD7,0xCE);
		Color inUpB = new Color(0xCE,0xCB,0xBD);
		Color inUpC = new Color(0xE7,0xE3,0xDE);
		Color inUpD = new Color(0xD6,0xCF,0xC6);
		Color inUpE = new Color(0xCE,0xCB,0xC6);
		Color inUpF = inUpC;
		Color inUpG = new Color(0xE7,0xE7,0xDE);
		Color inUpH = inUpC;
		Color inUpI = inUpC;
		Color inUpJ = inUpC;
		Color[][] colorArray = new Color[4][5];
		colorArray[0][0] = inUpA;
		colorArray[0][1] = inUpA;
		colorArray[0][2] = inUpB;
		colorArray[0][3] = inUpC;
		colorArray[0][4] = inUpC;
		colorArray[1][0] = inUpD;
		colorArray[1][1] = inUpH;
		colorArray[1][2] = inUpB;
		colorArray[1][3] = inUpA;
		colorArray[1][4] = inUpC;
		colorArray[2][0] = inUpG;
		colorArray[2][1] = inUpD;
		colorArray[2][2] = inUpE;
		colorArray[2][3] = inUpF;
		colorArray[2][4] = inUpA;
		colorArray[3][0] = inUpJ;
		colorArray[3][1] = inUpI;
		colorArray[3][2] = inUpE;
		colorArray[3][3] = inUpD;
		colorArray[3][4] = inUpD;
		Color outerBorder = new Color(0xBD,0xBA,0xAD);
		Color outDownInitialY = new Color(0xBD,0xB6,0xAD);
		Color interior = new Color(0xEF,0xEB,0xDE);
		Color backgroundHilite = new Color(0xCE,0xC7,0xBD);
		Color backgroundHm2 = new Color(0xDE,0xD7,0xCE);
		Color backgroundHm3 = new Color(0xE7,0xE3,0xDE);

			g.setColor(outDownInitialY);
			g.drawLine(2,0,width-2,0);
			g.setColor(outerBorder);
			g.drawLine(0,height-2,0,2); 
			g.drawLine(width,height-2,width,2); 
			g.drawLine(2,height,width-2,height); 
			g.setColor(interior);
			// This fill covers the whole interior, rows 1 to height-1, because the unboxed style
			// has no bottom shading rows.
			g.fillRect(1,1,width-1,height-1); 
			fillCorners(colorArray,width,height,g); 
	}
	g.translate(-bounds.x,-bounds.y);
}

/**
 * Paints a plus-shaped group of five pixels at each corner, centered on (x+1, y+1) of a 3x3 cell.
 * For width 20, the top-right cell starts at x = 18, so its rightmost pixel lands at x = 20, the
 * right border column. The palette must have at least four rows of five colors.
 */
private void fillCorners(Color[][] palette, int width, int height, Graphics g) {
	// corners in order: top-left, top-right, bottom-left, bottom-right
	int x = 0;
	int y = 0;
	for (int i = 0; i < 4; i++) {
		if (i == kUp) {
			x = 0; y = 0;
		} else if (i == kLeft) {
			x = width-2; y = 0;
		} else if (i == kDown) {
			x = 0; y = height-2;
		} else {
			x = width-2; y = height-2;
		}
		g.setColor(palette[i][0]);
		g.drawLine(x+1,y,x+1,y);
		g.setColor(palette[i][1]);
		g.drawLine(x,y+1,x,y+1);
		g.setColor(palette[i][2]);
		g.drawLine(x+1,y+1,x+1,y+1);
		g.setColor(palette[i][3]);
		g.drawLine(x+2,y+1,x+2,y+1);
		g.setColor(palette[i][4]);
		g.drawLine(x+1,y+2,x+1,y+2);
	}
}

/**
 * Unlike drawButtonBevel, width and height are not reduced, so the right and bottom edges are at
 * width-1 and height-1. Each row is painted pixel by pixel: three-pixel rounded corners, side
 * columns from row 3 to row height-4, and separate bottom rows.
 */
void drawTBButtonBevel(Graphics g, Rectangle bounds, boolean depressed, boolean rollover, boolean boxed) {
	g.translate(bounds.x,bounds.y);
	int width = bounds.width;
	int height = bounds.height;
	Color[] colors;

	// The pressed palette serves both pressed and rollover; the hot palette is used only when the
	// button is neither.
	boolean b = (depressed || rollover);
	// here, b is true iff we're either hot or pressed

	if (b) {
		colors = sTBBBorderPressed;
	} else {
		colors = sTBBBorderHot;
	}

	  // First we fill the background.
	g.setColor(colors[0]);

	// With b set, the fill covers rows 3 to height-3, leaving rows 1 and 2 for the extra top lines
	// drawn below. Otherwise it covers rows 1 to height-4 and columns 1 to width-3.
	if (b) {
		g.fillRect(1,3,width-2,height-5);
	} else {
		g.fillRect(1,1,width-3,height-4);
	}

	// Let's draw a border:
	g.setColor(colors[1]);
	g.drawLine(3,0,width-4,0);
	g.setColor(colors[7]);
	g.drawLine(1,0,1,0); 
	g.drawLine(width-2,0,width-2,0);  
	g.setColor(colors[6]);
	g.drawLine(2,0,2,0);
	g.drawLine(width-3,0,width-3,0);
	g.setColor(colors[7]);
	g.drawLine(0,1,0,1);
	g.drawLine(width-1,1,width-1,1);
	g.setColor(colors[5]);
	g.drawLine(1,1,1,1);
	g.drawLine(width-2,1,width-2,1);
	g.setColor(colors[8]);
	g.drawLine(2,1,2,1);
	g.drawLine(width-3,1,width-3,1);
	if (b) {
		g.setColor(colors[2]);
		g.drawLine(3,1,width-4,1);
		g.setColor(colors[3]);
		g.drawLine(2,2,width-3,2);
	}
	g.setColor(colors[6]);
	g.drawLine(0,2,0,2);
	g.drawLine(width-1,2,width-1,2);
	g.setColor(colors[8]);
	g.drawLine(1,2,1,2);
	g.drawLine(width-2,2,width-2,2);

	int i = height-4;
	g.setColor(colors[1]);
	g.drawLine(0,3,0,i);
	g.drawLine(width-1,3,width-1,i);
	g.setColor(colors[2]);
	if (b) {
		g.drawLine(1,3,1,i);
	} else {
		g.drawLine(width-2,3,width-2,i);
		// Reads the hot palette directly, because the pressed palette has no index 9. This branch
		// runs only when the hot palette is already selected.
		g.setColor(sTBBBorderHot[9]);
		g.drawLine(width-3,3,width-3,i);
	}
	i = height-3;
	if (b) {
		g.setColor(colors[6]);
		g.drawLine(0,i,0,i);
		g.drawLine(width-1,i,width-1,i);
		g.setColor(colors[8]);
		g.drawLine(1,i,1,i);
		g.drawLine(width-2,i,width-2,i);
	} else {
		g.setColor(colors[3]);
		g.drawLine(1,i,width-2,i);
	}
	i = height-2;
	g.setColor(colors[7]);
	g.drawLine(0,i,0,i);
	g.drawLine(width-1,i,width-1,i);
	g.setColor(colors[4]);
	if (b) {
		g.drawLine(3,i,width-4,i);
		g.setColor(colors[5]);
		g.drawLine(1,i,1,i);
		g.drawLine(width-2,i,width-2,i);
		g.setColor(colors[8]);
		g.drawLine(2,i,2,i);
		g.drawLine(width-3,i,width-3,i);
	} else {
		g.drawLine(1,i,width-2,i);
	}
	i = height-1;
	g.setColor(colors[1]);
	g.drawLine(3,i,width-4,i);
	g.setColor(colors[7]);
	g.drawLine(1,i,1,i);
	g.drawLine(width-2,i,width-2,i);
	g.setColor(colors[6]);
	g.drawLine(2,i,2,i);
	g.drawLine(width-3,i,width-3,i);

	g.translate(-bounds.x,-bounds.y);
}

/**
 * Returns the cache array for the caller to keep and pass back on later calls. A depressed image
 * is drawn one pixel down and to the right. A rounded-box image is drawn as is. Otherwise a
 * filtered copy at an offset of +1,+1 is overlaid by a second filtered copy at the original
 * position. A null image draws nothing and returns the cache unchanged.
 */
MWImageResource[] drawButtonImage(MWImageResource[] cachedImages,
													Graphics g, MWImageResource image, int x, int y,
													boolean depressed, boolean roundedbox) {		
	MWImageResource[] temp = cachedImages;
	if (image != null) {
		if (depressed) {
			g.drawImage(image.getImage(), x+1, y+1, this);
		} else if (roundedbox) {
			g.drawImage(image.getImage(), x, y, this);
		} else {
			temp = buildCache(image,cachedImages);
			g.drawImage(temp[0].getImage(), x+1, y+1, this);
			g.drawImage(temp[1].getImage(), x, y, this);
		}
	}
	return temp;
}

/**
 * Same logic as the MWImageResource overload, applied to plain AWT Images.
 */
Image[] drawButtonImage(Image[] cachedImages,
												Graphics g, Image image, int x, int y,
												boolean depressed, boolean roundedbox) {
	Image[] temp = cachedImages;
	if (image != null) {
		if (depressed) {
			g.drawImage(image, x+1, y+1, this);
		} else if (roundedbox) {
			g.drawImage(image, x, y, this);
		} else {
				temp = buildCache(image,cachedImages);
				g.drawImage(temp[0], x+1, y+1, this);
				g.drawImage(temp[1], x, y, this);
		}
	}
	return temp;
}

/**
 * Creates the array if it is null and fills only empty slots. Slot 0 is filtered with the light
 * highlight color and slot 1 with the shadow color, and their resource names get the suffix '0' or
 * '1'. Entries already in the array are kept even if a different image is passed later.
 */
private MWImageResource[] buildCache(MWImageResource image, MWImageResource[] cachedImages) {
	MWImageResource[] temp = cachedImages;
	if (temp == null) temp = new MWImageResource[2];
	if (temp[0] == null) {
		FilteredImageSource imageSrc = new FilteredImageSource(image.getImage().getSource(), new HiliteFilter(sControlLtHilite));
		temp[0] = new MWImageResource(image.getResourceName() + '0', imageSrc);
	}
	if (temp[1] == null) {
		FilteredImageSource shadowSrc = new FilteredImageSource(image.getImage().getSource(), new HiliteFilter(sControlShadow));
		temp[1] = new MWImageResource(image.getResourceName() + '1', shadowSrc);
	}
	return temp;
}

/**
 * Each filtered image is waited for right after it is created, so both are fully produced before
 * drawButtonImage paints them.
 */
private Image[] buildCache(Image image, Image[] cachedImages) {
	Image[] temp = cachedImages;
	if (temp == null) temp = new Image[2];
	if (temp[0] == null) {
		temp[0] = createImage(new FilteredImageSource(image.getSource(), new HiliteFilter(sControlLtHilite)));
		waitForImage(temp[0]);
	}
	if (temp[1] == null) {
		temp[1] = createImage(new FilteredImageSource(image.getSource(), new HiliteFilter(sControlShadow)));
		waitForImage(temp[1]);
	}
	return temp;
}

 /**
  * Passes a null cache and drops the result, so the non-depressed, non-rounded path rebuilds both
  * filtered images on every call.
  */
 void drawButtonImage(Graphics g, Image image, int x, int y,
																	boolean depressed, boolean roundedbox) {
	drawButtonImage(null,g,image,x,y,depressed,roundedbox);
}

/**
 * Blocks until the image finishes loading. Returns true for a null image and false only if waiting
 * throws; the callers shown ignore the result.
 */
private boolean waitForImage(Image image) {
		boolean done = true;
		MediaTracker tracker;
		if (image != null) {
			tracker = new MediaTracker(this);
			tracker.addImage(image, 2013);
			try {
				tracker.waitForID(2013);
			} catch (Exception e) {
				done = false;
			}
		}
		return done;
}

int getChecksize() {return fChecksize;}

/**
 * Draws the border, then the interior image or disabled fill, then the focus ring, then the check
 * or mixed mark, so later layers paint over earlier ones.
 */
void drawCheckbox(Graphics g, int x, int y, boolean	depressed, boolean checked, boolean mixed, boolean enabled, boolean hasFocus) {
	g.translate(x,y);
	if (enabled) {
		g.setColor(sCBRBBorderNormal);
	} else {
		g.setColor(sCBRBBorderDisabled);

	}
	g.drawLine(0,0,fChecksize,0); 
	g.drawLine(0,0,0,fChecksize); 
	g.drawLine(fChecksize,0,fChecksize,fChecksize); 
	g.drawLine(0,fChecksize,fChecksize,fChecksize);
	if (enabled) {
		// The images are loaded and waited for only once, on the first enabled draw, and then kept
		// in the static array.
		if (sCheckboxImages == null) {
			ResLoader resLoader = new ResLoader(this);
			sCheckboxImages = new Image[2];
			sCheckboxImages[0] = resLoader.loadImage("resources/XPCheckboxNormal.gif");
			sCheckboxImages[1] = resLoader.loadImage("resources/XPCheckboxPressed.gif");
			waitForImage(sCheckboxImages[0]);
			waitForImage(sCheckboxImages[1]);
		}
		if (depressed) {
			g.drawImage(sCheckboxImages[1], 1, 1, this);
		} else {
			g.drawImage(sCheckboxImages[0], 1, 1, this);
		}
	} else {
		g.setColor(sCBRBInteriorDisabled);
		g.fillRect(1,1,fChecksize-1,fChecksize-1);
	}
	// Two orange squares, inset at 1 and 2. With fChecksize 13 they are drawRect(1,1,11,11) and
	// drawRect(2,2,9,9). No ring is drawn while pressed.
	if (hasFocus && !depressed) {
		int i = fChecksize-2;
		g.setColor(sCBRBOrange);
		g.drawRect(1,1,i,i);
		i -= 2;
		g.drawRect(2,2,i,i);
	}
	if (checked || mixed) {
		if (depressed) {
			g.setColor(sCBRBCheckPressed);
		} else if (!enabled) {
			g.setColor(sCBRBCheckDisabled);
		} else {
			g.setColor(sCBRBCheckNormal);
		}
		if (checked) {
			// For an odd fChecksize, the center column is rounded down once more. With 13: i = 6,
			// and since 12 != 13, i becomes 5. Then j = 5 and k = 10. The short arm runs from
			// (5,10) to (3,8), the long arm from (5,10) to (10,5), and each arm is drawn three
			// times, one row higher each time, to make it three pixels thick.
			int i = fChecksize/2;
			if (i*2 != fChecksize) i--;
			int j = i;
			int k = fChecksize-3;
			int i2 =  k - (j-3);
			g.drawLine(j,k,3,i2);
			g.drawLine(j,k-1,3,i2-1);
			g.drawLine(j,k-2,3,i2-2);
			i2 = k-(fChecksize-3-j);
			g.drawLine(j,k,fChecksize-3,i2); 
			g.drawLine(j,k-1,fChecksize-3,i2-1); 
			g.drawLine(j,k-2,fChecksize-3,i2-2); 
		} else { // mixed
			// When mixed is set without checked, a filled square starting at (3,3) is drawn
			// instead of the check.
			g.fillRect(3,3,fChecksize-3,fChecksize-3);
		}
	
	}
	g.translate(-x,-y);
}

/**
 * The state is shown entirely by one of eight preloaded images drawn at (x, y); nothing is drawn
 * by hand. Mixed is treated as checked, and focus selects the hot image.
 */
void drawRadiobutton(Graphics g, int x, int y, boolean	depressed, boolean checked, boolean mixed, boolean enabled, boolean hasFocus) {
	if (sRadioImages == null) {
		ResLoader resLoader = new ResLoader(this);
		sRadioImages = new Image[8];
		sRadioImages[RADIO_NORMAL] = resLoader.loadImage("resources/XPRadioNormal.gif");
		sRadioImages[RADIO_HOT] = resLoader.loadImage("resources/XPRadioHot.gif");
		sRadioImages[RADIO_PRESSED] = resLoader.loadImage("resources/XPRadioPressed.gif");
		sRadioImages[RADIO_DISABLED] = resLoader.loadImage("resources/XPRadioDisabled.gif");
		sRadioImages[RADIO_CHECKED] = resLoader.loadImage("resources/XPRadioChecked.gif");
		sRadioImages[RADIO_CHECKED_HOT] = resLoader.loadImage("resources/XPRadioCheckedHot.gif");
		sRadioImages[RADIO_CHECKED_PRESSED] = resLoader.loadImage("resources/XPRadioCheckedPressed.gif");
		sRadioImages[RADIO_CHECKED_DISABLED] = resLoader.loadImage("resources/XPRadioCheckedDisabled.gif");
		for (int i=0; i<8; ++i)
			waitForImage(sRadioImages[i]);
	}
	int index;
	// Precedence is disabled, then pressed, then focused, then normal. For example, a disabled,
	// pressed, checked button shows RADIO_CHECKED_DISABLED.
	if (enabled) {
		if (depressed) {
			if (checked || mixed) {index = RADIO_CHECKED_PRESSED;}
			else                   { index = RADIO_PRESSED;}
		} else if (hasFocus) {
			if (checked || mixed) {index = RADIO_CHECKED_HOT;}
			else                   {index = RADIO_HOT;}
		}
		else  if (checked || mixed) {index = RADIO_CHECKED;}
		else {index = RADIO_NORMAL;}
	} else {
		if (checked || mixed) { index = RADIO_CHECKED_DISABLED;}
		else                   {index = RADIO_DISABLED;}
	}
	g.drawImage(sRadioImages[index], x, y, this);
}

/**
 * Returns at once for an empty rectangle. Otherwise it fills the track with the scheme's pressed
 * or normal color and adds a one-pixel edge line whose position depends on the part code and
 * orientation.
 */
void drawScrollTrack(Graphics g, Rectangle bounds, int part, int orientation, boolean isPressed, boolean enabled) {
	if (bounds.isEmpty()) return;
	if (isPressed) {
		g.setColor(sScrollTrackPressedColors[getSchemeConstant()]);
	} else {
		g.setColor(sScrollTrackColors[getSchemeConstant()]);
	}
	g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	if (orientation == 0) {
		if (part == 3) {
			g.setColor(sScrollTrackTopBevels[0][0]);
			g.drawLine(2,bounds.y,bounds.width-3,bounds.y);
		} else if (part == 1) {
			g.setColor(sScrollTrackTopBevels[0][0]);
			g.drawLine(2,bounds.y-1,bounds.width-3,bounds.y-1);
		} else if (part == 4) {
			g.setColor(Color.pink);
			g.drawLine(0,bounds.y+bounds.height,bounds.width,bounds.y+bounds.height);
		}
	} else {
		if (part == 3) {
			g.setColor(sScrollTrackTopBevels[0][0]);
			g.drawLine(bounds.x,2,bounds.x,bounds.height-3);
		} else if (part == 1) {
			g.setColor(sScrollTrackTopBevels[0][0]);
			g.drawLine(bounds.x-1,2,bounds.x-1,bounds.height-3);
		} else if (part == 4) {
			g.setColor(sScrollTrackTopBevels[0][0]);
			g.drawLine(bounds.y+bounds.height,0,bounds.x+bounds.width,bounds.height);
		}
	}
}

/**
 * Changes the caller's Rectangle: grow(-1,0) or grow(0,-1) moves the leading edge in by one and
 * reduces the size by two. The reduced bounds are then used for the bevel and the grip.
 */
void drawScrollThumb(Graphics g, Rectangle bounds, int orientation, boolean isPressed, boolean enabled, boolean mouseIn) {
	if (bounds.isEmpty()) return;
		// draw a line along the leading edge to match the scroll track, then shrink the box by 1
		g.setColor(sScrollbar);
		if (orientation == 0) {
			g.drawLine(bounds.x,bounds.y,bounds.x,bounds.height);
			bounds.grow(-1,0);
		} else {
			g.drawLine(bounds.x,bounds.y,bounds.width,bounds.y);
			bounds.grow(0,-1);
		}
		// For orientation 0 the bevel skips its right-hand outer corner pixels (side 3); otherwise
		// it skips the bottom ones (side 2).
		drawScrollBevel(g,bounds,isPressed,enabled,mouseIn,(orientation == 0) ? 3 : 2);
		g.translate(bounds.x,bounds.y);
		int centerX = bounds.width/2;
		int centerY = bounds.height/2;
		int thumbColor;
		if (isPressed) {
			thumbColor = 2;
		} else if (mouseIn) {
			thumbColor = 1;
		} else {
			thumbColor = 0;
		}
		// Disabled overrides pressed and hot, so the grip uses column 3 of the thumb color tables.
		if (!enabled) thumbColor = 3;
		Color lt;
		Color dk;
		int endX = 5;
		int width = bounds.width;
		// This test uses the raw XP scheme rather than getSchemeConstant. In scheme 2 the grip
		// lines start at x = 4 and end one pixel further left.
		if (PlatformInfo.getWindowsXPScheme() == 2) {
			--width;
			endX = 4;
		}
		int s = getSchemeConstant();
		lt = sScrollThumbLightColors[s][thumbColor];
		dk = sScrollThumbDarkColors[s][thumbColor];
		if (orientation == 0) {
			// Each grip line is light, with a dark twin offset by (+1, +1). For a height of 20,
			// centerY = 10, so the light lines are at 7, 9, 11 and 13 and the dark ones at 8, 10,
			// 12 and 14. A height of 9 or 10 keeps only the inner pair, and 8 or less draws no
			// grip.
			if (bounds.height > 10) {
				g.setColor(lt); g.drawLine(endX,centerY-3,width-6,centerY-3); g.drawLine(endX,centerY+3,width-6,centerY+3);
				g.setColor(dk); g.drawLine(endX+1,centerY-3+1,width-6+1,centerY-3+1); g.drawLine(endX+1,centerY+3+1,width-6+1,centerY+3+1);
			}
			if (bounds.height > 8) {
				g.setColor(lt); g.drawLine(endX,centerY-1,width-6,centerY-1); g.drawLine(endX,centerY+1,width-6,centerY+1);
				g.setColor(dk); g.drawLine(endX+1,centerY-1+1,width-6+1,centerY-1+1); g.drawLine(endX+1,centerY+1+1,width-6+1,centerY+1+1);
			}
		} else {
			if (bounds.width > 10) {
				g.setColor(lt); g.drawLine(centerX-3,5,centerX-3,bounds.height-6); g.drawLine(centerX+3,5,centerX+3,bounds.height-6);
				g.setColor(dk); g.drawLine(centerX-3+1,6,centerX-3+1,bounds.height-6+1); g.drawLine(centerX+3+1,6,centerX+3+1,bounds.height-6+1);
			}
			if (bounds.width > 8) {
				g.setColor(lt); g.drawLine(centerX-1,5,centerX-1,bounds.height-6); g.drawLine(centerX+1,5,centerX+1,bounds.height-6);
				g.setColor(dk); g.drawLine(centerX-1+1,6,centerX-1+1,bounds.height-6+1); g.drawLine(centerX+1+1,6,centerX+1+1,bounds.height-6+1);
			}
		}
		g.translate(-bounds.x,-bounds.y);
}

/**
 * Maps XP schemes 0, 1 and 2 to themselves and anything else to 0. This keeps every index into the
 * three-entry scheme arrays in range.
 */
private int getSchemeConstant() {
	int	s = 0;
	switch (PlatformInfo.getWindowsXPScheme()) {
		case 0:
			s = 0;
		break;
		case 1:
			s = 1;
		break;
		case 2:
			s = 2;
		break;
		default:
	}
	return s;
}

int sliderThumbLength() {
	return 11;
}

/**
 * Selects a palette (disabled first, then pressed, then hover) and paints a fixed-size thumb pixel
 * by pixel. For orientation 0 the thumb is an 11-pixel-wide barrel whose tip narrows toward larger
 * y. The other orientation draws the same shape with x and y swapped.
 */
void drawSliderThumb(Graphics g, Rectangle bounds, int orientation, boolean isPressed, boolean enabled, boolean mouseIn) {
	if (bounds.isEmpty()) return;
	g.translate(bounds.x,bounds.y);
	int index = 0;
	int width = bounds.width;
	int height = bounds.height-2;
	Color aFont,aRight,aBottom,aShadow,aTriangle,barrelFill;
	Color i,i2,j,k,l,m,n,o,p;
	aFont = new Color(0xB5,0xC3,0xCE);
	aRight = aFont;
	aBottom = new Color(0x8C,0xA2,0xAD);
	aShadow = new Color(0x6B,0x7D,0x84);
	aTriangle = new Color(0x73,0x86,0x94);	
	i = sSliderThumbGreenColors[0][0];
	j = sSliderThumbGreenColors[0][1];
	k = sSliderThumbGreenColors[0][2];
	l = k;
	i2 = i;
	m = new Color(0x4A,0x82,0x5A);
	n = sSliderThumbGreenColors[0][3];
	o = new Color(0xC6,0xBE,0xBE);
	p = new Color(0xDE,0xDB,0xD6);
	barrelFill = new Color(0xF7,0xF3,0xEF);
	// Disabled sets almost every color, so the pressed and hover palettes never mix into a
	// disabled thumb.
	if (!enabled) {
		aFont = new Color(0xD6,0xCF,0xC6);
		aRight = aFont;
		aBottom = aFont;
		aShadow = new Color(0xBD,0xB6,0xA5);
		aTriangle = aShadow;
		i = aFont;
		j = aFont;
		k = aFont;
		l = barrelFill;
		i2 = i;
		m = aShadow;
		n = barrelFill;
		o = new Color(0xDE,0xDF,0xD6);
		p = new Color(0xEF,0xEB,0xE7);
	} else if (isPressed) {
		i = sSliderThumbGreenColors[1][0];
		j = sSliderThumbGreenColors[1][1];
		k = sSliderThumbGreenColors[1][2];
		l = k;
		n = sSliderThumbGreenColors[1][3];
	} else if (mouseIn) {
		i2 = new Color(0xBD,0xAA,0x7B);
		i = sSliderThumbGreenColors[2][0];
		j = sSliderThumbGreenColors[2][1];
		k = sSliderThumbGreenColors[2][2];
		l = k;
		n = sSliderThumbGreenColors[2][3];
		m = new Color(0x8C,0x82,0x63);
	}
	if (orientation == 0) {
		g.setColor(barrelFill);
		g.fillRect(1,2,7,14);
		int x = 0;
		// Three rows that narrow toward the tip: x from 3 to 7 at y 16, 4 to 6 at y 17, and 5 at y
		// 18.
		while (x < 3) { g.drawLine(3+x, 11+x+5, 7-x, 11+x+5); ++x;}
		g.setColor(aFont);
		g.drawLine(1,0,9,0); // top
		g.setColor(aRight);
		g.drawLine(0,1,0,15); // left
		g.setColor(aBottom);
		g.drawLine(0,15,4,19); // lower-left
		g.setColor(i2);
		g.drawLine(1,15,4,18); 
		g.setColor(l);
		g.drawLine(1,14,4,17); 
		g.setColor(aTriangle);
		g.drawLine(10,1,10,15);
		g.setColor(aShadow);
		g.drawLine(10,15,5,20);
		g.setColor(i);
		g.drawLine(1,1,9,1);
		g.setColor(j);
		g.drawLine(1,2,9,2);
		g.setColor(k);
		g.drawLine(1,3,9,3);
		g.setColor(p);
		g.drawLine(8,4,8,14);
		g.setColor(o);
		g.drawLine(9,4,9,14);
		g.setColor(m);
		g.drawLine(9,15,5,19);
		g.setColor(n);
		g.drawLine(9,14,5,18); 
	} else {
		g.setColor(barrelFill);
		g.fillRect(2,1,14,7);
		int x = 0;
		while (x < 3) { g.drawLine(11+x+5, 3+x, 11+x+5, 7-x); ++x;}
		g.setColor(aFont);
		g.drawLine(0,1,0,9); // left
		g.setColor(aRight);
		g.drawLine(1,0,15,0); // top
		g.setColor(aBottom);
		g.drawLine(15,0,19,4);
		g.setColor(i2);
		g.drawLine(15,1,18,4); 
		g.setColor(l);
		g.drawLine(14,1,17,4); 
		g.setColor(aTriangle);
		g.drawLine(1,10,15,10);
		g.setColor(aShadow);
		g.drawLine(15,10,20,5);
		g.setColor(i);
		g.drawLine(1,1,1,9);
		g.setColor(j);
		g.drawLine(2,1,2,9);
		g.setColor(k);
		g.drawLine(3,1,3,9);
		g.setColor(p);
		g.drawLine(4,8,14,8);
		g.setColor(o);
		g.drawLine(4,9,14,9);
		g.setColor(m);
		g.drawLine(15,9,19,5);
		g.setColor(n);
		g.drawLine(14,9,18,5); 
	}
	g.translate(-bounds.x,-bounds.y);
}

void drawSliderTrack(Graphics g, Rectangle bounds, int innerThickness, int orientation, boolean enabled) {
	Color a,b,c,d;
	// Without the XP appearance, the four track lines use getColor codes 9, 10, 8 and 7, that is
	// shadow, dark shadow, highlight and light highlight. With it, they use fixed grays, with c
	// equal to b.
	a = (!PlatformInfo.useWindowsXPAppearance()) ? getColor(9) : new Color(0x9C,0x9C,0x9C);
	b = (!PlatformInfo.useWindowsXPAppearance()) ? getColor(10) : new Color(0xEF,0xEF,0xE7) ;
	c = (!PlatformInfo.useWindowsXPAppearance()) ? getColor(8) : b;
	d = (!PlatformInfo.useWindowsXPAppearance()) ? getColor(7) : Color.white;
	if (bounds.isEmpty()) return;
	g.translate(bounds.x,bounds.y);
	g.setColor(Color.black);
	// A disabled track draws nothing.
	if (enabled) {
		// With an innerThickness of 2, the lines span 0 to width-1; otherwise they span 1 to
		// width. In both cases they sit at offsets 7 to 10 from the top or left.
		if (innerThickness == 2) {
			if (orientation == 0) {
				g.setColor(a);
				g.drawLine(0,7,bounds.width-1,7);
				g.setColor(b);
				g.drawLine(0,8,bounds.width-1,8);
				g.setColor(c);
				g.drawLine(0,9,bounds.width-1,9);
				g.setColor(d);
				g.drawLine(0,10,bounds.width-1,10);
			} else {
				g.setColor(a);
				g.drawLine(7,0,7,bounds.height-1);
				g.setColor(b);
				g.drawLine(8,0,8,bounds.height-1); 
				g.setColor(c);
				g.drawLine(9,0,9,bounds.height-1); 
				g.setColor(d);
				g.drawLine(10,0,10,bounds.height-1); 
			}
		} else {
			if (orientation == 0) {
				g.setColor(a);
				g.drawLine(1,7,bounds.width,7);
				g.setColor(b);
				g.drawLine(1,8,bounds.width,8);
				g.setColor(c);
				g.drawLine(1,9,bounds.width,9);
				g.setColor(d);
				g.drawLine(1,10,bounds.width,10);
			} else {
				g.setColor(a);
				g.drawLine(7,1,7,bounds.height);
				g.setColor(b);
				g.drawLine(8,1,8,bounds.height); 
				g.setColor(c);
				g.drawLine(9,1,9,bounds.height); 
				g.setColor(d);
				g.drawLine(10,1,10,bounds.height); 
			}
		}
	}
	g.translate(-bounds.x,-bounds.y);
}

/**
 * Direction 0 gives the up arrow for orientation 0 and the left arrow otherwise; every other
 * direction value gives down or right. The bevel is drawn with side code 0, so none of its outer
 * corner pixels is skipped.
 */
void drawScrollArrowButton(Graphics g, Rectangle bounds, boolean isPressed, boolean enabled, boolean mouseIn, int orientation, int direction) {
	if (bounds.isEmpty()) return;
	drawScrollBevel(g,bounds,isPressed,enabled,mouseIn,0);
  int arrowDirection;
	if (orientation == 0) {
	  if (direction == 0) {arrowDirection = kUp;}
	  else {arrowDirection = kDown;}
	} else {
    if (direction == 0) {arrowDirection = kLeft;}
    else {arrowDirection = kRight;}
  }
  drawScrollArrow(g, bounds, arrowDirection, 0, enabled);
}

/**
 * State precedence for the fill, inner border and corner pixels is disabled, then pressed, then
 * hot, then normal. dontDrawSide 3 leaves out the right-hand outer corner pixels and 2 leaves out
 * the bottom ones, which drawScrollThumb uses on the side where the bevel meets its leading-edge
 * line.
 */
private void drawScrollBevel(Graphics g, Rectangle bounds, boolean isPressed, boolean enabled, boolean mouseIn,
                                     int dontDrawSide) {
	int schemeConstant = getSchemeConstant();
	int	scheme = PlatformInfo.getWindowsXPScheme();
	int height = bounds.height;
	int width = bounds.width;
	g.translate(bounds.x,bounds.y);
	Color scrollBarButtonFill, innerBorders;
	if (!enabled) {
		scrollBarButtonFill = sSBBDisabledFill[schemeConstant];
	} else if (isPressed) {
		scrollBarButtonFill = sSBBPressedFill[schemeConstant];
	} else if (mouseIn) {
		scrollBarButtonFill = sSBBHotFill[schemeConstant];
	} else {
		scrollBarButtonFill = sSBBNormalFill[schemeConstant];
	}
	g.setColor(scrollBarButtonFill);
	// Only the area inside the two border rings is filled: from (2,2), width-4 by height-4.
	g.fillRect(2,2,width-4,height-4);
	if (!enabled) {
		innerBorders = sSBBDisabledInnerBorders[schemeConstant];
	} else if (isPressed) {
		innerBorders = sSBBPressedInnerBorders[schemeConstant];
	} else if (mouseIn) {
		innerBorders = sSBBHotInnerBorders[schemeConstant];
	} else {
		innerBorders = sSBBNormalInnerBorders[schemeConstant];
	}
	// First, border of 1 pixel
	if (scheme == 2) {
		g.setColor(innerBorders);
	} else {
		g.setColor(Color.white);
	}
	g.drawLine(0,0,0,height-1);
	g.drawLine(0,0,width-1,0);
	g.drawLine(width-1,0,width-1,height-1);
	g.drawLine(0,height-1,width-1,height-1);

	// next, inner border
	if ((scheme == 2) && enabled) {
		g.setColor(Color.white);
	} else {
		g.setColor(innerBorders);
	}
	g.drawLine(1,1,1,height-2);

	g.drawLine(1,1,width-2,1);
	g.drawLine(width-2,1,width-2,height-2);
	// In scheme 2 the bottom line of the inner ring takes the fill color, so the bottom edge
	// blends into the fill.
	if ((scheme == 2) && enabled) {
		g.setColor(scrollBarButtonFill);
	}
	g.drawLine(1,height-2,width-2,height-2);

	if (!enabled) {
		g.setColor(sSBBDisabledCornerPixel[schemeConstant]);
	} else if (isPressed) {
		g.setColor(sSBBPressedCornerPixel[schemeConstant]);
	} else if (mouseIn) {
		g.setColor(sSBBHotCornerPixel[schemeConstant]);
	} else {
		g.setColor(sSBBNormalCornerPixel[schemeConstant]);
	}
	g.drawLine(1,1,1,1);
	g.drawLine(1,height-2,1,height-2);
	g.drawLine(width-2,1,width-2,1);
	g.drawLine(width-2,height-2,width-2,height-2);

	// Only scheme 2 rounds the outer corners with the corner color. The top-left corner is always
	// painted.
	if (scheme == 2) {
		g.drawLine(0,0,0,0);
		if (dontDrawSide != 3) { g.drawLine(width-1,0,width-1,0); }
		if (dontDrawSide != 2) {
			g.drawLine (0,height-1,0,height-1);
			if (dontDrawSide != 3) { g.drawLine(width-1,height-1,width-1,height-1); }
		}
	}
	g.translate(-bounds.x,-bounds.y);
}

/**
 * Each half of the arrow is three lines: tip to base, then two lines that thicken it. The other
 * half is drawn by reflection: across x using width and width's parity for up and down, and across
 * y using height for left and right.
 */
public void drawScrollArrow(Graphics g, Rectangle bounds, int direction, int smallOrLarge, boolean enabled) {
	// ignored everything except direction and enabled
	int width = bounds.width;
	int height = bounds.height;
	if (enabled) {
		g.setColor(sSANormalArrow[getSchemeConstant()]);
	} else {
		g.setColor(sSADisabledArrow);
	}
	int centerX = width/2;
	int centerY = height/2;
	g.translate(bounds.x,bounds.y);
	// each arrow is drawn as three lines for one half, then mirrored for the other half
	if (direction != kLeft && direction != kRight) {
		// Buttons shorter than 12 pixels get a three-pixel arm and no extra thickening; taller
		// ones get four pixels plus one extra.
		int size = Math.min((height < 12) ? 3 : 4, height);
		int extra = (height < 12) ? 0 : 1;
		int tipY = centerY+3;
		if (height < 12) {
			if (direction == kUp) tipY++;
			// Moves the tip up when it would come too close to the bottom edge. span reduces to
			// height - size. For height 10 pointing down: tipY = 8 > 7, span = 7, so tipY = 10 -
			// (7 + 1) / 2 = 6.
			if (tipY > height-3) {
				int span = height-tipY+(tipY-size);
				tipY = height-(span+(span & 1))/2;
				if (direction == kUp) {
					tipY += 1+(height & 1);
				}
			}
		} else if (direction == kUp) {
			tipY = (height-1)/2+3;
		} else if (tipY > height-4) {
			tipY = height-4;
		}
		// For a 17 by 17 down arrow: centerX = 8 and tipY = 11, giving lines (8,11)-(4,7),
		// (8,10)-(5,7) and (9,10)-(5,6). The mirrored half uses odd = 1, so its first line is
		// (8,11)-(12,7).
		int baseX = centerX-size;
		int tipX = centerX;
		int baseY = tipY-size;
		int midY = tipY-1;
		int midX = tipX;
		int midBaseY = baseY;
		int midBaseX = baseX+1;
		int innerY = tipY-1;
		int innerX = tipX+1;
		int innerBaseY = baseY-extra;
		int innerBaseX = (height < 12) ? midBaseX+extra : baseX+extra;
		// Up arrows reuse the down geometry, reflected by y → width - y - 1.
		if (direction == kUp) {
			tipY = width-tipY-1;
			midY = width-midY-1;
			innerY = width-innerY-1;
			baseY = width-baseY-1;
			midBaseY = width-midBaseY-1;
			innerBaseY = width-innerBaseY-1;
		}
		g.drawLine(tipX,tipY,baseX,baseY);
		g.drawLine(midX,midY,midBaseX,midBaseY);
		g.drawLine(innerX,innerY,innerBaseX,innerBaseY);
		int odd = width & 1;
		g.drawLine(width-tipX-odd,tipY,width-baseX-odd,baseY);
		g.drawLine(width-midX-odd,midY,width-midBaseX-odd,midBaseY);
		g.drawLine(width-innerX-odd,innerY,width-innerBaseX-odd,innerBaseY);
	} else {
		// Horizontal arrows point right by default, tip at (centerX + 3, centerY), four pixels
		// from base to tip. kLeft reflects x by height - x - 1, and the lower half reflects y by
		// height - y.
		int baseY = centerY-4;
		int tipY = centerY;
		int baseX = centerX-1;
		int tipX = baseX+4;
		int midX = tipX-1;
		int midY = tipY;
		int midBaseX = baseX;
		int midBaseY = baseY+1;
		int innerX = tipX-1;
		int innerY = tipY+1;
		int innerBaseX = baseX-1;
		int innerBaseY = baseY+1;
		if (direction == kLeft) {
			tipX = height-tipX-1;
			midX = height-midX-1;
			innerX = height-innerX-1;
			baseX = height-baseX-1;
			midBaseX = height-midBaseX-1;
			innerBaseX = height-innerBaseX-1;
		}
		g.drawLine(tipX,tipY,baseX,baseY);
		g.drawLine(midX,midY,midBaseX,midBaseY);
		g.drawLine(innerX,innerY,innerBaseX,innerBaseY);
		g.drawLine(tipX,height-tipY,baseX,height-baseY);
		g.drawLine(midX,height-midY,midBaseX,height-midBaseY);
		g.drawLine(innerX,height-innerY,innerBaseX,height-innerBaseY);
	}
	g.translate(-bounds.x,-bounds.y);
}

 /**
  * Same as the full overload with isFocused false.
  */
 void drawPopupControl(Graphics g, Rectangle bounds, String text, boolean down, boolean enabled, boolean mouseIn) {
	drawPopupControl(g,bounds,text,down,enabled,mouseIn,false);
}


/**
 * The arrow button is a square of side height-2 at the right edge. For bounds 100 by 20,
 * arrowBounds is (81,1,18,18), and without the XP appearance the even width moves it to
 * (81,2,18,17). The text area to the left is filled, a focus rectangle is added when focused or
 * down, and the text is shortened to width - height - 4 pixels.
 */
void drawPopupControl(Graphics g, Rectangle bounds, String text, boolean down, boolean enabled, boolean mouseIn, boolean isFocused) {
	FontMetrics fm = g.getFontMetrics();
	int width = bounds.width;
	int height = bounds.height;
	Rectangle arrowBounds = new Rectangle(width-height+1,1,height-2,height-2);
	// without the XP appearance, an even-width arrow button is moved down by 1px
	if ((arrowBounds.width & 1) == 0 && !PlatformInfo.useWindowsXPAppearance()) {
		++arrowBounds.y;
		--arrowBounds.height;
	}
	g.translate(bounds.x,bounds.y);
	drawBevelFrame(g, 0,0,width,height);
	// Direction 4 is not 0, so drawScrollArrowButton draws a down arrow.
	drawScrollArrowButton(g, arrowBounds, down, enabled, mouseIn, 0, 4);
	if (enabled) {
		// The field is filled with the window color normally, the text highlight color when
		// focused or open, and the control color when disabled.
		if (!(isFocused || down)) {
			g.setColor(getColor(2));
		} else {
			g.setColor(getColor(4));
		}
	} else {
		 g.setColor(getColor(6));
	}
	if (!PlatformInfo.useWindowsXPAppearance()) {
		g.fillRect(2,2,arrowBounds.x-2,height-4);
	} else {
		g.fillRect(1,1,arrowBounds.x-1,height-2);
	}

  if ((isFocused || down) && enabled) {
    // Sets the flag so drawLabel's forceEnabled draws the text in the highlight text color over
    // the highlighted fill.
    isFocused = true;
    g.setColor(getColor(2));
    g.drawRect(2,2,arrowBounds.x-3,height-5);
  }
  // Undone before the label is drawn, because the label coordinates below already add bounds.x and
  // bounds.y.
  g.translate(-bounds.x,-bounds.y);

	if (text != null) {
		g.setColor(sWindowText);
    // The text baseline is ascent + leading + 2 below the top, one pixel higher under the XP
    // appearance, where the text also starts one pixel further left.
    String shortenedText = shortenString(text,fm,bounds.width-bounds.height-4);
    if (!PlatformInfo.useWindowsXPAppearance()) {
      drawLabel(g,shortenedText,
            bounds.x+4,bounds.y+fm.getAscent()+fm.getLeading()+2,
            false,enabled,isFocused,sWindowText);
    } else {
      drawLabel(g,shortenedText,
            bounds.x+3,bounds.y+fm.getAscent()+fm.getLeading()+2-1,
            false,enabled,isFocused,sWindowText);
    }
	}
}

  /**
   * This test uses isWindowsXP, not the useWindowsXPAppearance check used by drawPopupControl.
   * Outside XP the arrow button is inset by two pixels and trimmed to an even width; on XP it is
   * inset by one and widened to an odd width.
   */
  void drawComboControl(Graphics g, Rectangle bounds, boolean down, boolean enabled, boolean mouseIn) {
  g.translate(bounds.x,bounds.y);
  int width = bounds.width;
  int height = bounds.height;
  Rectangle arrowBounds;
  // bounds is now (0, 0, width, height) in graphics context
  if (!PlatformInfo.isWindowsXP()) {
    arrowBounds = new Rectangle(width-height+2,2,height-4,height-4);
    // an odd-width arrow button loses its leftmost pixel
    if ((arrowBounds.width & 1) != 0) {
      ++arrowBounds.x;
      --arrowBounds.width;
    }
  } else {
    arrowBounds = new Rectangle(width-height+1,1,height-2,height-2);
    // an even-width arrow button gains a pixel on the left
    if ((arrowBounds.width & 1) == 0) {
      --arrowBounds.x;
      ++arrowBounds.width;
    }
  }
  drawBevelFrame(g, 0,0,width,height);
  drawScrollArrowButton(g, arrowBounds, down, enabled, mouseIn, 0, 4);
  g.translate(-bounds.x,-bounds.y);
}

/**
 * Draws a one-pixel outline covering exactly width by height pixels from (x, y), in the scheme's
 * bevel border color. The inside is left untouched.
 */
void drawBevelFrame(Graphics g, int x, int y, int width, int height) {
	g.translate(x,y);
	Color outerBorder = sBevelBorder[getSchemeConstant()];
	g.setColor(outerBorder);
	g.drawLine(0,0,width-1,0);
	g.drawLine(0,0,0,height-1);
	g.drawLine(0,height-1,width-1,height-1);
	g.drawLine(width-1,0,width-1,height-1);
	g.translate(-x,-y);
}

}
