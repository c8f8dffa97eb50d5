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

    CrashReportTask(String paramString1, Throwable paramThrowable, String paramString2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
    {
        this.tag = paramString1;
        this.throwable = paramThrowable;
        this.extraInfo = paramString2;
        this.includeStack = paramBoolean1;
        this.printMsg = paramBoolean2;
        this.printReport = paramBoolean3;
    }

    @Override
    public void run()
    {
        String str = LogUtil.buildReport(this.tag, this.throwable, this.extraInfo, this.includeStack, this.printMsg, this.printReport);
        CrashReport.handleCatchException(new Thread(), this.throwable, str, null);
    }
}
