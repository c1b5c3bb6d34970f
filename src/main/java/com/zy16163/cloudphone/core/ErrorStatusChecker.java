/*
 * Inspects a logback context's status list for errors. The static helpers test any level at or
 * above ERROR, or filter statuses by timestamp. Instance methods work on the StatusManager
 * captured at construction, filtering statuses from a given time onward and then matching them on
 * level or message prefix.
 */
package com.zy16163.cloudphone.core;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorStatusChecker {
    StatusManager statusManager;

    public ErrorStatusChecker(LoggerContext lc) {
        statusManager = lc.getStatusManager();
    }

    /**
     * True when the manager's status list holds an error-level status. A null manager counts as no errors.
     */
    public static boolean hasErrors(LoggerContext lc) {
        StatusManager sm = lc.getStatusManager();
        if (sm == null) return false;
        List<Status> statusList = sm.getCopyOfStatusList();
        if (statusList == null) return false;
        for (Status status : statusList) {
            if (status.getLevel() >= Status.ERROR) return true;
        }
        return false;
    }

    /**
     * Keeps statuses whose date is at or after the threshold, so the bound is inclusive.
     */
    public static List<Status> filterSince(List<Status> statusList, long threshold) {
        List<Status> filteredList = new ArrayList<>();
        for (Status status : statusList) {
            if (status.getDate() >= threshold) filteredList.add(status);
        }
        return filteredList;
    }


    /**
     * The level must match exactly, and lookingAt anchors the pattern at the start of the message.
     * With "XML_PARSING", "XML_PARSING failed" matches but "bad XML_PARSING" does not.
     */
    public boolean hasMatchingStatus(long threshold, int level, String re) {
        List<Status> filteredList = filterSince(statusManager.getCopyOfStatusList(), threshold);
        Pattern p = Pattern.compile(re);
        for (Status status : filteredList) {
            if (level != status.getLevel()) continue;
            Matcher m = p.matcher(status.getMessage());
            if (m.lookingAt()) return true;
        }
        return false;
    }

    /**
     * Returns 0 when no status falls in range, the same value as an INFO status.
     */
    public int maxLevelSince(long threshold) {
        int max = 0;
        List<Status> filteredList = filterSince(statusManager.getCopyOfStatusList(), threshold);
        for (Status status : filteredList) {
            if (status.getLevel() > max) max = status.getLevel();
        }
        return max;
    }

    public boolean hasXmlParsingError(long threshold) {
        // Level 2 is logback's Status.ERROR, so warnings with the same prefix are not counted.
        return hasMatchingStatus(threshold, 2, "XML_PARSING");
    }

    public boolean hasNoXmlParsingError(long threshold) {
        return !hasXmlParsingError(threshold);
    }

}
