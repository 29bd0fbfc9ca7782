package com.qihoo.msdocker.report;

/**
 * Guard value read by ServiceStringHelper.constantSeed.
 */
public class ReportGuard {
    public static int guardValue = 0;
}
