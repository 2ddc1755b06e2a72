/*
 * Hosts the game on an applet. start loads and waits for every sprite, builds and lays out a
 * ManyMans board, then starts a worker thread. Each worker cycle runs a logic step with no
 * graphics and then a paint step that draws the frame and sleeps. Both steps hold the board's
 * lock, which keyDown also takes when it moves the catcher between slots 0 and 2. Any key starts
 * play; more than three misses stops it and resets the board until the next key.
 */
package garranix;

import java.applet.Applet;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;


/**
 * Applet game loop: start() loads all images, then a worker thread advances the game while the
 * user is playing and repaints every frame, until destroy() ends it.
 */
public class HApplet extends Applet implements Runnable {
	private boolean isStandalone = false;


	public HApplet() {
		// Registers the applet as the component UniGph sizes from and creates the off-screen image
		// with, so this must happen before fPrepare runs.
		UniGph.setCmt(this);
		UniGph.fColored = true;
	}


	public void init() {
	}

	private volatile Thread oThread = null;

	private ManyMans oMM = null;

	private int iPosTstCur = 0;

	private int iPosTstMax = 3;

	private volatile boolean fGo = false;

	public void start() {
		// Skipped once the worker thread exists; if loading or layout throws, the exception is
		// swallowed and no thread starts.
		if (oThread == null) {
			int iTrk = 0, iIdx;
			MediaTracker mdt = new MediaTracker(this);
			// 23 man sprites, one per board position, plus one catcher and one drop sprite per
			// catch slot; each image gets its own tracker ID.
			Image[] mimgFMans = new Image[23];
			Image[] mimgFFMns = new Image[iPosTstMax];
			Image[] mimgFDMns = new Image[iPosTstMax];
			Image imgFMis;
			iIdx = mimgFMans.length;
			while (iIdx != 0) {
				iTrk++;
				iIdx--;
				mimgFMans[iIdx] = getImage(getCodeBase(), "garranix/png/man"
						+ Integer.toString(iIdx) + ".png");
				mdt.addImage(mimgFMans[iIdx], iTrk);
			}
			iIdx = mimgFFMns.length;
			while (iIdx != 0) {
				iTrk++;
				iIdx--;
				mimgFFMns[iIdx] = getImage(getCodeBase(),
						"garranix/png/fmn" + Integer.toString(iIdx) + ".png");
				mdt.addImage(mimgFFMns[iIdx], iTrk);
			}
			iIdx = mimgFDMns.length;
			while (iIdx != 0) {
				iTrk++;
				iIdx--;
				mimgFDMns[iIdx] = getImage(getCodeBase(),
						"garranix/png/dmn" + Integer.toString(iIdx) + ".png");
				mdt.addImage(mimgFDMns[iIdx], iTrk);
			}
			iTrk++;
			imgFMis = getImage(getCodeBase(), "garranix/png/miss.png");
			mdt.addImage(imgFMis, iTrk);
			try {
				mdt.waitForAll();
				// 21 path positions plus 2 spawn positions gives the 23 that fPrepare requires,
				// and each position lasts 2*3-1 = 5 logic ticks.
				oMM = new ManyMans(21, 2, iPosTstMax, 2 * iPosTstMax - 1);
				oMM.fPrepare(getWidth(), getHeight(), mimgFMans, mimgFFMns, mimgFDMns, imgFMis);
				oThread = new Thread(this);
				oThread.start();
			} catch (Exception e) {
			}
		}
	}

	public boolean keyDown(Event evt, int key) {
		// Any key, not only the arrows, starts or resumes play.
		fGo = true;
		if (oMM != null) {
			synchronized (oMM) {
				switch (key) {
				case java.awt.Event.LEFT:
					if (iPosTstCur > 0) {
						iPosTstCur--;
					}
					break;
				case java.awt.Event.RIGHT:
					if (iPosTstCur < iPosTstMax - 1) {
						iPosTstCur++;
					}
					break;
				default:
					break;
				}
			}
		}

		return true;
	}

	public void run() {
		// destroy clears oThread, which ends this loop; while fGo is false the loop spins without
		// stepping.
		while (oThread == Thread.currentThread()) {
			if (fGo) {
				synchronized (oMM) {
					// Logic pass: a null graphics makes fStep spawn men and advance their timers
					// without drawing.
					oMM.fStep(null, iPosTstCur);
				}
				Graphics g = getGraphics();
				paint(g);
				if (g != null) {
					g.dispose();
				}
			}
		}
	}

	public void paint(Graphics g) {
		if (oMM != null) {
			long iEndPaint = 50;
			synchronized (oMM) {
				// Bonus at a score of 50 (50 % 51 == 50): one miss is forgiven and 50/50*5 = 5
				// points are added, making 55; the next chance is at 101, then 152.
				if ((oMM.iScore % 51) == 50 && oMM.iMiss > 0) {
					oMM.iMiss--;
					oMM.iScore += (oMM.iScore / 50) * 5;
				}
				if (oMM.iLevel > 1) {
					// The frame delay drops by 5 ms per level above 1, so level 3 gives 50-10 = 40
					// ms.
					iEndPaint -= 5 * (oMM.iLevel - 1);
				}
				// fStep returns false when a man was dropped this frame, so that frame is held ten
				// times as long.
				if (oMM.fStep(g, iPosTstCur)) {
					UniGph.sleep(iEndPaint);
				} else {
					UniGph.sleep(10 * iEndPaint);
				}
				// A fourth miss ends the game: the board is cleared and waits for the next key
				// press.
				if (oMM.iMiss > 3) {
					fGo = false;
					oMM.ClearResult();
				}
			}
		}
	}

	public void stop() {
	}


	public void destroy() {
		oThread = null;
	}


	public String getAppletInfo() {
		return "Applet Information";
	}


	public String[][] getParameterInfo() {
		return null;
	}

}
