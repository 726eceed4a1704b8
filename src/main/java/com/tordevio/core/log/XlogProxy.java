/*
 * LogHelper joins the two as plain text; an empty sLogDir stops flushing.
 */
package com.tordevio.core.log;

/**
 * Where log files go: sLogDir (set by the host, e.g. the files dir) plus the sub path sLogPath.
 */
public class XlogProxy {
    public static String sLogDir = "";
    public static String sLogPath = "/xlog";
}
