/*
 * Lays out a fixed list of items as child views using list-adapter delegates instead of a
 * RecyclerView. Callers register delegates, set items, then call populate, which rebuilds all
 * children; setItems alone changes nothing on screen.
 */
package com.cybezo.base.framework.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.cybezo.difflist.ListAdapterDelegate

class NestedLinearLayout : LinearLayout {
    private val delegates: ArrayList<ListAdapterDelegate<java.io.Serializable>> = ArrayList()
    private val items: ArrayList<java.io.Serializable> = ArrayList()

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    fun addDelegate(delegate: Any) {
        // The cast fails at once if the argument is not a ListAdapterDelegate.
        delegates.add(delegate as ListAdapterDelegate<java.io.Serializable>)
    }

    fun setItems(items: List<java.io.Serializable>) {
        this.items.clear()
        this.items.addAll(items)
    }

    fun populate() {
        removeAllViews()
        items.forEachIndexed { index, item ->
            val delegate = delegates.firstOrNull { it.isForViewType(item) }
                    ?: throw IllegalStateException("all items are not map to delegate")
            val viewHolder = delegate.onCreateViewHolder(this)
            // Binding passes an empty payload list, as a fresh bind does.
            delegate.bindViewHolder(item, index, viewHolder, arrayListOf())
            addView(viewHolder.itemView)
        }
    }
}
