/*
 * Booking fragment variant that reports conference type "3-3" and the single meeting type "03".
 */
package com.alvoria.phone.fragment;

public class ULinkMixBookingFragment extends ULinkBookingFragment {

  @Override
  public String getAllConferenceType() {
    return "3-3";
  }

  @Override
  public String[] getMeetingTypes() {
    return new String[]{"03"};
  }
}
