package uts.sdk.modules.manyunUpload
