/*
 * Bundles a list of StatsInfo entries with a conference id and an overview string; the getter
 * hands back the stored list itself, so a caller's edits to it change this object's contents.
 */
package com.alvoria.phone.model;

import java.util.ArrayList;

public class StatsList {

    private String confId;
    private String overview;
    private ArrayList<StatsInfo> statsList;

    public String getConfId() {
        return confId;
    }

    public String getOverview() {
        return overview;
    }

    public ArrayList<StatsInfo> getStatsList() {
        return statsList;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public void setStatsList(ArrayList<StatsInfo> statsList) {
        this.statsList = statsList;
    }
}
