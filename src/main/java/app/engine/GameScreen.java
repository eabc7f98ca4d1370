package app.engine;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The single full-screen canvas. All key input and painting is forwarded to GameCanvasBase.
 */
public final class GameScreen extends FullCanvas {

    /**
     * Key state codes sent to onKeyEvent are 0 for pressed, 1 for released and 2 for repeated. The
     * engine must use the same values.
     */
    protected final void keyPressed(int keyCode) {
        GameCanvasBase.getInstance().onKeyEvent(keyCode, 0);
    }

    protected final void keyReleased(int keyCode) {
        GameCanvasBase.getInstance().onKeyEvent(keyCode, 1);
    }

    protected final void keyRepeated(int keyCode) {
        GameCanvasBase.getInstance().onKeyEvent(keyCode, 2);
    }

    protected final void paint(Graphics g) {
        GameCanvasBase.getInstance().paintFrame(g);
    }
}
