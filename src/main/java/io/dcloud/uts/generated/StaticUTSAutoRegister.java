/*
 * Registers a fixed set of modules at startup through one static entry point, registerAll, which
 * works in two passes over the same list of registrar singletons. The first pass calls
 * registerComponents on each registrar and the second calls registerMethods on each, in the same
 * order. The class holds no state of its own; each registrar is reached through its static
 * INSTANCE field. The only order the code fixes is that every component registration finishes
 * before any method registration begins.
 */
package io.dcloud.uts.generated;

/**
 * A final holder for one static method, so it can be neither subclassed nor given per-object
 * behaviour; callers use the class name directly.
 */
final public class StaticUTSAutoRegister {
  /**
   * The private constructor blocks instantiation, because registerAll is static and nothing here
   * would use an instance.
   */
  private StaticUTSAutoRegister() {
  }

  /**
   * Makes exactly 100 calls, 50 registrars each called twice, with no branching, so the result is
   * the same on every run. Nothing here records that it has already run, so a second call repeats
   * all 100 calls. No exception is caught: if any registrar throws, the calls after it are
   * skipped, and the exception passes to whoever called registerAll, leaving registration partly
   * done.
   */
  public static void registerAll() {
    // The first pass starts here and runs through the 50 registrars in a fixed order, calling only
    // registerComponents on each. To add a module, add its registrar to this pass and to the
    // second pass below, and keep the two lists in the same order.
    io.dcloud.uts.generated.module.IoDcloudUniGetNetworkTypeAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUniInstallApkAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsImageAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsPromptAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniActionSheetAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniArrayBufferToBase64AutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniBase64ToArrayBufferAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniChooseMediaAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniClipboardAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniCrashAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniCreateInnerAudioContextAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniDialogPageAutoRegister.INSTANCE.registerComponents();
    // The calls are written one by one rather than in a loop over a collection, so each registrar
    // class is named at compile time; a renamed or removed registrar shows up as a build error
    // here, not at run time.
    io.dcloud.uts.generated.module.IoDcloudUtsUniEventAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniExitAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniFileSystemManagerAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniFormAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetAccessibilityInfoAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetAppAuthorizeSettingAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetAppBaseInfoAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetDeviceInfoAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetSystemInfoAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetSystemSettingAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniKeyboardAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniLoadingAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniModalAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniNetworkAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniOpenAppAuthorizeSettingAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniOpenDocumentAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniPreviewImageAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniPrivacyAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniPullDownRefreshAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniRecorderAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniRequestSystemPermissionAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniRpx2pxAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniScreenBrightnessAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniSecureNetworkAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniShareWithSystemAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniShowLoadingAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniStorageAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniThemeAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniVibrateAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniVideoAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.IoDcloudUtsUniWebsocketAutoRegister.INSTANCE.registerComponents();
    // From here to the end of this pass the registrars carry a UtsSdkModules prefix instead of
    // IoDcloud; they are called in exactly the same way, each through its INSTANCE field.
    io.dcloud.uts.generated.module.UtsSdkModulesManyunLoggerAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunNotificationAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunRecorderAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunStorageAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunUploadAutoRegister.INSTANCE.registerComponents();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunUtilsAutoRegister.INSTANCE.registerComponents();
    // The last component registration: after this line every registrar has run registerComponents,
    // and none has yet run registerMethods.
    io.dcloud.uts.generated.module.UtsSdkModulesUniWebViewAutoRegister.INSTANCE.registerComponents();
    // The second pass begins only after the whole first pass has returned, and it walks the same
    // 50 registrars in the same order, calling registerMethods on each. Folding the two calls into
    // one line per module would break this order, because later modules would then register
    // components after earlier modules had already registered methods.
    io.dcloud.uts.generated.module.IoDcloudUniGetNetworkTypeAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUniInstallApkAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsImageAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsPromptAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniActionSheetAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniArrayBufferToBase64AutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniBase64ToArrayBufferAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniChooseMediaAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniClipboardAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniCrashAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniCreateInnerAudioContextAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniDialogPageAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniEventAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniExitAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniFileSystemManagerAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniFormAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetAccessibilityInfoAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetAppAuthorizeSettingAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetAppBaseInfoAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetDeviceInfoAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetSystemInfoAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniGetSystemSettingAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniKeyboardAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniLoadingAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniModalAutoRegister.INSTANCE.registerMethods();
    // Within each pass the calls run one at a time in the order written, so for example the
    // network registrar here runs after the modal registrar above it and before the
    // open-authorize-setting registrar below it.
    io.dcloud.uts.generated.module.IoDcloudUtsUniNetworkAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniOpenAppAuthorizeSettingAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniOpenDocumentAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniPreviewImageAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniPrivacyAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniPullDownRefreshAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniRecorderAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniRequestSystemPermissionAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniRpx2pxAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniScreenBrightnessAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniSecureNetworkAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniShareWithSystemAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniShowLoadingAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniStorageAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniThemeAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniVibrateAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniVideoAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.IoDcloudUtsUniWebsocketAutoRegister.INSTANCE.registerMethods();
    // The UtsSdkModules registrars come after all of the IoDcloud ones here as well, matching
    // their place in the first pass.
    io.dcloud.uts.generated.module.UtsSdkModulesManyunLoggerAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunNotificationAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunRecorderAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunStorageAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunUploadAutoRegister.INSTANCE.registerMethods();
    io.dcloud.uts.generated.module.UtsSdkModulesManyunUtilsAutoRegister.INSTANCE.registerMethods();
    // The last of the 100 calls; when it returns without an exception, every listed registrar has
    // completed both of its registration steps.
    io.dcloud.uts.generated.module.UtsSdkModulesUniWebViewAutoRegister.INSTANCE.registerMethods();
  }
}
