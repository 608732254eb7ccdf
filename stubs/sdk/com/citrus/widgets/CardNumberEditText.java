// Stands in for the Citrus SDK's CardNumberEditText: an EditText for a card number, grouped in fours as typed.
package com.citrus.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Accepts only digits and spaces, caps the text at 23 characters, and after each edit rewrites it
 * as digits in groups of four; the formatting flag stops its own rewrite from triggering another
 * one.
 */
public class CardNumberEditText extends EditText {

    // 19 digits at most, with a space after every four.
    private static final int MAX_LENGTH = 19 + 4;

    public CardNumberEditText(Context context) {
        this(context, null);
    }

    public CardNumberEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CardNumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LENGTH)});
        addTextChangedListener(new Grouping());
    }

    private static class Grouping implements TextWatcher {
        private boolean formatting;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (formatting) {
                return;
            }
            String digits = text.toString().replaceAll("[^0-9]", "");
            StringBuilder grouped = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && i % 4 == 0) {
                    grouped.append(' ');
                }
                grouped.append(digits.charAt(i));
            }
            if (!grouped.toString().equals(text.toString())) {
                formatting = true;
                text.replace(0, text.length(), grouped);
                formatting = false;
            }
        }
    }
}
