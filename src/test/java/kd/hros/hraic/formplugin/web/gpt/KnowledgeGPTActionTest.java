/*
 * Seeds knowledge records and their corpus chunks for user 100, person E1 in adminorg 300 at
 * position 400. It then calls KnowledgeGPTAction's knowledge action with an input and checks the
 * map it returns. The tests cover rule conditions stored in ruleconditions_tag, validity dates and
 * the enable flag, ranking with a cap on hits, and the attachment URLs that go with an answer.
 */
package kd.hros.hraic.formplugin.web.gpt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.Store;
import kd.hros.hraic.Host;
import org.junit.jupiter.api.Test;

class KnowledgeGPTActionTest {

    static final LocalDate TODAY = LocalDate.now();

    /** A record valid today only, enabled, empty rule; later keys in extra override. */
    static String item(long id, String extra) {
        // Both dates are TODAY, so the tests rely on both bounds being inclusive.
        return "{id:" + id + ",indexmethod:'hraic_vector',enable:'1',effectivedate:'" + TODAY
                + "',loseeffectivedate:'" + TODAY + "'" + extra + "}";
    }

    static String chunk(long id, String text, String method) {
        return "{entity:'hraic_platformcorpus',dataid:" + id + ",indexmethod:'" + method + "',filename:'" + text
                + ".pdf',text:'" + text + "'}";
    }

    static void load(String items, String chunks, String more) {
        Host.data(100, "{hrpi_person:[{user:100,number:'E1',adminorg:300,position:400}],hraic_knowledge:[" + items
                + "],gptas_corpuschunk:[" + chunks + "]" + more + "}");
    }

    static Map<String, String> ask(String input) {
        Map<String, String> map = new HashMap<>();
        map.put("input", input);
        return new KnowledgeGPTAction().invokeAction("knowledge", map);
    }

    static String rule(String param, String operator, String value) {
        return "{param:'" + param + "',operator:'" + operator + "',value:[" + value + "]}";
    }

    @Test
    void answersFromMatchingKnowledgeWithAttachmentUrls() {
        String att = "{entity:'hraic_platformcorpus',panel:'attachmentpanelap',pk:";
        load(item(500, "") + "," + item(501, ""),
                chunk(500, "annual leave", "hraic_vector") + "," + chunk(501, "annual leave days", "hraic_vector"),
                ",bos_attachment:[" + att + "'500',name:'annual leave.pdf',url:'u500'}," + att
                        + "'500',name:'other.pdf',url:'u0'}," + att + "'501',name:'annual leave days.pdf',url:'u501'}]");
        // Person 100 is in adminorg 300, so only 500's rule holds.
        Store.find(500L).set("ruleconditions_tag", "{conditions:[" + rule("adminorg", "=", "'300'") + "]}");
        Store.find(501L).set("ruleconditions_tag", "{conditions:[" + rule("adminorg", "=", "'301'") + "]}");
        // Only 500's attachment named like the hit's filename is returned; other.pdf under the
        // same pk is left out, and fileUrl is the first URL.
        assertEquals(Map.of("input", "annual leave", "answer", "annual leave", "fileUrls", "[\"u500\"]", "fileUrl",
                "u500"), ask("annual leave"));
    }

    @Test
    void onlyValidEnabledKnowledgeIsSearched() {
        // 502 starts tomorrow, 503 ended yesterday and 504 is disabled, so only 505 can answer.
        load(item(502, ",effectivedate:'" + TODAY.plusDays(1) + "',loseeffectivedate:'2999-12-31'") + ","
                        + item(503, ",effectivedate:'2020-01-01',loseeffectivedate:'" + TODAY.minusDays(1) + "'")
                        + "," + item(504, ",enable:'0'") + "," + item(505, ""),
                chunk(502, "leave", "hraic_vector") + "," + chunk(503, "leave", "hraic_vector") + ","
                        + chunk(504, "leave", "hraic_vector") + "," + chunk(505, "leave", "hraic_vector"), "");
        assertEquals("leave", ask("leave").get("answer"));
        Store.delete("hraic_knowledge", List.of(505L));
        // With no record left the map holds just the input, with no answer key.
        assertEquals(Map.of("input", "leave"), ask("leave"));
    }

    @Test
    void keepsBestHitsAboveLowScoreUpToTopK() {
        load(item(600, "") + "," + item(601, ",indexmethod:'other'"),
                chunk(600, "abcd", "hraic_vector") + "," + chunk(600, "zzzz", "hraic_vector") + ","
                        + chunk(600, "abcdef", "hraic_vector") + "," + chunk(601, "abc", "other") + ","
                        + chunk(601, "abcde", "other"), "");
        // 601's chunks of its own other method are searched too; of five chunks three come back,
        // best first and joined by newlines, with zzzz and abc left out.
        assertEquals("abcdef\nabcde\nabcd", ask("abcdef").get("answer"));
        Store.rows("gptas_corpuschunk").removeIf(chunk -> chunk.getLong("dataid") == 601);
        assertEquals("abcdef\nabcd", ask("abcdef").get("answer"));
    }

    @Test
    void ruleOperatorsAndLogicDecideTheMatch() {
        load(item(500, ""), chunk(500, "leave", "hraic_vector"), "");
        // Person 100 is E1 at position 400 in adminorg 300: rules one and three hold, rule two
        // fails on position and rule four on both terms; a failed rule gives an empty answer, not
        // a missing key.
        Map<String, String> rules = Map.of(
                "{logic:'and',conditions:[" + rule("number", "=", "'E1'") + "," + rule("position", "in", "'401','400'")
                        + "]}", "leave",
                "{logic:'and',conditions:[" + rule("number", "=", "'E1'") + "," + rule("position", "!=", "'400'")
                        + "]}", "",
                "{logic:'or',conditions:[" + rule("adminorg", "in", "'301'") + "," + rule("position", "!=", "'401'")
                        + "]}", "leave",
                "{logic:'or',conditions:[" + rule("adminorg", "=", "'301'") + "," + rule("number", "!=", "'E1'")
                        + "]}", "");
        // Each case sets the rule before asking, so Map.of's unordered iteration does not matter;
        // the rule text names a failing case.
        rules.forEach((rule, answer) -> {
            Store.find(500L).set("ruleconditions_tag", rule);
            assertEquals(answer, ask("leave").get("answer"), rule);
        });
    }
}
