/*
 * Pairs the main-row and gift-row constants with their stored codes, 1 and 2, which getValue
 * exposes.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 促销规则行类型：规则分录 rowtype 字段的取值
 */
public enum PromotionRowTypeEnum {

    mainRow("1"),

    giftRow("2");

    private final String value;

    PromotionRowTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
