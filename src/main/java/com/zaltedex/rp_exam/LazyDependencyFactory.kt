/*
 * Builds one dependency on demand for a MainActivity: code 0 gives a ConnectionDetector on the
 * application context, and any other code gives a MyPersonalData bound to the activity.
 */
package com.zaltedex.rp_exam

import com.zaltedex.rp_exam.utils.ConnectionDetector
import com.zaltedex.rp_exam.utils.MyPersonalData

class LazyDependencyFactory(
    private val activity: MainActivity,
    private val factoryType: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (factoryType) {
            0 -> {
                ConnectionDetector(activity.applicationContext)
            }
            else -> {
                MyPersonalData(activity)
            }
        }
    }

}
