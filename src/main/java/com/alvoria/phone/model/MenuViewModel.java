package com.alvoria.phone.model;

/**
 * A home screen tab: permission name, label, icons and sort key.
 */
public class MenuViewModel {
    private String name;
    private String label;
    private int selectedIcon;
    private int normalIcon;
    private int sort;

    public MenuViewModel() {
    }

    public MenuViewModel(String name, String label, int selectedIcon, int normalIcon, int sort) {
        this.name = name;
        this.label = label;
        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;
        this.sort = sort;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public void setSelectedIcon(int selectedIcon) {
        this.selectedIcon = selectedIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(int normalIcon) {
        this.normalIcon = normalIcon;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
