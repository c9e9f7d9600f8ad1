package com.renrolor.libraries;

import java.text.DecimalFormat;

/*
 * Class for text and number utility functions.
 */
public class TxtNumUtilities {


    /**
     * Convert double into a String.
     * The String is rounded to at most 2 places and a value without decimal places is shown as Xx.0
     * @param in double value
     * @param numSep input number separator which will also used for the output String. Only "." and "," are allowed.
     * @return formated double as String
     */
    public static String doubleToString(double in, String numSep){

        String search = ".".equals(numSep) ? "," : ".";

        String result = new DecimalFormat("#.##").format(in).replace(search, numSep);

        if ( ! result.contains(numSep)) {
            result += numSep + "0";
        }

        return result;
    }

    public static String doubleToString(double in, String numSep,  int numPlaces, int decimalPlaces) {
        String pattern = "%1$." + decimalPlaces + "f";
        String result = String.format(pattern, in);

        String search = ".".equals(numSep) ? "," : ".";

        result = result.replace(search, numSep);

        return result;
    }


    public static String doubleToString(double in, String numSep, int roundPlaces) {
        return (doubleToString(roundDigits(in, roundPlaces), numSep));
    }

    public static String doubleToString(double in) {
        return doubleToString(in, ".");
    }


    /**
     * Method to round doubles to 2 decimal places.
     * 123.456 to 123.46
     * 456.123 to 456.12
     * 
     * @param in
     *            Double to round
     * @return Rounded double
     */
    public static double roundDigits(double in) {
        return roundDigits(in, 2);
    }


    /**
     * Method to round doubles to a given number of decimal places.
     *
     * @param in
     *            Double to round
     * @param places
     *            number of decimal places
     * @return Rounded double
     */
    public static double roundDigits(double in, int places) {
        double multiply = Math.pow(10, places);
        return Math.round(in * multiply) / multiply;
    }

}
