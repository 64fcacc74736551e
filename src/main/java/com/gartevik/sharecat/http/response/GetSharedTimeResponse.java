/*
 * Response holding a duration in minutes, an eligibility flag and an invite message, read and
 * written through getters and setters. All three are boxed types, so each stays null when absent.
 */
package com.gartevik.sharecat.http.response;

public class GetSharedTimeResponse {
    private Long durationInMinutes;
    private Boolean eligibleForSession;
    private String inviteMessage;
    /**
     * Explicit no-argument constructor, so the class can be built empty and filled through the
     * setters.
     */
    public GetSharedTimeResponse(){}

    public Long getDurationInMinutes() {
        return durationInMinutes;
    }

    public void setDurationInMinutes(Long durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public Boolean getEligibleForSession() {
        return eligibleForSession;
    }

    public void setEligibleForSession(Boolean eligibleForSession) {
        this.eligibleForSession = eligibleForSession;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }
}
