/*
 * Takes the Indian place values from largest down, spelling each quotient recursively, then spells
 * what is left below one hundred from the tens and units tables.
 */
package com.lanvemex.android.util;

/**
 * Spells a number in English words in the Indian system (thousand, lakh, crore).
 */
public class NumberToWord {
    private static final String[] UNITS = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    public static String convertNumberToWords(int number) {
        if (number == 0) return "Zero";
        if (number < 0) return "Minus " + convertNumberToWords(-number);
        StringBuilder words = new StringBuilder();
        int[] divisors = {10000000, 100000, 1000, 100};
        String[] names = {"Crore", "Lakh", "Thousand", "Hundred"};
        for (int i = 0; i < divisors.length; i++) {
            if (number >= divisors[i]) {
                // 12345678 takes 1 Crore, 23 Lakh, 45 Thousand, 6 Hundred, leaving 78: One Crore
                // Twenty Three Lakh Forty Five Thousand Six Hundred Seventy Eight.
                words.append(convertNumberToWords(number / divisors[i])).append(' ').append(names[i]).append(' ');
                number %= divisors[i];
            }
        }
        // Values 10 to 19 skip TENS and get their single word from UNITS.
        if (number >= 20) {
            words.append(TENS[number / 10]).append(' ');
            number %= 10;
        }
        if (number > 0) words.append(UNITS[number]);
        // trim removes the space left after a group name with nothing following, as in 500.
        return words.toString().trim();
    }
}
