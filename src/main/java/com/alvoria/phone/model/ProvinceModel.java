package com.alvoria.phone.model;

import java.util.List;

/**
 * A province, city or district of the area picker, with the areas under it.
 */
public class ProvinceModel {
    private String code;
    private String name;
    private List<ProvinceModel> children;

    public ProvinceModel(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<ProvinceModel> getChildren() {
        return children;
    }

    /** The picker shows this text. */
    @Override
    public String toString() {
        return name;
    }
}
