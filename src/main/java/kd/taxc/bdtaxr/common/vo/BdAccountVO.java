/*
 * Plain bean pairing an account id with its account number. The id is a Long and stays null until
 * it is set.
 */
package kd.taxc.bdtaxr.common.vo;

/**
 * 科目：按编码找到的科目id
 */
public class BdAccountVO {

    private Long id;
    private String number;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
