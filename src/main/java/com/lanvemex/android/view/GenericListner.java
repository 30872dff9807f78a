/*
 * Callback that receives a list item; GenericAdapter hands it to each holder's bind.
 */
package com.lanvemex.android.view;

public interface GenericListner<T>  {
    void onClick(T item);
}
