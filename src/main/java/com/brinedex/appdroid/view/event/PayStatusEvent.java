/*
 * Immutable: the status string is fixed when the event is made and read back through getStatus.
 */
package com.brinedex.appdroid.view.event;

/**
 * The end of a WeChat payment: "ok", "fail" or "cancel".
 */
public class PayStatusEvent {
    private String status;

    public PayStatusEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
