package app.engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameCanvasBase extends MIDlet implements Runnable, CommandListener {
	public static final char[] charTable = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', '\u0001', '\0' };

	public final void paintFrame(final Graphics graphics) {
		if (this.repaintNeeded) {
			this.repaintNeeded = false;
			this.setupGraphics(graphics);
			this.paintScreen(graphics);
		}
	}
	
	// Adds a key event to the 64-entry ring buffer; dropped when the buffer is full.
	final void enqueue(final byte key) {
		if ((this.queueTail + 1) % 64 != this.queueHead) {
			this.queue[this.queueTail] = key;
			this.queueTail = (this.queueTail + 1) % 64;
		}
	}
	public final void setSoftKeys(String leftText, String rightText) {
		if (this.keyMode == 1) {
			this.removeSoftKeys();
			if (leftText == null) {
				leftText = "";
			}
			if (rightText == null) {
				rightText = "";
			}
			this.leftCommand = new Command(leftText, 4, 1);
			this.rightCommand = new Command(rightText, 3, 1);
			this.canvas.addCommand(this.leftCommand);
			this.canvas.addCommand(this.rightCommand);
		}
		else if (this.keyMode == 2) {
			this.removeSoftKeys();
			if (leftText == null) {
				leftText = "";
			}
			if (rightText == null) {
				rightText = "";
			}
			this.leftCommand = new Command(rightText, 3, 1);
			this.rightCommand = new Command(leftText, 4, 1);
			this.canvas.addCommand(this.leftCommand);
			this.canvas.addCommand(this.rightCommand);
		}
	}
	private final void initLocale() {
		System.getProperty("microedition.locale");
		this.textFile = "/t.en";
	}
	public final void commandAction(final Command command, final Displayable displayable) {
		if (command == this.leftCommand) {
			this.setKeyState(17, 0);
			this.setKeyState(17, 1);
		}
		else if (command == this.rightCommand) {
			this.setKeyState(18, 0);
			this.setKeyState(18, 1);
		}
		else {
			this.commandType = command.getCommandType();
			this.wake();
		}
	}
	protected final void destroyApp(final boolean unconditional) {
		this.thread = null;
		if (unconditional) {
			this.releaseResources();
		}
	}
	public final void wake() {
		synchronized (this) {
			try {
				this.notify();
			}
			catch (Exception ex) {}
		}
	}
	public final void repaintNow() {
		this.repaintNeeded = true;
		this.canvas.repaint();
		this.canvas.serviceRepaints();
	}
	// Repaints and paces frames to |millis| milliseconds; while the canvas is hidden, waits for it to be shown.
	public final void waitFrame(final int millis) {
		if (millis >= 0 && !this.isForeground()) {
			while (!this.isForeground()) {
				this.sleep(100L);
			}
			this.repaintNow();
			this.frameTime = System.currentTimeMillis();
		}
		else {
			this.repaintNow();
			final long remaining = Math.abs(millis) - (System.currentTimeMillis() - this.frameTime);
			if (remaining > 0L) {
				this.sleep(remaining);
			}
			this.frameTime += Math.abs(millis);
		}
	}
	private final Canvas newCanvas() {
		return DeviceHelper.createCanvas();
	}
	private final int detectPlatform() {
		return 0;
	}
	public final boolean isPlainDevice() {
		return 0 == this.keyMode;
	}
	private final Font createFont() {
		return Font.getFont(0, 0, 0);
	}
	public static final GameCanvasBase getInstance() {
		return GameCanvasBase.instance;
	}
	public final int pollKey() {
		if (this.queueHead != this.queueTail) {
			final short key = this.queue[this.queueHead];
			this.queueHead = (this.queueHead + 1) % 64;
			return key;
		}
		return -1;
	}
	public final boolean isKeyDown(final int key) {
		if (key >= 0 && key < 25) {
			return this.keyStates[key];
		}
		throw new IllegalArgumentException();
	}
	public final boolean isForeground() {
		return this.canvas.isShown();
	}
	public abstract void runGame();
	public abstract void paintScreen(final Graphics p0);
	private final void setupGraphics(final Graphics graphics) {
		graphics.setFont(this.font);
		graphics.setClip(0, 0, 176, 208);
	}
	protected final void pauseApp() {
	}
	public final void removeSoftKeys() {
		if (this.leftCommand != null && this.rightCommand != null) {
			this.canvas.removeCommand(this.leftCommand);
			this.canvas.removeCommand(this.rightCommand);
			this.leftCommand = null;
			this.rightCommand = null;
		}
	}
	public final void resetFrameTimer() {
		this.frameTime = System.currentTimeMillis();
	}
	public final void acknowledgeInterrupt() {
		for (int i = 0; i < this.keyStates.length; ++i) {
			this.keyStates[i] = false;
		}
	}
	public final void run() {
		this.runGame();
		this.destroyApp(false);
		this.notifyDestroyed();
	}
	public final void initDisplay() {
		this.canvas = this.newCanvas();
		Display.getDisplay((MIDlet)this).setCurrent(this.canvas);
		Loader.init();
	}
	public final void startScreen() {
		this.setShown(true);
		this.resetFrameTimer();
	}
	public final void endScreen() {
		this.setShown(false);
	}
	// Whether the screen draws its own soft-key labels: only a plain device has no commands to carry them.
	public final void setSoftKeysVisible(final boolean softKeysVisible) {
		this.softKeysVisible = softKeysVisible;
	}
	public final boolean softKeysVisible() {
		return this.softKeysVisible && this.isPlainDevice();
	}
	public final void setShown(final boolean shown) {
		this.shown = shown;
		this.queueHead = 0;
		this.queueTail = 0;
	}
	private final void initInput() {
		this.keyMode = this.detectPlatform();
		if (0 != this.keyMode) {
			this.canvas.setCommandListener(this);
		}
	}
	final void onKeyEvent(final int keyCode, final int state) {
		this.setKeyState(this.mapKey(keyCode), state);
	}
	// Updates the key state and queues the event, with bit 128 set unless it is a release.
	final void setKeyState(final int key, final int state) {
		if (key != -1) {
			this.keyStates[key] = (state != 1);
			if (this.shown && (this.destroyed || state != 2)) {
				this.enqueue((byte)(key | ((state != 1) ? 128 : 0)));
			}
		}
	}
	public final void setControlMode(final int keyLayout) {
		this.keyLayout = keyLayout;
	}
	public final void releaseResources() {
		Loader.stopMusic();
	}
	public final void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (Exception ex) {}
	}
	protected final void startApp() {
		if (this.thread == null) {
			GameCanvasBase.instance = this;
			this.keyStates = new boolean[25];
			this.queue = new short[64];
			this.shown = false;
			this.destroyed = false;
			this.queueHead = 0;
			this.queueTail = 0;
			this.repaintNeeded = false;
			this.keyLayout = 1;
			this.textFile = "/t.en";
			this.screenPack = "/d0";
			this.uiPack = "/d1";
			this.spritePack = "/d2";
			this.levelFile = "/maps";
			this.soundFile = "/song";
			this.font = this.createFont();
			this.initDisplay();
			this.initInput();
			this.initLocale();
			(this.thread = new Thread(this)).setPriority(1);
			this.thread.start();
		}
	}
	// Maps a device key code to a key index, then remaps it for the current key layout.
	private final int mapKey(final int n) {
		int n2 = -1;
		switch (n) {
			case 48: {
				n2 = 0;
				break;
			}
			case 49: {
				n2 = 1;
				break;
			}
			case 50: {
				n2 = 2;
				break;
			}
			case 51: {
				n2 = 3;
				break;
			}
			case 52: {
				n2 = 4;
				break;
			}
			case 53: {
				n2 = 5;
				break;
			}
			case 54: {
				n2 = 6;
				break;
			}
			case 55: {
				n2 = 7;
				break;
			}
			case 56: {
				n2 = 8;
				break;
			}
			case 57: {
				n2 = 9;
				break;
			}
			case 35: {
				n2 = 10;
				break;
			}
			case 42: {
				n2 = 11;
				break;
			}
			case -1: {
				n2 = 12;
				break;
			}
			case -8: {
				n2 = 19;
				break;
			}
			case -5: {
				n2 = 16;
				break;
			}
			case -4: {
				n2 = 15;
				break;
			}
			case -3: {
				n2 = 14;
				break;
			}
			case -2: {
				n2 = 13;
				break;
			}
			case -6: {
				n2 = 17;
				break;
			}
			case -7: {
				n2 = 18;
				break;
			}
			case -10: {
				n2 = 20;
				break;
			}
		}
		// Soft keys come through commands when a command listener is in use.
		if (this.keyMode != 0 && (n2 == 17 || n2 == 18)) {
			return -1;
		}
		switch (this.keyLayout) {
			case 1: {
				switch (n2) {
					case 2: {
						n2 = 12;
						break;
					}

					case 1: 
					case 16: {
						n2 = 17;
						break;
					}

					case 3: 
					case 19: {
						n2 = 18;
						break;
					}

					case 4: {
						n2 = 14;
						break;
					}

					case 6: {
						n2 = 15;
						break;
					}

					case 8: {
						n2 = 13;
						break;
					}

					default: {
						break;
					}
				}
				break;
			}
			case 2: {
				switch (n2) {
					case 5:
					case 16: {
						n2 = 17;
						break;
					}
					case 2: {
						n2 = 12;
						break;
					}
					case 7:
					case 19: {
						n2 = 18;
						break;
					}
					case 4: {
						n2 = 14;
						break;
					}
					case 6: {
						n2 = 15;
						break;
					}
					case 8: {
						n2 = 13;
						break;
					}
				}
				break;
			}
		}
		return n2;
	}

	private Canvas                   canvas;
	private Command                  leftCommand;
	private Command                  rightCommand;
	private int                      keyMode;
	protected String                 spritePack;
	protected String                 screenPack;
	protected String                 levelFile;
	protected String                 uiPack;
	protected String                 soundFile;

	protected String                 textFile;

	protected long                   frameTime;
	private Font                     font;
	protected int                    commandType;
	private static GameCanvasBase    instance;
	private short[]                  queue;
	private boolean                  shown;
	private int                      queueTail;
	private int                      queueHead;
	private boolean                  destroyed;
	private boolean[]                keyStates;
	private int                      keyLayout;
	private boolean                  repaintNeeded;
	private boolean                  softKeysVisible;
	protected int                    loadProgress;
	private Thread                   thread;
}
