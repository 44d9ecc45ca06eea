package br.com.cyrerel.inquire.UtilView;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Reads the digits typed as cents and shows them as Brazilian money: typing 1, 2, 3, 4 shows
 * "R$ 12,34". A field with no digits is left empty.
 */
public class MoneyTextWatcher implements TextWatcher {

    private static final Locale BRASIL = new Locale("pt", "BR");

    private final EditText editText;

    public MoneyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String digitos = editable.toString().replaceAll("[^0-9]", "");
        String formatado = digitos.isEmpty() ? ""
                : NumberFormat.getCurrencyInstance(BRASIL).format(new BigDecimal(digitos).movePointLeft(2));
        if (formatado.equals(editable.toString())) {
            return;
        }
        // The watcher is taken off while the text is replaced, so its own change does not call it
        // again.
        editText.removeTextChangedListener(this);
        editText.setText(formatado);
        editText.setSelection(formatado.length());
        editText.addTextChangedListener(this);
    }
}
