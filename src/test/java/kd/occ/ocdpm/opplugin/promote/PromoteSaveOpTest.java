/*
 * Drives PromoteSaveOp through OperationExample.run and compares the returned message list with
 * the expected one; an empty list means the save went through. Most tests build a one-bill input
 * whose single scheme page, keyed page, holds the given JSON. The fqtyitem tests instead load the
 * example input and edit its views in place. PromoteSaveOp adds no validators of its own, so each
 * message comes from the exception a scheme validator throws during the transaction step, and each
 * expectation holds at most one message.
 */
package kd.occ.ocdpm.opplugin.promote;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.OperationExample;

/**
 * Saves promotions through PromoteSaveOp as the host does: one scheme a test, each rejected for a
 * reason of its own, then the branches the schemes rest on.
 */
public class PromoteSaveOpTest {

    @Test
    public void autoBind() throws Exception {
        // The page has a pick quantity and one item row but no reduction amount, and the rejection
        // names that missing amount.
        assertEquals(messages("捆绑立减金额不能为空,请重新编辑"), save("autobind", "{bindpickqty:2,itementry:[{item:{id:1}}]}"));
    }

    @Test
    public void bindPrice() throws Exception {
        // This page is the same as in autoBind, but bindprice asks for the bundle's total amount
        // instead.
        assertEquals(messages("捆绑组合总金额不能为空,请重新编辑"), save("bindprice", "{bindpickqty:2,itementry:[{item:{id:1}}]}"));
    }

    @Test
    public void famtTicket() throws Exception {
        // One ticket row with a ticket type but intnumber 0 is enough to have rule 1 rejected.
        assertEquals(messages("优惠规则1occ-ocdpm-opplugin_1"),
                save("famtticket", "{ruleentity:[{targetqty:1,fullticketentity:[{ticketstype:{id:1},intnumber:0}]}]}"));
    }

    @Test
    public void famtitem() throws Exception {
        assertEquals(messages("分组Aocc-ocdpm-opplugin_3"),
                save("famtitem", "{targetamount:100,ladentry:[{groupno:'A',pickqty:1,groupitementry:[{itemqty:1}]}]}"));
    }

    @Test
    public void famtpoint() throws Exception {
        assertEquals(messages("优惠规则1occ-ocdpm-opplugin_3"), save("famtpoint",
                "{itementry:[{qty:1}],ruleentity:[{targetamount:100,pointentity:[{pointtypeid:{id:1},pointqty:0}]}]}"));
    }

    @Test
    public void fqtyItem() throws Exception {
        JsonObject input = example();
        // As loaded, the example fails on group 2. Setting that group's pick quantity to 1 is the
        // only edit that makes the save pass, so any other change to the example that starts a
        // failure breaks this test.
        assertEquals(messages("分组2occ-ocdpm-opplugin_2"), save(input));
        page(input, "fqtyitem-rule-2").getAsJsonArray("groupentry").get(1).getAsJsonObject().addProperty("pickqty", 1);
        assertEquals(messages(), save(input));
    }

    @Test
    public void fqtyPoint() throws Exception {
        assertEquals(messages("优惠规则1occ-ocdpm-opplugin_1"),
                save("fqtypoint", "{ruleentity:[{targetqty:1,pointentity:[{pointqty:1}]}]}"));
    }

    @Test
    public void fullAmt() throws Exception {
        assertEquals(messages("优惠规则1occ-ocdpm-opplugin_1"),
                save("fullamt", "{ruleentity:[{targetamount:100,reductionamount:0}]}"));
    }

    @Test
    public void fullCount() throws Exception {
        // Rule 1, at 3 with discount 0.9, passes; the rejection names rule 2, whose discount is 0.
        assertEquals(messages("优惠规则2occ-ocdpm-opplugin_1"),
                save("fullcount", "{ruleentity:[{targetamount:3,discount:0.9},{targetamount:5,discount:0}]}"));
    }

    @Test
    public void fullPoint() throws Exception {
        assertEquals(messages("优惠规则1occ-ocdpm-opplugin_1"), save("fullpoint", "{ruleentity:[{targetamount:100}]}"));
    }

    @Test
    public void fullTicket() throws Exception {
        assertEquals(messages("优惠规则1FullTicketValidator_1"),
                save("fullticket", "{ruleentity:[{targetamount:100,fullticketentity:[{intnumber:1}]}]}"));
    }

    @Test
    public void ladAmt() throws Exception {
        // Only rule 2 leaves out ladtargetamount, and the expected message names rule 2.
        assertEquals(messages("优惠规则2LadAmtValidator_1"),
                save("ladamt", "{ladentry:[{ladtargetqty:1,ladtargetamount:100},{ladtargetqty:2}]}"));
    }

    @Test
    public void ladCount() throws Exception {
        assertEquals(messages("优惠规则1LadCountValidator_1"), save("ladcount", "{ladentry:[{laddiscount:0.9}]}"));
    }

    @Test
    public void pointDisco() throws Exception {
        // With itemselected 2 the item list is checked row by row: row 2 has a discount but no
        // qty, so the message is about row 2's quantity.
        assertEquals(messages("商品清单第2行，选择数量不能为空。"),
                save("pointdisco", "{itemselected:2,itemlistentry:[{discount:0.9,qty:1},{discount:0.8}]}"));
    }

    @Test
    public void bindSchemesCheckRuleGroupsOnlyForItemGroup3() throws Exception {
        // With itemgroup 3 the autobind check looks at ruleentry, so an item entry plus a
        // reduction amount fails. With itemgroup 1 it wants itementry, so rule groups alone fail.
        assertEquals(messages("优惠规则信息不能为空,请重新编辑"),
                save("autobind", "{bindpickqty:2,itemgroup:'3',itementry:[{item:{id:1}}],bindreduceamount:5}"));
        // Group 2 has a pick quantity but no groupitementry rows, and the message names group 2.
        assertEquals(messages("优惠规则分组2AutoBindValidator_2"), save("autobind",
                "{bindpickqty:2,itemgroup:'3',ruleentry:[{groupseqno:1,pickqty:1,groupitementry:[{}]},{groupseqno:2,pickqty:1}]}"));
        assertEquals(messages("商品清单信息不能为空,请重新编辑"), save("autobind",
                "{bindpickqty:2,itemgroup:'1',ruleentry:[{groupseqno:1,pickqty:1,groupitementry:[{}]}],bindreduceamount:5}"));
        String bindPrice = "{bindpickqty:2,itemgroup:'3',bindtotalamount:10,"
                + "ruleentry:[{groupseqno:1,pickqty:1,groupitementry:[{saleqty:1,promotionprice:%s}]}]}";
        // The same bundle fails with a promotion price of 0 and saves with 5.
        assertEquals(messages("优惠规则分组1occ-ocdpm-opplugin_2"), save("bindprice", String.format(bindPrice, 0)));
        assertEquals(messages(), save("bindprice", String.format(bindPrice, 5)));
    }

    @Test
    public void quantityControlRequiresMinimumQuantities() throws Exception {
        String famtitem = "{targetamount:100,isqtycontrol:%s,ladentry:[{groupno:'A',pickqty:1,"
                + "groupitementry:[{itemqty:1,deliverystocktype:'0'}]}]}";
        // With isqtycontrol true the single item row must carry a minimum quantity; with false the
        // same page saves.
        assertEquals(messages("促销方案已做数量控制,请输入最小数量"), save("famtitem", String.format(famtitem, true)));
        assertEquals(messages(), save("famtitem", String.format(famtitem, false)));
        String famtpoint = "{itemgroup:'1',iscontrolqty:%s,itementry:[{qty:1},{qty:0}],"
                + "ruleentity:[{targetamount:100,pointentity:[{pointtypeid:{id:1},pointqty:5}]}]}";
        // famtpoint reads iscontrolqty instead. Under control its second item row, with qty 0, is
        // the one reported.
        assertEquals(messages("商品清单第2occ-ocdpm-opplugin_1"), save("famtpoint", String.format(famtpoint, true)));
        assertEquals(messages(), save("famtpoint", String.format(famtpoint, false)));
        // Adding a ticket type and turning quantity control on still gives the same rule-1 message
        // that fullTicket expects.
        assertEquals(messages("优惠规则1FullTicketValidator_1"), save("fullticket",
                "{isqtycontrol:true,ruleentity:[{targetamount:100,fullticketentity:[{ticketstype:{id:1},intnumber:1}]}]}"));
    }

    @Test
    public void fqtyItemChecksThePromotionAndEachRulePage() throws Exception {
        JsonObject input = example();
        // Removing itemlistentry from the bill fails the bill-level check, which PromoteSaveOp
        // runs before any page check.
        input.getAsJsonArray("dataEntities").get(0).getAsJsonObject().remove("itemlistentry");
        assertEquals(messages("商品清单不能为空,请重新编辑"), save(input));

        input = example();
        // Setting fqtyitem-page's second ladder target quantity to 0 gets rule 2 rejected.
        page(input, "fqtyitem-page").getAsJsonArray("ladentry").get(1).getAsJsonObject().addProperty("ladtargetqty", 0);
        assertEquals(messages("优惠规则2occ-ocdpm-opplugin_1"), save(input));

        input = example();
        // Editing the fqtyitem-rule-2 view changes the outcome, so the fqtyitem validator also
        // reads that view and not only the scheme page. A second item row in its group 1 is
        // rejected on group 1.
        JsonObject group1 = page(input, "fqtyitem-rule-2").getAsJsonArray("groupentry").get(0).getAsJsonObject();
        group1.getAsJsonArray("groupitementry").add(JsonParser.parseString("{itemqty:1,deliverystocktype:'0'}"));
        assertEquals(messages("分组1FqtyItemValidator_22"), save(input));
    }

    @Test
    public void pointDiscoChecksBySelection() throws Exception {
        // itemselected chooses the check: 1 needs allitemdisco, 2 needs item list rows that each
        // have a discount, and 3 saves with nothing else set.
        assertEquals(messages("全部商品折扣不能为空。"), save("pointdisco", "{itemselected:1}"));
        assertEquals(messages(), save("pointdisco", "{itemselected:1,allitemdisco:0.9}"));
        assertEquals(messages("商品选择单据体不能为空。"), save("pointdisco", "{itemselected:2}"));
        assertEquals(messages("商品清单第1行，折扣不能为空。"), save("pointdisco", "{itemselected:2,itemlistentry:[{},{}]}"));
        assertEquals(messages(), save("pointdisco", "{itemselected:3}"));
    }

    /**
     * Wraps the page under the view key page and gives one bill whose schemepageid points at it,
     * so PromoteSaveOp's session lookup finds that page.
     */
    private static List<String> save(String scheme, String page) throws Exception {
        return save(JsonParser.parseString("{views:{page:" + page + "},dataEntities:[{promotescheme:'" + scheme
                + "',schemepageid:'page'}]}").getAsJsonObject());
    }

    private static List<String> save(JsonObject input) throws Exception {
        return OperationExample.run("save", PromoteSaveOp.class.getName(), input);
    }

    /** The README's FqtyItem example. */
    private static JsonObject example() throws Exception {
        byte[] json = Files.readAllBytes(Paths.get("examples/promote-fqtyitem.json"));
        return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject page(JsonObject input, String pageId) {
        return input.getAsJsonObject("views").getAsJsonObject(pageId);
    }

    private static List<String> messages(String... messages) {
        return Arrays.asList(messages);
    }
}
