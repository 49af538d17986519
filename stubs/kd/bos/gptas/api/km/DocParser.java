/*
 * Stand-in for the host platform's DocParser: a parser of one file type.
 */
package kd.bos.gptas.api.km;

public class DocParser {
}
