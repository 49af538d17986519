/*
 * Feeds pipe-separated knowledge chunks to OpenFormAction and follows them through its actions.
 * parse_knowledge_content turns chunks into bill_form_json, keeping only forms the user may open.
 * filter_result picks forms and then menus up to a count. create_form_link and auto_open_form turn
 * the forms into form_linkN links. Chunk fields run form name, intention, questions, description,
 * app id, form id, action (view or edit), title and remark.
 */
package kd.hros.hraic.gptplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.hros.hraic.Host;

import org.junit.jupiter.api.Test;

class OpenFormActionTest {

  private static final String MENUS = "[{id:'m1'},{id:'m2'},{id:'m3'},{id:'m4'}]";

  private static Map<String, String> run(String action, String... kv) {
    return new OpenFormAction().invokeAction(action, Host.params(kv));
  }

  /** Parses chunks as user 100 (see data) and returns the bill_form_json. */
  private static String parse(boolean superUser, String... chunks) {
    // User 100 gets one grant on a1/f1 and one on a2/f2; a super user is not held to them.
    Host.data(100, "{bos_user:[{id:100,superuser:" + superUser + "}],perm_grant:["
        + "{user:100,appid:'a1',formid:'f1',permitem:'47150e89000000ac'},"
        + "{user:100,appid:'a2',formid:'f2',permitem:'47156aff000000ac'}]}");
    JSONArray content = new JSONArray();
    for (String chunk : chunks) {
      content.add(new JSONObject().fluentPut("chunk", chunk));
    }
    // A last element without a chunk rides along on every parse and must give no form.
    content.add(new JSONObject());
    return run("parse_knowledge_content", "knowledge_content", content.toJSONString()).get("bill_form_json");
  }

  /**
   * Builds n forms F0 to Fn-1 on a1/f1, titled T0 onward with remark r, parsed as super user so
   * none drops.
   */
  private static String forms(int n) {
    String[] chunks = new String[n];
    for (int i = 0; i < n; i++) {
      chunks[i] = "F" + i + "|i|q|d|a1|f1|view|T" + i + "|r";
    }
    return parse(true, chunks);
  }

  private static String names(String json) {
    return String.join(",", JSON.parseArray(json).stream().map(o -> ((JSONObject) o).getString("formName")).toList());
  }

  @Test
  void parseKeepsPermittedFormsAndEmptyRemark() {
    // The a1/f1 grant lets F1 view but not F3 edit, the a2/f2 grant lets F2 edit but not F4 view,
    // and a3 has no grant; F2's trailing empty remark stays empty.
    JSONArray res = JSON.parseArray(parse(false, "F1|in|qs|ds|a1|f1|view|T1|r1", "F2|i|q|d|a2|f2|edit|T2|",
        "F3|i|q|d|a1|f1|edit|T3|r", "F4|i|q|d|a2|f2|view|T4|r", "F5|i|q|d|a3|f3|view|T5|r"));
    assertEquals(2, res.size());
    JSONObject f1 = res.getJSONObject(0);
    assertEquals("F1,in,qs,ds,a1,f1,T1,r1,false", String.join(",", f1.getString("formName"), f1.getString("intention"),
        f1.getString("questions"), f1.getString("description"), f1.getString("appId"), f1.getString("billFormId"),
        f1.getString("title"), f1.getString("remark"), f1.getString("autoOpen")));
    assertEquals("F2", res.getJSONObject(1).getString("formName"));
    assertEquals("", res.getJSONObject(1).getString("remark"));
  }

  @Test
  void parseSkipsBrokenChunksAndSuperUserNeedsNoGrant() {
    // F1 lacks the remark field, and F2 to F4 have an empty app id, form id or title, so all four
    // drop; F5 has no grant and stays only for the super user.
    String[] chunks = {"F1|i|q|d|a1|f1|view|T1", "F2|i|q|d||f1|view|T2|r", "F3|i|q|d|a1||view|T3|r",
        "F4|i|q|d|a1|f1|view||r", "F5|i|q|d|a9|f9|edit|T5|r"};
    assertEquals("F5", names(parse(true, chunks)));
    assertEquals("", names(parse(false, chunks)));
  }

  @Test
  void filterGivesFormsFirstThenMenusUpToCount() {
    // Forms come first and menus fill the rest of menu_count: 3 forms leave no room, 1 form leaves
    // 2 menus, and 4 forms are cut to 2.
    Map<String, String> res = run("filter_result", "bill_form_in", forms(3), "menu_in", MENUS, "menu_count", "3");
    assertEquals("F0,F1,F2", names(res.get("bill_form_json")));
    assertEquals("[]", res.get("filter_menu_json"));
    res = run("filter_result", "bill_form_in", forms(1), "menu_in", MENUS, "menu_count", "3");
    assertEquals("F0", names(res.get("bill_form_json")));
    assertEquals(2, JSON.parseArray(res.get("filter_menu_json")).size());
    res = run("filter_result", "bill_form_in", forms(4), "menu_in", MENUS, "menu_count", "2");
    assertEquals("F0,F1", names(res.get("bill_form_json")));
    assertEquals("[]", res.get("filter_menu_json"));
  }

  @Test
  void filterExactNameWinsAndCountDefaultsToThree() {
    String in = forms(5);
    // An exact name match returns that form alone, with no menus.
    Map<String, String> res = run("filter_result", "bill_form_in", in, "menu_in", MENUS, "menu_count", "1",
        "form_name", "F3");
    assertEquals("F3", names(res.get("bill_form_json")));
    assertEquals("[]", res.get("filter_menu_json"));
    // F matches no name exactly, and a missing, zero, negative or non-numeric count falls back to
    // 3.
    for (String count : new String[] {null, "0", "-2", "x"}) {
      res = run("filter_result", "bill_form_in", in, "menu_count", count, "form_name", "F");
      assertEquals("F0,F1,F2", names(res.get("bill_form_json")), count);
    }
  }

  @Test
  void createFormLinkBuildsLinksThenHiddenPlaceholders() {
    String in = run("filter_result", "bill_form_in", forms(2), "menu_count", "4").get("bill_form_json");
    Map<String, String> res = run("create_form_link", "bill_form_json", in, "menu_count", "4");
    assertEquals(4, res.size());
    for (int i = 1; i <= 2; i++) {
      String link = res.get("form_link" + i);
      // gaiParams= is 10 characters, so the JSON runs from just after it up to &open=.
      JSONObject gai = JSON.parseObject(link.substring(link.indexOf("gaiParams=") + 10, link.indexOf("&open=")));
      assertEquals("f1", gai.getString("billFormId"));
      assertEquals("a1", gai.getString("appId"));
      assertEquals("HRAIC", gai.getString("sourceKey"));
      // Links count from 1 and forms from 0, hence T(i-1).
      assertTrue(link.contains("&open=false&title=T" + (i - 1) + "&remark=r&"), link);
      assertFalse(link.contains("hide=true"));
    }
    for (int i = 3; i <= 4; i++) {
      assertTrue(res.get("form_link" + i).endsWith("&hide=true"));
    }
  }

  @Test
  void autoOpenSetsOpenAndDefaultsCountToThree() {
    // Without menu_count only 3 of the 4 forms get links, each with open=true.
    Map<String, String> res = run("auto_open_form", "bill_form_json", forms(4));
    assertEquals(3, res.size());
    for (int i = 1; i <= 3; i++) {
      assertTrue(res.get("form_link" + i).contains("&open=true&title=T" + (i - 1) + "&"));
    }
    assertNull(res.get("form_link4"));
    assertTrue(run("other").isEmpty());
  }
}
