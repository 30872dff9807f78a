/*
 * A plain holder for the delivery report of one request. It carries a request id and nine message
 * counts, all kept as Strings with a getter and setter each. Nothing in the class checks that the
 * counts add up to the total or are numeric. Unlike MessageDto it does not implement Serializable.
 * Its fields are package-private, like MessageDto's.
 */
package com.lanvemex.android.dtos;

public class ReportDto {

    /**
     * Same name as the request_id column of the campaigns table.
     */
    String request_id;
    /**
     * Counts are stored as text, so a caller must parse them before doing arithmetic; a null or ""
     * value makes Integer.parseInt throw.
     */
    String total_messages ;
    String delivered_messages ;
    String failed_messages ;
    String submitted_messages ;
    String pending_messages ;
    String report_pending_messages ;
    String ndnc_messages ;
    String blocked_number_messages ;
    String rejected_messages ;

    /**
     * Takes the ten Strings in field order; they all share one type, so swapped counts such as
     * delivered and failed compile without any error.
     */
    public ReportDto(String request_id, String total_messages, String delivered_messages, String failed_messages, String submitted_messages, String pending_messages, String report_pending_messages, String ndnc_messages, String blocked_number_messages, String rejected_messages) {
        this.request_id = request_id;
        this.total_messages = total_messages;
        this.delivered_messages = delivered_messages;
        this.failed_messages = failed_messages;
        this.submitted_messages = submitted_messages;
        this.pending_messages = pending_messages;
        this.report_pending_messages = report_pending_messages;
        this.ndnc_messages = ndnc_messages;
        this.blocked_number_messages = blocked_number_messages;
        this.rejected_messages = rejected_messages;
    }

    /**
     * Leaves every count null until a setter assigns it.
     */
    public ReportDto() {

    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    /**
     * Returns the stored text unchanged; it is not computed from the other counts.
     */
    public String getTotal_messages() {
        return total_messages;
    }

    public void setTotal_messages(String total_messages) {
        this.total_messages = total_messages;
    }

    public String getDelivered_messages() {
        return delivered_messages;
    }

    public void setDelivered_messages(String delivered_messages) {
        this.delivered_messages = delivered_messages;
    }

    public String getFailed_messages() {
        return failed_messages;
    }

    public void setFailed_messages(String failed_messages) {
        this.failed_messages = failed_messages;
    }

    public String getSubmitted_messages() {
        return submitted_messages;
    }

    public void setSubmitted_messages(String submitted_messages) {
        this.submitted_messages = submitted_messages;
    }

    public String getPending_messages() {
        return pending_messages;
    }

    public void setPending_messages(String pending_messages) {
        this.pending_messages = pending_messages;
    }

    public String getReport_pending_messages() {
        return report_pending_messages;
    }

    public void setReport_pending_messages(String report_pending_messages) {
        this.report_pending_messages = report_pending_messages;
    }

    public String getNdnc_messages() {
        return ndnc_messages;
    }

    public void setNdnc_messages(String ndnc_messages) {
        this.ndnc_messages = ndnc_messages;
    }

    public String getBlocked_number_messages() {
        return blocked_number_messages;
    }

    public void setBlocked_number_messages(String blocked_number_messages) {
        this.blocked_number_messages = blocked_number_messages;
    }

    public String getRejected_messages() {
        return rejected_messages;
    }

    public void setRejected_messages(String rejected_messages) {
        this.rejected_messages = rejected_messages;
    }
}
