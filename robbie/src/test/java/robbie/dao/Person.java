/*
 * Bean for one PERSON row. age is a Long, so a missing age can be held as null, while id is a
 * primitive int.
 */
package robbie.dao;

/**
 * PERSON表の行を表すテスト用のBeanです.
 */
public class Person {

    private int id;

    private String firstName;

    private Long age;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }
}
