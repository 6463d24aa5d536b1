/*
 * Operation recorded on an operation-management record, stored as its code.
 */
package kd.tsc.tsirm.common.enums.operationmanage;

public enum OperatevalEnum {
    //开通
    B("B");

    public final String code;

    OperatevalEnum(String code) {
        this.code = code;
    }
}
