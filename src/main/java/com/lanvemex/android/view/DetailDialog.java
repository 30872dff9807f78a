/*
 * Shows one transaction's details in an AlertDialog. The constructor fills the detail_dialog
 * layout from a TransactionDb and sets it on the builder, so the view is ready before show creates
 * and displays the dialog. The route, type, credits, amount, date, time and price each go into
 * their own field.
 */
package com.lanvemex.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvemex.android.R;
import com.lanvemex.android.roomdb.pojo.TransactionDb;
import com.lanvemex.android.util.DateUtils;

public class DetailDialog {
    private TransactionDb mTransactionDb;
    private Activity mActivity;
    AlertDialog.Builder builder;
    public DetailDialog(TransactionDb transactionDb, Activity activity)
    {
        this.mActivity=activity;
        this.mTransactionDb=transactionDb;
        builder = new AlertDialog.Builder(mActivity);
        initView();
    }

    private void initView() {
        // The root is null because the dialog supplies the parent when setView attaches the view.
        View mView = mActivity.getLayoutInflater().inflate(R.layout.detail_dialog, null);
        TextView routeTypeCompleteTv=mView.findViewById(R.id.rouite_type_complete);
        routeTypeCompleteTv.setText(mTransactionDb.getRoute());
        // The route is shown twice; RouiteType also picks a background from the text.
        RouiteType trasectionTypeTv=mView.findViewById(R.id.transection_type);
        trasectionTypeTv.text(mTransactionDb.getRoute());

        TextView receiverTv=mView.findViewById(R.id.des_tv);
        receiverTv.setText(mTransactionDb.getFrom());

        TextView transTypeTv=mView.findViewById(R.id.trans_type_tv);
        // Only an exact "Add" reads as Purchase. Any other value reads as Sale.
        transTypeTv.setText(mTransactionDb.getTransType().equals("Add")?"Purchase":"Sale");

        TextView creditTv=mView.findViewById(R.id.credits_tv);
        // Concatenating with an empty string turns the value into text, whatever its type.
        creditTv.setText(""+mTransactionDb.getTransSms());

        TextView amountTV=mView.findViewById(R.id.amount_tv);
        amountTV.setText(""+mTransactionDb.getAmount());

        TextView timeDateTv=mView.findViewById(R.id.time_date_tv);
        // Date and time both come from the same transDate, with different patterns and a leading
        // space as a separator.
        timeDateTv.setText(" "+ DateUtils.getDate(mTransactionDb.getTransDate(),"dd MMM yy"));

        TextView timeTv=mView.findViewById(R.id.time_tv);
        timeTv.setText(" "+ DateUtils.getTime(mTransactionDb.getTransDate(),"hh:mm:ss a"));

        TextView priceTv=mView.findViewById(R.id.price_tv);
        priceTv.setText(" "+mTransactionDb.getPrice()+"/SMS");


        builder.setView(mView);
    }

    public void show()
    {
        //finally creating the alert dialog and displaying it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
