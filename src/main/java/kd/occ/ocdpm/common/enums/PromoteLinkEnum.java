/*
 * Pairs each promotion-link constant with its stored string code, 1 to 3, which getValue exposes.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 促销环节：促销类型 promlink 字段的取值
 */
public enum PromoteLinkEnum {

    CHANNELTOCHANNEL("1"),

    SCM("2"),

    CHANNELTOSCM("3");

    private final String value;

    PromoteLinkEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
