/*
 * Answers a knowledge-base question for the current person. It loads knowledge records that are
 * valid today and enabled, keeps those whose rule-condition tag matches the person's profile, then
 * runs a top-k vector search over each index method's corpus. Search hits and attachment info from
 * every index method are pooled. They are turned into one answer text plus a set of file links,
 * which are written back into the same map the caller passed in.
 */
package kd.hros.hraic.formplugin.web.gpt;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.business.service.HrpiService;
import kd.hros.hraic.business.service.KnowledgeService;
import kd.hros.hraic.business.service.PlatformCorpusService;
import kd.hros.hraic.business.service.RuleConditionService;
import kd.hros.hraic.util.ControlUtils;
import kd.hros.hraic.util.ObjectUtils;

/**
 * 查询知识库
 */
public class KnowledgeGPTAction implements IGPTAction {

    private static final Log LOGGER = LogFactory.getLog(KnowledgeGPTAction.class);

    @Override
    public Map<String, String> invokeAction(String action, Map<String, String> map) {
        LOGGER.info("KnowledgeGPTAction, action:{} , map:{}", action, SerializationUtils.toJsonString(map));

        // The question text arrives under "input" and is passed unchanged to every vector search
        // below.
        String input = map.get("input");
        // Truncating to the day makes the validity window inclusive at both ends, so a record
        // whose effective or expiry date is today still passes.
        Date today = HRDateTimeUtils.truncateDate(new Date());
        QFilter qFilter = new QFilter("effectivedate", "<=", today);
        qFilter.and(new QFilter("loseeffectivedate", ">=", today));
        qFilter.and(new QFilter("enable", "=", '1'));


        DynamicObject[] knowledgeDys = KnowledgeRepository.getInstance().queryKnowledges("ruleconditions_tag", new QFilter[]{qFilter});

        if (ObjectUtils.isEmpty(knowledgeDys)) {
            // With no valid records the caller's map is returned as it came, so no "answer" key is
            // added.
            return map;
        }

        List<Long> bizKnowledgeIds = new ArrayList<>(knowledgeDys.length);
        // Built once so that every record's conditions are matched against the same person data.
        Map<String, Object> personInfo = HrpiService.getInstance().buildParamsForMatch();
        for (DynamicObject knowledgeDy : knowledgeDys) {
            String ruleconditions = knowledgeDy.getString("ruleconditions_tag");
            // Records that fail the match are dropped here and never searched; if none match, the
            // id list is empty and nothing is searched.
            if (RuleConditionService.getInstance().match(ruleconditions, personInfo)) {
                bizKnowledgeIds.add(knowledgeDy.getLong("id"));
            }
        }

        LOGGER.info("bizKnowledgeIds:{}", bizKnowledgeIds);

        final Map<String, String> indexmethodEntityMap = KnowledgeService.getInstance().getIndexmethodEntityMap();
        // 知识对应的语料Map<indexmethod,List<Knowledge>>
        Map<String, List<DynamicObject>> corpusIdMap = PlatformCorpusService.getInstance().getPlatformCorpusIdMap(bizKnowledgeIds, "id");

        // topk and lowscore are read from the default values of those fields on the
        // hraic_knowledge form, so changing the defaults there changes every search.
        int top = ObjectUtils.getIntValOfObject(ControlUtils.getFieldDefValue("hraic_knowledge", "topk"));
        float lowScore = ObjectUtils.getFloatValOfObject(ControlUtils.getFieldDefValue("hraic_knowledge", "lowscore"));
        List<VectorResult> vectorResultAll = new ArrayList<>();
        Map<String, List<Map<String, Object>>> attachmentInfosAll = new HashMap<>(knowledgeDys.length);
        for (Map.Entry<String, List<DynamicObject>> entry : corpusIdMap.entrySet()) {
            String indexMethod = entry.getKey();
            List<Long> knowledgeIds = entry.getValue().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
            // An index method with no entity mapping falls back to hraic_platformcorpus.
            String entityNumber = indexmethodEntityMap.getOrDefault(indexMethod, "hraic_platformcorpus");
            List<VectorResult> vectorResults = PlatformCorpusService.getInstance().searchAnswerTop(Lists.newArrayList(entityNumber), knowledgeIds, input, top, indexMethod);
            if (ObjectUtils.isNotEmpty(vectorResults)) {
                vectorResultAll.addAll(vectorResults);
            }
            // Attachments are looked up per entity; because of putAll, a key returned for two
            // index methods keeps only the value from the later loop pass.
            Map<String, List<Map<String, Object>>> attachmentInfos = AttachmentServiceHelper.getAttachments(entityNumber, knowledgeIds.toArray(), "attachmentpanelap", true);
            if (ObjectUtils.isNotEmpty(attachmentInfos)) {
                attachmentInfosAll.putAll(attachmentInfos);
            }
        }

        // 获取回答
        Tuple<String, Set<String>> tuple = PlatformCorpusService.getInstance().transferVectorResults(vectorResultAll, top, lowScore, attachmentInfosAll);
        // The pooled hits from all index methods go through one transfer step together with top,
        // lowScore and the attachment info; its first item is the answer text.
        map.put("answer", tuple.item1);

        // 获取文件链接，不做展示直接返回数据
        if (ObjectUtils.isNotEmpty(tuple.item2)) {
            // All links are kept as a JSON array under fileUrls, while fileUrl holds only
            // whichever link the set yields first.
            map.put("fileUrls", JSON.toJSONString(tuple.item2));
            map.put("fileUrl", new ArrayList<>(tuple.item2).get(0));
        }
        return map;
    }
}
