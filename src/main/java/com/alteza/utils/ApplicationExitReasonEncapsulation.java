package com.alteza.utils;

/** The last exit reason as CheckApplicationExitReason hands it to the game. */
public class ApplicationExitReasonEncapsulation {
    public int reasonCode;
    public String reasonReadable;
    public int importance;
    public int status;
    public String process;
    public long timeStamp;
    public String details;
}
