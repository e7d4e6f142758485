// Stand-in for the card-payment service's card entry view: fields for card number, expiry
// month, expiry year and CVC; getCard() gives a Card only when all of them are valid.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class CardInputWidget extends LinearLayout {

    private EditText numberField;
    private EditText monthField;
    private EditText yearField;
    private EditText cvcField;

    public CardInputWidget(Context context) {
        super(context);
        init();
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        numberField = addField("Card number");
        monthField = addField("MM");
        yearField = addField("YY");
        cvcField = addField("CVC");
    }

    private EditText addField(String hint) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field);
        return field;
    }

    public void setCardNumber(String number) {
        numberField.setText(number);
    }

    public void setExpiryDate(int month, int year) {
        monthField.setText(String.valueOf(month));
        yearField.setText(String.valueOf(year));
    }

    public void setCvcCode(String cvc) {
        cvcField.setText(cvc);
    }

    public Card getCard() {
        String number = numberField.getText().toString().replace(" ", "");
        String month = monthField.getText().toString().trim();
        String year = yearField.getText().toString().trim();
        String cvc = cvcField.getText().toString().trim();
        if (!number.matches("\\d{12,19}") || !passesLuhn(number)
                || !month.matches("\\d{1,2}") || !year.matches("\\d{2}|\\d{4}")
                || !cvc.matches("\\d{3,4}")) {
            return null;
        }
        int expMonth = Integer.parseInt(month);
        int expYear = Integer.parseInt(year);
        if (expYear < 100) {
            expYear += 2000;
        }
        Calendar today = Calendar.getInstance();
        int thisYear = today.get(Calendar.YEAR);
        int thisMonth = today.get(Calendar.MONTH) + 1;
        if (expMonth < 1 || expMonth > 12 || expYear < thisYear
                || (expYear == thisYear && expMonth < thisMonth)) {
            return null;
        }
        return new Card(number, expMonth, expYear, cvc);
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        boolean doubled = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
