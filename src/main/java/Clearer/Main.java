/*
 * Shows the heap's total and free memory on a form and lets the user request garbage collection,
 * re-read the free figure, or quit. startApp builds the form on the first call and refreshes the
 * free-memory line on later resumes, while commandAction routes the three commands. refreshData
 * depends on the form's item order: the total line stays at index 0 and the free line at index 1.
 */
package Clearer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Main
  extends MIDlet
  implements CommandListener
{
  private Display display;
  private final Command cmdClear    = new Command( "Очистить", Command.SCREEN, 1 );
  private final Command cmdRefresh  = new Command( "Обновить", Command.SCREEN, 2 );
  private final Command cmdExit     = new Command( "Выход",    Command.EXIT, 1 );
  private long totalMem;
  private long freeMem;
  Form frm = new Form( "heap-монитор" );

  protected void destroyApp(boolean unconditional)
    throws MIDletStateChangeException
  {
    exitApp();
  }
  protected void pauseApp() {
  }
  protected void startApp()
    throws MIDletStateChangeException
  {
    // display stays null until initApp runs, so it doubles as the first-start flag.
    if( display == null )
        initApp();
    else
        refreshData();
  }


  private void initApp(){
    display = Display.getDisplay(this);
    frm.addCommand(cmdClear);
    frm.addCommand(cmdRefresh);
    frm.addCommand(cmdExit);
    frm.setCommandListener(this);
    // Total memory is read only here, so later refreshes keep the startup figure.
    totalMem = this.getTotalMem();
    freeMem = this.getFreeMem();
    frm.append("Всего памяти: "      + Long.toString(totalMem) + "\n");
    frm.append("Свободно памяти: "   + Long.toString(freeMem));
    display.setCurrent(frm);
  }
  public void exitApp(){
    notifyDestroyed();
  }

  private void refreshData(){
    display.setCurrent(null);
    // item 1 holds the free-memory line; replace it with a fresh reading
    frm.delete(1);    
    freeMem = this.getFreeMem();   
    // With two items, deleting index 1 and appending puts the new line back at index 1.
    frm.append("Свободно памяти: " + Long.toString(freeMem) + "\n");
    display.setCurrent(frm);
  }

  private long getTotalMem(){
    return Runtime.getRuntime().totalMemory();
  }
  private long getFreeMem(){
    return Runtime.getRuntime().freeMemory();

  }


  public void commandAction(Command c, Displayable s) {
    if( c == cmdClear   ){
        // Both calls only request a collection, so the free figure read afterwards may be
        // unchanged.
        System.gc();
        Runtime.getRuntime().gc();
        refreshData();
    } else if( c == cmdRefresh ){
        refreshData();
    } else if( c == cmdExit  ) {
        exitApp();
    }
  }
}
