package com.zendesk.service;

/** Stand-in for Zendesk's error answer. */
public class ErrorResponse {
    /**
     * Holds only a reason, while Zendesk's ErrorResponse also reports the HTTP status and URL.
     */
    private final String reason;

    public ErrorResponse(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
