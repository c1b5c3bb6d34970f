/*
 * Reads the video engine's stats reports into one ResultData per callback and hands it to the
 * result handler given at construction. Only the receiving video stream's report and the active
 * candidate pair's report feed the fields. A static last resolution, kept across all instances,
 * marks whether the size changed since the previous callback of any observer.
 */
package com.zy16163.cloudphone.core;

import org.webrtcncg.StatsReport;

/** Reads the engine's stats reports into a {@link ResultData} for the handler. */
public class StatsObserver implements org.webrtcncg.StatsObserver {
    /**
     * Shared by every instance, so a new observer compares against the size seen last by any
     * earlier one. The first report of 1280x720 differs from "0x0" and sets resolutionChanged; an
     * identical next report does not.
     */
    private static String lastSize = "0x0";
    private final DeviceListener.ResultHandler handler;

    public StatsObserver(DeviceListener.ResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(StatsReport[] reports) {
        ResultData data = new ResultData();
        for (StatsReport report : reports) {
            // Only the received video stream's ssrc report fills these fields; if several match,
            // the later one in the array overwrites the earlier.
            if ("ssrc".equals(report.type) && report.id.endsWith("_recv") && "video".equals(value(report, "mediaType"))) {
                data.timestamp = report.timestamp;
                data.codecName = value(report, "googCodecName");
                data.decoderName = value(report, "codecImplementationName");
                data.width = value(report, "googFrameWidthReceived");
                data.height = value(report, "googFrameHeightReceived");
                // Frame rates are parsed as whole numbers and narrowed to int.
                data.fpsReceived = (int) number(report, "googFrameRateReceived");
                data.fpsDecoded = (int) number(report, "googFrameRateDecoded");
                data.fpsOutput = (int) number(report, "googFrameRateOutput");
                data.bytesReceived = number(report, "bytesReceived");
                data.packetsReceived = number(report, "packetsReceived");
                data.packetsLost = number(report, "packetsLost");
                data.nackCount = number(report, "googNacksSent");
                data.currentDelayMs = number(report, "googCurrentDelayMs");
                data.decodeMs = number(report, "googDecodeMs");
                data.jitterMs = number(report, "googJitterBufferMs");
            } else if ("googCandidatePair".equals(report.type) && "true".equals(value(report, "googActiveConnection"))) {
                data.rttMs = number(report, "googRtt");
            }
        }
        String size = data.width + "x" + data.height;
        // Locks on the class because lastSize is static: the compare and the store must happen
        // together, or two callbacks could both see the old size.
        synchronized (StatsObserver.class) {
            data.resolutionChanged = !size.equals(lastSize);
            lastSize = size;
        }
        handler.onResult(data);
    }

    /**
     * A missing name or a null value both give "", so callers never get null.
     */
    private static String value(StatsReport report, String name) {
        for (StatsReport.Value v : report.values) {
            if (v.name.equals(name)) return v.value == null ? "" : v.value;
        }
        return "";
    }

    /**
     * Empty text or anything that is not a whole number reads as 0, so absent stats show as 0.
     */
    private static long number(StatsReport report, String name) {
        try {
            return Long.parseLong(value(report, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
