/*
 * Stand-in for the platform's entity type: here only its name.
 */
package kd.bos.entity;

public class MainEntityType {

    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
