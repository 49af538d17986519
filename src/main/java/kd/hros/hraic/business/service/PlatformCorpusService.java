/*
 * The GPT platform's side of the knowledge base: its enabled index methods, the knowledge records
 * grouped by index method, the top-k vector search in a corpus, and the answer built from the
 * hits at or above the low score with the urls of the attachments they came from.
 */
package kd.hros.hraic.business.service;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.api.vector.VectorService;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hros.hraic.business.repository.KnowledgeRepository;

public class PlatformCorpusService {

    private static final PlatformCorpusService INSTANCE = new PlatformCorpusService();

    public static PlatformCorpusService getInstance() {
        return INSTANCE;
    }

    /**
     * 启用的索引方法 number -> name
     */
    public Map<String, String> queryIndexMethods() {
        // Entries follow the query order; a repeated number keeps its first position but takes the
        // later name.
        Map<String, String> indexMethods = new LinkedHashMap<>(8);
        for (DynamicObject indexmethodDy : new HRBaseServiceHelper("gptas_indexmethod").query("number,name",
                new QFilter[]{new QFilter("enable", "=", "1")})) {
            indexMethods.put(indexmethodDy.getString("number"), indexmethodDy.getString("name"));
        }
        return indexMethods;
    }

    /**
     * 知识按索引方法分组 Map<indexmethod,List<Knowledge>>
     */
    public Map<String, List<DynamicObject>> getPlatformCorpusIdMap(List<Long> knowledgeIds, String properties) {
        // An empty id list returns an empty map without querying.
        if (knowledgeIds.isEmpty()) {
            return new HashMap<>(0);
        }
        // indexmethod is appended to the caller's properties because the grouping below reads it.
        DynamicObject[] knowledgeDys = KnowledgeRepository.getInstance().queryKnowledges(properties + ",indexmethod",
                new QFilter[]{new QFilter("id", "in", knowledgeIds)});
        // groupingBy rejects null keys, so a missing index method is grouped under the
        // empty-string key, together with records stored as empty.
        return Stream.of(knowledgeDys).collect(Collectors.groupingBy(dy -> Objects.toString(dy.getString("indexmethod"), "")));
    }

    public List<VectorResult> searchAnswerTop(List<String> entityNumbers, List<Long> knowledgeIds, String input, int top,
                                              String indexMethod) {
        // The arguments are passed in the order VectorService.search takes them, with indexMethod
        // before the query text.
        return VectorService.search(entityNumbers, knowledgeIds, indexMethod, input, top);
    }

    /**
     * 分数不低于lowScore的前top条命中，文本拼接为回答，附件按命中的文件名取链接
     */
    public Tuple<String, Set<String>> transferVectorResults(List<VectorResult> vectorResults, int top, float lowScore,
                                                           Map<String, List<Map<String, Object>>> attachmentInfos) {
        // The score floor applies before the top limit: scores 0.9, 0.4 and 0.7 with lowScore 0.5
        // keep only 0.9 when top is 1, and 0.9 then 0.7 when top is 5.
        List<VectorResult> hits = vectorResults.stream().filter(result -> result.getScore() >= lowScore)
                .sorted(Comparator.comparing(VectorResult::getScore).reversed()).limit(top).collect(Collectors.toList());
        Set<String> fileUrls = new LinkedHashSet<>(hits.size());
        for (VectorResult hit : hits) {
            // attachmentInfos is keyed by the hit's data id as a string, and only attachments
            // whose name equals the hit's file name contribute. The LinkedHashSet drops repeated
            // urls and keeps first-hit order.
            attachmentInfos.getOrDefault(String.valueOf(hit.getDataId()), List.of()).stream()
                    .filter(attachment -> Objects.equals(attachment.get("name"), hit.getFileName()))
                    .forEach(attachment -> fileUrls.add(String.valueOf(attachment.get("url"))));
        }
        // Texts are joined in score order; with no hits the answer is empty and the url set is
        // empty.
        String answer = hits.stream().map(VectorResult::getText).collect(Collectors.joining("\n"));
        return new Tuple<>(answer, fileUrls);
    }
}
