/*
 * Sign-in list response: a summary object, a name, a list of day entries and a footer, plus public
 * errorCode and message fields. The summary is NewPromoLoginResponse, carrying display and button
 * text, total checked-in days, today's day and whether today is checked in. Each list row is
 * Entries, holding a day number, two texts, button text, an enabled flag, a clickable flag and a
 * today flag. Every member is reached through a getter and setter pair.
 */
package com.gartevik.sharecat.http.response;

import java.util.List;

public class SigninListResponse {

    private NewPromoLoginResponse newPromoLoginResponse;
    private String name;
    private List<Entries> promoLoginResponseList;
    private String footer;

    /**
     * Public as well as behind accessors, so callers may read or write either way; both paths
     * touch the same field.
     */
    public Integer errorCode;
    public String message;

    /**
     * No-argument constructor lets a mapper build an empty instance before filling it.
     */
    public SigninListResponse(){}

    public NewPromoLoginResponse getNewPromoLoginResponse() {
        return newPromoLoginResponse;
    }

    public void setNewPromoLoginResponse(NewPromoLoginResponse newPromoLoginResponse) {
        this.newPromoLoginResponse = newPromoLoginResponse;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public List<Entries> getPromoLoginResponseList() {
        return promoLoginResponseList;
    }

    public void setPromoLoginResponseList(List<Entries> promoLoginResponseList) {
        this.promoLoginResponseList = promoLoginResponseList;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Non-static inner class, so making one directly needs an enclosing SigninListResponse.
     */
    public class Entries{
     /**
      * All fields here are boxed, so null marks an unset value, distinct from 0 or false.
      */
     private   Integer  day;
     private   String  primaryText;
    private    String secondaryText;
    private    String buttonText;
    private    Boolean buttonEnabled;
    private    Boolean  clickable;

        public Boolean getToday() {
            return today;
        }

        public void setToday(Boolean today) {
            this.today = today;
        }

        /**
         * Declared after its accessors, which Java allows; field order has no effect on how they
         * work.
         */
        private    Boolean  today;

        public Integer getDay() {
            return day;
        }

        public void setDay(Integer day) {
            this.day = day;
        }

        public String getPrimaryText() {
            return primaryText;
        }

        public void setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
        }

        public String getSecondaryText() {
            return secondaryText;
        }

        public void setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public Boolean getButtonEnabled() {
            return buttonEnabled;
        }

        public void setButtonEnabled(Boolean buttonEnabled) {
            this.buttonEnabled = buttonEnabled;
        }

        public Boolean getClickable() {
            return clickable;
        }

        public void setClickable(Boolean clickable) {
            this.clickable = clickable;
        }


    }

    /**
     * Non-static inner class summarizing check-in state; building one directly needs an enclosing
     * SigninListResponse.
     */
    public class NewPromoLoginResponse{

        private   String displayText;

        /**
         * totalCheckedInDays and todayDay are Strings, so any arithmetic on them needs parsing
         * first.
         */
        public String getTotalCheckedInDays() {
            return totalCheckedInDays;
        }

        public void setTotalCheckedInDays(String totalCheckedInDays) {
            this.totalCheckedInDays = totalCheckedInDays;
        }

        public String getTodayDay() {
            return todayDay;
        }

        public void setTodayDay(String todayDay) {
            this.todayDay = todayDay;
        }

        private   String totalCheckedInDays;
        private   String buttonText;
        private   String todayDay;

        public boolean isHasCheckedInToday() {
            return hasCheckedInToday;
        }

        public void setHasCheckedInToday(boolean hasCheckedInToday) {
            this.hasCheckedInToday = hasCheckedInToday;
        }

        /**
         * Primitive boolean, unlike the boxed flags in Entries, so it reads false when never set;
         * its getter takes the isHas form.
         */
        private   boolean hasCheckedInToday;

        public String getDisplayText() {
            return displayText;
        }

        public void setDisplayText(String displayText) {
            this.displayText = displayText;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }






    }
}
