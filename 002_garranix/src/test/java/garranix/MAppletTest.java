/*
 * Starts MApplet in MicroEmulator's headless host before each test and drives it as a user would,
 * picking menu entries, pressing Back and sending key codes. Every action waits on the display's
 * serial queue, so the assertions see the screen the action showed. Tests check the main menu
 * entries (play, continue, level, options, manual, about, exit) against the canvas's private
 * fields, and the After step sends Exit when the game is still running.
 */
package garranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs MApplet in MicroEmulator's headless mode. Its classes come from the emulator's own class
 * loader, so their state is read by reflection.
 */
public class MAppletTest {
	private MIDlet oMIDlet;

	/**
	 * The MIDlet's canvas, which is also the CommandListener for every screen here.
	 */
	private Object oMCanvas;

	@Before
	public void startApp() throws Exception {
		// Headless.main launches the named MIDlet class, after which the bridge reports it as the
		// current MIDlet.
		Headless.main(new String[] {"garranix.MApplet"});
		oMIDlet = MIDletBridge.getCurrentMIDlet();
		oMCanvas = field(oMIDlet, "oMCanvas");
	}

	@After
	public void exitApp() throws Exception {
		// Tests that already exited leave fRun false, so Exit is not sent a second time.
		if (((Boolean) field(oMCanvas, "fRun")).booleanValue())
			((CommandListener) oMCanvas).commandAction(new Command("Exit", Command.EXIT, 3), null);
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses.
	 */
	private static Object field(Object o, String sName) throws Exception {
		Field oField = o.getClass().getDeclaredField(sName);
		oField.setAccessible(true);
		return oField.get(o);
	}

	private int level() throws Exception {
		return ((Integer) field(field(oMCanvas, "oMM"), "iLevel")).intValue();
	}

	/** The emulator queues screens and keys: this waits until what was queued before has run. */
	private Displayable current() throws InterruptedException {
		// callSerially runs after everything already queued; the await gives up after 5 s and the
		// current screen is returned either way.
		CountDownLatch oDone = new CountDownLatch(1);
		Display.getDisplay(oMIDlet).callSerially(oDone::countDown);
		oDone.await(5, TimeUnit.SECONDS);
		return Display.getDisplay(oMIDlet).getCurrent();
	}

	/**
	 * Marks the entry and sends SELECT_COMMAND, as the list itself does when an entry is picked.
	 */
	private Displayable select(int iIndex) throws InterruptedException {
		List oList = (List) current();
		oList.setSelectedIndex(iIndex, true);
		((CommandListener) oMCanvas).commandAction(List.SELECT_COMMAND, oList);
		return current();
	}

	/**
	 * The Back command goes out with the current screen as its source.
	 */
	private Displayable back() throws InterruptedException {
		((CommandListener) oMCanvas).commandAction(new Command("Back", Command.BACK, 2), current());
		return current();
	}

	private Displayable key(int iCode) throws InterruptedException {
		MIDletBridge.getMIDletAccess(oMIDlet).getDisplayAccess().keyPressed(iCode);
		current(); // the key is handled in the queue, and a screen it shows is queued behind it
		return current();
	}

	@Test
	public void startPlayPauseAndContinue() throws Exception {
		assertEquals("GarraNix", current().getTitle());
		// Entry 0 starts a game on the canvas; KEY_NUM6 moves the catcher from 0 to 1, and the
		// game is given up to 5 s to reach level 1.
		assertSame(oMCanvas, select(0));
		key(Canvas.KEY_NUM6);
		assertEquals(1, field(oMCanvas, "iPosTstCur"));
		long lEnd = System.currentTimeMillis() + 5000;
		while (level() == 0 && System.currentTimeMillis() < lEnd)
			Thread.sleep(10);
		assertEquals(1, level());

		// KEY_NUM0 pauses back to the main menu; entry 1 continues at the same level, with
		// KEY_NUM4 moving the catcher back to 0.
		assertEquals("GarraNix", key(Canvas.KEY_NUM0).getTitle());
		assertEquals(Boolean.FALSE, field(oMCanvas, "fGo"));
		assertSame(oMCanvas, select(1));
		key(Canvas.KEY_NUM4);
		assertEquals(0, field(oMCanvas, "iPosTstCur"));
		assertEquals(Boolean.TRUE, field(oMCanvas, "fGo"));
		assertEquals(1, level());

		// The host destroying the MIDlet ends the game thread (the host interrupts it after 5 s).
		Thread oThread = (Thread) field(oMIDlet, "oThread");
		MIDletBridge.getMIDletAccess(oMIDlet).destroyApp(true);
		// The 10 s limit covers the host's 5 s wait before it interrupts the thread.
		oThread.join(10000);
		assertFalse(oThread.isAlive());
	}

	@Test
	public void startFromLevel8PausesTenMs() throws Exception {
		// Entry 2 opens the Level list; its fourth entry starts the game at once with a 10 ms
		// pause, leaving the menu.
		assertEquals("Level", select(2).getTitle());
		assertSame(oMCanvas, select(3));
		assertEquals(10L, field(oMCanvas, "lPause"));
		assertEquals(Boolean.FALSE, field(oMCanvas, "fInMenu"));
	}

	@Test
	public void optionsApplyOnBack() throws Exception {
		// The MIDlet's UniGph is loaded by the emulator's class loader, so its statics are read
		// through that loader; the UniGph named directly in this test is a separate class.
		Class<?> oUniGph = oMCanvas.getClass().getClassLoader().loadClass("garranix.UniGph");
		assertEquals("Options", select(3).getTitle());
		// Each option form's first item is its control, and a choice takes effect only when Back
		// is pressed.
		Form oForm = (Form) select(0);
		((ChoiceGroup) oForm.get(0)).setSelectedIndex(1, true);
		assertEquals("Options", back().getTitle());
		assertEquals(Boolean.FALSE, oUniGph.getField("fColored").get(null));
		oForm = (Form) select(1);
		((ChoiceGroup) oForm.get(0)).setSelectedIndex(0, true);
		back();
		assertEquals(Boolean.TRUE, oUniGph.getField("fUseAlert").get(null));

		Gauge oGauge = (Gauge) ((Form) select(2)).get(0);
		oGauge.setValue(oGauge.getMaxValue());
		back();
		assertEquals(oGauge.getMaxValue(), oUniGph.getField("iAddHeight").get(null));
		Image oOffScr = (Image) field(field(oMCanvas, "oMM"), "oOffScr");
		// The off-screen image is rebuilt to the canvas height plus the added height.
		assertEquals(((Canvas) oMCanvas).getHeight() + oGauge.getMaxValue(), oOffScr.getHeight());
		// Back from the Options list returns to the main menu.
		assertEquals("GarraNix", back().getTitle());
	}

	@Test
	public void manualAndAboutGoBack() throws Exception {
		// Manual and About each return to the main menu on Back.
		assertEquals("Manual", select(4).getTitle());
		assertEquals("GarraNix", back().getTitle());
		assertEquals("About", select(5).getTitle());
		assertEquals("GarraNix", back().getTitle());
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception {
		List oMenu = (List) current();
		// Entry 6 is Exit: it clears fRun, and the bridge then reports a different current MIDlet.
		oMenu.setSelectedIndex(6, true);
		((CommandListener) oMCanvas).commandAction(List.SELECT_COMMAND, oMenu);
		assertEquals(Boolean.FALSE, field(oMCanvas, "fRun"));
		assertNotSame(oMIDlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void monochromePicksWhiteOrBlack() {
		// A created image is mutable, so its Graphics can draw into it.
		Image oImg = Image.createImage(2, 1);
		int[] miRGB = new int[2];
		UniGph.setGph(oImg.getGraphics());
		UniGph.fColored = false;
		UniGph.setColor(UniGph.iDarkOrange);
		UniGph.fillRect(0, 0, 1, 1);
		UniGph.setColor(UniGph.iPink);
		UniGph.fillRect(1, 0, 1, 1);
		// Reads both pixels in one row; the mask drops alpha so only the colour is compared.
		oImg.getRGB(miRGB, 0, 2, 0, 0, 2, 1);
		assertEquals(0x000000, miRGB[0] & 0xFFFFFF);
		assertEquals(0xFFFFFF, miRGB[1] & 0xFFFFFF);
	}
}
