/*
 * Booking fragment variant that reports conference type "3-12" and the meeting types "03" and
 * "12".
 */
package com.alvoria.phone.fragment;

public class UZBookingFragment extends ULinkBookingFragment {

  @Override
  public String getAllConferenceType() {
    return "3-12";
  }

  @Override
  public String[] getMeetingTypes() {
    return new String[]{"03", "12"};
  }
}
