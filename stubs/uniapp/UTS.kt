/*
 * Stand-in for the uni-app runtime (io.dcloud.uts), which loads the UTS modules in the app and which
 * no registry serves. It holds only the members that the modules call.
 */
package io.dcloud.uts

import android.app.Activity

/** Marks a property that the runtime always fills when it turns the object into JSON. */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class JsonNotNull

/** Base of the objects that the modules hand back to the pages. */
open class UTSObject

/** Base of the option objects that the pages hand to the modules. */
open class UTSJSONObject

/** A page's JS function; the host implements it. */
abstract class UTSCallback {
    abstract fun invoke(vararg args: Any?): Any?
}

object UTSAndroid {
    /** The page activity that the host hands over; null while no page shows. */
    var pageActivity: Activity? = null

    fun getUniActivity(): Activity? = pageActivity
}
