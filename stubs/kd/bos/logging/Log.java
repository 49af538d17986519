/*
 * Stand-in for the host platform's Log: writes each message to stderr with its {} slots filled.
 */
package kd.bos.logging;

public class Log {

  private final String name;

  Log(String name) {
    this.name = name;
  }

  public void info(String msg, Object... args) {
    write("INFO", msg, args);
  }

  public void warn(String msg, Object... args) {
    write("WARN", msg, args);
  }

  public void error(String msg, Object... args) {
    write("ERROR", msg, args);
  }

  private void write(String level, String msg, Object... args) {
    StringBuilder text = new StringBuilder(msg);
    for (Object arg : args) {
      int slot = text.indexOf("{}");
      if (slot < 0) {
        break;
      }
      text.replace(slot, slot + 2, String.valueOf(arg));
    }
    System.err.println(level + " " + name + " " + text);
  }
}
