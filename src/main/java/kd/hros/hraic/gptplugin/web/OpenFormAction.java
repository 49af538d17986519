/*
 * Handles GPT actions that surface HR forms. parse_knowledge_content turns knowledge chunks into
 * form descriptors the user may open, and filter_result trims those forms and the menu entries to
 * a configured count. auto_open_form and create_form_link turn the descriptors into bizAction
 * links. The steps pass data as JSON strings in the param map, so the bill_form_json written by
 * one step is what the next step reads. Unknown actions get an empty map.
 */
package kd.hros.hraic.gptplugin.web;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.gpt.IGPTAction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hros.hraic.gpt.form.FormParamDTO;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 打开单据详情页
 */

public class OpenFormAction implements IGPTAction {

  private static final Log LOG = LogFactory.getLog(OpenFormAction.class);


  @Override
  public Map<String, String> invokeAction(String action, Map<String, String> params) {
    LOG.info("OpenFormAction begin.action:{},params:{}", action, params);
    Map<String, String> result;
    switch (action) {
      // 自动打开动作 和 生成动作连接 入参一样
      case "auto_open_form":
      // Both actions share one builder; the action name only decides the open flag on each link.
      case "create_form_link":
        result = createFormLink(params, action);
        break;
      case "parse_knowledge_content":
        // 知识库的单据 和菜单 先取下来，解析完拼接返回
        result = parseKnowledgeContent(params);
        break;
      case "filter_result":
        // 同时存在表单和菜单 需要按照逻辑去过滤
        result = filterResult(params);
        break;
      default:
        result = new HashMap<>(0);
        break;
    }
    LOG.info("OpenFormAction end.action:{},result:{},", action, result);
    return result;
  }

  /**
   * 根据数量去过滤单据和菜单
   */
  private Map<String, String> filterResult(Map<String, String> params) {
    Map<String, String> resultMap = new HashMap<>(4);

    // The count is the total number of slots shared by forms and menus.
    int menuCount = getMenuCount(params);
    String billFormJsonStr = params.get("bill_form_in");
    String inputFormName = params.get("form_name");
    List<FormParamDTO> billFormList = new ArrayList<>(0);
    List<Object> filterMenuList = new ArrayList<>(0);
    if (StringUtils.isNotEmpty(billFormJsonStr)) {
      billFormList = JSONArray.parseArray(billFormJsonStr, FormParamDTO.class);
    }
    // An exact form-name match wins outright: only that one form is returned, with an empty menu
    // list, and the count is not applied.
    for (FormParamDTO formParamDTO : billFormList) {
      String formName = formParamDTO.getFormName();
      // 判断是不是一样的 一样 就给一样的 如果存在，过滤之
      if (StringUtils.isNotEmpty(inputFormName) && inputFormName.equals(formName)) {
        // 只取一条
        List<FormParamDTO> newbillFormList = new ArrayList<>(10);
        newbillFormList.add(formParamDTO);
        resultMap.put("bill_form_json", SerializationUtils.toJsonString(newbillFormList));
        resultMap.put("filter_menu_json", SerializationUtils.toJsonString(filterMenuList));
        return resultMap;
      }
    }
    // Forms fill the slots first. Example with menuCount 3: five forms leave three forms and no
    // menus, while one form and five menus leave one form and two menus.
    if (billFormList.size() > menuCount) {
      // 知识库返回的单据多于配置数量，单据 0~menuCount
      billFormList = billFormList.subList(0, menuCount);
    } else {
      // 菜单需要补齐
      String filterMenuJsonStr = params.get("menu_in");
      if (StringUtils.isNotEmpty(filterMenuJsonStr)) {
        filterMenuList = JSONArray.parseArray(filterMenuJsonStr);
        // 再次过滤菜单
        menuCount = menuCount - billFormList.size();
        if (filterMenuList.size() > menuCount) {
          filterMenuList = filterMenuList.subList(0, menuCount);
        }
      }
    }
    resultMap.put("bill_form_json", SerializationUtils.toJsonString(billFormList));
    resultMap.put("filter_menu_json", SerializationUtils.toJsonString(filterMenuList));
    return resultMap;
  }

  private int getMenuCount(Map<String, String> params) {
    String menuCount = params.get("menu_count");
    // A missing, non-integer or non-positive menu_count falls back to three slots.
    return NumberUtils.isCreatable(menuCount) && NumberUtils.toInt(menuCount) > 0 ? NumberUtils.toInt(menuCount) : 3;
  }

  /**
   * 解析知识库内容
   */
  private Map<String, String> parseKnowledgeContent(Map<String, String> params) {
    Map<String, String> resultMap = new HashMap<>(2);

    List<FormParamDTO> billFormList = new ArrayList<>(10);
    String knowledgeContentJson = params.get("knowledge_content");
    List<Map<String, Object>> knowledgeContentList =
        SerializationUtils.fromJsonString(knowledgeContentJson, ArrayList.class);
    for (Map<String, Object> chunkMap : knowledgeContentList) {
      Object chunk = chunkMap.get("chunk");
      // Entries without a chunk carry nothing to parse and are skipped.
      if (HRObjectUtils.isEmpty(chunk)) {
        continue;
      }
      // 取 chunk，解析
      String chunkStr = chunk.toString();
      // Fields are pipe-separated in the fixed order listed below, so changing the order in the
      // knowledge text shifts every field read here.
      String[] chunks = chunkStr.split("\\|", -1);
      // 总计 9个元素
      // formname|intention|questions|description|appid|formid|permItem|title|remark
      if (chunks.length < 9) {
        // 异常数据跳过
        continue;
      }
      String formName = chunks[0];
      String intention = chunks[1];
      String questions = chunks[2];
      String description = chunks[3];
      String appId = chunks[4];
      String formId = chunks[5];
      // view or edit
      String perm = chunks[6];
      String title = chunks[7];
      // 可能为空
      String remark = chunks[8] == null ? "" : chunks[8];

      // Without an app id, a form id and a title no link can be built, so such chunks are dropped.
      if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(formId) || StringUtils.isEmpty(title)) {
        continue;
      }

      // 校验点的权限，如果校验不过跳过
      if (!checkPerm(appId, formId, perm)) {
        continue;
      }

      FormParamDTO formParamDTO =
          new FormParamDTO(formName, intention, questions, description, formId, null, appId, title, false, remark);

      billFormList.add(formParamDTO);
    }
    resultMap.put("bill_form_json", SerializationUtils.toJsonString(billFormList));
    return resultMap;
  }

  private boolean checkPerm(String appId, String formId, String perm) {
    long currUserId = RequestContext.get().getCurrUserId();
    boolean isSuperUser = PermissionServiceHelper.isSuperUser(currUserId);
    // Super users pass without any permission item check.
    if (isSuperUser) {
      return true;
    }
    // The item id is one of two fixed values, picked by whether perm is exactly "view"; any other
    // text, including an empty one, selects the second.
    String permItem = "view".equals(perm) ? "47150e89000000ac" : "47156aff000000ac";
    return PermissionServiceHelper.checkPermission(currUserId, appId, formId, permItem);
  }

  /**
   * 生成动作链接
   */
  private Map<String, String> createFormLink(Map<String, String> params, String action) {
    Map<String, String> result = new HashMap<>(4);
    String billFormJsonStr = params.get("bill_form_json");

    int menuCount = getMenuCount(params);

    List<FormParamDTO> billFormDTOList = JSONArray.parseArray(billFormJsonStr, FormParamDTO.class);
    // index is shared by both loops, so numbering continues where the real forms stop and exactly
    // menuCount keys, starting at form_link1, are written.
    int index = 1;
    // At most menuCount forms become real links; for example, menuCount 3 with two forms gives
    // form_link1 and form_link2 from the forms and form_link3 as a placeholder.
    for (; index <= billFormDTOList.size() && index <= menuCount; index++) {
      FormParamDTO billFormDTO = billFormDTOList.get(index - 1);
      billFormDTO.setAutoOpen("auto_open_form".equals(action));
      String gaiParams = getGaiParams(billFormDTO);
      // title and remark are placed directly into the URL next to gaiParams, not inside the
      // gaiParams JSON.
      result.put("form_link" + index, String.format(
          "bizAction://currentPage?gaiShow=0&selectedProcessNumber=processNumber&gaiAction=showBillForm&gaiParams=%1$s&open=%2$s&title=%3$s&remark=%4$s&iconType=web&method=bizAction",
          gaiParams, billFormDTO.isAutoOpen(), billFormDTO.getTitle(), billFormDTO.getRemark()));
    }
    // 不足补充默认值
    for (; index <= menuCount; index++) {
      // Placeholder links carry empty ids and hide=true so that every numbered slot still has a
      // value.
      result.put("form_link" + index,
          "bizAction://currentPage?gaiShow=0&selectedProcessNumber=processNumber&gaiAction=showBillForm&gaiParams= "
              + "{\"appId\":\"\",\"billFormId\":\" \",\"billPkId\":\" \",\"menuId\":\"\"}"
              + "&title=&iconType=web&method=bizAction&hide=true");
    }
    return result;
  }

  /**
   * gaiParams holds the open-form target: a fixed HRAIC source key plus the descriptor's form,
   * record, app and menu ids, serialized with fastjson.
   */
  private String getGaiParams(FormParamDTO billFormDTO) {
    Map<String, String> openFormMap = new HashMap<>(8);

    openFormMap.put("sourceKey", "HRAIC");
    openFormMap.put("billFormId", billFormDTO.getBillFormId());
    openFormMap.put("billPkId", billFormDTO.getBillPkId());

    openFormMap.put("appId", billFormDTO.getAppId());
    openFormMap.put("menuId", billFormDTO.getMenuId());
    return JSON.toJSONString(openFormMap);
  }

}
