package garranix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Runs HApplet as its host does: a stub and context whose code base is the built classes folder,
 * the applet shown in a window, keys posted as AWT 1.0 events. Needs a display.
 */
public class HAppletTest {
	private final HApplet oApplet = new HApplet();

	private Object field(String sName) {
		try {
			Field oField = HApplet.class.getDeclaredField(sName);
			oField.setAccessible(true);
			return oField.get(oApplet);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void key(int iKey) {
		// An AWT 1.0 key event: id KEY_ACTION with the key code in the key argument, delivered
		// through postEvent.
		oApplet.postEvent(new Event(oApplet, 0, Event.KEY_ACTION, 0, 0, iKey, 0));
	}

	private static void waitFor(BooleanSupplier oDone) throws InterruptedException {
		// Waits at most 30 s and then returns without failing; the assertion after it reports the
		// timeout.
		long lEnd = System.currentTimeMillis() + 30000;
		while (!oDone.getAsBoolean() && System.currentTimeMillis() < lEnd) {
			Thread.sleep(10);
		}
	}

	@Test
	public void playsUntilTheFourthMiss() throws Exception {
		// The code base is the built classes folder, so images the applet loads relative to it
		// resolve from the build output.
		final URL oBase = new File("target/classes/").toURI().toURL();
		// One proxy serves as both stub and context: getAppletContext returns the proxy itself, so
		// the applet's getImage calls land in this handler; every other call answers null.
		Object oHost = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AppletStub.class, AppletContext.class}, (oProxy, oMethod, moArgs) -> {
					switch (oMethod.getName()) {
					case "getCodeBase":
						return oBase;
					case "getAppletContext":
						return oProxy;
					case "getImage":
						return Toolkit.getDefaultToolkit().getImage((URL) moArgs[0]);
					default:
						return null;
					}
				});
		oApplet.setStub((AppletStub) oHost);
		Frame oFrame = new Frame("GarraNix");
		oFrame.add(oApplet);
		oFrame.setSize(400, 300);
		oFrame.setVisible(true);
		oApplet.init();
		oApplet.start();
		ManyMans oMM = (ManyMans) field("oMM");

		// The first key starts the game; the catcher stays within its spots 0..2.
		key(Event.LEFT);
		assertEquals(0, field("iPosTstCur"));
		// The first figure is caught at spot 0, then dropped at spot 1.
		waitFor(() -> oMM.iScore > 0);
		assertEquals(1, oMM.iLevel);
		assertEquals(1, oMM.iScore);
		waitFor(() -> oMM.iMiss > 0);
		assertEquals(1, oMM.iMiss);
		// Three RIGHT presses from spot 0 end at 2, so the position is held at the last spot.
		for (int iIdx = 0; iIdx < 3; iIdx++) {
			key(Event.RIGHT);
		}
		assertEquals(2, field("iPosTstCur"));

		// The fourth miss stops the game and clears the result.
		waitFor(() -> !(Boolean) field("fGo"));
		assertEquals(Boolean.FALSE, field("fGo"));
		assertEquals(0, oMM.iLevel);

		// Bonus at 50 with a miss standing; the frame shows the loaded 32-pixel red catcher.
		BufferedImage oShot = new BufferedImage(oApplet.getWidth(), oApplet.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		// Reaching 50 with a miss standing makes the next paint clear the miss and add 5: 50
		// becomes 55.
		oMM.iScore = 50;
		oMM.iMiss = 1;
		oApplet.paint(oShot.getGraphics());
		assertEquals(0, oMM.iMiss);
		assertEquals(55, oMM.iScore);
		int iRed = 0;
		for (int iX = 0; iX < oShot.getWidth(); iX++) {
			// Counts pure red pixels on the bottom row; 32 matches the catcher image's width.
			if (oShot.getRGB(iX, oShot.getHeight() - 1) == 0xFFFF0000) {
				iRed++;
			}
		}
		assertEquals(32, iRed);

		// Destroying the applet ends its worker.
		Thread oWorker = (Thread) field("oThread");
		oApplet.stop();
		oApplet.destroy();
		// A bounded join, so a worker that never ends fails the assertion instead of hanging the
		// run.
		oWorker.join(5000);
		assertFalse(oWorker.isAlive());
		oFrame.dispose();
	}
}
