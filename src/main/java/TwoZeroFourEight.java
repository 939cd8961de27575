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
			// GameMain runs its own loop on a new thread, started before it becomes the current
			// screen.
			Thread t = new Thread(game);	
			t.start ();	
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
