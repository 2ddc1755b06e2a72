/*
 * Checks the ManyMans game rules headlessly: each test prepares the same 21, 2, 3, 5 setup with
 * blank images drawn onto a 400 by 300 buffer, then drives it with fAdd and fStep. Steps without a
 * Graphics only advance time, while steps with the buffer's Graphics let figures move, be caught
 * or be dropped, and private state is read back by reflection.
 */
package garranix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The game rules, drawn with the applet's UniGph into an image. */
public class ManyMansTest {
	private final BufferedImage oScreen = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);

	private final Graphics oGph = oScreen.getGraphics();

	/**
	 * Every test except the constructor check shares this setup.
	 */
	private final ManyMans oMM = new ManyMans(21, 2, 3, 5);

	private static Image[] images(int iCount, int iW, int iH) {
		Image[] mimg = new Image[iCount];
		for (int iIdx = 0; iIdx < iCount; iIdx++) {
			mimg[iIdx] = new BufferedImage(iW, iH, BufferedImage.TYPE_INT_RGB);
		}
		return mimg;
	}

	/**
	 * The image sets are 16 by 16, 32 by 12 and 16 by 16, plus one 10 by 10 image; fPrepare
	 * returns whether it accepts them.
	 */
	private static boolean prepare(ManyMans oMM, int iMans, int iFmns, int iDmns) {
		return oMM.fPrepare(400, 300, images(iMans, 16, 16), images(iFmns, 32, 12),
				images(iDmns, 16, 16), images(1, 10, 10)[0]);
	}

	/**
	 * Returns a copy of the first iCount entries of the private miMansI array, where -1 marks an
	 * entry a figure has left.
	 */
	private int[] slots(int iCount) throws Exception {
		Field oField = ManyMans.class.getDeclaredField("miMansI");
		oField.setAccessible(true);
		return Arrays.copyOf((int[]) oField.get(oMM), iCount);
	}

	/**
	 * Passes a null Graphics, so these steps draw nothing.
	 */
	private void ticks(int iCount) {
		for (int iIdx = 0; iIdx < iCount; iIdx++) {
			oMM.fStep(null, 0);
		}
	}

	@Test
	public void prepareRefusesOtherSetups() {
		// Only the last call is accepted: the three other constructors are refused, and so is the
		// right setup with any one image count lowered by one.
		assertFalse(prepare(new ManyMans(20, 2, 3, 5), 22, 3, 3));
		assertFalse(prepare(new ManyMans(22, 1, 3, 5), 23, 3, 3));
		assertFalse(prepare(new ManyMans(21, 2, 2, 5), 23, 2, 2));
		assertFalse(prepare(oMM, 22, 3, 3));
		assertFalse(prepare(oMM, 23, 2, 3));
		assertFalse(prepare(oMM, 23, 3, 2));
		assertTrue(prepare(oMM, 23, 3, 3));
	}

	@Test
	public void figureWaitsThenMovesInADrawingPass() throws Exception {
		// After one tick the first entry holds 0; fAdd(1) puts a figure at 1 beside it. Four
		// non-drawing steps later the drawing step moves the first to 2, and the next pair moves
		// the second to 3.
		prepare(oMM, 23, 3, 3);
		ticks(1);
		oMM.fAdd(1);
		assertArrayEquals(new int[] {0, 1}, slots(2));
		ticks(3);
		oMM.fStep(oGph, 0);
		assertArrayEquals(new int[] {0, 1}, slots(2));
		ticks(1);
		oMM.fStep(oGph, 0);
		assertArrayEquals(new int[] {2, 1}, slots(2));
		ticks(1);
		oMM.fStep(oGph, 0);
		assertArrayEquals(new int[] {2, 3}, slots(2));
	}

	@Test
	public void figuresLeaveByCatchDropOrTheEnd() throws Exception {
		// The first drawing step scores 1 and moves 5 to 6; five ticks later the next drawing step
		// clears 13 and 22 to -1, records a miss and adds a new figure at 2.
		prepare(oMM, 23, 3, 3);
		oMM.fAdd(5);
		oMM.fAdd(13);
		oMM.fAdd(22);
		assertTrue(oMM.fStep(oGph, 0));
		assertEquals(1, oMM.iScore);
		assertArrayEquals(new int[] {6, 13, 22}, slots(3));
		ticks(5);
		assertFalse(oMM.fStep(oGph, 0));
		assertEquals(1, oMM.iMiss);
		assertArrayEquals(new int[] {7, -1, -1, 2}, slots(4));
	}

	@Test
	public void spawnIntervalShrinksUntilANewLevel() throws Exception {
		// Logs each new value of iStepFullP until level 2: each value is about two thirds of the
		// one before (115, 76, 50, 33, 22), then it returns to 115.
		prepare(oMM, 23, 3, 3);
		Field oField = ManyMans.class.getDeclaredField("iStepFullP");
		oField.setAccessible(true);
		List<Object> oSeen = new ArrayList<Object>();
		while (oMM.iLevel < 2) {
			ticks(1);
			if (oSeen.isEmpty() || !oSeen.get(oSeen.size() - 1).equals(oField.get(oMM))) {
				oSeen.add(oField.get(oMM));
			}
		}
		assertEquals(Arrays.asList(115, 76, 50, 33, 22, 115), oSeen);
		assertFalse(oMM.fAdd(0));
	}

	@Test
	public void monochromePicksWhiteOrBlack() {
		UniGph.setGph(oGph);
		// fColored is static, so it is set back to true before the assertions can fail.
		UniGph.fColored = false;
		UniGph.setColor(UniGph.iDarkOrange);
		UniGph.fillRect(0, 0, 1, 1);
		UniGph.setColor(UniGph.iPink);
		UniGph.fillRect(1, 0, 1, 1);
		UniGph.fColored = true;
		assertEquals(0xFF000000, oScreen.getRGB(0, 0));
		assertEquals(0xFFFFFFFF, oScreen.getRGB(1, 0));
	}
}
