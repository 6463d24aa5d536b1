/*
 * Activation status of an operation-management record, stored as its code.
 */
package kd.tsc.tsirm.common.enums.operationmanage;

public enum ActivationStatus {
    //未开通
    A("A"),
    //开通成功
    B("B"),
    //开通失败
    C("C"),
    //已关闭，重新开通时直接占用许可
    D("D");

    public final String code;

    ActivationStatus(String code) {
        this.code = code;
    }
}
