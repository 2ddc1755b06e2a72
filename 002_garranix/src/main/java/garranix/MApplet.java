/*
 * Runs the game as a MIDlet. The constructor puts the instance in a static field so the canvas can
 * call notifyDestroyed. startApp builds the canvas and its loop thread once, and destroyApp clears
 * the canvas's run flag so that loop ends.
 */
package garranix;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MApplet extends MIDlet {

	public static MIDlet oMIDlet = null;
	
	private Thread oThread = null;
	private MCanvas oMCanvas = null;

	private javax.microedition.lcdui.Display oDisplay;
	
	public MApplet() {
		oMIDlet = this;
		oDisplay = Display.getDisplay(this);
	}

	protected void startApp() throws MIDletStateChangeException {
		if (oMCanvas == null)
		    oMCanvas = new MCanvas(oDisplay);

		// Checking oThread keeps a later startApp, after a pause, from starting a second game
		// loop.
		if (oMCanvas != null && oThread == null) {
		    oThread = new Thread(oMCanvas);
		    oThread.start();
		    oMCanvas.fGo = false;
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (oMCanvas != null)
		    oMCanvas.fRun = false;
	}
}
