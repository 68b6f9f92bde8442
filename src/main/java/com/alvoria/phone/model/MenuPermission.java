/*
 * Represents one permission entry as a flat set of String fields, mostly ids, timestamps and
 * status markers, plus a boolean checked mark. Only the default constructor exists, so every
 * String starts null and checked starts false until setters run.
 */
package com.alvoria.phone.model;

public class MenuPermission {

    private String createtime;

    private String createuserid;

    private String id;

    /**
     * isactive, iscloud and isdel are Strings, not booleans, so callers test them by string
     * comparison, and a null value matches no literal.
     */
    private String isactive;

    private String iscloud;

    private String isdel;

    private String name;

    private String parentid;

    private String permission;

    /**
     * sort is a String; ordering by it compares characters, so "10" comes before "9" unless the
     * caller parses it to a number first.
     */
    private String sort;

    private String switchIsactive;

    /**
     * The accessors keep the underscore as getTenant_id and setTenant_id, unlike the other
     * accessors in this class.
     */
    private String tenant_id;

    private String updatetime;

    private String updateuserid;

    /**
     * The one boolean field; it starts false and this class changes it only in setChecked.
     */
    private boolean checked;

    public String getCreatetime() {
        return createtime;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public String getId() {
        return id;
    }

    public String getIsactive() {
        return isactive;
    }

    public String getIscloud() {
        return iscloud;
    }

    public String getIsdel() {
        return isdel;
    }

    public String getName() {
        return name;
    }

    public String getParentid() {
        return parentid;
    }

    public String getPermission() {
        return permission;
    }

    public String getSort() {
        return sort;
    }

    public String getSwitchIsactive() {
        return switchIsactive;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUpdateuserid() {
        return updateuserid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }

    public void setIscloud(String iscloud) {
        this.iscloud = iscloud;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSwitchIsactive(String switchIsactive) {
        this.switchIsactive = switchIsactive;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUpdateuserid(String updateuserid) {
        this.updateuserid = updateuserid;
    }
}
