/*
 * Ties each ladder type to the string code, 1 to 3, that getValue returns for comparing stored
 * values.
 */
package kd.occ.ocdpm.common.enums;

/**
 * 阶梯类型：促销类型 laddertype 字段的取值
 */
public enum PromoteLadderType {

    TOPLADDER("1"),

    LADDER("2"),

    NOLADDER("3");

    private final String value;

    PromoteLadderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
