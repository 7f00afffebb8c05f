package uts.sdk.modules.manyunUpload;

public final class R {
  private R() {
  }
}
