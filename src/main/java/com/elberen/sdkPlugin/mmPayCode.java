/*
 * Integer status codes for in-app purchase results; the default mmStoreInterface.purchase reports
 * Success in the code field of its purchase callback.
 */
package com.elberen.sdkPlugin;

/**
 * IAP状态码
 */
public class mmPayCode {
  public static final int Success = 0;
  public static final int Fail = 1;
  public static final int Cancel = 2;
  public static final int NotAllowPurchase = 3;
  public static final int HavePurchaseSuccess = 4;
  public static final int RestoreSuccess = 5;
  public static final int RestoreFailed = 6;
  public static final int ParamIncomplete = 7;
  public static final int ParamParsingFailed = 8;
}
