/*
 * Simulates and draws the board. It has 23 numbered positions laid out in a zigzag, and men enter
 * at position 0 or 1 and step along them. A catcher must stand at each of the three catch
 * positions (5, 13, 19) when a man reaches it. fPrepare must run first to compute coordinates from
 * the image sizes. HApplet then calls fStep twice per frame: once with null graphics to spawn men
 * and run their timers, and once with a graphics to score, move or drop men and draw. Score,
 * misses and level are public for the caller to read and adjust.
 */
package garranix;


public class ManyMans {
	private static final int iIdxNo = -1;

	private static final int iIdObjNone = 0;

	private static final int iIdObjMan = 1;

	private static final int iIdObjDmn = 2;

	private static final int iIdObjFmn = 3;

	private static final int iIdObjBrd = 4;

	private static final int iIdObjBlk = 5;

	private static final int iIdObjSor = 6;

	private static final int iIdObjMis = 7;

	/**
	 * Per slot, the position of a live man, or iIdxNo when the slot is free.
	 */
	private int[] miMansI = null;

	/**
	 * Per slot, logic ticks spent at the current position; the man may move on once this reaches
	 * iStepOneN.
	 */
	private int[] miMansT = null;

	private int iManyN = 0;

	private int iManyNP = 0;

	private int iPosTstN = 0;

	/**
	 * Position of each catch slot; slot i counts as covered when the player's iPos equals i.
	 */
	private int[] miPosTst = null;

	/**
	 * Top-left drawing point of each position's sprite, computed by fPrepare.
	 */
	private int[] miMansX = null;

	private int[] miMansY = null;

	private int[] miFmnsX = null;

	private int[] miFmnsY = null;

	private int[] miDmnsX = null;

	private int[] miDmnsY = null;

	/**
	 * Block rectangles: Y comes from the first path rows, and X holds half the height of man
	 * sprite 0, used as the block's size base.
	 */
	private int[] miBlksX = null;

	private int[] miBlksY = null;

	private int iStepOneN = 0;

	private Object[] moMansM = null;

	private Object[] moFmnsM = null;

	private Object[] moDmnsM = null;

	private Object oOffScr = null;

	private Object oFont = null;

	private Object oMissM = null;

	public int iMiss, iScore, iLevel;

	public ManyMans(int iManyN, int iManyNP, int iPosN, int iStepOneN) {
		this.iPosTstN = iPosN;
		// Spawn and path positions share one numbering, with 0..iManyNP-1 as the spawn points.
		this.iManyN = iManyN + iManyNP;
		this.iManyNP = iManyNP;
		this.iStepOneN = iStepOneN;
		this.miMansI = new int[this.iManyN];
		this.miMansT = new int[this.iManyN];
		this.miMansY = new int[this.iManyN];
		this.miMansX = new int[this.iManyN];
		this.miDmnsY = new int[this.iPosTstN];
		this.miDmnsX = new int[this.iPosTstN];
		this.miFmnsY = new int[this.iPosTstN];
		this.miFmnsX = new int[this.iPosTstN];
		this.miBlksY = new int[3];
		this.miBlksX = new int[3];
		this.ClearResult();
	}

	private void Clear(int iIdM) {
		if (iIdM == iIdxNo) {
			for (int iIdx = 0; iIdx < this.iManyN; iIdx++) {
				this.miMansI[iIdx] = iIdxNo;
			}
		} else {
			this.miMansI[iIdM] = iIdxNo;
		}
	}

	/**
	 * Returns false and discards the new man when every slot is busy, so at most iManyN men are
	 * live.
	 */
	public boolean fAdd(int iM) {
		boolean fRc = false;

		for (int iIdx = 0; iIdx < this.iManyN; iIdx++) {
			if (this.miMansI[iIdx] == iIdxNo) {
				this.miMansI[iIdx] = iM;
				this.miMansT[iIdx] = 0;
				fRc = true;
				break;
			}
		}

		return fRc;
	}

	/**
	 * Folds iIdx into a zigzag over iMod rows with period 2*iMod-2. For iMod 5 the values run
	 * 0,1,2,3,4,-1,-2,-3 and repeat; for example, 6 % 8 = 6 becomes 6-5+1 = 2, then -2 when fRound
	 * is set.
	 */
	private int iElMod(int iIdx, int iMod, boolean fRound) {
		int iRc = iIdx % (2 * iMod - 2);
		if (iRc >= iMod) {
			iRc = iRc - iMod + 1;
			if (fRound) {
				iRc = -iRc;
			}
		}
		return iRc;
	}

	private int iGphASXbL = 0;

	private int iGphASYbU = 0;

	private int iGphASXbR = 0;

	private int iGphASYbD = 0;

	private int iGphASX, iGphASY;

	/**
	 * Spawn state: iStepFullI counts logic steps since the last spawn, iStepFullP is the spawn
	 * interval, and iStepManD counts the spawns left before the interval shrinks.
	 */
	private int iStepManD, iStepManDP, iStepFullI, iStepFullP;

	public void ClearResult() {
		this.iMiss = 0;
		this.iScore = 0;
		this.iLevel = 0;
		this.iStepFullP = 0;
		this.iStepFullI = 0;
		this.iStepManDP = 0;
		this.iStepManD = 0;
		this.Clear(iIdxNo);
	}

	public boolean fRePrepare(int iGph_A_SizeXR, int iGph_A_SizeYR) {
		return this.fPrepare(iGph_A_SizeXR, iGph_A_SizeYR, this.moMansM, this.moFmnsM, this.moDmnsM, this.oMissM);
	}

	public boolean fPrepare(int iGph_A_SizeXR, int iGph_A_SizeYR,
			Object[] oMansM, Object[] oFmnsM, Object[] oDmnsM, Object oMissM) {
		// Only the 3/23/2 configuration passes, because the skipped columns and catch positions
		// below are fixed for it; anything else returns false with nothing changed.
		boolean fRc = (iPosTstN == 3) && (iManyN == 23) && (iManyNP == 2);
		if (!fRc) {
			return fRc;
		}
		this.ClearResult();
		this.oFont = UniGph.getFont();
		// Image sizes are read with a null observer, so the images must already be loaded; HApplet
		// waits on a MediaTracker before calling this.
		fRc = !((oMissM == null) || (oMansM == null) || (oMansM.length != iManyN)
				|| (oFmnsM == null) || (oFmnsM.length != iPosTstN)
				|| (oDmnsM == null) || (oDmnsM.length != iPosTstN));
		if (!fRc) {
			return fRc;
		}

		this.oMissM = oMissM;
		this.moFmnsM = oFmnsM;
		this.moDmnsM = oDmnsM;
		this.moMansM = oMansM;

		// Only the bottom and left borders are nonzero: the bottom is a third of catcher 0's
		// height and the left is a sixth of man 0's width.
		this.iGphASYbD = UniGph.getHeightImage(this.moFmnsM[0]) / 3;
		this.iGphASXbL = UniGph.getWidthImage(this.moMansM[0]) / 6;
		int iBrCntX = 28;
		int iBrCntY = 5;
		this.iGphASX = iGph_A_SizeXR - (this.iGphASXbL + this.iGphASXbR);
		this.iGphASY = iGph_A_SizeYR - (this.iGphASYbU + this.iGphASYbD);
		int iBrXd = this.iGphASX / iBrCntX;
		int iBrYd = this.iGphASY / iBrCntY;
		int iBrX, iBrY, iBrYi, iIdx1 = 1, iIdx;
		// 28 columns minus 6 skipped ones leaves 22 path points, stored at positions 1..22;
		// columns 16 and 24 take the zigzag phase of one and two columns earlier.
		for (iIdx = 0; iIdx < iBrCntX; iIdx++) {
			iBrX = this.iGphASXbL + (iBrXd / 2) + iBrXd * iIdx;
			iBrY = this.iGphASYbU + (iBrYd / 2);
			if ((iIdx == 15) || (iIdx == 17)
					|| (iIdx == 22) || (iIdx == 23)
					|| (iIdx == 25) || (iIdx == 26)) {
			} else {
				if (iIdx == 16) {
					iBrYi = this.iElMod(iIdx - 1, iBrCntY, true);
				} else if (iIdx == 24) {
					iBrYi = this.iElMod(iIdx - 2, iBrCntY, true);
				} else {
					iBrYi = this.iElMod(iIdx - 0, iBrCntY, true);
				}
				// Negative zigzag values count up from the bottom row, so with 5 rows -1 maps to
				// row 3 and -3 maps to row 1.
				if (iBrYi < 0) {
					iBrY = iBrY + iBrYd * (iBrYi + iBrCntY - 1);
				} else {
					iBrY = iBrY + iBrYd * (iBrYi + 0);
				}
				this.miMansX[iIdx1] = iBrX;
				this.miMansY[iIdx1] = iBrY;
				iIdx1++;
			}
		}
		// Blocks take their Y from positions 1..3 before position 1 is moved down and before any
		// centering.
		for (iIdx = 0; iIdx < this.miBlksY.length; iIdx++) {
			this.miBlksX[iIdx] = UniGph.getHeightImage(this.moMansM[0]) / 2;
			this.miBlksY[iIdx] = this.miMansY[1 + iIdx];
		}
		// Position 0 becomes a copy of position 1, and position 1 moves one row down, giving two
		// spawn points in the first column.
		this.miMansX[0] = this.miMansX[1];
		this.miMansY[0] = this.miMansY[1];
		this.miMansY[1] = this.miMansY[1] + iBrYd;
		this.miPosTst = new int[this.iPosTstN];
		// Position 5 is column 4, 13 is column 12 and 19 is column 20; iElMod gives 4 for each, so
		// all three catch points sit on the bottom row.
		this.miPosTst[0] = 5;
		this.miPosTst[1] = 13;
		this.miPosTst[2] = 19;
		// Catcher and drop sprites are centred horizontally on their catch point and aligned to
		// the bottom edge of the full area.
		for (iIdx = 0; iIdx < this.iPosTstN; iIdx++) {
			this.miDmnsX[iIdx] = this.miMansX[this.miPosTst[iIdx]]
					- (UniGph.getWidthImage(this.moDmnsM[iIdx]) / 2);
			this.miDmnsY[iIdx] = iGph_A_SizeYR
					- UniGph.getHeightImage(this.moDmnsM[iIdx]);
			this.miFmnsX[iIdx] = this.miMansX[this.miPosTst[iIdx]]
					- (UniGph.getWidthImage(this.moFmnsM[iIdx]) / 2);
			this.miFmnsY[iIdx] = iGph_A_SizeYR
					- UniGph.getHeightImage(this.moFmnsM[iIdx]);
		}
		// Done last so the catch-point X above uses the point's centre; from here on each X/Y is
		// the top-left of that position's own sprite.
		for (iIdx = 0; iIdx < this.iManyN; iIdx++) {
			this.miMansX[iIdx] -= (UniGph.getWidthImage(this.moMansM[iIdx]) / 2);
			this.miMansY[iIdx] -= (UniGph.getHeightImage(this.moMansM[iIdx]) / 2);
		}

		// Off-screen buffer for the drawing pass; it is null when UniGph has no component, and
		// fStep then draws straight to the given graphics.
		this.oOffScr = UniGph.createImage(iGph_A_SizeXR, iGph_A_SizeYR);

		return fRc;
	}

	/**
	 * Does nothing in logic passes, where fStep has set UniGph's graphics to null. For a drop,
	 * iIdx is a position, and the drop sprite of the catch slot at that position is drawn.
	 */
	private void Draw(int iIdx, int ikObj) {
		if (UniGph.getGph() != null) {
			switch (ikObj) {
			case iIdObjMan:
				UniGph.drawImage(this.moMansM[iIdx], this.miMansX[iIdx],
						this.miMansY[iIdx]);
				break;
			case iIdObjDmn:
				for (int iIdx1 = 0; iIdx1 < this.iPosTstN; iIdx1++) {
					if (this.miPosTst[iIdx1] == iIdx) {
						UniGph.drawImage(this.moDmnsM[iIdx1], this.miDmnsX[iIdx1],
								this.miDmnsY[iIdx1]);
						break;
					}
				}
				break;
			case iIdObjFmn:
				UniGph.drawImage(this.moFmnsM[iIdx], this.miFmnsX[iIdx],
						this.miFmnsY[iIdx]);
				break;
			case iIdObjBrd:
				UniGph.setColor(UniGph.iLightGray);
				UniGph.fillRect(0, 0, UniGph.getWidthComponent(), UniGph
						.getHeightComponent());
				break;
			case iIdObjBlk:
				UniGph.setColor(UniGph.iDarkOrange);
				for (int iIdx1 = 0; iIdx1 < this.miBlksY.length; iIdx1++) {
					UniGph.fillRect(0, this.miBlksY[iIdx1], this.miBlksX[iIdx1] / 2,
							this.miBlksX[iIdx1] * 3 / 2);
				}
				break;
			case iIdObjSor:
				UniGph.setColor(UniGph.iRed);
				UniGph.drawString(this.oFont, " L:" + Integer.toString(this.iLevel)
						+ ",S:" + Integer.toString(this.iScore) + " ",
						0, 0, 0);
				break;
			case iIdObjMis:
				for (int iIdx1 = 0; iIdx1 < this.iMiss; iIdx1++) {
					UniGph.drawImage(this.oMissM, UniGph.getWidthComponent()
							- UniGph.getWidthImage(this.oMissM) * (iIdx1 + 1),
							0);
				}
				break;
			default:
				break;
			}
		}
	}


	public boolean fStep(Object oGphAJR, int iPos) {
		boolean fRc = true;
		int iStepManN;

		// Longest spawn interval: 5 ticks times 23 positions = 115 logic steps.
		int iLayN = this.iStepOneN * this.iManyN;

		if (oGphAJR != null) {
			if (this.oOffScr != null) {
				UniGph.setGph(UniGph.getGraphicsImage(this.oOffScr));
			} else {
				UniGph.setGph(oGphAJR);
			}
		} else {
			// Trace from a cleared board: P is 0, so a man spawns at once at position 0, P resets
			// to 115 at level 1, and D = 1 + 345/230 = 2. The third spawn shrinks P to 2*115/3 =
			// 76 and sets D = 1 + 345/152 = 3. Once P falls to 15 or less, it returns to 115 and
			// the level rises.
			if (this.iStepFullI >= this.iStepFullP) {
				this.fAdd(this.iStepFullI % 2);
				if (this.iStepManD == 0) {
					this.iStepFullP = 2 * this.iStepFullP / 3;
					if (this.iStepFullP <= this.iStepOneN * this.iPosTstN) {
						this.iStepFullP = iLayN;
						this.iLevel++;
					}
					this.iStepManD = 1 + 3 * iLayN / (2 * this.iStepFullP);
				}
				this.iStepManD--;
				this.iStepFullI = 0;
			}
			this.iStepFullI++;
			// Null graphics turns every Draw below into a no-op, but fGo still runs and ticks each
			// man's timer.
			UniGph.setGph(null);
		}

		this.Draw(iIdxNo, iIdObjBrd);
		this.Draw(iIdxNo, iIdObjMis);
		this.Draw(iIdxNo, iIdObjSor);
		this.Draw(iPos, iIdObjFmn);
		for (iStepManN = 0; iStepManN < this.iManyN; iStepManN++) {
			// Read before fGo, which may free the slot, so a dropped man is still drawn at the
			// position where it fell.
			int iIdx = this.miMansI[iStepManN];
			if (iIdx != iIdxNo) {
				boolean fGo = this.fGo(iStepManN, oGphAJR, iPos);
				if (fGo) {
					this.Draw(iIdx, iIdObjMan);
				} else {
					// A drop doubles the spawn counter, which brings the next spawn sooner.
					this.iStepFullI *= 2;
					this.Draw(iIdx, iIdObjDmn);
					fRc = false;
				}
			}
		}
		this.Draw(iIdxNo, iIdObjBlk);

		// The buffered frame reaches the screen in a single draw.
		if ((oGphAJR != null) && (this.oOffScr != null)) {
			UniGph.setGph(oGphAJR);
			UniGph.drawImage(this.oOffScr, 0, 0);
		}

		return fRc;
	}


	/**
	 * Returns false only when iIdx is a catch position whose slot differs from iPos, and sets
	 * fPosTst[0] when it is the player's slot; any other position returns true with the flag
	 * unset.
	 */
	private boolean fPosTst(int iIdx, int iPos, boolean[] fPosTst) {
		boolean fRc = true;
		if (this.iPosTstN != 0) {
			for (int iIdx1 = 0; iIdx1 < this.iPosTstN; iIdx1++) {
				if (this.miPosTst[iIdx1] == iIdx) {
					if (iIdx1 == iPos) {
						fPosTst[0] = true;
					} else {
						fRc = false;
					}
					break;
				}
			}
		}
		return fRc;
	}

	/**
	 * In the logic pass it only counts miMansT up to iStepOneN and always returns true. In the
	 * drawing pass, a man on the player's catch slot scores a point and moves on at once. Any
	 * other man moves on only after its ticks run out, and if it is then on an uncovered catch
	 * point it is removed, iMiss rises and false is returned.
	 */
	private boolean fGo(int iIdx, Object oGphAJR, int iPos) {
		boolean fRc = false;
		boolean[] fPosTst = new boolean[1];
		fPosTst[0] = false;
		boolean fRet = false;
		int iMan = this.miMansI[iIdx];
		boolean fMiss = !this.fPosTst(iMan, iPos, fPosTst);
		if (oGphAJR != null) {
			if (fPosTst[0]) {
				this.iScore++;
				fRet = true;
			}
		}
		if (!fRet && this.miMansT[iIdx] != this.iStepOneN) {
			if (oGphAJR == null) {
				this.miMansT[iIdx]++;
			}
			fRc = true;
		}
		if (!fRc) {
			if ((oGphAJR != null) || (fRet)) {
			} else {
				return true;
			}
			if (fMiss) {
				this.Clear(iIdx);
				this.iMiss++;
				return false;
			}
			// Spawn positions jump past the spawn block (0 to 2, 1 to 3), path positions step by
			// one, and moving past 22 frees the slot.
			if (iMan < this.iManyNP) iMan = iMan + this.iManyNP; else iMan++;
			if (iMan >= this.iManyN) {
				this.Clear(iIdx);
			} else {
				this.miMansI[iIdx] = iMan;
				this.miMansT[iIdx] = 0;
			}
		}
		return true;
	}
}
