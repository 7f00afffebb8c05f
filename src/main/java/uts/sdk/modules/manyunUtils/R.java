package uts.sdk.modules.manyunUtils;

public final class R {
  private R() {
  }
}
