/*
 * Overrides the CMS booking fragment's conference type string and meeting type codes with fixed
 * values.
 */
package com.alvoria.phone.fragment;

public class CTBookingFragment extends CMSBookingFragment {

    @Override
    public String getAllConferenceType() {
        return "1-8";
    }

    @Override
    public String[] getMeetingTypes() {
        return new String[]{"01", "08"};
    }
}
