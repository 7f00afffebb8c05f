package uts.sdk.modules.manyunNotification;

public final class R {
  private R() {
  }
}
