package uts.sdk.modules.manyunLogger;

public final class R {
  private R() {
  }
}
