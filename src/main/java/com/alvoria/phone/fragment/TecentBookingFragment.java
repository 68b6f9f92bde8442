/*
 * Reuses the CMS booking flow for conference type 8, whose only meeting type is "08". The request
 * body gets that type's template id and config, both as the primary entry and again as one-element
 * sub-conference arrays.
 */
package com.alvoria.phone.fragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TecentBookingFragment extends CMSBookingFragment {
    @Override
    public int getConferenceType() {
        return 8;
    }

    @Override
    public String getAllConferenceType() {
        return "8";
    }

    @Override
    public String[] getMeetingTypes() {
        return new String[]{"08"};
    }

    @Override
    protected JSONObject putConfigParams(JSONObject json) throws JSONException{
        // The first meeting type drives the primary config fields, and the loops then repeat every
        // type; with the single "08", each array holds one item.
        String[] meetingTypes = getMeetingTypes();
        String meetingType = meetingTypes[0];

        json.put("all_conference_type", getAllConferenceType());
        json.put("conferenceConfig", getTemplateConfig(meetingType));
        json.put("conferenceConfigTemplate", getTemplateId(meetingType));

        JSONArray templateIds = new JSONArray();
        for (String id : meetingTypes) {
            templateIds.put(getTemplateId(id));
        }

        JSONArray configs = new JSONArray();
        for (String id : meetingTypes) {
            configs.put(getTemplateConfig(id));
        }

        json.put("subConfConfigTemplateIds", templateIds);
        json.put("subConfConfigs", configs);

        return json;
    }
}
