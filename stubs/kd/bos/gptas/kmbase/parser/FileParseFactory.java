/*
 * Stand-in for the host platform's FileParseFactory: a parser for the file types the platform
 * parses, null for any other type.
 */
package kd.bos.gptas.kmbase.parser;

import java.util.Set;

import kd.bos.gptas.api.km.DocParser;

public class FileParseFactory {

  private static final Set<String> TYPES = Set.of("txt", "md", "pdf", "doc", "docx");

  public static DocParser getParser(String type, String entityNumber) {
    return TYPES.contains(type.toLowerCase()) ? new DocParser() : null;
  }
}
