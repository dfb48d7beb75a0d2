/*
 * Base for one row kind in ListDelegationAdapter. The adapter asks isForViewType which delegate
 * takes an item, calls onCreateViewHolder for a new holder, then calls bindViewHolder, which casts
 * the item to T and hands it to the subclass's onBindViewHolder. T is found once by reflection on
 * the subclass's generic superclass and cached in dataClass, so a subclass has to name T
 * concretely where it extends this class.
 */
package com.cybezo.difflist;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * One row type of a list: it tells which items it shows, makes their holders and binds them.
 */
public abstract class ListAdapterDelegate<T> {

    private Class dataClass;

    /**
     * By default a delegate takes the items of its data class.
     */
    public boolean isForViewType(@NonNull Object item) {
        return getDataClass().isInstance(item);
    }

    /**
     * The row type: T as the delegate's class declares it.
     */
    protected Class getDataClass() {
        if (dataClass == null) {
            Type type = getClass().getGenericSuperclass();
            // Walks up from the concrete class until it reaches ListAdapterDelegate with its type
            // argument, stepping through each ancestor's raw class. For example, if A extends B
            // and B extends ListAdapterDelegate<FileItem>, A's generic superclass is the plain
            // class B, so the loop moves on to B's superclass, ListAdapterDelegate<FileItem>, and
            // stops.
            while (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != ListAdapterDelegate.class) {
                type = ((Class) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type)).getGenericSuperclass();
            }
            Type data = ((ParameterizedType) type).getActualTypeArguments()[0];
            // A parameterized T such as List<String> collapses to its raw List, so isForViewType
            // then accepts any List.
            dataClass = (Class) (data instanceof ParameterizedType ? ((ParameterizedType) data).getRawType() : data);
        }
        return dataClass;
    }

    @NonNull
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(@NonNull T item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads);

    /**
     * Binds an item that isForViewType took; lists outside this package bind through here.
     */
    @SuppressWarnings("unchecked")
    public final void bindViewHolder(@NonNull Object item, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        onBindViewHolder((T) item, position, holder, payloads);
    }
}
