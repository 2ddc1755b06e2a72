/*
 * Drives the game screen and its menus. The constructor loads the sprite images, prepares a
 * ManyMans for the canvas size, builds the menus and opens the main menu. run, on the MApplet
 * thread, advances the game under the oMM lock with a level-dependent pause and then repaints.
 * paint calls fStep with the real Graphics, records a death and ends the game after too many
 * misses. commandAction moves between screens through a small stack of displayables. The volatile
 * flags and the oMM lock are how the UI callbacks and the loop thread coordinate.
 */
package garranix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

class MCanvas extends Canvas implements Runnable, CommandListener {

	private ManyMans oMM = null;
	/**
	 * iPosTstCur is the player position, which keyPressed keeps within 0..iPosTstMax-1. iPosTstMax
	 * also sizes the fire and death image arrays.
	 */
	private int iPosTstCur = 0, iPosTstMax = 3;
	/**
	 * These flags are written by UI callbacks and read by the run thread, so they are volatile.
	 */
	public volatile boolean fGo = false, fRun = true, fInMenu = true;
	
	private Display oDisplay;

	public MCanvas(Display oDisplay) {
		this.oDisplay = oDisplay;
		// UniGph needs the canvas here for its size helpers, which other code uses for repaint
		// bounds and the height gauge.
		UniGph.setCmt(this);
		UniGph.fColored = oDisplay.isColor();
		UniGph.fUseAlert = false;
		
		try {
			// The pre-decrement fills indices 22 down to 0, and each file name uses the same
			// index, for example man22.png into oPics[22].
			int n = 23;
			Image[] oPics = new Image[n];
			while (n != 0)
			    oPics[--n] = Image.createImage("/garranix/png/man" + Integer.toString(n) + ".png");
			
			n = iPosTstMax;
			Image[] oFires = new Image[n];
			while (n != 0)
			    oFires[--n] = Image.createImage("/garranix/png/fmn" + Integer.toString(n) + ".png");
			
			n = iPosTstMax;
			Image[] oDeaths = new Image[n];
			while (n != 0)
			    oDeaths[--n] = Image.createImage("/garranix/png/dmn" + Integer.toString(n) + ".png");
			
			Image oMiss = Image.createImage("/garranix/png/miss.png");
			
			// 2 * iPosTstMax - 1 gives 5 for the current three positions.
			oMM = new ManyMans(21, 2, iPosTstMax, 2 * iPosTstMax - 1);
			oMM.fPrepare(getWidth(), getHeight(), oPics, oFires, oDeaths, oMiss);
			InitMenu();
			// The game starts reset, with the main menu shown.
			Ending(true, 0L); // стартуем в меню...
		} catch (Exception e) {
			// Any failure to load an image or to prepare ends the MIDlet.
			MApplet.oMIDlet.notifyDestroyed();
		}
	}

	protected void keyPressed(int keyCode) {
		// Key 0 pauses and returns to the menu. Any other key sets fGo, so the first key pressed
		// on the game screen also resumes a paused game.
		if (keyCode == Canvas.KEY_NUM0) {
		    fGo = false; // в паузу-стоп
		    fInMenu = true;
		    oDisplay.setCurrent(oMenuMain);
		} else {
			// стартуем-продолжаем игру
			// стрелка или цифра...
			fGo = true;
			if (!fInMenu) {
				int iACode = getGameAction(keyCode);
				// Left and right are accepted either as game actions or as the 4 and 6 digit keys.
				// The warning beep sounds only when the position actually changes.
				if (iACode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
					if (iPosTstCur > 0) {
						UniGph.AlertPlay(UniGph.iAlertWarn, oDisplay);
						iPosTstCur--;
					}
				} else
					if (iACode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
						if (iPosTstCur < iPosTstMax - 1) {
							UniGph.AlertPlay(UniGph.iAlertWarn, oDisplay);
							iPosTstCur++;
						}
					}
			}
		}
	}

	private int iScore;
	private boolean fDie = false;
	public void run() {
		// The loop spins without sleeping while in the menu or paused, and stops only when fRun is
		// cleared by Exit or by destroyApp.
		while (fRun) {
			if (!fInMenu && fGo) {
				// Working on a local copy lets the level speed-up apply without changing the
				// field. For example, a pause of 50 at level 3 gives 50 - 10 = 40 ms.
				long lPause = this.lPause;
				synchronized (oMM) {
					// A confirmation sound plays whenever the score has changed since the previous
					// pass.
					if (iScore != oMM.iScore)
					    UniGph.AlertPlay(UniGph.iAlertConfirm, oDisplay);
					iScore = oMM.iScore;
					// This is the bonus rule: one miss is forgiven and 5 points are added per full
					// 50. For example, score 50 gives 50 + 5 = 55, and score 101 (101 % 51 == 50)
					// gives 101 + 10 = 111.
					if (oMM.iScore % 51 == 50 && oMM.iMiss > 0) {
						oMM.iMiss--;
						oMM.iScore += (oMM.iScore / 50) * 5;
						UniGph.AlertPlay(UniGph.iAlertInfo, oDisplay);
					}
					if (oMM.iLevel > 1)
					    lPause -= (oMM.iLevel - 1) * 5;
					// fDie is set by paint. After a death the pause is ten times longer.
					if (fDie) {
						fDie = false;
						UniGph.AlertPlay(UniGph.iAlertError, oDisplay);
						UniGph.sleep(lPause * 10); // попавшего во что-то и так было видно
					} else
					    UniGph.sleep(lPause);
					// Here fStep gets no Graphics. paint calls it with the real one, and both
					// calls hold the oMM lock.
					oMM.fStep(null, iPosTstCur);
				}
				
				// When extra height is set, the repaint region covers the canvas height plus
				// iAddHeight. serviceRepaints then waits for paint, so each pass paints once.
				if (UniGph.iAddHeight != 0) // есть ли в этой речке строки состояния? фиг его...
	                repaint(0, 0, UniGph.getWidthComponent(), UniGph.getHeightComponent());
				else
				    repaint();
				serviceRepaints();
			}
		}
	}

	private int iNext = 0;
	private long lPause;
	public void paint(Graphics oGph) {
		if (!fInMenu) {
			if (oMM != null) {
				synchronized (oMM) {
					// A false result from fStep is taken as a death, and run handles it on its
					// next pass.
					fDie = !oMM.fStep(oGph, iPosTstCur);
					if (oMM.iMiss > 3) {
						UniGph.AlertPlay(UniGph.iAlertError, oDisplay);
						Ending(true, 0L);
					}
				}
			}
		}
	}

	/**
	 * An lPause of 0 selects the default of 50 ms. The fInMenu parameter shadows the field, which
	 * is why the field is written as this.fInMenu. Resetting the position and the ManyMans result
	 * under the lock keeps run from stepping half-reset state.
	 */
	private void Ending(boolean fInMenu, long lPause) {
		if (oMM != null) {
			synchronized (oMM) {
				if (lPause == 0L) this.lPause = 50L; else this.lPause = lPause;
				this.fInMenu = fInMenu;
				fGo = false; fDie = false;
				iPosTstCur = 0;
				oMM.ClearResult();
			}
		}
		if (fInMenu)
		    oDisplay.setCurrent(oMenuMain);
		else
		    oDisplay.setCurrent(this);
	}
	
	// меню -------------------------------------------
	private final static Command oCommandBack = new Command("Back", Command.BACK, 2);
	private final static Command oCommandExit = new Command("Exit", Command.EXIT, 3);
	private final static Command oCommandOk = new Command("Ok", Command.OK, 1);

	private List oMenuMain = null;
	private List oMenuLev = null;
	private List oMenuOpt = null;
	private ChoiceGroup oCGOnOff = null;
	private Gauge oGVal = null;
	private StringItem oSIAbout = null;
	private StringItem oSIManual = null;
	
	private Form oForm = null;
	
	private void InitMenu() {
		oMenuMain = new List("GarraNix", Choice.IMPLICIT);
		oMenuMain.append("Start", null);
		oMenuMain.append("Continue", null);
		oMenuMain.append("Start from", null);
		oMenuMain.append("Options", null);
		oMenuMain.append("Manual", null);
		oMenuMain.append("About", null);
		oMenuMain.append("Exit", null);
		oMenuMain.addCommand(oCommandExit);
		oMenuMain.addCommand(oCommandOk);
		oMenuMain.setCommandListener(this);

		oMenuLev = new List("Level", Choice.IMPLICIT);
		oMenuLev.append("2", null);
		oMenuLev.append("4", null);
		oMenuLev.append("6", null);
		oMenuLev.append("8", null);
		oMenuLev.addCommand(oCommandBack);
		oMenuLev.addCommand(oCommandOk);
		oMenuLev.setCommandListener(this);
		
		oMenuOpt = new List("Options", Choice.IMPLICIT);
		oMenuOpt.append("Color", null);
		oMenuOpt.append("Sound", null);
		oMenuOpt.append("Add Height!?", null);
		oMenuOpt.addCommand(oCommandBack);
		oMenuOpt.addCommand(oCommandOk);
		oMenuOpt.setCommandListener(this);

		oCGOnOff = new ChoiceGroup(null, Choice.EXCLUSIVE);
		oCGOnOff.append("On", null);
		oCGOnOff.append("Off", null);
		
		oSIAbout = new StringItem(null, "GarraNix" + "\n" + "2004(C)Examplesoft" + "\n" + "author@example.com" + "\n" + "Great thanks:" + "\n" + "Jane Doe - original pictures");
		oSIManual = new StringItem(null, "Use Left or Right (or 4, 6) for moving firemans. You must .... Use 0 for break game.");
		
		// The gauge runs from 0 to a quarter of the canvas height, and its label shows that range.
		// iAddHeight is still 0 when the gauge is built.
		oGVal = new Gauge(0 + " -:- " + Integer.toString(UniGph.getHeightComponent() / 4), true, UniGph.getHeightComponent() / 4, 0);
		
		oForm = new Form(null);
		oForm.addCommand(oCommandBack);
		oForm.setCommandListener(this);
	}
	
	private void FormClear(Form oForm, String title) {
		// Emptying the form first keeps it to one item, which is what the Back handler relies on
		// when it reads get(0).
		while (oForm.size() != 0)
		    oForm.delete(0);
		oForm.setTitle(title);
	}

	/**
	 * iItemIndex is the last selected list index, which Back reads later to know which option the
	 * form was editing. iItemLev is the depth of oDisPrep, the screens that Back returns to.
	 */
	private int iItemIndex = -1, iItemLev = 0;
	private Displayable[] oDisPrep = {null, null, null, null, null};
	
	/**
	 * Back saves the form's value and pops one screen. Exit ends the MIDlet. Any other command
	 * acts on the selected item of the List that sent it.
	 */
	public void commandAction(Command oCommand, Displayable oDisplayable) {
		boolean fPush = false, fPull = false;
		
		switch (oCommand.getCommandType()) {
			case Command.BACK: {
				if (oDisplayable == oForm) {
					// For Manual and About the item is a StringItem, so neither branch runs and
					// Back only pops.
					if (oForm.get(0) == oCGOnOff) {
						// In the exclusive group, index 0 is On and index 1 is Off.
						boolean fOnOff = (oCGOnOff.getSelectedIndex() == 0 ? true : false);
						switch (iItemIndex) {
							case 0 :
							    UniGph.fColored = fOnOff;
							    break;
							case 1 :
							    UniGph.fUseAlert = fOnOff;
							    break;
						}
					} else // oGVal
						if (oForm.get(0) == oGVal) {
							UniGph.iAddHeight = oGVal.getValue();
							// The game is re-prepared for the new component height. If that fails,
							// the MIDlet exits.
							if (!oMM.fRePrepare(UniGph.getWidthComponent(), UniGph.getHeightComponent()))
							    commandAction(oCommandExit, oDisplayable);
						}
						
				}
				
				if (iItemLev > 0) {
					iItemLev--;
					oDisplay.setCurrent(oDisPrep[iItemLev]);
				}
			} return;
						
			case Command.EXIT: {
				Ending(true, 0L);
			    fRun = false;
			    MApplet.oMIDlet.notifyDestroyed();
			} break;
			
			default : {
			    // The form has only the Back command, so this cast only ever sees the Lists.
			    List oListCurr = (List)oDisplayable;
				iItemIndex = oListCurr.getSelectedIndex();
				
				if (oDisplayable == oMenuMain) {
				    switch (iItemIndex) { // 0 - Start,1 - Continue, 2 - Start from..., 3 - Options, 4 - Manual, 5 - About, 6 - Exit
				        // Start resets through Ending, while Continue keeps the game state so play
				        // resumes where it paused.
				        case 0 : 
				            Ending(false, 0L);
				            fInMenu = false;
				            oDisplay.setCurrent(this);
				            fPull = true;
				            break;
				        case 1 : 
				            fInMenu = false;
				            oDisplay.setCurrent(this);
				            fPull = true;
				            break;
				        case 2 : 
				            oDisplay.setCurrent(oMenuLev);
				            fPush = true;
				            break;
				        case 3 : 
				            oDisplay.setCurrent(oMenuOpt);
				            fPush = true;
				            break;
				            
				        case 4 :
				            FormClear(oForm, oListCurr.getString(iItemIndex));
				            oForm.append(oSIManual);
				            oDisplay.setCurrent(oForm);
				            fPush = true;
				            break;
				        case 5 : 
				            FormClear(oForm, oListCurr.getString(iItemIndex));
				            oForm.append(oSIAbout);
				            oDisplay.setCurrent(oForm);
				            fPush = true;
				            break;
				        case 6 :
				            commandAction(oCommandExit, oDisplayable);
				            break;
				    }
				} else
					if (oDisplayable == oMenuLev) {
					    // Items 0 to 3 give pauses of 40, 30, 20 and 10 ms, from 50 - (i + 1) *
					    // 10.
					    Ending(false, 50 - (iItemIndex + 1) * 2 * 5);
					    fPull = true;
					} else
						if (oDisplayable == oMenuOpt) {
						    switch (iItemIndex) { // 0 - Color, 1 - Sound, 2 - Add Height
						        case 0 : 
						        case 1 : {
						        	boolean fSet = false;
						        	switch (iItemIndex) {
						        		case 0 : fSet = UniGph.fColored; break;
						        		case 1 : fSet = UniGph.fUseAlert; break;
						        	}
						            oCGOnOff.setSelectedIndex(fSet ? 0 : 1, true);
						            FormClear(oForm, oListCurr.getString(iItemIndex));
						            oForm.append(oCGOnOff);
						            oDisplay.setCurrent(oForm);
						            fPush = true;
						        } break;
						        case 2 : {
						            oGVal.setValue(UniGph.iAddHeight);
						            FormClear(oForm, oListCurr.getString(iItemIndex));
						            oForm.append(oGVal);
						            oDisplay.setCurrent(oForm);
						            fPush = true;
						        } break;
						    }
						}
				
				// Entering the game clears the stack. Opening a submenu or form stores the current
				// list at the current depth, so Back returns to it.
				if (fPull) iItemLev = 0;
				else
					if (fPush) {
						oDisPrep[iItemLev] = oDisplayable;
						iItemLev++;
					}
			}
		}
	}
}
