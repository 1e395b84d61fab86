/*
 * Boots the MIDlet through MicroEmulator's headless entry point before each test, waits for its
 * first screen, then checks that form's two text lines. Commands are fired through the emulator's
 * display access, and pause and resume go through MIDletAccess. A shared helper checks each
 * action: the same form stays current, the total line is unchanged, and item 1 is replaced by a
 * new free-memory line.
 */
package Clearer;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs Clearer.Main in MicroEmulator without a window and drives it as the emulator does. */
public class MainTest {
  /**
   * Whole-text pattern for the free line: label, digits, optional trailing whitespace.
   */
  private static final String FREE = "Свободно памяти: \\d+\\s*";
  private MIDlet midlet;
  private Form form;

  @Before
  public void start() throws Exception {
    Headless.main(new String[] { "Clearer.Main" });
    midlet = MIDletBridge.getCurrentMIDlet();
    // Polls at most 100 times, 50 ms apart, about 5 s; if no screen appears, form ends up null.
    for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++)
      Thread.sleep(50);
    form = (Form) Display.getDisplay(midlet).getCurrent();
  }

  private String line(int index) {
    return ((StringItem) form.get(index)).getText();
  }

  private Object press(String label) throws Exception {
    // getCommands is not public on Displayable, so it is reached by reflection.
    Method commands = Displayable.class.getDeclaredMethod("getCommands");
    commands.setAccessible(true);
    // Fires every command whose label matches; an unknown label does nothing.
    for (Object command : (Vector) commands.invoke(form))
      if (((Command) command).getLabel().equals(label))
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction((Command) command, form);
    return null;
  }

  private void assertFreshFreeLineAfter(Callable<?> action) throws Exception {
    String total = line(0);
    Item free = form.get(1);
    action.call();
    assertSame(form, Display.getDisplay(midlet).getCurrent());
    assertEquals(2, form.size());
    assertEquals(total, line(0));
    // Identity check: the item must be a new object, not merely retexted.
    assertNotSame(free, form.get(1));
    assertTrue(line(1), line(1).matches(FREE));
  }

  @Test
  public void startShowsTotalAndFreeMemory() {
    assertEquals("heap-монитор", form.getTitle());
    assertEquals(2, form.size());
    assertTrue(line(0), line(0).matches("Всего памяти: \\d+\\s*"));
    assertTrue(line(1), line(1).matches(FREE));
  }

  @Test
  public void clearShowsFreshFreeMemory() throws Exception {
    assertFreshFreeLineAfter(() -> press("Очистить"));
  }

  @Test
  public void refreshShowsFreshFreeMemory() throws Exception {
    assertFreshFreeLineAfter(() -> press("Обновить"));
  }

  @Test
  public void resumeAfterPauseShowsFreshFreeMemory() throws Exception {
    MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
    // Pausing first makes the later startApp a resume.
    access.pauseApp();
    assertFreshFreeLineAfter(() -> { access.startApp(); return null; });
  }

  @Test
  public void exitDestroysTheMidlet() throws Exception {
    press("Выход");
    assertNull(MIDletBridge.getMIDletContext(midlet));
  }
}
