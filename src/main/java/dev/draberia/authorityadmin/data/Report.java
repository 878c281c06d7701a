/*
 * Reports are immutable: every field is final and set once in the constructor, and the class
 * offers only getters. The status of an instance therefore never changes, so moving a report out
 * of OPEN means building a new Report with the other status.
 */
package dev.draberia.authorityadmin.data;

import java.util.UUID;

/**
 * A player report. Reports start OPEN; staff either close them (handled) or dismiss them.
 */
public class Report {

    /**
     * CLOSED and DISMISSED both make isOpen false; isOpen is true for OPEN and nothing else.
     */
    public enum Status { OPEN, CLOSED, DISMISSED }

    private final int id;
    private final String reporterName;
    private final UUID reportedUuid;
    private final String reportedName;
    private final String reason;
    private final long timestamp;
    private final Status status;

    public Report(int id, String reporterName, UUID reportedUuid, String reportedName,
                  String reason, long timestamp, Status status) {
        this.id = id;
        this.reporterName = reporterName;
        this.reportedUuid = reportedUuid;
        this.reportedName = reportedName;
        this.reason = reason;
        this.timestamp = timestamp;
        this.status = status;
    }

    public int getId() { return id; }
    public String getReporterName() { return reporterName; }
    public UUID getReportedUuid() { return reportedUuid; }
    public String getReportedName() { return reportedName; }
    public String getReason() { return reason; }
    public long getTimestamp() { return timestamp; }
    public Status getStatus() { return status; }
    public boolean isOpen() { return status == Status.OPEN; }
}
