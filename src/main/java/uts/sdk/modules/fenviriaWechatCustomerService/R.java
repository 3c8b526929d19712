package uts.sdk.modules.fenviriaWechatCustomerService;

public final class R {
  private R() {}
}
