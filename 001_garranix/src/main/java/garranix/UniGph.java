/*
 * Static drawing facade over AWT that holds the current Graphics and the host Component as plain
 * Objects, so game code handles sprites and colours without AWT types. Callers set the graphics
 * with setGph before drawing. While it is null, setColor, fillRect, drawImage and drawString do
 * nothing, which ManyMans relies on for its logic passes. The component registered with setCmt
 * supplies the size and the off-screen image.
 */
package garranix;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public class UniGph {


        /**
         * Colours are 0xRRGGBB ints passed to new Color(int); light gray is 192 in each channel,
         * 0xC0C0C0.
         */
        public static int iBlack,
                iGreen,
iRed,
iMagenta,
iDarkOrange,
iPink,
                iWhite,
                iLightGray;

  static {
    iBlack = 0;
    iGreen = 0x0000FF00;
    iRed = 0x00FF0000;
    iMagenta = 0x00FF00FF;
    iDarkOrange = 0x00AA7F55;
    iPink = 0x00FFAFAF;
    iWhite = 0x00FFFFFF;
    iLightGray = 192 + 192 * 256 + 192 * 256 * 256;
  }

  public static boolean fColored = true;

  private static Object oGph = null;

  private static Object oCmt = null;

  public static void setGph(Object oGphAJR) {
    oGph = oGphAJR;
  }

  public static Object getGph() {
    return oGph;
  }

  public static void setCmt(Object oCmtAJR) {
    oCmt = oCmtAJR;
  }

  public static void setColor(int iColor) {
    if (UniGph.oGph != null) {
      Color o = new Color(iColor);
      if (fColored) {
        ((Graphics) (UniGph.oGph)).setColor(o);
      } else {
        // Monochrome mode: the channel average picks white above 127 and black otherwise. Dark
        // orange averages (170+127+85)/3 = 127 and so becomes black.
        iColor = (o.getRed() + o.getGreen() + o.getBlue()) / 3;
        if (iColor > 127) {
          ( (Graphics) (UniGph.oGph)).setColor(Color.white);
        } else {
          ( (Graphics) (UniGph.oGph)).setColor(Color.black);
        }
      }
    }
  }

  public static void fillRect(int x, int y,
                              int Width, int Height) {
    if (UniGph.oGph != null) {
      ( (Graphics) (UniGph.oGph)).fillRect(x, y, Width, Height);
    }
  }

  public static boolean drawImage(Object oImageAJR, int iX, int iY) {
    boolean fRc = false;
    // Returns false when no graphics is set, otherwise the result of Graphics.drawImage with no
    // observer.
    if (UniGph.oGph != null) {
      fRc = ( (Graphics) (UniGph.oGph)).drawImage((Image) oImageAJR, iX, iY,
                                                  null);
    }
    return fRc;
  }

  public static int getHeightImage(Object oImg) {
    // With a null observer, AWT returns -1 while the image's size is not yet known.
    return ( (Image) oImg).getHeight(null);
  }

  public static int getWidthImage(Object oImg) {
    return ( (Image) oImg).getWidth(null);
  }

  public static Object createImage(int iX, int iY) {
    if (oCmt != null) {
      return ( (Component) oCmt).createImage(iX, iY);
    }
    return null;
  }

  public static Object getGraphicsImage(Object oImg) {
    return ( (Image) oImg).getGraphics();
  }

  public static int iAddHeight = 0;

  public static int getHeightComponent() {
    if (UniGph.oCmt != null) {
      // iAddHeight is added to the reported component height.
      return ( (Component) UniGph.oCmt).size().height + UniGph.iAddHeight;
    }
    return 0;
  }

  public static int getWidthComponent() {
    if (UniGph.oCmt != null) {
      return ( (Component) UniGph.oCmt).size().width;
    }
    return 0;
  }

  public static void sleep(long iToDo) {
    // Non-positive delays return at once, and an interrupt just ends the sleep early.
    if (iToDo > 0) {
      try {
        Thread.sleep(iToDo);
      } catch (Exception ex) {
      }
    }
  }

  public static Object getFont() {
    return null;
  }

  public static void drawString(Object oFont, String sString, int iX, int iY,
                                int iByRight) {
    if (UniGph.oGph != null) {
      // iY is the top of the text and is moved down by the font height to give the baseline; bit 2
      // of iByRight right-aligns the string so it ends at iX.
      iY = iY +
 ( (Graphics) (UniGph.oGph)).getFontMetrics().getHeight();
      if ( (iByRight & 2) == 2) {
        iX = iX -
 ( (Graphics) (UniGph.oGph)).getFontMetrics().stringWidth(sString);
      }
      ( (Graphics) (UniGph.oGph)).drawString(sString, iX, iY);
    }
  }

  public static boolean fUseAlert = true;

  public static final int iAlertAlarm = 1,
      iAlertConfirm = 2,
      iAlertError = 3,
      iAlertInfo = 4,
      iAlertWarn = 5;

  public static void AlertPlay(int iTypeAlert, Object oAJR) {
    if (UniGph.fUseAlert) {
    }
  }
}
