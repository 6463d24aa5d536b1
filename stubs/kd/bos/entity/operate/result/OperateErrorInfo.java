/*
 * Stand-in for the platform's error of one row in an operation.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/**
 * Fields such as errorCode, entityKey, fieldKey, the indexes and title have setters but no getters
 * here, unlike the platform's class, which has a getter for each.
 */
public class OperateErrorInfo {

    private String errorCode;
    private ErrorLevel level;
    private Object pkValue;
    private String entityKey;
    private String fieldKey;
    private int rowIndex;
    private int subRowIndex;
    private int dataEntityIndex;
    private String title;
    private String message;

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public void setSubRowIndex(int subRowIndex) {
        this.subRowIndex = subRowIndex;
    }

    public void setDataEntityIndex(int dataEntityIndex) {
        this.dataEntityIndex = dataEntityIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
