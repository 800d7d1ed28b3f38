/*
 * Pairs a setting value with a currency name, code and symbol, and orders items by the value
 * alone.
 */
package com.ralnerex;

import java.util.Currency;

/**
 * A currency of the settings list: its setting value, name, ISO code and symbol. Sorted by value.
 */
public class CurrencyItem implements Comparable {
    int value;
    String name;
    String code;
    String symbol;

    public CurrencyItem() {
        this(0, "", "");
    }

    /**
     * A non-empty code must be a valid ISO 4217 code, or Currency.getInstance throws.
     */
    public CurrencyItem(int value, String name, String code) {
        this.value = value;
        this.name = name;
        this.code = code;
        // The "other" currency has no code and so no symbol.
        this.symbol = code.isEmpty() ? "" : Currency.getInstance(code).getSymbol();
    }

    @Override
    public int compareTo(Object another) {
        // Raw Comparable: comparing with anything other than a CurrencyItem throws
        // ClassCastException.
        return Integer.compare(value, ((CurrencyItem) another).value);
    }
}
