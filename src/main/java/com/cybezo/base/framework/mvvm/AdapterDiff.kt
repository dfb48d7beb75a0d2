/*
 * Computes a DiffUtil diff between two lists and sends the resulting inserts, removes, moves and
 * changes to a RecyclerView adapter; a null list counts as empty.
 */
package com.cybezo.base.framework.mvvm

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView

open class AdapterDiff(
        val oldList: List<Any?>?,
        val newList: List<Any?>?
) {
    open fun isSameReference(oldItem: Any?, newItem: Any?): Boolean = oldItem === newItem

    open fun areItemsEqual(oldItem: Any?, newItems: Any?): Boolean = oldItem != null && oldItem == newItems


    open fun dispatchDiff(adapter: RecyclerView.Adapter<*>) {
        DiffUtil.calculateDiff(mDiffCallback)
                .dispatchUpdatesTo(adapter)
    }

    private val mDiffCallback = object : DiffUtil.Callback() {


        override fun getOldListSize(): Int = oldList?.size ?: 0

        override fun getNewListSize(): Int = newList?.size ?: 0

        // Items match by equals, and never when the old one is null. Contents match only by
        // identity, so an equal but newly built object at the same place is reported as changed
        // and rebound.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                areItemsEqual(
                        oldList?.get(oldItemPosition),
                        newList?.get(newItemPosition)
                )

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                isSameReference(oldList?.get(oldItemPosition), newList?.get(newItemPosition))
    }
}
