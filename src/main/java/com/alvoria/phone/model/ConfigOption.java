/*
 * Holds one configuration setting as plain string fields plus an int value type, with a getter and
 * setter for each, and lets Android pass it between components through a Parcel. writeToParcel and
 * the Parcel constructor must handle the nineteen fields in the same order, and CREATOR is how the
 * platform reaches that constructor. compareTo orders instances by the integer parsed from the
 * sort text, so sorting a list of them follows that numeric order rather than string order.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvoria.phone.utils.NumberUtils;

public class ConfigOption implements Parcelable,Comparable<ConfigOption> {
    private String createuserid;
    private String createtime;
    private String updateuserid;
    private String updatetime;
    private String isactive;
    private String isdel;
    private String tenant_id;
    private String iscloud;
    private String switchIsactive;//是否启用
    private String id;
    private String name;
    private String description;
    private String remarks;
    private String typecode;
    /**
     * This is the only non-string field, so it is written and read with writeInt/readInt, and a
     * new instance with no value set holds 0.
     */
    private int valuetype;//数据类型
    private String valueoption;
    private String defaultvalue;//默认值
    /**
     * Kept as text, though compareTo orders options by its parsed integer value.
     */
    private String sort;//排序
    private String isShow;//是否显示该设置

    public String getCreatetime() {
        return createtime;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public String getDefaultvalue() {
        return defaultvalue;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getIsShow() {
        return isShow;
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

    public String getRemarks() {
        return remarks;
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

    public String getTypecode() {
        return typecode;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public String getUpdateuserid() {
        return updateuserid;
    }

    public String getValueoption() {
        return valueoption;
    }

    public int getValuetype() {
        return valuetype;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public void setDefaultvalue(String defaultvalue) {
        this.defaultvalue = defaultvalue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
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

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setUpdateuserid(String updateuserid) {
        this.updateuserid = updateuserid;
    }

    public void setValueoption(String valueoption) {
        this.valueoption = valueoption;
    }

    public void setValuetype(int valuetype) {
        this.valuetype = valuetype;
    }


    /**
     * Orders by the difference of the two parsed sort values. With sorts "3" and "10", parseInt
     * gives 3 and 10 and the result is -7, so the "3" option comes first, whereas plain string
     * comparison would put "10" first. What a null or non-numeric sort yields depends on
     * NumberUtils.parseInt.
     */
    @Override
    public int compareTo(ConfigOption o) {

        return NumberUtils.parseInt(this.getSort()) - NumberUtils.parseInt(o.getSort());
    }

    /**
     * Returns 0 because the parcel holds only strings and an int, with no file descriptors to
     * flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields one after another with no tags, so the Parcel constructor must read them
     * back in exactly this order and with the same types. Adding, removing or reordering a field
     * here without the same change there shifts every later value into the wrong field. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(createuserid);
        parcel.writeString(createtime);
        parcel.writeString(updateuserid);
        parcel.writeString(updatetime);
        parcel.writeString(isactive);
        parcel.writeString(isdel);
        parcel.writeString(tenant_id);
        parcel.writeString(iscloud);
        parcel.writeString(switchIsactive);
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(remarks);
        parcel.writeString(typecode);
        parcel.writeInt(valuetype);
        parcel.writeString(valueoption);
        parcel.writeString(defaultvalue);
        parcel.writeString(sort);
        parcel.writeString(isShow);
    }

    /**
     * Rebuilds an instance by reading in the same sequence writeToParcel wrote, with valuetype
     * read by readInt at the same position where it was written.
     */
    protected ConfigOption(Parcel parcel){
        createuserid = parcel.readString();
        createtime = parcel.readString();
        updateuserid = parcel.readString();
        updatetime = parcel.readString();
        isactive = parcel.readString();
        isdel = parcel.readString();
        tenant_id = parcel.readString();
        iscloud = parcel.readString();
        switchIsactive = parcel.readString();
        id = parcel.readString();
        name = parcel.readString();
        description = parcel.readString();
        remarks = parcel.readString();
        typecode = parcel.readString();
        valuetype = parcel.readInt();
        valueoption = parcel.readString();
        defaultvalue = parcel.readString();
        sort = parcel.readString();
        isShow = parcel.readString();
    }
    /**
     * The platform looks up this public static field by name to unparcel ConfigOption values, so
     * it must stay named CREATOR.
     */
    public static final Creator<ConfigOption> CREATOR = new Creator<ConfigOption>() {
        @Override
        public ConfigOption createFromParcel(Parcel parcel) {
            return new ConfigOption(parcel);
        }

        @Override
        public ConfigOption[] newArray(int i) {
            return new ConfigOption[i];
        }
    };
}
