/*
 * Builder that fills an ARouter Postcard with extras and a transition, then resolves the route
 * itself and starts the target through the fragment, so the result reaches the fragment's
 * onActivityResult. The calls chain, and startForResult comes last.
 */
package com.cybezo.ext.router

import android.content.Intent
import android.support.v4.app.Fragment
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import java.io.Serializable

/**
 * Opens an ARouter route from a Fragment so that the result comes back to the fragment's
 * onActivityResult (ARouter starts for a result only from an Activity).
 */
class FragmentResultRouter private constructor(private val fragment: Fragment, path: String) {
    private val postcard: Postcard = ARouter.getInstance().build(path)

    fun withSerializable(key: String, value: Serializable?): FragmentResultRouter {
        postcard.withSerializable(key, value)
        return this
    }

    fun withString(key: String, value: String?): FragmentResultRouter {
        postcard.withString(key, value)
        return this
    }

    fun withTransition(enterAnim: Int, exitAnim: Int): FragmentResultRouter {
        postcard.withTransition(enterAnim, exitAnim)
        return this
    }

    fun startForResult(requestCode: Int) {
        // Fills in the postcard's destination class from the route table; without this step
        // destination is not set.
        LogisticsCenter.completion(postcard)
        fragment.startActivityForResult(Intent(fragment.activity, postcard.destination).putExtras(postcard.extras), requestCode)
        // The transition is applied after starting; if the fragment is detached, activity is null
        // and the transition is skipped.
        fragment.activity?.overridePendingTransition(postcard.enterAnim, postcard.exitAnim)
    }

    companion object {
        fun build(fragment: Fragment, path: String): FragmentResultRouter = FragmentResultRouter(fragment, path)
    }
}
