/*
 * Stand-in for the host platform's DocParser: a parser of one file type.
 */
package kd.bos.gptas.api.km;

public class DocParser {

  private final String type;

  public DocParser(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
