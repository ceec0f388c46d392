/*
 * Validates a promotion policy document on the save, submit and audit operations, adding localized
 * error messages to each entity that breaks a rule. validate first requires the chosen promotion
 * type to be in status C and enabled, then runs the header, sales scope, order scope, rule detail
 * and exception entry checks in that order, each reading the same entity and reporting on its own.
 * The rule detail check is a chain of gates that return early on failure, so later helpers can
 * assume that earlier ones held, such as every row having a promotion group and, when ladders are
 * used, a ladder number. Rows are grouped by promotion group number and, with ladders, also by
 * ladder number, and most duplicate checks compare a group's row count with its count of distinct
 * keys. Which fields are required comes from rule settings loaded per promotion type through
 * OcdpmPromotePolicyHelper.
 */
package kd.occ.ocdpm.opplugin.promotepolicy.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocdpm.business.promotion.OcdpmPromotePolicyHelper;
import kd.occ.ocdpm.common.enums.PromoteLadderType;
import kd.occ.ocdpm.common.enums.PromoteLinkEnum;
import kd.occ.ocdpm.common.enums.PromotionRowTypeEnum;

/**
 * 保存校验器
 */
public class PromotePolicySaveValidator extends AbstractValidator {

	/**
	 * 购赠控制必填字段
	 */
	protected static final String[] GiftControlBaseFields =
			{"promotiongroupno", "ladderno", "rowtype", "pggroupno", "typeingroup", "isthatcycleaccount", "typebetgroup"};
	/**
	 * 购赠控制的数字字段
	 */
	protected static final String[] GiftControlDigitalFields = {"thatgiftqty", "thatgiftexcprice"};

	/**
	 * 商品控制的必填字段
	 */
	protected static final String[] ProductControlBaseFields =
			{"promotiongroupno", "ladderno", "rowtype", "pggroupno", "auxpty", "procondition", "prostrategy",
					"prostarttime", "proendtime", "remark", "item", "itemclass", "material", "materialgroup",
					"unit"};
	/**
	 * 商品控制的数字字段
	 */
	protected static final String[] ProductControlDigitalFields =
			{"buyqty", "buyamount", "buymutiple", "minlimitqty", "minlimitamount", "minbuypiece", "ladderminamount",
					"ladderminbase", "ladderminqty", "laddermaxamount", "laddermaxbase", "laddermaxqty"};
	/**
	 * 整单促销对象不校验的商品控制字段
	 */
	protected static final String[] ProductControlFieldsTotal =
			{"item", "itemclass", "material", "materialgroup", "unit"};

	/**
	 * Ladder upper-bound fields that the main-row required check skips under the TOPLADDER ladder
	 * type, but only for a row that isTopLadder reports as the highest ladder in its promotion
	 * group, since that ladder has no upper limit to fill.
	 */
	protected static final String[] ProductControlFieldsTopLadder =
			{"laddermaxamount", "laddermaxbase", "laddermaxqty"};

	/**
	 * 判断购赠结构一致的字段
	 */
	protected static final String[] structureCompareFields =
			{"pggroupno", "itemclass", "item", "material", "materialgroup", "unit", "auxpty"};

	/**
	 * 最高阶梯
	 */
	private static final String TOPLADDER = PromoteLadderType.TOPLADDER.getValue();
	/**
	 * 阶梯
	 */
	private static final String SIMPLELADDER = PromoteLadderType.LADDER.getValue();
	/**
	 * 无阶梯
	 */
	private static final String NOLADDER = PromoteLadderType.NOLADDER.getValue();
	/**
	 * 主商品
	 */
	private static final String MAIN_ROW = PromotionRowTypeEnum.mainRow.getValue();
	/**
	 * 赠品行
	 */
	private static final String GIFT_ROW = PromotionRowTypeEnum.giftRow.getValue();
	/**
	 * 渠道到渠道
	 */
	private static final String CHANNELTOCHANNEL = PromoteLinkEnum.CHANNELTOCHANNEL.getValue();
	/**
	 * 供应链
	 */
	private static final String SCM = PromoteLinkEnum.SCM.getValue();

	/**
	 * 渠道到供应链
	 */
	private static final String CHANNELTOSCM = PromoteLinkEnum.CHANNELTOSCM.getValue();

	/**
	 * Strategy number that, when present on a main row, makes a required thisgiftqty value greater
	 * than zero mandatory.
	 */
	private static final String BPZS_STRATEGY = "CXCL0001";

	/**
	 * Strategy number whose presence on a main row requires a gift row in the same promotion group
	 * (or group and ladder) through checkAppointAndGift, and whose absence forbids one through
	 * checkNoAppointAndGift.
	 */
	private static final String ZDPZS_STRATEGY = "CXCL0002";

	/**
	 * Strategy number that makes a required discounttate value greater than zero mandatory on the
	 * main row.
	 */
	private static final String ZKL_STRATEGY = "CXCL0003";

	/**
	 * Strategy number that makes a required fixeddisctamount value greater than zero mandatory on
	 * the main row.
	 */
	private static final String ZDZKE_STRATEGY = "CXCL0004";

	/**
	 * Strategy number that makes a required pricedisctamt value greater than zero mandatory on the
	 * main row.
	 */
	private static final String DJZKE_STRATEGY = "CXCL0005";

	/**
	 * Strategy number that makes a required totaldiscount value greater than zero mandatory on the
	 * main row.
	 */
	private static final String ZDZKL_STRATEGY = "CXCL0006";

	/**
	 * Strategy number that makes a required prounitprice value greater than zero mandatory on the
	 * main row.
	 */
	private static final String CXDJ_STRATEGY = "CXCL0007";

	/**
	 * Promotion object number under which main rows also need auxiliary properties for materials
	 * that use them, and under which rows sharing promotion group, ladder (when laddered) and
	 * pggroupno are reported as duplicates.
	 */
	private static final String ZDCPZH_OBJECT = "CXDX0002";

	/**
	 * Promotion object number under which product dimension fields are skipped in the
	 * required-field check and each promotion group (or group and ladder) may hold at most one
	 * main row.
	 */
	private static final String ZD_OBJECT = "CXDX0004";


	/**
	 * Entry point called by the platform for the current operation; only the save, submit and
	 * audit keys, compared ignoring case, trigger checks, and any other key leaves every entity
	 * unchecked.
	 */
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// A null or empty batch has nothing to report, so the method ends before reading the
		// operation key.
		if (dataEntities == null || dataEntities.length <= 0) {
			return;
		}

		String key = this.getOperateKey();
		if (key.equalsIgnoreCase("save")
				|| key.equalsIgnoreCase("submit")
				|| key.equalsIgnoreCase("audit")) {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				DynamicObject promotePolicy = dataEntity.getDataEntity();
				DynamicObject promoteType = promotePolicy.getDynamicObject("promotetype");
				if (null != promoteType) {
					// 保存、提交、审核均需要满足【已配置+已审核+可用】状态，才可以进行操作
					String status = promoteType.getString("status");
					String enable = promoteType.getString("enable");
					// An empty status or enable value passes this test; only a non-empty value
					// other than C, or other than 1, fails. For example status C with enable 0
					// fails, while an empty status with enable 1 passes.
					if ((!status.isEmpty() && !status.equalsIgnoreCase("C"))
							|| (!enable.isEmpty() && !enable.equalsIgnoreCase("1"))) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager.loadKDString("当前促销类型%s不是已配置+已审核+可用状态，操作失败。",
												"PromotePolicySaveValidator_0", "occ-ocdpm-opplugin"),
										promoteType.getString("number")));
						// A rejected promotion type stops all further checks for this entity only;
						// the loop goes on with the next entity.
						continue;
					}
				}
				// The five checks run in sequence and none of them stops the others, so one entity
				// can collect messages from header, sales scope, order scope, rule and exception
				// entries at once.
				checkPromotePolicyHeadInfo(dataEntity, promotePolicy);
				checkPromotePolicySaleEntity(dataEntity, promotePolicy);
				checkPromotePolicyOrderEntity(dataEntity, promotePolicy);
				checkPromotePolicyRuleDetailEntityNew(dataEntity, promotePolicy);
				checkExcGiftEntity(dataEntity, promotePolicy);
			}
		}
	}

	/**
	 * Runs the exception entry checks; the auxiliary property check is reached only when every
	 * exception row has an item or a material, because checkExcItem returns false as soon as any
	 * row lacks both.
	 */
	private void checkExcGiftEntity(ExtendedDataEntity dataEntity, DynamicObject promotePolicy) {
		DynamicObjectCollection giftEntrys = promotePolicy.getDynamicObjectCollection("exceptionentry");

		if (!checkExcItem(dataEntity, giftEntrys)) {
			return;
		}

		if (!checkExcAuxpty(dataEntity, giftEntrys)) {
			return;
		}
	}


	/**
	 * 校验例外商品是否存在
	 */
	private boolean checkExcItem(ExtendedDataEntity dataEntity, DynamicObjectCollection giftEntrys) {

		boolean check = true;

		// Visits every row rather than stopping at the first gap, so each row missing both
		// exceptionitem and exceptionmaterial gets its own message before false is returned.
		for (DynamicObject obj : giftEntrys) {

			int seq = obj.getInt("seq");

			Object item = obj.get("exceptionitem");

			Object material = obj.get("exceptionmaterial");

			if (item == null && material == null) {
				check = false;
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("例外商品分录第%d行的例外商品/例外物料必填。",
								"PromotePolicySaveValidator_1",
								"occ-ocdpm-opplugin"), seq));
			}
		}

		return check;
	}

	private boolean checkExcAuxpty(ExtendedDataEntity dataEntity, DynamicObjectCollection giftEntrys) {

		boolean check = true;

		for (DynamicObject row : giftEntrys) {
			DynamicObject material = row.getDynamicObject("exceptionmaterial");
			Object auxpty = row.get("exceptionauxpty");
			// Only a material whose isuseauxpty flag is set makes exceptionauxpty required; rows
			// with no material or with the flag off are skipped.
			if (material != null && material.getBoolean("isuseauxpty")) {
				if (auxpty == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("例外商品第%d行例外辅助属性必填。",
									"PromotePolicySaveValidator_2",
									"occ-ocdpm-opplugin"), row.getInt("seq")));
				}
			}

		}


		return check;

	}

	/**
	 * 重构-处理促销规则分录
	 */
	private void checkPromotePolicyRuleDetailEntityNew(ExtendedDataEntity dataEntity,
													   DynamicObject promotePolicy) {
		// 校验促销规则分录 内部内容是否合法
		DynamicObject promoteType = promotePolicy.getDynamicObject("promotetype");
		// Without a promotion type there are no rule settings or link, object and ladder type to
		// check against, so this check reports and stops here.
		if (promoteType == null) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("表头促销政策必填。",
							"PromotePolicySaveValidator_3",
							"occ-ocdpm-opplugin"));
			return;
		}
		// These four header values drive the whole method: the link picks the item or material
		// dimension, the object number switches the whole-order and product-group rules, and the
		// ladder type decides whether grouping includes the ladder number.
		String promoteCondition = DynamicObjectUtils.getString(promoteType, "promrequire");// 促销条件
		Object promotelink = promoteType.get("promlink");// 促销环节
		DynamicObject promoteObject = promoteType.getDynamicObject("promobject");// 促销对象
		String ladderType = promoteType.getString("laddertype");// 阶梯类型
		long promobjectId = DynamicObjectUtils.getPkValue(promoteType.getDynamicObject("promobject"));// 促销对象ID

		// 各个便于比对输入的容器集合
		ArrayList<String> giftKeys = new ArrayList<String>(Arrays.asList(GiftControlBaseFields));
		// Field-key lists are copied into ArrayLists so each rule setting row can be matched with
		// contains; a key may sit in both the base and digital lists, and then both its null check
		// and its greater-than-zero check apply.
		ArrayList<String> giftDigitalKeys = new ArrayList<String>(Arrays.asList(GiftControlDigitalFields));
		ArrayList<String> productKeys = new ArrayList<String>(Arrays.asList(ProductControlBaseFields));
		ArrayList<String> productDigitalKeys = new ArrayList<String>(Arrays.asList(ProductControlDigitalFields));
		ArrayList<String> productTotalkeys = new ArrayList<String>(Arrays.asList(ProductControlFieldsTotal));
		ArrayList<String> productTopKeys = new ArrayList<String>(Arrays.asList(ProductControlFieldsTopLadder));

		// 设置规则
		DynamicObjectCollection entrys = OcdpmPromotePolicyHelper.queryFilterRulesSetting(promoteType.getLong("id"));

		// A promotion type missing any of its four defining values, or one with no rule settings
		// rows, is rejected with the same message, since the per-field checks below iterate over
		// those settings.
		if (promoteCondition == null || promotelink == null || promoteObject == null || ladderType == null) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("促销政策中所选的促销类型非法。",
							"PromotePolicySaveValidator_4",
							"occ-ocdpm-opplugin"));
			return;
		} else if (entrys == null || entrys.size() == 0) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("促销政策中所选的促销类型非法。",
							"PromotePolicySaveValidator_4",
							"occ-ocdpm-opplugin"));
			return;
		}
		// From here on each helper returns false (or true for onlyHaveGiftRow) to stop this
		// method, so the order matters: later helpers group rows by promotion group and ladder
		// numbers and read them without null checks.
		DynamicObjectCollection ruleDetailList = promotePolicy.getDynamicObjectCollection("entryentity");

		if (ruleDetailList == null || ruleDetailList.size() == 0) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("促销规则分录至少有一条数据。",
							"PromotePolicySaveValidator_5",
							"occ-ocdpm-opplugin"));
			return;
		}

		// 促销组和阶梯号必填
		if (!checkPromotionGroupAndLadderno(dataEntity, ruleDetailList, ladderType)) {
			// Ending here when any row lacks a promotion group, or a ladder number under a
			// laddered type, keeps the groupingBy calls in the later helpers from meeting null
			// group or ladder objects.
			return;
		}
		// 只有赠品行目前不允许保存
		if (onlyHaveGiftRow(dataEntity, ruleDetailList)) {
			// A policy must contain at least one main row; a set of gift rows alone stops all
			// further rule checks.
			return;
		}

		// 促销组内的同步时间和同步备注
		if (!checkSyncTimeAndRemark(dataEntity, ruleDetailList)) {
			return;
		}

		// 布控日期时间
		if (!checkStartAndEndTime(dataEntity, ruleDetailList, promotePolicy)) {
			return;
		}

		// 校验辅助属性
		if (!checkAuxpty(dataEntity, ruleDetailList, promoteObject, promotelink)) {
			// Auxiliary property messages stop the chain, so the duplicate checks below, which use
			// auxpty in their keys, see only rows that passed this check.
			return;
		}

		// 无阶梯循环
		if (ladderType.equalsIgnoreCase(NOLADDER)) {
			// 无阶梯逻辑
			checkNoLadderCycle(dataEntity, ruleDetailList);
		}

		// 同组内差异字段校验
		if (!checkSameFieldsInGroup(dataEntity, ruleDetailList, ladderType, promotelink)) {
			// Duplicate main rows within a group stop the chain before strategies are compared.
			return;
		}
		// 促销策略
		if (!checkProstrategies(dataEntity, ruleDetailList, ladderType)) {
			return;
		}

		// 阶梯号是否从最低阶梯开始
		if (!NOLADDER.equalsIgnoreCase(ladderType)) {
			if (!checkLadderNoConsistentInGroup(dataEntity, ruleDetailList)) {
				// Only laddered types have ladder numbers to check, which is why the S1 and
				// continuity check is skipped under NOLADDER.
				return;
			}
		}
		// 相同阶梯属性校验
		if (ladderType.equalsIgnoreCase(TOPLADDER) || ladderType.equalsIgnoreCase(SIMPLELADDER)) {
			if (!checkSameLadderFields(ruleDetailList, dataEntity)) {
				// Both TOPLADDER and SIMPLELADDER require every ladder of a promotion group to
				// list the same main-row structure, compared by checkSameLadderFields.
				return;
			}
		}
		// Per-row checks run only after all group-level gates have passed; a missing row type or
		// promotion group, or a bad priority number, ends the whole method, while most other
		// findings only add messages and move on.
		for (DynamicObject ruleDetail : ruleDetailList) {
			// 明细行组号

			int seq = ruleDetail.getInt("seq");
			String rowtype = ruleDetail.getString("rowtype");// 明细行类型
			DynamicObject pgroupno = ruleDetail.getDynamicObject("pggroupno");// 产品组号
			DynamicObject promotionno = ruleDetail.getDynamicObject("promotiongroupno");// 促销组号

			DynamicObject ladderno = ruleDetail.getDynamicObject("ladderno");// 阶梯号
			DynamicObject prioritydetail = ruleDetail.getDynamicObject("prioritydetail");// 优先级
			if (rowtype == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行中行类型必填。",
								"PromotePolicySaveValidator_6",
								"occ-ocdpm-opplugin"), seq));
				return;
			}
			if (promotionno == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行中促销组号必填。",
								"PromotePolicySaveValidator_7",
								"occ-ocdpm-opplugin"), seq));
				return;
			}
			if (prioritydetail == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行：促销组优先级必填。",
								"PromotePolicySaveValidator_8",
								"occ-ocdpm-opplugin"), seq));
			} else {
				// Each character of the priority number must fall in the ASCII digit range 48 to
				// 57, that is '0' to '9'; for example 12 passes while 1a fails at the second
				// character and ends the method.
				String num = prioritydetail.getString("number");
				for (char c : num.toCharArray()) {
					if (c > 57 || c < 48) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager.loadKDString("促销规则第%d行：促销规则优先级非法。",
										"PromotePolicySaveValidator_9",
										"occ-ocdpm-opplugin"), seq));
						return;
					}
				}
			}

			Object item = ruleDetail.get("item");// 商品
			Object material = ruleDetail.get("material");// 物料
			Object unit = ruleDetail.get("unit");// 单位
			// When both item and material are set, unit is required; a row failing this skips all
			// remaining checks for that row, including the ladder overlap check at the end of the
			// loop body.
			if (unit == null && item != null && material != null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行中:当商品/物料不为空时，计量单位必填。",
								"PromotePolicySaveValidator_10",
								"occ-ocdpm-opplugin"), seq));
				continue;
			}

			// 校验满足环节
			// 整单对象不校验
			if (promobjectId != 1082578038828457984L) {
				// Rows of promotion types whose promotion object id equals the fixed id in the
				// enclosing test skip this check; others need materialgroup or material under the
				// SCM link, or itemclass or item under any other link.
				if (promotelink.equals(SCM)) {
					// 供应链：物料组/物料至少填一个
					Object materialgroup = ruleDetail.get("materialgroup");
					if (materialgroup == null && material == null) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager
												.loadKDString("促销规则第%d行中:当促销类别不为整单且环节为供应链，物料组/物料有且必有一必填。",
														"PromotePolicySaveValidator_11",
														"occ-ocdpm-opplugin"),
										seq));
					}
				} else {
					// 渠道与渠道/渠道到供应链：商品/商品分类至少填一个
					Object itemclass = ruleDetail.get("itemclass");
					if (itemclass == null && item == null) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager
										.loadKDString("促销规则第%d行中:当促销类别不为整单且环节为全渠道，商品/商品分类有且必有一必填。",
												"PromotePolicySaveValidator_12",
												"occ-ocdpm-opplugin"), seq));
					}
				}
			}

			// Main rows are checked field by field against the rule settings, then for main-row
			// counts per group, strategies, gift rows, product group uniqueness and
			// strategy-specific amounts.
			if (rowtype.equalsIgnoreCase(MAIN_ROW)) {
				// 如果是主商品行
				for (DynamicObject obj : entrys) {

					// Each settings row names one field key, whether it is required, and a display
					// name used in messages; keys that are in neither product list are ignored in
					// this loop.
					String key = obj.getString("fieldkey");// 字段key
					boolean require = obj.getBoolean("require");// 是否必填
					String name = obj.getString("fieldname");// 字段名称

					// 整单对象跳过商品维度字段，最高阶梯的最高一级跳过阶梯上限字段
					if (promoteObject.getString("number").equalsIgnoreCase(ZD_OBJECT)
							&& productTotalkeys.contains(key)) {
						// For the whole-order object the item, itemclass, material, materialgroup
						// and unit fields are not required; under TOPLADDER the ladder maximum
						// fields are skipped only when this row sits on its group's highest
						// ladder.
						continue;
					} else if (ladderType.equalsIgnoreCase(TOPLADDER)
							&& productTopKeys.contains(key)) {
						if (isTopLadder(ruleDetail, ruleDetailList)) {
							continue;
						}
					}

					// 必填字段校验
					if (productKeys.contains(key) && require) {
						if (ruleDetail.get(key) == null) {
							this.addErrorMessage(dataEntity,
									String.format(
											ResManager.loadKDString(
													"促销规则第%d行主产品行中的字段:%S,在促销类型中设置必填。",
													"PromotePolicySaveValidator_13",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}
					// getBigDecimal is compared with zero, so a required numeric field set to 0 or
					// a negative value is reported the same way as an empty one.
					if (productDigitalKeys.contains(key) && require) {
						// 校验商品控制列：如果规则分录勾选必填的字段值小于等于0，提示报错。
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
													"促销规则第%d行主产品行中的字段:%S,在促销类型中设置大于0必填。",
													"PromotePolicySaveValidator_14",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}
				}
				/**
				 * 整单+无阶梯 每个促销组至多允许有1个主商品行
				 */
				if (promoteObject.getString("number").equalsIgnoreCase(ZD_OBJECT)
						&& ladderType.equalsIgnoreCase(NOLADDER)) {

					// Counts main rows sharing this row's promotion group id across the whole
					// entry list; with two such rows the count is 2 and the first of them visited
					// by the outer loop reports and ends the method.
					int count = 0;
					for (DynamicObject obj : ruleDetailList) {
						DynamicObject topromotionno = obj.getDynamicObject("promotiongroupno");// 促销组号
						if (topromotionno != null
								&& DynamicObjectUtils.getPkValue(topromotionno) == DynamicObjectUtils
								.getPkValue(promotionno)) {
							if (obj.getString("rowtype") != null
									&& obj.getString("rowtype").equalsIgnoreCase(MAIN_ROW)) {
								count += 1;
							}
						}
					}
					if (count > 1) {
						this.addErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString(
												"促销规则第%d行中:促销对象为整单时， 无阶梯时每个促销组只允许添加一个主商品行。",
												"PromotePolicySaveValidator_15",
												"occ-ocdpm-opplugin"),
										seq));
						return;
					}
				}
				// 整单对象 + 有阶梯 * 整单+阶梯 中促销组+阶梯组内只能有1个主商品行
				else if (promoteObject.getString("number").equalsIgnoreCase(ZD_OBJECT)
						&& !ladderType.equalsIgnoreCase(NOLADDER)) {
					// Same count as above but keyed on both promotion group id and ladder id, so
					// each ladder of a group may hold one main row under the whole-order object.
					int count = 0;
					for (DynamicObject obj : ruleDetailList) {
						DynamicObject toladderno = obj.getDynamicObject("ladderno");// 阶梯号

						DynamicObject topromotionno = obj.getDynamicObject("promotiongroupno");// 促销组号
						if (topromotionno != null
								&& DynamicObjectUtils.getPkValue(topromotionno) == DynamicObjectUtils
								.getPkValue(promotionno)
								&& toladderno != null
								&& DynamicObjectUtils.getPkValue(toladderno) == DynamicObjectUtils
								.getPkValue(ladderno)) {
							if (obj.getString("rowtype") != null
									&& obj.getString("rowtype").equalsIgnoreCase(MAIN_ROW)) {

								count += 1;
							}
						}
					}
					if (count > 1) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager
										.loadKDString(
												"促销规则第%d行中:有阶梯时每个促销组下的每个阶梯只允许添加一个主商品行。",
												"PromotePolicySaveValidator_16",
												"occ-ocdpm-opplugin"),
										seq));
						return;
					}
				}
				// 促销策略必填
				DynamicObjectCollection promoteValues = ruleDetail.getDynamicObjectCollection("prostrategy");
				// strategies collects the number of the object at property index 1 of each
				// prostrategy entry; it stays empty when the strategy field is blank, which then
				// reads as having no ZDPZS_STRATEGY.
				List<Object> strategies = new ArrayList<>(8);

				if (null == promoteValues || promoteValues.size() == 0) {
					// A missing strategy is reported as a fatal error, unlike most messages here,
					// and the row still goes on to the gift row checks below.
					this.addFatalErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("促销规则中第%d行中促销策略：必填。",
									"PromotePolicySaveValidator_17",
									"occ-ocdpm-opplugin"), seq));
				} else {
					// 促销策略编码
					for (DynamicObject obj : promoteValues) {
						strategies.add(obj.getDynamicObject(1).get("number"));
					}
				}

				// 含指定品赠送时须存在赠品行，否则不应有赠品行
				if (strategies.contains(ZDPZS_STRATEGY) && rowtype.equalsIgnoreCase(MAIN_ROW)) {
					// Exactly one of these two calls runs for each main row: with ZDPZS_STRATEGY a
					// gift row must exist in the group (or group and ladder), without it none may
					// exist.
					checkAppointAndGift(ruleDetail, ruleDetailList, dataEntity, ladderType);
				}

				if (!strategies.contains(ZDPZS_STRATEGY) && rowtype.equalsIgnoreCase(MAIN_ROW)) {

					checkNoAppointAndGift(ruleDetail, ruleDetailList, dataEntity, ladderType);
				}
				// 促销组+阶梯组+产品组维度唯一
				if (promoteObject.getString("number").equalsIgnoreCase(ZDCPZH_OBJECT)
						// 产品组不为空时校验
						&& pgroupno != null) {
					for (DynamicObject obj : ruleDetailList) {
						// Only rows with a higher seq are compared, so each duplicate pair is
						// reported once, from the earlier row.
						if (obj.getInt("seq") <= seq) {
							continue;
						}
						DynamicObject topgroupno = obj.getDynamicObject("pggroupno");// 产品组号
						DynamicObject topromotionno = obj.getDynamicObject("promotiongroupno");// 促销组号
						DynamicObject toladderno = obj.getDynamicObject("ladderno");

						// Without ladders the ladder part of the condition is always true; with
						// ladders both rows must also share a ladder id. Rows with a promotion
						// group, ladder (if any) and pggroupno all equal to this row's produce a
						// message.
						if (topromotionno != null && topgroupno != null
								// 促销组匹配
								&& DynamicObjectUtils.getPkValue(topromotionno) == DynamicObjectUtils
								.getPkValue(promotionno)

								// 阶梯组匹配
								&& (ladderType.equals(NOLADDER) || !ladderType.equals(NOLADDER) && DynamicObjectUtils
								.getPkValue(ladderno) == DynamicObjectUtils.getPkValue(toladderno))

								// 产品组匹配
								&& DynamicObjectUtils.getPkValue(topgroupno) == DynamicObjectUtils
								.getPkValue(pgroupno)) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
											"促销规则第%d行中针对指定产品组的促销，每个产品组号只允许添加单一产品。",
											"PromotePolicySaveValidator_18",
											"occ-ocdpm-opplugin"), seq));
						}
					}
				}

				// 各促销策略对应的数值字段
				ArrayList<String> benList = new ArrayList<>(Collections.singletonList("thisgiftqty"));
				// Each single-element list ties one strategy to the one field key it makes
				// positive-required; a field is checked only if the strategy is present, the rule
				// setting marks the key required, and the key matches.
				ArrayList<String> zheList = new ArrayList<>(Collections.singletonList("discounttate"));
				ArrayList<String> zhengList = new ArrayList<>(Collections.singletonList("totaldiscount"));
				ArrayList<String> guList = new ArrayList<>(Collections.singletonList("fixeddisctamount"));
				ArrayList<String> danzheList = new ArrayList<>(Collections.singletonList("pricedisctamt"));
				ArrayList<String> cudanList = new ArrayList<>(Collections.singletonList("prounitprice"));

				// 校验其他维度
				for (DynamicObject obj : entrys) {

					// 策略含本品赠送时，本品赠送大于0必填
					String key = obj.getString("fieldkey");// 字段key
					boolean require = obj.getBoolean("require");// 是否必填
					String name = obj.getString("fieldname");// 字段名称
					// 含折扣率字段的，折扣率值大于0

					// 本品赠送
					if (strategies.contains(BPZS_STRATEGY)
							&& benList.contains(key) && require) {
						// Each strategy check below uses addFatalErrorMessage and compares with
						// zero, so a required value of 0 fails; several strategies on one row can
						// each add a message.
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addFatalErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
													"促销规则中第%d行中促销策略包含本品赠送的情况下，该促销类型规定%S大于0必填。",
													"PromotePolicySaveValidator_19",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}

					// 折扣率
					if (strategies.contains(ZKL_STRATEGY)
							&& zheList.contains(key) && require) {
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addFatalErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
													"促销规则中第%d行中促销策略包含折扣率的情况下，该促销类型规定%S大于0必填。",
													"PromotePolicySaveValidator_20",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}

					// 整单折扣率
					if (strategies.contains(ZDZKL_STRATEGY)
							&& zhengList.contains(key) && require) {
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addFatalErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
													"促销规则中第%d行中促销策略包含整单折扣率的情况下，该促销类型规定%S大于0必填。",
													"PromotePolicySaveValidator_21",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}

					// 整单折扣额
					if (strategies.contains(ZDZKE_STRATEGY)
							&& guList.contains(key) && require) {
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addFatalErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
													"促销规则中第%d行中促销策略包含整单折扣额的情况下，该促销类型规定%S大于0必填。",
													"PromotePolicySaveValidator_22",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}

					// 单价折扣额
					if (strategies.contains(DJZKE_STRATEGY)
							&& danzheList.contains(key) && require) {
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addFatalErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
													"促销规则中第%d行中促销策略包含单价折扣额的情况下，该促销类型规定%S大于0必填。",
													"PromotePolicySaveValidator_23",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}

					// 促销单价
					if (strategies.contains(CXDJ_STRATEGY)
							&& cudanList.contains(key) && require) {
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addFatalErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
													"促销规则中第%d行中促销策略包含促销单价的情况下，该促销类型规定%S大于0必填。",
													"PromotePolicySaveValidator_24",
													"occ-ocdpm-opplugin"),
											seq, name));
						}
					}
				}

			} else if (rowtype.equalsIgnoreCase(GIFT_ROW)) {
				// 如果是赠品行
				for (DynamicObject obj : entrys) {
					// Gift rows are checked against the gift control lists instead of the product
					// lists, so fields like buyqty are not required on them whatever the rule
					// settings say.
					String key = obj.getString("fieldkey");// 字段key
					boolean require = obj.getBoolean("require");// 是否必填
					String name = obj.getString("fieldname");// 字段名称

					// 校验购赠控制列：如果规则分录勾选必填的字段ladderno等字段值为null，提示报错。
					if (giftKeys.contains(key) && require) {
						if (ruleDetail.get(key) == null) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
											"促销规则第%d行赠品行中的字段:%S,在促销类型中设置必填。",
											"PromotePolicySaveValidator_25",
											"occ-ocdpm-opplugin"), seq, name));

						}
					}
					if (giftDigitalKeys.contains(key) && require) {
						// 校验购赠控制列：如果规则分录勾选必填的字段thatgiftqty等字段值小于等于0，提示报错。
						if (ruleDetail.getBigDecimal(key)
								.compareTo(BigDecimal.ZERO) <= 0) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager.loadKDString(
											"促销规则第%d行赠品行中的字段:%S,在促销类型中设置大于0必填。",
											"PromotePolicySaveValidator_26",
											"occ-ocdpm-opplugin"), seq, name));
						}
					}

				}

				// Unlike main rows, a gift row must always name an item or material and a unit,
				// independent of the rule settings.
				if (item == null
						&& material == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager
									.loadKDString("促销规则第%d行赠品行中的物料/商品二选一必填。",
											"PromotePolicySaveValidator_27",
											"occ-ocdpm-opplugin"), seq));
				}

				// 计量单位 相关信息必填
				if (unit == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager
									.loadKDString("促销规则第%d行赠品行中的计量单位必填。",
											"PromotePolicySaveValidator_28",
											"occ-ocdpm-opplugin"), seq));
				}
			}

			// 校验同一促销组内相邻阶梯的区间不重叠
			checkLadderConsistent(ruleDetail, ruleDetailList, dataEntity);

		}
	}

	/**
	 * 校验布控日期成对填写且位于表头生效、失效日期之间
	 */
	private boolean checkStartAndEndTime(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList,
										 DynamicObject promotePolicy) {

		// Every row is checked, so several rows can report; false makes the caller stop the rule
		// checks.
		boolean check = true;

		for (DynamicObject row : ruleDetailList) {

			boolean start = row.get("prostarttime") == null;

			boolean end = row.get("proendtime") == null;

			// XOR is true when exactly one of the two times is empty; for example a start time
			// with no end time reports, while both set or both empty pass.
			if (start ^ end) {
				check = false;
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行促销组开始时间与结束时间必须同时存在或者同时为空。",
								"PromotePolicySaveValidator_29",
								"occ-ocdpm-opplugin"), row.getInt("seq")));
			}

			Date startDate = row.getDate("prostarttime");
			Date endDate = row.getDate("proendtime");
			Date effectivedate = promotePolicy.getDate("effectivedate");// 生效日期
			Date expirationdate = promotePolicy.getDate("expirationdate");// 失效日期

			// Range checks run only when both row times and both header dates are present;
			// otherwise the row is skipped after the pairing check.
			if (startDate == null
					|| endDate == null
					|| effectivedate == null
					|| expirationdate == null) {
				continue;
			}

			// Start and end must each lie within the header's effective and expiration dates,
			// bounds included; for example with a header range of the 1st to the 31st, a start on
			// the 31st passes and one on the 32nd day reports. The end is checked only if the
			// start passed.
			if (startDate.before(effectivedate) || startDate.after(expirationdate)) {
				check = false;
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行促销组开始时间需满足表头生效跟失效时间区间。",
								"PromotePolicySaveValidator_30",
								"occ-ocdpm-opplugin"), row.getInt("seq")));
			} else if (endDate.before(effectivedate) || endDate.after(expirationdate)) {
				check = false;
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行促销组结束时间需满足表头生效跟失效时间区间。",
								"PromotePolicySaveValidator_31",
								"occ-ocdpm-opplugin"), row.getInt("seq")));
			}
		}

		return check;
	}

	/**
	 * 促销规则分录除赠品行外至少录入一条
	 */
	private boolean onlyHaveGiftRow(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList) {
		// Returns false at the first main row found, meaning no error; true is returned only after
		// an error is added, so the caller reads true as stop.
		for (DynamicObject row : ruleDetailList) {
			String rowType = row.getString("rowtype");
			if (rowType != null && MAIN_ROW.equalsIgnoreCase(rowType)) {
				// 存在一行主商品行则无需检验直接返回
				return false;
			}
		}
		this.addErrorMessage(dataEntity,
				ResManager.loadKDString("促销规则里面只有赠品行时不可保存。",
						"PromotePolicySaveValidator_32",
						"occ-ocdpm-opplugin"));
		return true;
	}

	/**
	 * 促销组内同步时间和备注的校验
	 */
	private boolean checkSyncTimeAndRemark(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList) {
		// 按照促销组号分组，查找布控时间的内容和备注的内容
		Map<String, List<DynamicObject>> promoteGroup = ruleDetailList.stream()
				.collect(Collectors.groupingBy(a -> a.getDynamicObject("promotiongroupno").getString("number")));

		// Groups rows by promotion group number; within a group start time, end time and remark
		// must each be set on all rows or on none, and when set on all they must hold one single
		// value.
		boolean check = true;

		for (Map.Entry<String, List<DynamicObject>> entry : promoteGroup.entrySet()) {
			List<DynamicObject> list = entry.getValue();
			String promoteNumber = entry.getKey();

			// 有开始时间的行
			List<DynamicObject> starttimelist = list.stream().filter(a -> a.get("prostarttime") != null)
					.collect(Collectors.toList());
			// A group where no row has a start time passes; a partial fill reports that the times
			// are not consistent, and a full fill is then grouped by date to require one distinct
			// value.
			if (starttimelist.size() > 0) {
				// 同时有布控时间和无布控时间

				if (starttimelist.size() != list.size()) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager
											.loadKDString("促销规则中促销组%S，请确保促销组开始时间内容一致。",
													"PromotePolicySaveValidator_33",
													"occ-ocdpm-opplugin"),
									promoteNumber));

					check = false;
				} else {
					// 都有开始时间时按开始时间分组
					Map<Date, List<DynamicObject>> starttimeMap = list.stream()
							.collect(Collectors.groupingBy(a -> a.getDate("prostarttime")));

					// Grouping by the date value yields one key when all rows share it; for
					// example two rows with different start times give two keys and report.
					if (starttimeMap.size() != 1) {
						this.addErrorMessage(dataEntity,
								String
										.format(ResManager
														.loadKDString(
																"促销规则中促销组%S，请确保促销组开始时间内容一致。",
																"PromotePolicySaveValidator_33",
																"occ-ocdpm-opplugin"),
												promoteNumber));

						check = false;
					}
				}
			}

			List<DynamicObject> endtimelist = list.stream().filter(a -> a.get("proendtime") != null)
					.collect(Collectors.toList());
			if (endtimelist.size() > 0) {
				// 同时有布控时间和无布控时间
				// 组内必须同时存在或者同时为空

				if (endtimelist.size() != list.size()) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
											"促销规则中促销组%S,请确保促销组结束时间内容一致。",
											"PromotePolicySaveValidator_34",
											"occ-ocdpm-opplugin"),
									promoteNumber));
					check = false;
				} else {

					// 现在同时有结束时间
					Map<Date, List<DynamicObject>> endtimeMap = list.stream()
							.collect(Collectors.groupingBy(a -> a.getDate("proendtime")));
					if (endtimeMap.size() != 1) {
						this.addErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString(
												"促销规则中促销组%S，请确保促销组结束时间内容一致。",
												"PromotePolicySaveValidator_35",
												"occ-ocdpm-opplugin"),
										promoteNumber));

						check = false;
					}

				}
			}
			// 校验备注一致
			List<DynamicObject> remarklist = list.stream().filter(a -> a.get("remark") != null)
					.collect(Collectors.toList());
			// Remarks follow the same rule as times; rows where remark is empty on every row pass
			// without grouping.
			if (remarklist.size() > 0) {
				// 同时有备注和无备注
				if (remarklist.size() != list.size()) {
					this.addErrorMessage(dataEntity,
							String.format(
									ResManager.loadKDString("促销规则中促销组%S，请确保促销组备注内容一致。",
											"PromotePolicySaveValidator_36",
											"occ-ocdpm-opplugin"),
									promoteNumber));
					check = false;
				} else {
					Map<String, List<DynamicObject>> remarkMap = list.stream()
							.collect(Collectors.groupingBy(a -> a.getString("remark")));
					if (remarkMap.size() != 1) {
						this.addErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString("促销规则中促销组%S，请确保促销组备注内容一致。",
												"PromotePolicySaveValidator_36",
												"occ-ocdpm-opplugin"),
										promoteNumber));
						check = false;
					}
				}
			}
		}
		return check;
	}

	/**
	 * 校验辅助属性是否为空
	 */
	private boolean checkAuxpty(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList,
								DynamicObject promoteObject, Object promotelink) {
		// Splits rows into main and gift lists; gift rows always need an auxiliary property when
		// their material uses one, and main rows need it only under the ZDCPZH_OBJECT promotion
		// object.
		List<DynamicObject> mainlist = ruleDetailList.stream()
				.filter(a -> a.getString("rowtype").equalsIgnoreCase(MAIN_ROW)).collect(Collectors.toList());
		List<DynamicObject> giftlist = ruleDetailList.stream()
				.filter(a -> a.getString("rowtype").equalsIgnoreCase(GIFT_ROW)).collect(Collectors.toList());

		boolean check = true;

		// 满足环节为供应链
		if (promotelink.equals(SCM)) {
			// Under the SCM link only the material is looked at; a material with isuseauxpty set
			// and no auxpty value reports.
			for (DynamicObject entry : giftlist) {
				DynamicObject material = entry.getDynamicObject("material");
				Object auxpty = entry.get("auxpty");
				if (material != null && material.getBoolean("isuseauxpty")) {
					if (auxpty == null) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager
										.loadKDString("促销规则第%d行的物料启用了辅助属性， 请填写对应的辅助属性。",
												"PromotePolicySaveValidator_37",
												"occ-ocdpm-opplugin"), entry.getInt("seq")));
						check = false;
					}
				}
			}

			// 指定产品组
			if (promoteObject.getString("number").equalsIgnoreCase(ZDCPZH_OBJECT)) {
				for (DynamicObject entry : mainlist) {
					DynamicObject material = entry.getDynamicObject("material");
					Object auxpty = entry.get("auxpty");
					if (material != null && material.getBoolean("isuseauxpty")) {
						if (auxpty == null) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager
											.loadKDString("促销规则第%d行的物料启用了辅助属性， 请填写对应的辅助属性。",
													"PromotePolicySaveValidator_37",
													"occ-ocdpm-opplugin"), entry.getInt("seq")));
							check = false;
						}
					}
				}
			}

		} else {
			// 渠道到渠道和渠道到供应链
			for (DynamicObject entry : giftlist) {
				// Under the other links the requirement applies only when the row has an item as
				// well as a material whose isuseauxpty is set.
				DynamicObject item = entry.getDynamicObject("item");
				DynamicObject material = entry.getDynamicObject("material");
				Object auxpty = entry.get("auxpty");
				if (item != null
						&& material != null
						&& material.getBoolean("isuseauxpty")) {
					if (auxpty == null) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager
										.loadKDString("促销规则第%d行的商品启用了辅助属性， 请填写对应的辅助属性。",
												"PromotePolicySaveValidator_38",
												"occ-ocdpm-opplugin"), entry.getInt("seq")));
						check = false;
					}
				}
			}

			// 指定产品组
			if (promoteObject.getString("number").equalsIgnoreCase(ZDCPZH_OBJECT)) {
				for (DynamicObject entry : mainlist) {
					DynamicObject item = entry.getDynamicObject("item");
					DynamicObject material = entry.getDynamicObject("material");
					Object auxpty = entry.get("auxpty");
					if (item != null
							&& material != null
							&& material.getBoolean("isuseauxpty")) {
						if (auxpty == null) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager
											.loadKDString("促销规则第%d行的商品启用了辅助属性， 请填写对应的辅助属性。",
													"PromotePolicySaveValidator_38",
													"occ-ocdpm-opplugin"), entry.getInt("seq")));
							check = false;
						}
					}
				}
			}

		}

		return check;

	}

	/**
	 * 促销组和阶梯组不可为空
	 */
	private boolean checkPromotionGroupAndLadderno(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList,
													String ladderType) {
		// Reports every row missing a promotion group and, unless the ladder type is NOLADDER,
		// every row missing a ladder number; the caller stops on false, which later helpers depend
		// on.
		boolean check = true;
		for (DynamicObject row : ruleDetailList) {
			if (row.getDynamicObject("promotiongroupno") == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行促销组必填。",
								"PromotePolicySaveValidator_39",
								"occ-ocdpm-opplugin"), row.getInt("seq")));
				check = false;
			}

			// 选择阶梯之后阶梯号才必填
			if (!ladderType.equalsIgnoreCase(NOLADDER)) {
				if (row.getDynamicObject("ladderno") == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("促销规则第%d行阶梯号必填。",
									"PromotePolicySaveValidator_40",
									"occ-ocdpm-opplugin"), row.getInt("seq")));
					check = false;
				}
			}
		}
		return check;
	}

	// 同一促销组（有阶梯时为促销组+阶梯组）内，主商品行的物料/商品+计量单位+辅助属性以及物料组/商品分类不可重复
	private boolean checkSameFieldsInGroup(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList,
										   String ladderType, Object promotelink) {

		// Only main rows are compared. Duplicates are found by grouping rows by a key and checking
		// whether the map has fewer keys than there are rows; for example three rows where two
		// share material, unit and auxpty give two keys against three rows, which reports.
		List<DynamicObject> mainRows = ruleDetailList.stream()
				.filter(a -> a.getString("rowtype").equalsIgnoreCase(MAIN_ROW)).collect(Collectors.toList());

		// The SCM link compares material and materialgroup, the other links compare item and
		// itemclass; each branch groups by promotion group number, or by group and ladder number
		// when laddered.
		if (promotelink.equals(SCM)) {
			if (ladderType.equalsIgnoreCase(NOLADDER)) {
				// 无阶梯 在同一个促销组中物料+计量单位+辅助属性以及物料组不重复
				Map<String, List<DynamicObject>> promotionGroup = mainRows.stream()
						.collect(Collectors.groupingBy(a -> a.getDynamicObject("promotiongroupno").getString("number")));

				for (Map.Entry<String, List<DynamicObject>> entry : promotionGroup.entrySet()) {
					String promotionNumber = entry.getKey();
					List<DynamicObject> list = entry.getValue();

					boolean check = true;
					// 相同的物料+计量单位+辅助属性
					List<DynamicObject> materialList = list.stream()
							.filter(a -> a.getDynamicObject("material") != null).collect(Collectors.toList());
					// The key joins the primary keys of material, unit and auxpty with commas, so
					// rows differing only in unit or auxiliary property count as distinct.
					Map<String, List<DynamicObject>> sameMaterialMap = materialList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("material")) + ","
									+ DynamicObjectUtils.getPkValue(a.getDynamicObject("unit")) + "," + DynamicObjectUtils
									.getPkValue(a.getDynamicObject("auxpty"))));

					// Rows without a material are filtered out first, so they never count as
					// duplicates of one another here.
					if (materialList.size() != sameMaterialMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager
										.loadKDString("促销规则促销组%S存在相同的物料+计量单位+辅助属性行。",
												"PromotePolicySaveValidator_41",
												"occ-ocdpm-opplugin"),
										promotionNumber));
						check = false;
					}

					// 相同的物料分组

					List<DynamicObject> materialGroupList = list.stream()
							.filter(a -> a.getDynamicObject("materialgroup") != null).collect(Collectors.toList());
					Map<Long, List<DynamicObject>> sameMaterialGroupMap = materialGroupList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils
									.getPkValue(a.getDynamicObject("materialgroup"))));
					if (materialGroupList.size() != sameMaterialGroupMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager.loadKDString("促销规则促销组%S存在相同的物料组行。",
										"PromotePolicySaveValidator_42",
										"occ-ocdpm-opplugin"), promotionNumber));
						check = false;
					}

					// Both duplicate kinds are reported for the current group before returning
					// false, but groups after the first failing one are not checked.
					if (check == false) {
						return false;
					}
				}
			} else {
				Map<String, List<DynamicObject>> ladderGroup = mainRows.stream()
						.collect(Collectors.groupingBy(a -> a.getDynamicObject("promotiongroupno").getString("number") + ","
								+ a.getDynamicObject("ladderno").getString("number")));
				for (Map.Entry<String, List<DynamicObject>> entry : ladderGroup.entrySet()) {
					// The map key is the promotion group number and ladder number joined by a
					// comma, and split back here for the message, so a number that itself
					// contained a comma would shift these parts.
					String promotionNo = entry.getKey().split(",")[0];// 促销组号
					String ladderNo = entry.getKey().split(",")[1];// 阶梯组号
					boolean check = true;

					// 同一个促销组同一个阶梯组中物料+计量单位+辅助属性以及物料组
					List<DynamicObject> list = entry.getValue();
					List<DynamicObject> materialList = list.stream()
							.filter(a -> a.getDynamicObject("material") != null).collect(Collectors.toList());
					Map<String, List<DynamicObject>> materialGroupMap = materialList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("material")) + ","
									+ DynamicObjectUtils.getPkValue(a.getDynamicObject("unit")) + "," + DynamicObjectUtils
									.getPkValue(a.getDynamicObject("auxpty"))));
					if (materialList.size() != materialGroupMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager.loadKDString(
										"促销规则促销组%1$s中阶梯组%2$s存在相同物料+计量单位+辅助属性行。",
										"PromotePolicySaveValidator_85",
										"occ-ocdpm-opplugin"),
										promotionNo, ladderNo));
						check = false;
					}

					List<DynamicObject> materialGroupList = list.stream()
							.filter(a -> a.getDynamicObject("materialgroup") != null).collect(Collectors.toList());
					Map<Long, List<DynamicObject>> materialgroupMap = materialGroupList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils
									.getPkValue(a.getDynamicObject("materialgroup"))));
					if (materialGroupList.size() != materialgroupMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString(
												"促销规则促销组%1$s中阶梯组%2$s存在相同的物料组行。",
												"PromotePolicySaveValidator_86",
												"occ-ocdpm-opplugin"),
										promotionNo, ladderNo));
						check = false;
					}

					if (check == false) {
						return false;
					}

				}
			}
		} else {
			if (ladderType.equalsIgnoreCase(NOLADDER)) {

				// 无阶梯 在同一个促销组中商品+计量单位+辅助属性以及商品分类不重复
				Map<String, List<DynamicObject>> promotionGroup = mainRows.stream()
						.collect(Collectors.groupingBy(a -> a.getDynamicObject("promotiongroupno").getString("number")));

				for (Map.Entry<String, List<DynamicObject>> entry : promotionGroup.entrySet()) {
					String promotionNumber = entry.getKey();
					List<DynamicObject> list = entry.getValue();

					boolean check = true;

					// 相同的商品+计量单位+辅助属性
					List<DynamicObject> itemList = list.stream().filter(a -> a.getDynamicObject("item") != null)
							.collect(Collectors.toList());
					Map<String, List<DynamicObject>> sameitemMap = itemList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("item")) + ","
									+ DynamicObjectUtils.getPkValue(a.getDynamicObject("unit")) + "," + DynamicObjectUtils
									.getPkValue(a.getDynamicObject("auxpty"))));

					if (itemList.size() != sameitemMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager
										.loadKDString("促销规则促销组%S存在相同的商品+计量单位+辅助属性行。",
												"PromotePolicySaveValidator_45",
												"occ-ocdpm-opplugin"),
										promotionNumber));
						check = false;
					}

					// 相同的商品分类
					List<DynamicObject> itemclassList = list.stream()
							.filter(a -> a.getDynamicObject("itemclass") != null).collect(Collectors.toList());
					Map<Long, List<DynamicObject>> sameitemclassMap = itemclassList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils
									.getPkValue(a.getDynamicObject("itemclass"))));
					if (itemclassList.size() != sameitemclassMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager.loadKDString("促销规则促销组%S存在相同的商品分类行。",
										"PromotePolicySaveValidator_46",
										"occ-ocdpm-opplugin"), promotionNumber));
						check = false;
					}

					if (check == false) {
						return false;
					}
				}
			} else {
				Map<String, List<DynamicObject>> ladderGroup = mainRows.stream()
						.collect(Collectors.groupingBy(a -> a.getDynamicObject("promotiongroupno").getString("number") + ","
								+ a.getDynamicObject("ladderno").getString("number")));
				for (Map.Entry<String, List<DynamicObject>> entry : ladderGroup.entrySet()) {

					String promotionNo = entry.getKey().split(",")[0];// 促销组号
					String ladderNo = entry.getKey().split(",")[1];// 阶梯组号
					boolean check = true;

					// 同一个促销组同一个阶梯组中商品+计量单位+辅助属性以及商品分类
					List<DynamicObject> list = entry.getValue();
					List<DynamicObject> itemList = list.stream().filter(a -> a.getDynamicObject("item") != null)
							.collect(Collectors.toList());
					Map<String, List<DynamicObject>> itemMap = itemList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("item")) + ","
									+ DynamicObjectUtils.getPkValue(a.getDynamicObject("unit")) + "," + DynamicObjectUtils
									.getPkValue(a.getDynamicObject("auxpty"))));
					if (itemList.size() != itemMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager.loadKDString(
										"促销规则促销组%1$s中阶梯组%2$s存在相同商品+计量单位+辅助属性行。",
										"PromotePolicySaveValidator_87",
										"occ-ocdpm-opplugin"),
										promotionNo, ladderNo));
						check = false;
					}

					List<DynamicObject> itemclassList = list.stream()
							.filter(a -> a.getDynamicObject("itemclass") != null).collect(Collectors.toList());
					Map<Long, List<DynamicObject>> itemclassMap = itemclassList.stream()
							.collect(Collectors.groupingBy(a -> DynamicObjectUtils
									.getPkValue(a.getDynamicObject("itemclass"))));
					if (itemclassList.size() != itemclassMap.size()) {
						this.addErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString(
												"促销规则促销组%1$s中阶梯组%2$s存在相同的商品分类行。",
												"PromotePolicySaveValidator_88",
												"occ-ocdpm-opplugin"),
										promotionNo, ladderNo));
						check = false;
					}

					if (check == false) {
						return false;
					}

				}
			}
		}

		return true;
	}

	/**
	 * Requires each promotion group to have a distinct priority, read from the first row of each
	 * group; with a single group there is nothing to compare and true is returned.
	 */
	private boolean checkDetailPriority(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList) {
		Map<Long, List<DynamicObject>> promotionGroup = ruleDetailList.stream()
				.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("promotiongroupno"))));

		int groupLength = promotionGroup.size();

		if (groupLength == 1) {
			return true;
		}

		// 促销组长度需要同优先级长度一致,否则报错
		Set<Long> keys = new HashSet<Long>(ruleDetailList.size());

		for (Map.Entry<Long, List<DynamicObject>> entry : promotionGroup.entrySet()) {
			List<DynamicObject> list = entry.getValue();

			// 优先级必填
			DynamicObject priority = list.get(0).getDynamicObject("prioritydetail");
			// Only the first row of a group is read for its priority, so a group is reported here
			// only when that row has none.
			if (priority == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则中第%d行促销优先级必填。",
								"PromotePolicySaveValidator_49",
								"occ-ocdpm-opplugin"), list.get(0).getInt("seq")));
				return false;
			}
			keys.add(DynamicObjectUtils.getPkValue(priority));
		}

		// Priorities are collected into a set by primary key; two groups sharing one priority give
		// fewer keys than groups, which reports. For example three groups with priorities 1, 2, 2
		// give two keys.
		if (keys.size() != groupLength) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("促销规则中不同促销组间不允许有相同的促销组优先级，请调整。",
							"PromotePolicySaveValidator_50",
							"occ-ocdpm-opplugin"));
			return false;
		}

		return true;
	}

	/**
	 * 无阶梯促销组内阶梯对应促销策略一致，有阶梯阶梯组内促销策略一致，且不为空。
	 */
	private boolean checkProstrategies(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList,
									   String ladderType) {

		// Within each promotion group of main rows (or each group and ladder when laddered), every
		// row must carry the same set of strategies as the group's first row, compared by strategy
		// primary key regardless of order.
		Map<String, List<DynamicObject>> promotionMap = ruleDetailList.stream()
				.filter(a -> a.getString("rowtype").equalsIgnoreCase(MAIN_ROW))
				.collect(Collectors.groupingBy(a -> a.getDynamicObject("promotiongroupno").getString("number")));

		// 无阶梯
		if (ladderType.equalsIgnoreCase(NOLADDER)) {

			for (Map.Entry<String, List<DynamicObject>> promoteGroup : promotionMap.entrySet()) {

				String promotionNo = promoteGroup.getKey();

				List<DynamicObject> list = promoteGroup.getValue();

				// A single-row group has nothing to compare and is skipped, so its strategy
				// emptiness is left to the per-row check in the caller.
				if (list.size() == 1) {
					continue;
				} else {
					DynamicObjectCollection strategies = list.get(0).getDynamicObjectCollection("prostrategy");
					// groupingBy followed by keySet builds the set of distinct strategy ids;
					// duplicates within one row collapse, so only membership is compared.
					Set<Long> strategiesId = strategies.stream().collect(Collectors
									.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject(1))))
							.keySet();

					for (DynamicObject entry : list) {

						DynamicObjectCollection toStrategies = entry.getDynamicObjectCollection("prostrategy");

						if (toStrategies == null || toStrategies.size() == 0) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager
													.loadKDString("促销规则促销组%S中存在促销策略未填，请填写。",
															"PromotePolicySaveValidator_51",
															"occ-ocdpm-opplugin"),
											promotionNo));
							return false;
						}

						Set<Long> toStrategiesId = toStrategies.stream()
								.collect(Collectors
										.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject(1))))
								.keySet();
						// Two-way containsAll means set equality; for example ids {1, 2} against
						// {2, 1} pass, while {1, 2} against {1} fail and end the method at once.
						if (!strategiesId.containsAll(toStrategiesId) || !toStrategiesId.containsAll(strategiesId)) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager
											.loadKDString("促销规则促销组%S中的促销策略不一致，请调整。",
													"PromotePolicySaveValidator_52",
													"occ-ocdpm-opplugin"),
											promotionNo));
							return false;
						}
					}
				}
			}
		} else {
			// 阶梯组对应的促销策略一致
			Map<String, List<DynamicObject>> ladderGroup = ruleDetailList.stream()
					.filter(a -> a.getString("rowtype").equalsIgnoreCase(MAIN_ROW)).collect(
							Collectors.groupingBy(a -> a.getDynamicObject("promotiongroupno").getString("number") + ","
									+ a.getDynamicObject("ladderno").getString("number")));

			for (Map.Entry<String, List<DynamicObject>> ladder : ladderGroup.entrySet()) {
				String noAndLadder = ladder.getKey();
				String[] str = noAndLadder.split(",");

				List<DynamicObject> list = ladder.getValue();

				if (list.size() == 1) {
					continue;
				} else {
					DynamicObjectCollection strategies = list.get(0).getDynamicObjectCollection("prostrategy");

					Set<Long> strategiesId = strategies.stream().collect(Collectors
									.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject(1))))
							.keySet();

					for (DynamicObject entry : list) {

						DynamicObjectCollection toStrategies = entry.getDynamicObjectCollection("prostrategy");

						// The laddered branch reports only a null strategy collection, not an
						// empty one; an empty set then fails the equality test below against a
						// non-empty first row.
						if (toStrategies == null) {
							this.addErrorMessage(dataEntity,
									String.format(ResManager
													.loadKDString("促销规则促销组%1$s中阶梯组%2$s存在促销策略未填，请填写。",
															"PromotePolicySaveValidator_89",
															"occ-ocdpm-opplugin"),
											str[0], str[1]));
							return false;
						}

						Set<Long> toStrategiesId = toStrategies.stream()
								.collect(Collectors.groupingBy(a ->
										DynamicObjectUtils.getPkValue(a.getDynamicObject(1))))
								.keySet();

						if (!strategiesId.containsAll(toStrategiesId) || !toStrategiesId.containsAll(strategiesId)) {
							this.addErrorMessage(dataEntity,
									String.format(
											ResManager.loadKDString(
													"促销规则促销组%1$s中阶梯组%2$s的促销策略不一致，请调整。",
													"PromotePolicySaveValidator_90",
													"occ-ocdpm-opplugin"),
											str[0], str[1]));
							return false;
						}
					}

				}
			}

		}
		return true;
	}

	/**
	 * For NOLADDER types, compares every main row of a promotion group with the group's first main
	 * row on the minimum piece, amount and quantity and on five cycle flags, adding one message
	 * per differing field per row.
	 */
	private void checkNoLadderCycle(ExtendedDataEntity dataEntity, DynamicObjectCollection ruleDetailList) {

		// 只有一行时无需比对
		if (ruleDetailList.size() == 1) {
			return;
		}

		// 无阶梯的促销组+促销信息循环累计
		Map<Long, List<DynamicObject>> promoteGroups = ruleDetailList.stream()
				.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("promotiongroupno"))));

		// Groups by promotion group primary key; groups without a main row are skipped since there
		// is no reference row.
		for (Map.Entry<Long, List<DynamicObject>> entry : promoteGroups.entrySet()) {
			List<DynamicObject> list = entry.getValue();
			// 获取主商品行
			List<DynamicObject> mainList = list.stream()
					.filter(a -> !a.getString("rowtype").isEmpty()
							&& a.getString("rowtype").equalsIgnoreCase(MAIN_ROW))
					.collect(Collectors.toList());
			if (CollectionUtils.isEmpty(mainList)) {
				continue;
			}
			// The first main row of the group is the reference; it is also compared with itself,
			// which always matches, so its own seq never appears as toseq in a message.
			int seq = mainList.get(0).getInt("seq");
			String promoteNumber = mainList.get(0).getDynamicObject("promotiongroupno").getString("number");

			BigDecimal minbuypiece = mainList.get(0).getBigDecimal("minbuypiece");// 最小购买件数

			BigDecimal minlimitamount = mainList.get(0).getBigDecimal("minlimitamount");// 最小限制金额

			BigDecimal minlimitqty = mainList.get(0).getBigDecimal("minlimitqty");// 最小限制数量

			boolean iscycleaccount = mainList.get(0).getBoolean("iscycleaccount");// 本品赠送是否循环计算

			boolean isthatcycleaccount = mainList.get(0).getBoolean("isthatcycleaccount");// 指定品赠送——是否循环计算

			boolean isfixeddisctcycle = mainList.get(0).getBoolean("isfixeddisctcycle");// 整单折扣额——是否循环计算

			boolean isperpricecycle = mainList.get(0).getBoolean("isperpricecycle");// 单价折扣额——是否循环计算

			boolean ispropricecycle = mainList.get(0).getBoolean("ispropricecycle");// 促销单价——是否循环计算

			for (DynamicObject obj : mainList) {

				int toseq = obj.getInt("seq");

				// compareTo ignores scale, so 5 and 5.00 count as equal minimums.
				if (obj.getBigDecimal("minbuypiece").compareTo(minbuypiece) != 0) {
					this.addErrorMessage(dataEntity,
							String.format(
									ResManager.loadKDString(
											"促销规则促销组%1$s第%2$s行和第%3$s行的最小起买份数不一致。",
											"PromotePolicySaveValidator_91",
											"occ-ocdpm-opplugin"),
									promoteNumber, seq, toseq));
				}

				if (obj.getBigDecimal("minlimitamount").compareTo(minlimitamount) != 0) {
					this.addErrorMessage(dataEntity,
							String.format(
									ResManager.loadKDString(
											"促销规则促销组%1$s第%2$s行和第%3$s行的最小起买金额不一致。",
											"PromotePolicySaveValidator_92",
											"occ-ocdpm-opplugin"),
									promoteNumber, seq, toseq));
				}

				if (obj.getBigDecimal("minlimitqty").compareTo(minlimitqty) != 0) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"促销规则促销组%1$s第%2$s行和第%3$s行的最小起买数量不一致。",
									"PromotePolicySaveValidator_93",
									"occ-ocdpm-opplugin"), promoteNumber, seq, toseq));
				}

				if (obj.getBoolean("iscycleaccount") != iscycleaccount) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"促销规则促销组%1$s第%2$s行和第%3$s行的本品赠送是否循环不一致。",
									"PromotePolicySaveValidator_94",
									"occ-ocdpm-opplugin"), promoteNumber, seq, toseq));
				}

				if (obj.getBoolean("isthatcycleaccount") != isthatcycleaccount) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"促销规则促销组%1$s第%2$s行和第%3$s行的指定品赠送-是否循环计算不一致。",
									"PromotePolicySaveValidator_95",
									"occ-ocdpm-opplugin"), promoteNumber, seq, toseq));
				}

				if (obj.getBoolean("isfixeddisctcycle") != isfixeddisctcycle) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"促销规则促销组%1$s第%2$s行和第%3$s行的整单折扣额-是否循环计算不一致。",
									"PromotePolicySaveValidator_96",
									"occ-ocdpm-opplugin"), promoteNumber, seq, toseq));
				}

				if (obj.getBoolean("isperpricecycle") != isperpricecycle) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"促销规则促销组%1$s第%2$s行和第%3$s行的单价折扣额-是否循环计算不一致。",
									"PromotePolicySaveValidator_97",
									"occ-ocdpm-opplugin"), promoteNumber, seq, toseq));
				}

				if (obj.getBoolean("ispropricecycle") != ispropricecycle) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"促销规则促销组%1$s第%2$s行和第%3$s行的促销单价-是否循环计算不一致。",
									"PromotePolicySaveValidator_98",
									"occ-ocdpm-opplugin"), promoteNumber, seq, toseq));

				}

			}
		}
	}

	/**
	 * 促销规则中，同一个促销组内阶梯号需从S1开始且连续
	 */
	private boolean checkLadderNoConsistentInGroup(ExtendedDataEntity dataEntity,
												   DynamicObjectCollection ruleDetailList) {

		// Per promotion group, the set of ladder numbers must contain S1 and each other ladder
		// number must have its predecessor, for example S1, S2, S3 passes while S1, S3 fails
		// because 2 is missing.
		Map<String, List<DynamicObject>> ladderMap = ruleDetailList.stream()
				.collect(Collectors.groupingBy(a1 -> a1.getDynamicObject("promotiongroupno").getString("number")));

		boolean checkResult = true;

		for (Map.Entry<String, List<DynamicObject>> promoteGroup : ladderMap.entrySet()) {
			List<DynamicObject> ladderGroup = promoteGroup.getValue();
			// 阶梯号
			Map<String, List<DynamicObject>> ladderNoMap =
					ladderGroup.stream().collect(Collectors
							.groupingBy(a1 -> a1.getDynamicObject("ladderno").getString("number")));
			Set<String> ladderNumberSet = ladderNoMap.keySet();
			// 是否体现S1
			if (!ladderNumberSet.contains("S1")) {
				// A group without S1 reports and ends the check at once, leaving later groups
				// unchecked; gaps in continuity only set the result and the loop goes on.
				this.addErrorMessage(dataEntity,
						String.format(
								ResManager.loadKDString("促销规则促销组%S中阶梯必须从最低阶梯(S1)开始。",
										"PromotePolicySaveValidator_63",
										"occ-ocdpm-opplugin"),
								promoteGroup.getKey()));
				return false;
			}
			// 翻译成数字区间
			Set<Integer> ladderNoDigitals = translateNumberToDigital(ladderNumberSet);
			// For each ladder n other than 1, n minus 1 must be present; a group with S1, S2, S4
			// reports once for 4.
			for (int a : ladderNoDigitals) {
				if (a == 1) {
					continue;
				} else {
					if (!ladderNoDigitals.contains(a - 1)) {
						this.addErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString("促销规则促销组%S中阶梯号不连续。",
												"PromotePolicySaveValidator_64",
												"occ-ocdpm-opplugin"),
										promoteGroup.getKey()));
						checkResult = false;
					}

				}
			}

		}

		return checkResult;
	}

	/**
	 * Turns ladder numbers into integers by dropping the first character and parsing the rest, for
	 * example S12 becomes 12; S1 is skipped in the loop and 1 is added afterward, so the result
	 * always contains 1.
	 */
	private Set<Integer> translateNumberToDigital(Set<String> ladderNumberSet) {

		Set<Integer> re = new HashSet<>(ladderNumberSet.size());

		for (String s : ladderNumberSet) {
			if (s.equalsIgnoreCase("S1")) {
				continue;
			} else {
				// parseInt needs the characters after the first to be digits; a number such as SX
				// would throw NumberFormatException.
				re.add(Integer.parseInt(s.substring(1)));
			}
		}
		re.add(1);
		return re;
	}

	/**
	 * 促销策略中无指定品赠送时，同促销组（有阶梯时为同促销组+阶梯组）内不应存在赠品行
	 */
	private void checkNoAppointAndGift(DynamicObject ruleDetail, DynamicObjectCollection ruleDetailList,
									  ExtendedDataEntity dataEntity, String ladderType) {
		// Reports when a main row without ZDPZS_STRATEGY shares its promotion group (and, when
		// laddered, its ladder) with any gift row. Called once per such main row, so two main rows
		// in one offending group each add the message.
		DynamicObject promotionno = ruleDetail.getDynamicObject("promotiongroupno");// 促销组号

		// A missing promotion group or an empty ladder type leaves nothing to look up, so no
		// message is added.
		if (promotionno == null || ladderType.isEmpty()) {
			return;
		}

		long promoteid = DynamicObjectUtils.getPkValue(promotionno);

		boolean isExist = false;

		Map<Long, List<DynamicObject>> maps;

		String ladderStr = null;

		// The whole entry list is grouped by promotion group id on each call; this row's group is
		// then looked up, so the list found always contains at least this row.
		if (ladderType.equalsIgnoreCase(NOLADDER)) {
			// 无阶梯
			maps = ruleDetailList.stream()
					.collect(Collectors.groupingBy(
							a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("promotiongroupno"))));

			List<DynamicObject> list = maps.get(promoteid);

			for (DynamicObject obj : list) {
				if (obj.getString("rowtype") != null && obj.getString("rowtype").equalsIgnoreCase(GIFT_ROW)) {
					isExist = true;
				}
			}
		} else {
			maps = ruleDetailList.stream()
					.collect(Collectors.groupingBy(
							a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("promotiongroupno"))));

			List<DynamicObject> list = maps.get(promoteid);

			// With ladders, the group's rows are further grouped by ladder id and only rows on
			// this row's ladder are searched for gift rows.
			DynamicObject ladderNo = ruleDetail.getDynamicObject("ladderno");

			long ladderId = DynamicObjectUtils.getPkValue(ladderNo);// 阶梯组号

			ladderStr = ladderNo.getString("number");

			Map<Long, List<DynamicObject>> ladderMap =
					list.stream().collect(Collectors.groupingBy(
							a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("ladderno"))));

			for (DynamicObject obj : ladderMap.get(ladderId)) {
				if (obj.getString("rowtype") != null
						&& obj.getString("rowtype").equalsIgnoreCase(GIFT_ROW)) {
					isExist = true;
				}
			}
		}

		// 无阶梯
		if (ladderType.equalsIgnoreCase(NOLADDER) && isExist) {
			this.addErrorMessage(dataEntity,
					String.format(ResManager.loadKDString(
							"检测到促销组%S下促销策略没有指定品赠送，但有多余的赠品行，请检查并调整数据。",
							"PromotePolicySaveValidator_65",
							"occ-ocdpm-opplugin"),
							promotionno.getString("number")));
		}
		// 有阶梯
		else {
			if (isExist) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString(
								"检测到促销组%1$s下的阶梯组%2$s的促销策略没有指定品赠送，但有多余的赠品行，请检查并调整数据。",
								"PromotePolicySaveValidator_99",
								"occ-ocdpm-opplugin"), promotionno.getString("number"), ladderStr));
			}

		}
	}

	/**
	 * For TOPLADDER and SIMPLELADDER types, each promotion group's ladders must contain the same
	 * multiset of main-row structures, built by structureCompareStr; gift rows are excluded first.
	 * The first ladder in the map serves as the reference for all others.
	 */
	private boolean checkSameLadderFields(DynamicObjectCollection ruleDetailList,
										  ExtendedDataEntity dataEntity) {

		ArrayList<DynamicObject> list = new ArrayList<>(ruleDetailList.size());
		for (DynamicObject obj : ruleDetailList) {
			// 排除赠品行
			if (GIFT_ROW.equalsIgnoreCase(obj.getString("rowtype"))) {
				continue;
			}
			list.add(obj);
		}

		// Groups the non-gift rows by promotion group primary key; each group is then split by
		// ladder primary key.
		Map<Long, List<DynamicObject>> groupMap = list.stream()
				.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("promotiongroupno"))));

		for (Map.Entry<Long, List<DynamicObject>> group : groupMap.entrySet()) {

			List<DynamicObject> groupList = group.getValue();

			Map<Long, List<DynamicObject>> ladderGroup = groupList.stream()
					.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("ladderno"))));
			ArrayList<Long> keys = new ArrayList<>(ladderGroup.keySet());

			int size = keys.size();

			// A group with a single ladder has nothing to compare against and is skipped.
			if (size == 1) {
				continue;
			}

			List<DynamicObject> firstLadder = ladderGroup.get(keys.get(0));
			String promotionNo = firstLadder.get(0).getDynamicObject("promotiongroupno").getString("number");
			if (firstLadder.get(0).getDynamicObject("ladderno") == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("促销规则第%d行阶梯号必填。",
										"PromotePolicySaveValidator_40",
										"occ-ocdpm-opplugin"),
								firstLadder.get(0).getInt("seq")));
			}
			String ladderNo = firstLadder.get(0).getDynamicObject("ladderno").getString("number");
			int ladderLength = firstLadder.size();
			// entryCountSet counts how often each structure string occurs in the reference ladder;
			// for example rows A, A, B give A=2 and B=1.
			Set<String> entryString = new HashSet<>(8);
			Map<String, Integer> entryCountSet = new Hashtable<String, Integer>();
			for (DynamicObject obj : firstLadder) {
				String str = structureCompareStr(obj);

				if (entryString.contains(str)) {
					entryCountSet.put(str, entryCountSet.get(str) + 1);

				} else {
					entryString.add(str);
					entryCountSet.put(str, 1);
				}
			}
			for (int i = 1; i < size; i++) {
				List<DynamicObject> toList = ladderGroup.get(keys.get(i));

				String toLadderNo = toList.get(0).getDynamicObject("ladderno").getString("number");

				// Ladders of different sizes cannot match, so the count check ends the method on
				// the first mismatch.
				if (toList.size() != ladderLength) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
											"促销组号%1$s的阶梯组号%2$s、阶梯组号%3$s的促销主商品信息不一致，请重新填写。",
											"PromotePolicySaveValidator_100",
											"occ-ocdpm-opplugin"), promotionNo, ladderNo,
									toLadderNo));
					return false;
				}
				// Each compared ladder works on its own copy of the reference counts, decrementing
				// one per matching row, so the reference stays intact for the next ladder.
				Map<String, Integer> toentryCountSet = new HashMap<>(entryCountSet);
				for (DynamicObject obj : toList) {

					String str = structureCompareStr(obj);

					// A structure string not present in the reference ladder fails at once.
					if (!entryString.contains(str)) {
						this.addErrorMessage(dataEntity, String.format(
								ResManager.loadKDString(
										"促销组号%1$s的阶梯组号%2$s、阶梯组号%3$s的促销主商品信息不一致，请重新填写。",
										"PromotePolicySaveValidator_100",
										"occ-ocdpm-opplugin"),
								promotionNo, ladderNo, toLadderNo));
						return false;
					} else {
						toentryCountSet.put(str, toentryCountSet.get(str) - 1);
					}
				}
				// Since both ladders have the same size, the decremented counts sum to zero; they
				// share one value only when all are zero. For example reference A, B against A, A
				// leaves A=-1 and B=1, two distinct values, which reports.
				Map<Integer, List<Integer>> result = toentryCountSet.values().stream()
						.collect(Collectors.groupingBy(a -> a));
				if (result.size() != 1) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
											"促销组号%1$s的阶梯组号%2$s、阶梯组号%3$s的促销主商品信息不一致，请重新填写。",
											"PromotePolicySaveValidator_101",
											"occ-ocdpm-opplugin"), promotionNo, ladderNo,
									toLadderNo));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 按比对字段及购买数量、购买金额组装行结构字符串
	 */
	private String structureCompareStr(DynamicObject obj) {

		// Builds a string of the primary keys of the structure compare fields, writing 0 for an
		// empty field, each followed by a plus sign, then buyqty and buyamount as integers. A null
		// row gives an empty string.
		if (obj == null) {
			return "";
		}

		StringBuilder re = new StringBuilder();

		for (String field : structureCompareFields) {
			if (obj.get(field) != null) {
				re.append(DynamicObjectUtils.getPkValue(obj.getDynamicObject(field)));
			} else {
				re.append('0');
			}
			re.append('+');
		}

		// intValue drops the fraction, so buy quantities 2 and 2.9 produce the same structure
		// string.
		re.append(obj.getBigDecimal("buyqty").intValue());
		re.append('+');
		re.append(obj.getBigDecimal("buyamount").intValue());

		return re.toString();
	}

	/**
	 * 促销策略中有指定品赠送时，同促销组（有阶梯时为同促销组+阶梯组）内应存在赠品行
	 */
	private void checkAppointAndGift(DynamicObject ruleDetail, DynamicObjectCollection ruleDetailList,
									ExtendedDataEntity dataEntity, String ladderType) {
		// Reports when a main row with ZDPZS_STRATEGY has no gift row in its promotion group (with
		// ladders, in its group and ladder). Lookup follows the same path as
		// checkNoAppointAndGift, and the message names the row's seq.
		DynamicObject promotionno = ruleDetail.getDynamicObject("promotiongroupno");// 促销组号

		if (promotionno == null || ladderType.isEmpty()) {
			return;
		}

		long promoteid = DynamicObjectUtils.getPkValue(promotionno);

		boolean isExist = false;

		Map<Long, List<DynamicObject>> maps;

		if (ladderType.equalsIgnoreCase(NOLADDER)) {
			// 无阶梯
			maps = ruleDetailList.stream()
					.collect(Collectors.groupingBy(
							a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("promotiongroupno"))));

			List<DynamicObject> list = maps.get(promoteid);

			for (DynamicObject obj : list) {
				if (obj.getString("rowtype") != null && obj.getString("rowtype").equalsIgnoreCase(GIFT_ROW)) {
					isExist = true;
				}
			}
		} else {
			maps = ruleDetailList.stream()
					.collect(Collectors.groupingBy(
							a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("promotiongroupno"))));

			List<DynamicObject> list = maps.get(promoteid);

			DynamicObject ladderNo = ruleDetail.getDynamicObject("ladderno");

			long ladderId = DynamicObjectUtils.getPkValue(ladderNo);// 阶梯组号

			Map<Long, List<DynamicObject>> ladderMap =
					list.stream().collect(Collectors.groupingBy(
							a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("ladderno"))));

			for (DynamicObject obj : ladderMap.get(ladderId)) {
				if (obj.getString("rowtype") != null
						&& obj.getString("rowtype").equalsIgnoreCase(GIFT_ROW)) {
					isExist = true;
				}
			}
		}

		// isExist stays false when the searched rows are all main rows, for example a group
		// holding only this main row.
		if (!isExist) {
			this.addErrorMessage(dataEntity,
					String.format(ResManager.loadKDString(
							"促销规则第%d行：同促销组/同促销组同阶梯组下，促销策略包含“指定品赠送/换赠”  时，应存在赠品行。",
							"PromotePolicySaveValidator_68",
							"occ-ocdpm-opplugin"),
							ruleDetail.getInt("seq")));
		}

	}

	/**
	 * 同一促销组内，相邻阶梯的区间不可重叠
	 */
	private void checkLadderConsistent(DynamicObject ruleDetail, DynamicObjectCollection ruleDetailList,
									   ExtendedDataEntity dataEntity) {

		// Compares this row with main rows of the next ladder in the same promotion group and
		// reports an overlap when any of this row's maximum amount, base or quantity exceeds the
		// other row's matching minimum.
		DynamicObject promotionno = ruleDetail.getDynamicObject("promotiongroupno");// 促销组号
		DynamicObject ladderno = ruleDetail.getDynamicObject("ladderno");// 阶梯号

		// 拥有这些判断条件才可以循环对比
		int seq1 = ruleDetail.getInt("seq");

		// Rows without a promotion group or ladder number cannot be placed on a ladder, so no
		// comparison is made.
		if (promotionno == null || ladderno == null) {
			return;
		}

		long promotionNoId = DynamicObjectUtils.getPkValue(promotionno);

		for (DynamicObject obj : ruleDetailList) {

			DynamicObject topromotionno = obj.getDynamicObject("promotiongroupno");// 促销组号
			DynamicObject toladderno = obj.getDynamicObject("ladderno");// 阶梯号
			int seq2 = obj.getInt("seq");
			String toRowtype = obj.getString("rowtype");
			// 跳过自身、赠品行以及缺少促销组号/阶梯号的行
			if (topromotionno == null || toladderno == null || seq1 == seq2 || GIFT_ROW.equalsIgnoreCase(toRowtype)) {
				// Each pair is compared in one direction only: this row is taken as the lower
				// ladder, and the other row counts only when its ladder number is exactly one
				// higher.
				continue;
			}

			long topromotionNoId = DynamicObjectUtils.getPkValue(topromotionno);
			// 同一个促销组里面的阶梯按照序号来区间计算比较

			int max = getLadderNumber(toladderno.getString("number"));
			// min is this row's ladder number plus one and max is the other row's ladder number,
			// so min equals max only for the next ladder up; for example this row on S1 gives min
			// 2 and matches rows on S2.
			int min = getLadderNumber(ladderno.getString("number")) + 1;

			if (promotionNoId == topromotionNoId) {
				// For example this row with laddermaxqty 10 against a next-ladder row with
				// ladderminqty 8 reports, since 10 is greater than 8; equal values, such as 10 and
				// 10, pass.
				if (min == max
						&& (ruleDetail.getBigDecimal("laddermaxamount").compareTo(obj.getBigDecimal("ladderminamount")) > 0
						|| ruleDetail.getBigDecimal("laddermaxbase").compareTo(obj.getBigDecimal("ladderminbase")) > 0
						|| ruleDetail.getBigDecimal("laddermaxqty").compareTo(obj.getBigDecimal("ladderminqty")) > 0)) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"促销组号%1$s的阶梯组号%2$s、阶梯组号%3$s的阶梯区间有重叠，请重新填写。",
									"PromotePolicySaveValidator_102",
									"occ-ocdpm-opplugin"),
									topromotionno.getString("number"),
									ladderno.getString("number"), toladderno.getString("number")));
				}
			}
		}
	}

	/**
	 * Parses the digits after the first character of a ladder number, for example S3 gives 3;
	 * null, empty or one-character values give 0.
	 */
	private int getLadderNumber(String s) {

		if (s == null || s.isEmpty() || s.length() <= 1) {
			return 0;
		}

		return Integer.parseInt(s.substring(1));
	}

	/**
	 * Returns true when no row in the same promotion group has a higher ladder number; false for
	 * missing arguments, an empty list, or a row without group or ladder.
	 */
	private boolean isTopLadder(DynamicObject ruleDetail, DynamicObjectCollection ruleDetailList) {

		if (ruleDetail == null || ruleDetailList == null || ruleDetailList.size() == 0) {
			return false;
		}

		DynamicObject pgno = ruleDetail.getDynamicObject("promotiongroupno");
		DynamicObject ladderno = ruleDetail.getDynamicObject("ladderno");

		if (pgno == null || ladderno == null) {
			return false;
		}

		String pgnoNum = pgno.getString("number");
		String ladderNum = ladderno.getString("number");

		for (DynamicObject obj : ruleDetailList) {
			// 获取阶梯值和促销组

			String toPgnoNum = obj.getDynamicObject("promotiongroupno").getString("number");
			String toLadderNum = obj.getDynamicObject("ladderno").getString("number");

			// 同促销组内存在更高阶梯则不是最高阶梯
			if (pgnoNum.equals(toPgnoNum)) {
				// Ladder numbers are compared as strings, first by length and then alphabetically,
				// so S10 ranks above S9 because it is longer, and S3 above S2 at equal length.
				if (toLadderNum.length() > ladderNum.length() || (toLadderNum.length() == ladderNum.length()
						&& toLadderNum.compareTo(ladderNum) > 0)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 校验订货分录信息必填及是否重复
	 */
	private void checkPromotePolicyOrderEntity(ExtendedDataEntity dataEntity, DynamicObject promotePolicy) {
		// Requires at least one order scope row; under the SCM link each row needs a customer or
		// customer class, under CHANNELTOCHANNEL an order channel or channel class, and no field
		// is required here under other links.
		String promoteLink = promotePolicy.getString("promotetype.promlink");
		DynamicObjectCollection orderScopeList = promotePolicy.getDynamicObjectCollection("orderscopeentry");

		if (CollectionUtils.isEmpty(orderScopeList)) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("请至少填写一行订货对象范围。",
							"PromotePolicySaveValidator_70",
							"occ-ocdpm-opplugin"));
			return;
		}

		Set<Long> orders = new HashSet<Long>();

		for (DynamicObject orderScope : orderScopeList) {

			int seq = orderScope.getInt("seq");

			if (PromoteLinkEnum.SCM.getValue().equalsIgnoreCase(promoteLink)) {

				if (orderScope.getDynamicObject("customer") == null && orderScope.getDynamicObject("customerclass") == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("【订货对象范围】第%d行客户/客户分类必填。",
									"PromotePolicySaveValidator_71",
									"occ-ocdpm-opplugin"), seq));
				}

			} else if (PromoteLinkEnum.CHANNELTOCHANNEL.getValue().equalsIgnoreCase(promoteLink)) {
				if (orderScope.getDynamicObject("orderchannel") == null
						&& orderScope.getDynamicObject("channelclass") == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("【订货对象范围】第%d行订货渠道/渠道分类必填。",
									"PromotePolicySaveValidator_72",
									"occ-ocdpm-opplugin"), seq));
				}
			}

			// 取客户/客户分类/渠道/渠道分类的ID判重
			long id = 0;
			// The id used for duplicate detection comes from the first filled field in the order
			// customer, customerclass, orderchannel, channelclass; a row with none gives 0 and is
			// not checked for duplicates.
			if (orderScope.getDynamicObject("customer") != null) {
				id = DynamicObjectUtils.getPkValue(orderScope.getDynamicObject("customer"));

			} else if (orderScope.getDynamicObject("customerclass") != null) {
				id = DynamicObjectUtils.getPkValue(orderScope.getDynamicObject("customerclass"));
			} else if (orderScope.getDynamicObject("orderchannel") != null) {
				id = DynamicObjectUtils.getPkValue(orderScope.getDynamicObject("orderchannel"));
			} else if (orderScope.getDynamicObject("channelclass") != null) {
				id = DynamicObjectUtils.getPkValue(orderScope.getDynamicObject("channelclass"));
			}

			if (id == 0) {
				continue;
			} else {
				// Ids of all four kinds share one set, and the first repeated id reports and ends
				// the check, so later rows are not examined.
				if (orders.contains(id)) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString(
									"订货对象范围中第%d行与上面分录行客户/客户分类/渠道/渠道分类重复。",
									"PromotePolicySaveValidator_73",
									"occ-ocdpm-opplugin"), seq));
					return;
				} else {
					orders.add(id);
				}
			}
		}
	}

	/**
	 * 校验销售主体分录的必填、重复及时间
	 */
	private void checkPromotePolicySaleEntity(ExtendedDataEntity dataEntity, DynamicObject promotePolicy) {

		// Requires at least one sales scope row, rejects duplicate sales channels or sales
		// organizations, requires the field matching the link, and keeps each row's start and end
		// times within the header dates.
		String promoteLink = promotePolicy.getString("promotetype.promlink");
		DynamicObjectCollection saleScopeList = promotePolicy.getDynamicObjectCollection("salescopeentry");

		if (CollectionUtils.isEmpty(saleScopeList)) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("请至少填写一行销售主体范围。",
							"PromotePolicySaveValidator_74",
							"occ-ocdpm-opplugin"));
			return;
		}
		// Duplicates are found by comparing the row count with the number of distinct primary
		// keys; for example three rows with two sharing one sales organization give two keys and
		// report. This only adds a message and the row loop still runs.
		int size = saleScopeList.size();
		// 校验是否存在重复：渠道与渠道-销售渠道，其他-销售组织
		if (!promoteLink.isEmpty() && promoteLink.equalsIgnoreCase(CHANNELTOCHANNEL)) {
			Map<Long, List<DynamicObject>> sales = saleScopeList.parallelStream()
					.collect(Collectors
							.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("salechannel"))));
			if (sales.size() != size) {
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("销售主体中存在相同的销售渠道。",
								"PromotePolicySaveValidator_75",
								"occ-ocdpm-opplugin"));
			}

		} else if (!promoteLink.isEmpty()) {
			Map<Long, List<DynamicObject>> sales = saleScopeList.parallelStream()
					.collect(Collectors.groupingBy(a -> DynamicObjectUtils.getPkValue(a.getDynamicObject("saleorg"))));
			if (sales.size() != size) {
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("销售主体中存在相同的销售组织。",
								"PromotePolicySaveValidator_76",
								"occ-ocdpm-opplugin"));
			}
		}

		for (DynamicObject saleScope : saleScopeList) {
			int seq = saleScope.getInt("seq");
			// SCM and CHANNELTOSCM require saleorg, CHANNELTOCHANNEL requires salechannel; the
			// first row missing it reports and ends the check.
			if (SCM.equalsIgnoreCase(promoteLink) || CHANNELTOSCM.equalsIgnoreCase(promoteLink)) {
				if (saleScope.getDynamicObject("saleorg") == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("销售主体第%d行销售组织必填。",
									"PromotePolicySaveValidator_77",
									"occ-ocdpm-opplugin"), seq));
					return;
				}
			} else if (PromoteLinkEnum.CHANNELTOCHANNEL.getValue().equalsIgnoreCase(promoteLink)) {
				if (saleScope.getDynamicObject("salechannel") == null) {
					this.addErrorMessage(dataEntity,
							String.format(ResManager.loadKDString("销售主体第%d行销售渠道必填。",
									"PromotePolicySaveValidator_78",
									"occ-ocdpm-opplugin"), seq));
					return;
				}
			}

			// 校验开始和结束时间
			Date effectDate = promotePolicy.getDate("effectivedate");
			Date invalidDate = promotePolicy.getDate("expirationdate");
			Date startDate = saleScope.getDate("starttime");
			Date endDate = saleScope.getDate("endtime");
			// Start and end must be both set or both empty; otherwise the row reports and the
			// check ends.
			if (null != startDate && null == endDate || null == startDate && null != endDate) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("销售主体第%d行的开始时间和结束时间必须同时有值或者无值。",
								"PromotePolicySaveValidator_79",
								"occ-ocdpm-opplugin"), seq));
				return;
			}

			// 只有当开始时间和结束时间同时存在才可比较
			if ((startDate == null || endDate == null)
					|| (effectDate == null || invalidDate == null)) {
				// Range checks need both row times and both header dates; any missing value skips
				// the row.
				continue;
			}
			// Checked in order with the first failure ending the check: start before the effective
			// date, end after the expiration date, then end not after start. For example equal
			// start and end times fail the last test.
			if (startDate.compareTo(effectDate) < 0) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("销售主体第%d行开始时间应晚于生效日期，请重新调整。",
								"PromotePolicySaveValidator_80",
								"occ-ocdpm-opplugin"), seq));
				return;
			} else if (endDate.compareTo(invalidDate) > 0) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("销售主体第%d行结束时间不能晚于失效日期，请重新调整。",
								"PromotePolicySaveValidator_81",
								"occ-ocdpm-opplugin"), seq));
				return;
			} else if (endDate.compareTo(startDate) <= 0) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("销售主体第%d行结束时间应晚于开始时间，请重新调整。",
								"PromotePolicySaveValidator_82",
								"occ-ocdpm-opplugin"), seq));
				return;
			}
		}
	}

	/**
	 * 校验促销政策的头部信息
	 */
	private void checkPromotePolicyHeadInfo(ExtendedDataEntity dataEntity, DynamicObject promotePolicy) {

		// Header check: the expiration date must be strictly later than the effective date, and
		// the current time must not be past the expiration date; a missing date skips the test
		// that needs it.
		Date effectDate = promotePolicy.getDate("effectivedate");

		Date invalidDate = promotePolicy.getDate("expirationdate");

		// 生效时间早于失效日期
		if (effectDate != null
				&& invalidDate != null
				&& invalidDate.compareTo(effectDate) <= 0) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("失效日期应晚于生效日期，请重新调整。",
							"PromotePolicySaveValidator_83",
							"occ-ocdpm-opplugin"));
			return;
		}
		// 当前时间不可晚于失效日期
		Date now = new Date(System.currentTimeMillis());
		// now is taken when the validator runs, so a policy whose expiration has passed cannot be
		// saved, submitted or audited again.
		if (invalidDate != null && now.compareTo(invalidDate) > 0) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("当前操作时间已过促销政策的失效时间，操作无效，请重新调整。",
							"PromotePolicySaveValidator_84",
							"occ-ocdpm-opplugin"));
		}
	}
}
