package uts.sdk.modules.manyunRecorder;

public final class R {
  private R() {
  }
}
