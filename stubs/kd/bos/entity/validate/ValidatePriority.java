/*
 * Stand-in for the platform's validator priorities; validators run by ascending seq.
 */
package kd.bos.entity.validate;

public enum ValidatePriority {
    Last(Integer.MAX_VALUE);

    private final int value;

    ValidatePriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
