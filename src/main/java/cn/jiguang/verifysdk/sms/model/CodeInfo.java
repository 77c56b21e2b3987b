/*
 * Holds one SMS code result: status code, type, phone, uuid, description, uid and content. Every
 * field except content has a getter and a setter. content has no setter and is read only by
 * toString, which prints all seven fields, including the phone number.
 */
package cn.jiguang.verifysdk.sms.model;

public class CodeInfo {
    private int code;
    private int type;
    private String phone;
    private String uuid;
    private String desc;
    private String content;
    private long uid;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "CodeInfo{" +
                "phone='" + phone + '\'' +
                ", uuid='" + uuid + '\'' +
                ", content='" + content + '\'' +
                ", desc='" + desc + '\'' +
                ", code=" + code +
                ", type=" + type +
                ", uid=" + uid +
                '}';
    }
}
