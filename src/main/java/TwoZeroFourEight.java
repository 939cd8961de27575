import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; the constructor builds the single GameMain, which is both the thread body
 * and the screen shown.
 */
public class TwoZeroFourEight extends MIDlet {
	public static TwoZeroFourEight instance=null;
	private static GameMain game;
	private Display display;
	private Thread thread;
	
	public TwoZeroFourEight(){
		try{
			instance = this;
			game = GameMain.create();
			GameMain.midlet=this;	
		}
		catch (Exception ex){
		}
	}

	public void startApp() {
		try {
			
			display = Display.getDisplay(this);	
			// GameMain runs its own loop on a new thread, started once, before it first becomes the
			// current screen; a resume after a pause only shows it again.
			if (thread == null) {
				thread = new Thread(game);	
				thread.start ();	
			}
			display.setCurrent(game);						
        
					
		}
		catch (Exception ex){
		}
	}

	public void pauseApp() {

	}

	public void destroyApp(boolean unconditional) {
		System.gc();
		Display.getDisplay(instance).setCurrent(null);
	}
	
	
}
