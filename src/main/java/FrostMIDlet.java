/*
 * Application entry point: creates the GameCanvas on first start, restores the paused screen, and
 * exposes itself through the static midlet field for resource loading.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class FrostMIDlet extends MIDlet
{
	public static FrostMIDlet midlet;
	public Displayable pausedDisplayable= null;

	public FrostMIDlet()
	{
		midlet = this;
	}
	public void startApp()
	{
		if ( pausedDisplayable != null )
			Display.getDisplay(this).setCurrent(pausedDisplayable);
		else
		{
			midlet = this;
			GameCanvas gameCanvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(gameCanvas);
		}
	}
	public void pauseApp()
	{
		// Saved so that startApp shows this screen again instead of building a new canvas.
		pausedDisplayable = Display.getDisplay(this).getCurrent();
	}
	public void destroyApp(boolean unconditional)
	{
		midlet.notifyDestroyed();
		midlet = null;
	}
}
