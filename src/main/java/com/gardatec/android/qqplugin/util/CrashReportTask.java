/*
 * Builds a report string with LogUtil.buildReport from the stored tag, throwable, extra info and
 * three flags, then hands it with the throwable to CrashReport.handleCatchException. All values
 * are captured in the constructor, so the report is built on whichever thread runs the task.
 */
package com.gardatec.android.qqplugin.util;

import com.tencent.feedback.eup.CrashReport;

final class CrashReportTask
        implements Runnable
{
    final boolean printMsg;
    final Throwable throwable;
    final String tag;
    final boolean includeStack;
    final boolean printReport;
    final String extraInfo;

    CrashReportTask(String tag, Throwable throwable, String extraInfo, boolean includeStack, boolean printMsg, boolean printReport)
    {
        this.tag = tag;
        this.throwable = throwable;
        this.extraInfo = extraInfo;
        this.includeStack = includeStack;
        this.printMsg = printMsg;
        this.printReport = printReport;
    }

    @Override
    public void run()
    {
        String report = LogUtil.buildReport(this.tag, this.throwable, this.extraInfo, this.includeStack, this.printMsg, this.printReport);
        // A new, never-started Thread object fills the thread argument, not the thread running
        // this task.
        CrashReport.handleCatchException(new Thread(), this.throwable, report, null);
    }
}
