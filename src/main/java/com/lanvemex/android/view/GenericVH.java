/*
 * Base view holder with an empty bind, which GenericAdapter calls for every row; subclasses
 * override it to fill the row.
 */
package com.lanvemex.android.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class GenericVH extends RecyclerView.ViewHolder {
    public GenericVH(@NonNull View itemView) {
        super(itemView);
    }

    public <T> void bind(T item, int position, GenericListner<T> mGenericListner, GenericAdapter mGenericAdapter) {
    }
}
