package uts.sdk.modules.fenviriaPresence;

public final class R {
  private R() {}
}
