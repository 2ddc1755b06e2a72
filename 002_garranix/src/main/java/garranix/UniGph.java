/*
 * Provides static drawing, size and sound helpers over MIDP. The current Graphics and canvas are
 * stored as plain Objects by callers. Drawing calls do nothing when no Graphics is set, and size
 * calls return 0 before the canvas is set. The fColored, fUseAlert and iAddHeight settings,
 * changed from the menu, alter colour mapping, sound and reported height.
 */
package garranix;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UniGph {
    
    /**
     * Colours are 0xRRGGBB ints, as Graphics.setColor expects.
     */
    public static int iBlack = 0x00000000;
    public static int iGreen = 0x0000ff00;
    public static int iRed = 0x00ff0000;
    public static int iMagenta = 0x00ff00ff;
    public static int iDarkOrange = 0x00aa7f55;
    public static int iPink = 0x00ffafaf;
    public static int iWhite = 0x00ffffff;
    public static int iLightGray = 0x00c0c0c0;

    // флаги
    
    public static boolean fColored = true;
    
    // Graph
    
    private static Object oGph = null;
    
    public static void setGph(Object oGph0) {
		oGph = oGph0;
	}

	public static Object getGph() {
		return oGph;
	}
	
	// Canvas
	
	private static Object oCmt = null;
	
	public static void setCmt(Object oCmt0) {
		oCmt = oCmt0;
	}
	
	// в чёрно-белом режиме цвет заменяется белым или чёрным по средней яркости
	public static void setColor(int iCode) {
		if (oGph != null) {
			((Graphics)oGph).setColor(iCode);
			if (!fColored) {
				// The components are read back after setColor, so the average uses the colour the
				// device actually set. For example, iDarkOrange gives (170 + 127 + 85) / 3 = 127,
				// which maps to black, and iPink gives 201, which maps to white.
				int iIntens = (((Graphics)oGph).getRedComponent() + ((Graphics)oGph).getGreenComponent() + ((Graphics)oGph).getBlueComponent()) / 3;
				if (iIntens > 127) ((Graphics)oGph).setColor(iWhite);
				else ((Graphics)oGph).setColor(iBlack);
			}
		}
	}

	public static void fillRect(int iLeft, int iTop, int iW, int iH) {
		if (oGph != null) ((Graphics)oGph).fillRect(iLeft, iTop, iW, iH);
	}
	
	/**
	 * The false result tells the caller that nothing was drawn because no Graphics was set.
	 */
	public static boolean drawImage(Object oObj, int iX, int iY) {
		if (oGph != null) {
			((Graphics)oGph).drawImage((Image)oObj, iX, iY, Graphics.TOP | Graphics.LEFT);
			return true;
		} else return false;
	}

	public static int getHeightImage(Object oObj) {
		return ((Image)oObj).getHeight();
	}

	public static int getWidthImage(Object oObj) {
		return ((Image)oObj).getWidth();
	}
	
	public static Object createImage(int iW, int iH) {
		return Image.createImage(iW, iH);
	}
	
	public static Object getGraphicsImage(Object oImg) {
		return ((Image)oImg).getGraphics();
	}
	
	public static int iAddHeight = 0;
	/**
	 * The extra height is added to the real canvas height, so layout can be computed for a taller
	 * area than the screen reports.
	 */
	public static int getHeightComponent() {
		if (oCmt != null) return ((Canvas)oCmt).getHeight() + iAddHeight; else return 0;
	}
	
	public static int getWidthComponent() {
		if (oCmt != null) return ((Canvas)oCmt).getWidth(); else return 0;
	}

	public static void sleep(long lD) {
		// Zero or negative durations skip sleeping, and an interrupt is swallowed.
		if (lD > 0L) {
			try {
				Thread.sleep(lD);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * drawString ignores its font argument, so this null is harmless. Text uses the Graphics'
	 * current font.
	 */
	public static Object getFont() {
		return null;
	}
	
	// флаг 2: x задаёт правый край текста
	public static void drawString(Object oFont, String sText, int iX, int iY, int iFlags) {
		if (oGph != null) {
			// Only bit 2 of iFlags is tested.
			if ((iFlags & 2) == 2) iX -= ((Graphics)oGph).getFont().stringWidth(sText);
			((Graphics)oGph).drawString(sText, iX, iY, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * AlertPlay maps these codes to AlertType sounds. Any other code plays nothing.
	 */
	public static final int iAlertAlarm = 1;
	public static final int iAlertConfirm = 2;
	public static final int iAlertError = 3;
	public static final int iAlertInfo = 4;
	public static final int iAlertWarn = 5;
	
	public static boolean fUseAlert = true;

	 /**
	  * oDisplay must be a Display. Nothing plays while fUseAlert is false.
	  */
	 public static void AlertPlay(int iAlertType, Object oDisplay) {
	 	if (fUseAlert)
	 	{
	 		switch (iAlertType) {
	 			case iAlertAlarm : AlertType.ALARM.playSound((Display)oDisplay); break;
	 			case iAlertConfirm : AlertType.CONFIRMATION.playSound((Display)oDisplay); break;
	 			case iAlertError : AlertType.ERROR.playSound((Display)oDisplay); break;
	 			case iAlertInfo : AlertType.INFO.playSound((Display)oDisplay); break;
	 			case iAlertWarn : AlertType.WARNING.playSound((Display)oDisplay); break;
	 		}
	 	}
	 }
	
}
