/*
 * Contract for sending a data report request, which may be interrupted, and for checking whether a
 * JSON string marks a report as accepted.
 */
package com.zy16163.cloudphone.core;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

public interface ReportClient {
    DataReportResult sendReport(DataReportRequest dataReportRequest) throws InterruptedException;

    boolean isReportAccepted(String json) throws JSONException;
}
