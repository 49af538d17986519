/*
 * Stand-in for the host platform's vector search: the corpus chunks (gptas_corpuschunk: entity,
 * dataid, indexmethod, filename, text) of the given records, scored by a plain text similarity to
 * the question (Dice coefficient of character pairs) in place of embeddings; the best top first.
 */
package kd.bos.gptas.api.vector;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class VectorService {

  public static List<VectorResult> search(List<String> entities, List<Long> dataIds, String indexMethod,
      String question, int top) {
    return Store.query("gptas_corpuschunk", new QFilter("entity", "in", entities), new QFilter("dataid", "in", dataIds),
            new QFilter("indexmethod", "=", indexMethod)).stream()
        .map(chunk -> new VectorResult(similarity(question, chunk.getString("text")), chunk.getString("text"),
            chunk.getLong("dataid"), chunk.getString("filename")))
        .sorted(Comparator.comparing(VectorResult::getScore).reversed()).limit(top).collect(Collectors.toList());
  }

  private static float similarity(String one, String other) {
    Set<String> onePairs = pairs(one);
    Set<String> otherPairs = pairs(other);
    int total = onePairs.size() + otherPairs.size();
    onePairs.retainAll(otherPairs);
    return total == 0 ? 0f : 2f * onePairs.size() / total;
  }

  private static Set<String> pairs(String text) {
    String plain = String.valueOf(text).toLowerCase().replaceAll("\\s+", "");
    Set<String> pairs = new HashSet<>();
    for (int index = 0; index + 1 < plain.length(); index++) {
      pairs.add(plain.substring(index, index + 2));
    }
    return pairs;
  }
}
