package com.dralatec.traceback.attribution;

/**
 * The tracker's network client, shared by its parts. Requests go through HttpHelper; a report
 * is a message sent with the error reports.
 */
final class HttpClient {

    final void report(String name, String message) {
        ErrorLogger.logMessage(name, "report", null, message);
    }
}
