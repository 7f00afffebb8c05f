package uts.sdk.modules.manyunStorage.fts;

public final class R {
  private R() {
  }
}
