/*
 * An enum of two constants, each carrying two ints, two strings and a boolean, all read through
 * getters.
 */
package test;

/***
 * 测试用枚举
 */
public enum typeEnum {
    /**
     * Both constants have value1 1 and value2 2. They differ only in their names and flag.
     */
    VIDEO(1, "good", 2, "yellow",true), AUDIO(1, "bad", 2, "red",false);

    int value1;
    String name1;
    int value2;
    String name2;
    boolean type;

    /**
     * The parameter name is stored in name1.
     */
    typeEnum(int value1, String name, int value2, String name2,boolean type) {
        this.value1 = value1;
        this.value2 = value2;
        this.name1 = name;
        this.name2 = name2;
        this.type = type;
    }

    public int getValue1() {
        return value1;
    }

    public int getValue2() {
        return value2;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public boolean isType() {
        return type;
    }
}
