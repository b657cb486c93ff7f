/*
 * Mutable holder for the outcome of a request: HTTP status, result code and message, payload,
 * elapsed time and the error cause. Fields are public and the setters do no checking. Until they
 * are set, the strings, payload and cause are null, and statusCode and resultTimeMs are 0.
 */
package io.ruto.highwaypoint.network.core;

public class ResultInfo {
    public Throwable errorCause;
    public String resultCode;
    public String resultMessage;
    public Object resultObject;
    public long resultTimeMs;
    public int statusCode;

    public Throwable getErrorCause() {
        return this.errorCause;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getResultMessage() {
        return this.resultMessage;
    }

    public Object getResultObject() {
        return this.resultObject;
    }

    public long getResultTimeMs() {
        return this.resultTimeMs;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setErrorCause(Throwable errorCause) {
        this.errorCause = errorCause;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setResultObject(Object resultObject) {
        this.resultObject = resultObject;
    }

    public void setResultTimeMs(long resultTimeMs) {
        this.resultTimeMs = resultTimeMs;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
