// Stand-in for the app runtime's element (host program, not rebuilt): only the native view.
package io.dcloud.uniappxv.runtime

import android.view.View

open class UniElement(open val androidView: View?)
