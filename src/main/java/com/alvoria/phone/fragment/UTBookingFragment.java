/*
 * Booking fragment variant that reports conference type "3-8" and the meeting types "03" and "08".
 */
package com.alvoria.phone.fragment;

public class UTBookingFragment extends ULinkBookingFragment {

  @Override
  public String getAllConferenceType() {
    return "3-8";
  }

  @Override
  public String[] getMeetingTypes() {
    return new String[]{"03", "08"};
  }
}
