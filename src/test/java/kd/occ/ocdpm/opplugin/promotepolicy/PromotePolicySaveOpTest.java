/*
 * Runs PromotePolicySaveOp through OperationExample.run on a policy read from the example file
 * before each test. Each test then edits the parsed JSON in place and compares the validator
 * messages, in order, with the expected list. The plug-in works only through its validator, so one
 * run can report several messages at once. The helpers policy, type and row reach into the one
 * bill, its promotion type and its entry rows. cleanPolicy's two edits give the passing baseline,
 * so a change to the example file can shift every expectation here.
 */
package kd.occ.ocdpm.opplugin.promotepolicy;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.OperationExample;

/**
 * Runs PromotePolicySaveOp as the host does, on the README's example policy mended into a clean
 * one, and on variants of it.
 */
public class PromotePolicySaveOpTest {

    /**
     * Shared by the tests that make G1's two ladders collide or differ.
     */
    private static final String OVERLAP = "促销组号G1的阶梯组号S1、阶梯组号S2的阶梯区间有重叠，请重新填写。";

    private static final String LADDERS_DIFFER = "促销组号G1的阶梯组号S1、阶梯组号S2的促销主商品信息不一致，请重新填写。";

    /**
     * Rebuilt by cleanPolicy before each test. Tests change it in place and call cleanPolicy again
     * to restart from the baseline.
     */
    private JsonObject input;

    @Before
    public void cleanPolicy() throws Exception {
        input = json(new String(Files.readAllBytes(Paths.get("examples/promotepolicy.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // With this end time, and a ladder minimum of 20 on row 3 (the S2 main row), the policy
        // passes. The first test sets a later end time and 15 and gets the end-time and overlap
        // messages back, so 15 overlaps S1 and 20 does not.
        row("salescopeentry", 0).addProperty("endtime", "2099-11-30");
        row("entryentity", 2).addProperty("ladderminqty", 20);
    }

    @Test
    public void checksThePolicyOnSaveSubmitAndAuditOnly() throws Exception {
        assertEquals(messages(), run("save"));
        row("salescopeentry", 0).addProperty("endtime", "2100-01-31");
        row("entryentity", 2).addProperty("ladderminqty", 15);
        List<String> expected = messages("销售主体第1行结束时间不能晚于失效日期，请重新调整。", OVERLAP);
        assertEquals(expected, run("save"));
        // The operate key is passed as given: SUBMIT in capitals still runs the checks, while
        // unaudit returns no messages on the same bad data.
        assertEquals(expected, run("SUBMIT"));
        assertEquals(expected, run("audit"));
        assertEquals(messages(), run("unaudit"));
    }

    @Test
    public void typeStateMustBeConfiguredAuditedAndEnabled() throws Exception {
        policy().add("orderscopeentry", new JsonArray());
        // Status B fails, status C with enable 0 fails, and with both blank the type check passes.
        // The empty order scope added above is then what gets reported.
        type().addProperty("status", "B");
        assertEquals(messages("当前促销类型PT-001不是已配置+已审核+可用状态，操作失败。"), run("save"));
        type().addProperty("status", "C");
        type().addProperty("enable", "0");
        assertEquals(messages("当前促销类型PT-001不是已配置+已审核+可用状态，操作失败。"), run("save"));
        type().addProperty("status", "");
        type().addProperty("enable", "");
        assertEquals(messages("请至少填写一行订货对象范围。"), run("save"));
        // cleanPolicy drops the edits above so that removing promotetype is the only fault left.
        cleanPolicy();
        policy().remove("promotetype");
        assertEquals(messages("表头促销政策必填。"), run("save"));
    }

    @Test
    public void headDates() throws Exception {
        row("salescopeentry", 0).remove("starttime");
        row("salescopeentry", 0).remove("endtime");
        // With the scope times removed, only head dates are checked, and the new expiry date is
        // rejected as not later than the effective date.
        policy().addProperty("expirationdate", "2099-01-01");
        assertEquals(messages("失效日期应晚于生效日期，请重新调整。"), run("save"));
        // A window that lies wholly in the past is rejected as expired, so this case depends on
        // the clock at run time.
        policy().addProperty("effectivedate", "2020-01-01");
        policy().addProperty("expirationdate", "2020-06-30");
        assertEquals(messages("当前操作时间已过促销政策的失效时间，操作无效，请重新调整。"), run("save"));
    }

    @Test
    public void saleScope() throws Exception {
        JsonArray scopes = policy().getAsJsonArray("salescopeentry");
        // A bare second row needs a sales channel. Giving it channel 501 is then reported as a
        // duplicate of row 1.
        scopes.add(json("{seq:2}"));
        assertEquals(messages("销售主体第2行销售渠道必填。"), run("save"));
        scopes.set(1, json("{seq:2,salechannel:{id:501}}"));
        assertEquals(messages("销售主体中存在相同的销售渠道。"), run("save"));

        // With promlink 3 the scope is checked by sales organisation instead. Neither row has one,
        // which gives a duplicate message and a required message for row 1 only.
        type().addProperty("promlink", "3");
        assertEquals(messages("销售主体中存在相同的销售组织。", "销售主体第1行销售组织必填。"), run("save"));
        // Row 1 gets a start time but no end time, which is rejected because both must be set
        // together.
        scopes.set(0, json("{seq:1,saleorg:{id:301},starttime:'2099-02-01'}"));
        scopes.set(1, json("{seq:2,saleorg:{id:301}}"));
        assertEquals(messages("销售主体中存在相同的销售组织。", "销售主体第1行的开始时间和结束时间必须同时有值或者无值。"),
                run("save"));
        scopes.remove(1);
        // A start time before the effective date is rejected. A start equal to the end gives the
        // end-after-start message, so equal times fail.
        row("salescopeentry", 0).addProperty("starttime", "2098-12-31");
        row("salescopeentry", 0).addProperty("endtime", "2099-03-01");
        assertEquals(messages("销售主体第1行开始时间应晚于生效日期，请重新调整。"), run("save"));
        row("salescopeentry", 0).addProperty("starttime", "2099-03-01");
        assertEquals(messages("销售主体第1行结束时间应晚于开始时间，请重新调整。"), run("save"));
    }

    @Test
    public void orderScope() throws Exception {
        // Row 3's channel repeats an earlier row's, so both the row-2 blank and the duplicate are
        // reported, in row order.
        policy().getAsJsonArray("orderscopeentry").set(1, json("{seq:2}"));
        assertEquals(messages("【订货对象范围】第2行订货渠道/渠道分类必填。"), run("save"));
        policy().getAsJsonArray("orderscopeentry").add(json("{seq:3,orderchannel:{id:601}}"));
        assertEquals(messages("【订货对象范围】第2行订货渠道/渠道分类必填。", "订货对象范围中第3行与上面分录行客户/客户分类/渠道/渠道分类重复。"),
                run("save"));
    }

    @Test
    public void everyRowNeedsItsGroupAndLadderAndOneMainRow() throws Exception {
        // Each missing group or ladder is reported on its own row, in row order.
        row("entryentity", 0).remove("ladderno");
        row("entryentity", 1).remove("promotiongroupno");
        assertEquals(messages("促销规则第1行阶梯号必填。", "促销规则第2行促销组必填。"), run("save"));
        cleanPolicy();
        // Turning both main rows into gift rows leaves only gift rows, which is rejected once for
        // the whole rule entry.
        row("entryentity", 0).addProperty("rowtype", "2");
        row("entryentity", 2).addProperty("rowtype", "2");
        assertEquals(messages("促销规则里面只有赠品行时不可保存。"), run("save"));
    }

    @Test
    public void groupTimesAndRemarks() throws Exception {
        // A remark on row 4 alone makes G1's remarks disagree.
        row("entryentity", 3).addProperty("remark", "R");
        assertEquals(messages("促销规则中促销组G1，请确保促销组备注内容一致。"), run("save"));
        row("entryentity", 3).remove("remark");
        // The same group times go on every row, then row 3's end time is made to differ. Once the
        // times agree again, every row's start is reported as outside the head dates.
        for (JsonElement row : policy().getAsJsonArray("entryentity")) {
            row.getAsJsonObject().addProperty("prostarttime", "2098-06-01");
            row.getAsJsonObject().addProperty("proendtime", "2099-06-01");
        }
        row("entryentity", 2).addProperty("proendtime", "2099-07-01");
        assertEquals(messages("促销规则中促销组G1，请确保促销组结束时间内容一致。"), run("save"));
        row("entryentity", 2).addProperty("proendtime", "2099-06-01");
        assertEquals(messages("促销规则第1行促销组开始时间需满足表头生效跟失效时间区间。", "促销规则第2行促销组开始时间需满足表头生效跟失效时间区间。",
                "促销规则第3行促销组开始时间需满足表头生效跟失效时间区间。", "促销规则第4行促销组开始时间需满足表头生效跟失效时间区间。"),
                run("save"));
    }

    @Test
    public void fieldsRequiredByTheRuleSettings() throws Exception {
        // Required fields come from the type's rule settings in the store. A zero buy quantity on
        // main rows and a zero gift quantity on gift rows are rejected, and a missing unit is
        // reported for a gift row.
        row("entryentity", 0).addProperty("buyqty", 0);
        row("entryentity", 2).addProperty("buyqty", 0);
        row("entryentity", 1).addProperty("thatgiftqty", 0);
        row("entryentity", 3).remove("unit");
        assertEquals(messages("促销规则第1行主产品行中的字段:购买数量,在促销类型中设置大于0必填。", "促销规则第2行赠品行中的字段:指定品赠送数量,在促销类型中设置大于0必填。",
                "促销规则第3行主产品行中的字段:购买数量,在促销类型中设置大于0必填。", "促销规则第4行赠品行中的计量单位必填。"), run("save"));
        cleanPolicy();
        // Removing items gives two messages for each main row: one for item or category, and one
        // for the item the settings require.
        row("entryentity", 0).remove("item");
        row("entryentity", 2).remove("item");
        assertEquals(messages("促销规则第1行中:当促销类别不为整单且环节为全渠道，商品/商品分类有且必有一必填。", "促销规则第1行主产品行中的字段:商品,在促销类型中设置必填。",
                "促销规则第3行中:当促销类别不为整单且环节为全渠道，商品/商品分类有且必有一必填。", "促销规则第3行主产品行中的字段:商品,在促销类型中设置必填。"),
                run("save"));
        // the whole-order object, known by its id, needs no item
        type().add("promobject", json("{id:1082578038828457984,number:'CXDX0004'}"));
        assertEquals(messages(), run("save"));
        // With the store type's settings rows emptied, the expected message rejects the promotion
        // type itself as illegal.
        input.getAsJsonObject("store").getAsJsonArray("ocdpm_promotetype").get(0).getAsJsonObject()
                .add("entryentity", new JsonArray());
        assertEquals(messages("促销政策中所选的促销类型非法。"), run("save"));
    }

    @Test
    public void strategiesAndTheirNumericFields() throws Exception {
        // Each main row without a strategy is reported, followed by a surplus-gift message for
        // that row's ladder.
        row("entryentity", 0).remove("prostrategy");
        row("entryentity", 2).remove("prostrategy");
        assertEquals(messages("促销规则中第1行中促销策略：必填。", "检测到促销组G1下的阶梯组S1的促销策略没有指定品赠送，但有多余的赠品行，请检查并调整数据。",
                "促销规则中第3行中促销策略：必填。", "检测到促销组G1下的阶梯组S2的促销策略没有指定品赠送，但有多余的赠品行，请检查并调整数据。"),
                run("save"));
        cleanPolicy();
        // A required discounttate setting is added, and a further strategy goes on both main rows.
        // Row 1 has no rate. With row 4 removed, row 3's S2 has no gift row, which the expected
        // message says its strategies call for.
        input.getAsJsonObject("store").getAsJsonArray("ocdpm_promotetype").get(0).getAsJsonObject()
                .getAsJsonArray("entryentity").add(json("{fieldkey:'discounttate',fieldname:'折扣率',require:true}"));
        row("entryentity", 0).getAsJsonArray("prostrategy").add(json("{pkid:3,fbasedataid:{id:43,number:'CXCL0003'}}"));
        row("entryentity", 2).getAsJsonArray("prostrategy").add(json("{pkid:4,fbasedataid:{id:43,number:'CXCL0003'}}"));
        row("entryentity", 2).addProperty("discounttate", 0.8);
        policy().getAsJsonArray("entryentity").remove(3);
        assertEquals(messages("促销规则中第1行中促销策略包含折扣率的情况下，该促销类型规定折扣率大于0必填。",
                "促销规则第3行：同促销组/同促销组同阶梯组下，促销策略包含“指定品赠送/换赠”  时，应存在赠品行。"), run("save"));
    }

    @Test
    public void noLadderGroupsShareCycleFlagsAndStrategies() throws Exception {
        // With laddertype 3 and a distinct item on row 3 the policy saves. The rows of a group
        // must then agree on the cycle flag and strategies and must not repeat item, unit and aux
        // property.
        type().addProperty("laddertype", "3");
        row("entryentity", 2).add("item", json("{id:703}"));
        assertEquals(messages(), run("save"));
        row("entryentity", 2).addProperty("iscycleaccount", true);
        row("entryentity", 2).getAsJsonArray("prostrategy").set(0, json("{pkid:2,fbasedataid:{id:44,number:'CXCL0001'}}"));
        assertEquals(messages("促销规则促销组G1第1行和第3行的本品赠送是否循环不一致。", "促销规则促销组G1中的促销策略不一致，请调整。"), run("save"));
        // Giving row 3 item 701, the same as row 1, brings the duplicate-row message, and the
        // strategy message is no longer expected.
        row("entryentity", 2).add("item", json("{id:701}"));
        assertEquals(messages("促销规则促销组G1第1行和第3行的本品赠送是否循环不一致。", "促销规则促销组G1存在相同的商品+计量单位+辅助属性行。"),
                run("save"));
        // G1 keeps only its first gift row: a group without main rows leaves G2 checked
        cleanPolicy();
        type().addProperty("laddertype", "3");
        for (int index : new int[] {0, 2, 3}) {
            row("entryentity", index).add("promotiongroupno", json("{id:12,number:'G2'}"));
        }
        row("entryentity", 2).add("item", json("{id:703}"));
        // Rows 1, 3 and 4 now sit in G2, so G1 keeps only gift row 2. G2's main rows disagree on
        // minimum buy pieces, 2 against 3.
        row("entryentity", 0).addProperty("minbuypiece", 2);
        row("entryentity", 2).addProperty("minbuypiece", 3);
        assertEquals(messages("促销规则促销组G2第1行和第3行的最小起买份数不一致。"), run("save"));
    }

    @Test
    public void laddersStartAtS1WithoutGaps() throws Exception {
        // Moving rows 3 and 4 to S3 leaves S1 and S3, which is reported as a gap.
        JsonElement s3 = json("{id:23,number:'S3'}");
        row("entryentity", 2).add("ladderno", s3);
        row("entryentity", 3).add("ladderno", s3);
        assertEquals(messages("促销规则促销组G1中阶梯号不连续。"), run("save"));
        // Moving rows 1 and 2 to S2 gives S2 and S3: no gap, but reported as not starting at S1.
        row("entryentity", 0).add("ladderno", json("{id:22,number:'S2'}"));
        row("entryentity", 1).add("ladderno", json("{id:22,number:'S2'}"));
        assertEquals(messages("促销规则促销组G1中阶梯必须从最低阶梯(S1)开始。"), run("save"));
    }

    @Test
    public void laddersHoldTheSameMainRows() throws Exception {
        JsonObject giftS1 = row("entryentity", 1);
        JsonObject giftS2 = row("entryentity", 3);
        // materials A, A, B on S1 against A, B, B on S2: same rows, other counts
        rules(mainRow(1, 1, 1), mainRow(2, 1, 1), mainRow(3, 1, 2), giftS1,
                mainRow(5, 2, 1), mainRow(6, 2, 2), mainRow(7, 2, 2), giftS2);
        assertEquals(messages(LADDERS_DIFFER), run("save"));
        // Each rules call replaces the whole entry. Here S1 has two materials against one on S2,
        // and next each ladder has one material but a different one; both must fail.
        rules(mainRow(1, 1, 1), mainRow(2, 1, 2), giftS1, mainRow(5, 2, 1), giftS2);
        assertEquals(messages(LADDERS_DIFFER), run("save"));
        rules(mainRow(1, 1, 1), giftS1, mainRow(5, 2, 2), giftS2);
        assertEquals(messages(LADDERS_DIFFER), run("save"));
    }

    @Test
    public void exceptionRows() throws Exception {
        JsonArray exceptions = policy().getAsJsonArray("exceptionentry");
        // An exception material with isuseauxpty true needs an exception aux property.
        exceptions.add(json("{seq:2,exceptionmaterial:{id:902,isuseauxpty:true}}"));
        assertEquals(messages("例外商品第2行例外辅助属性必填。"), run("save"));
        // A row with neither exception item nor material is rejected on that row.
        exceptions.set(0, json("{seq:1}"));
        assertEquals(messages("例外商品分录第1行的例外商品/例外物料必填。"), run("save"));
    }

    /**
     * Uses the current input, so whatever edits precede a call are what it checks.
     */
    private List<String> run(String operateKey) throws Exception {
        return OperationExample.run(operateKey, PromotePolicySaveOp.class.getName(), input);
    }

    private JsonObject policy() {
        return input.getAsJsonArray("dataEntities").get(0).getAsJsonObject();
    }

    private JsonObject type() {
        return policy().getAsJsonObject("promotetype");
    }

    private JsonObject row(String entry, int index) {
        return policy().getAsJsonArray(entry).get(index).getAsJsonObject();
    }

    /**
     * Replaces the rule entry with the given rows in the order given; seq values are kept as
     * passed.
     */
    private void rules(JsonElement... rows) {
        JsonArray entry = new JsonArray();
        Arrays.stream(rows).forEach(entry::add);
        policy().add("entryentity", entry);
    }

    /** A main row of group G1 on ladder S{ladder} that names only a material. */
    private static JsonElement mainRow(int seq, int ladder, int material) {
        // The ladder id is 2 followed by the ladder number, so ladder 1 gives id 21 and S1. Every
        // row gets the same priority, unit, buy quantity and strategy.
        return json("{seq:" + seq + ",rowtype:'1',promotiongroupno:{id:11,number:'G1'},ladderno:{id:2" + ladder
                + ",number:'S" + ladder + "'},prioritydetail:{id:31,number:'1'},material:{id:" + material
                + "},unit:{id:801},buyqty:1,prostrategy:[{pkid:1,fbasedataid:{id:41,number:'CXCL0002'}}]}");
    }

    private static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    private static List<String> messages(String... messages) {
        return Arrays.asList(messages);
    }
}
