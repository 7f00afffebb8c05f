package uts.sdk.modules.manyunStorage;

public final class R {
  private R() {
  }
}
