/*
 * Base ViewModel that reads its context from the page interface on every access, so getString
 * returns null whenever that context is null; onActivityResult is an empty hook for subclasses.
 */
package com.cybezo.base.framework.mvvm

import android.arch.lifecycle.ViewModel
import android.content.Context
import android.content.Intent
import android.support.annotation.StringRes

import com.cybezo.base.framework.BasePageInterface

open class PageViewModel(val pageInterface: BasePageInterface) : ViewModel() {

    val context: Context? get() = pageInterface.context

    fun getString(@StringRes id: Int): String? {
        return context?.getString(id)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

}
