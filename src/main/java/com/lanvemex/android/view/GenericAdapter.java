package com.lanvemex.android.view;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base adapter where subclasses only create view holders; binding is delegated to GenericVH.bind.
 * Only one of mBaseFragment or mActivity is set, depending on the constructor.
 */
public abstract class GenericAdapter<T, TV extends GenericVH> extends RecyclerView.Adapter<TV> {
    public Fragment mBaseFragment;
    public List<T> mItemList;
    GenericListner<T> mGenericListner;
    private int layout;
    public Activity mActivity;

    public GenericAdapter(List<T> mItemList, Fragment mBaseFragment) {
        this.mItemList = mItemList;
        this.mBaseFragment = mBaseFragment;
    }
    public GenericAdapter(List<T> mItemList, Activity mActivity) {
        this.mItemList = mItemList;
        this.mActivity = mActivity;
    }

    @Override
    public void onBindViewHolder(@NonNull TV holder, int position) {
        // The listener is null until setOnPostionClick is called, so bind() must tolerate a null
        // listener.
        holder.bind(mItemList.get(position), position, mGenericListner,GenericAdapter.this);
    }

    @Override
    public int getItemViewType(int position) {
        // layout is never assigned here, so every row reports type 0 and all rows share one view
        // type.
        return layout;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. Changes to it show only after a notify call.
        return mItemList.size();
    }

    public void setOnPostionClick(GenericListner<T> mGenericListner) {
        this.mGenericListner = mGenericListner;
    }
}
