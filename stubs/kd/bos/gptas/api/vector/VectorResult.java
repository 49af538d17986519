/*
 * Stand-in for the host platform's VectorResult: one hit of a vector search.
 */
package kd.bos.gptas.api.vector;

public class VectorResult {

  private final float score;
  private final String text;
  private final long dataId;
  private final String fileName;

  public VectorResult(float score, String text, long dataId, String fileName) {
    this.score = score;
    this.text = text;
    this.dataId = dataId;
    this.fileName = fileName;
  }

  public float getScore() {
    return score;
  }

  public String getText() {
    return text;
  }

  public long getDataId() {
    return dataId;
  }

  public String getFileName() {
    return fileName;
  }
}
