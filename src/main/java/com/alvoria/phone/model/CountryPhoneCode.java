/*
 * Plain holder that pairs a country's Chinese and English names with its country code and phone
 * code, all as strings with a getter and setter each and no logic of its own.
 */
package com.alvoria.phone.model;

public class CountryPhoneCode {
    private String chineseName;
    private String countryCode;
    private String englishName;
    /**
     * Held as text rather than a number, so any leading characters in the code are kept as given.
     */
    private String phoneCode;

    public String getChineseName() {
        return chineseName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setChineseName(String chineseName) {
        this.chineseName = chineseName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }
}
