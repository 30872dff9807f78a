/*
 * Binds a CompanyDto to a row showing the company name and unique name, and on a tap passes the
 * bound company to the listener given in bind.
 */
package com.lanvemex.android.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.CompanyDto;
import com.lanvemex.android.view.GenericAdapter;
import com.lanvemex.android.view.GenericListner;
import com.lanvemex.android.view.GenericVH;

/**
 * Holds one company row. Data is bound in bind.
 */
public class CompanyViewHolder extends GenericVH {

    private TextView mTextViewName, mTextViewUniqueName;
    private CompanyDto mCompanyDto;
    private GenericListner mGenericListner;
    private int pos;
    private View mView;

    public CompanyViewHolder(@NonNull View itemView) {
        super(itemView);
        mView = itemView;
        mTextViewName = itemView.findViewById(R.id.name_tv);
        mTextViewUniqueName = itemView.findViewById(R.id.unique_name_tv);
        // The click reads the company and listener stored by bind, so bind must have run before
        // the row can be tapped.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGenericListner.onClick(mCompanyDto);
            }
        });
    }

    @Override
    public <T> void bind(T item, int position, GenericListner<T> genericListner, GenericAdapter genericAdapter) {
        super.bind(item, position, genericListner, genericAdapter);
        pos = position;
        // The item must be a CompanyDto; any other type fails this cast.
        mCompanyDto = (CompanyDto) item;
        mGenericListner = genericListner;
        mTextViewName.setText(mCompanyDto.getCompanyName());
        mTextViewUniqueName.setText(mCompanyDto.getCompanyUniname());
    }
}
