/*
 * Renders each chosen contact as a token view and builds a contact from typed text, answering the
 * two calls that the base TokenCompleteTextView makes. Tokens are drawn from the contact_token
 * layout and show the contact's email.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvemex.android.R;
import com.lanvemex.android.dtos.Person;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected View getViewForObject(Object object) {

        // Every token object must be a Person, or this cast throws ClassCastException.
        Person p = (Person) object;

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent only supplies layout params, since attachToRoot is false. The layout root
        // must be a LinearLayout.
        LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        ((TextView)view.findViewById(R.id.name)).setText(p.getEmail());

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        // Typed text with no matching object becomes a Person, with the same text passed as both
        // arguments.
        return new Person(completionText, completionText);
    }
}
