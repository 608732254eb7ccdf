/*
 * Static checks for user input: the boolean methods return true for a bad value, except
 * isMobileValid, which returns true for a good one. The String methods return a message to show,
 * or "OK" or "ok" when the value passes.
 */
package com.weldenex.alnenix.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validate {

    public static boolean isEmpty(String input) {
        if (input.length() <= 0)
            return true;
        return false;
    }


    /**
     * Flags any character other than a letter or space, so "ab cd" passes and "ab2" fails. An
     * empty string also passes, because find has nothing to match.
     */
    public static boolean isUsernameInValid(String input) {


        String expression = "[^a-zA-Z ]+";

        Pattern p = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);


        Matcher m = p.matcher(input);


        if (m.find())
            return true;

        return false;
    }
    public static boolean isInvalidEmail(String input) {

        String master_email = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        if (input.matches(master_email))
            return false;
        return true;
    }

    public static boolean isPasswordInvalid(String input){
        if(input.length() < 6 ){
            return true;
        }
        return false;
    }

    /**
     * The checks run in order: empty, then digits only, then length. So "12a" gets the digits
     * message and "12345" gets the 10-digit one.
     */
    public static String isMobileNoValid(String mobile_no){
        String result = "OK";
        if (mobile_no.length() <= 0) {
            result = "Enter Mobile No";

        } else if (!mobile_no.matches("[0-9]+")) {


            result = "Enter valid Mobile No";

        } else if (mobile_no.length() < 10 || mobile_no.length() > 10) {


            result = "Enter 10 digit no Mobile No";

        }
        return result;
    }
    public static boolean isMobileValid(String mobile_no){
        if (mobile_no.length() <= 0 || !mobile_no.matches("[0-9]+") || !(mobile_no.length() >= 10) || !(mobile_no.length() <= 10))
            return false;

        return true;
    }

    /**
     * Parsing comes first, so an empty or non-numeric amount throws, is swallowed and returns
     * "Enter digits". "5" gives the range message and "100" gives "ok".
     */
    public static String isShmartAmountValid(String amount){
        String s = "Enter digits";

        try {
            Integer amount_int = Integer.parseInt(amount);


            if (amount.length() <= 0)
                s = "Please enter amount";
            else if (amount_int < 10 || amount_int > 5500) {
                s = "Please enter amount betweet 10 - 5500";
            } else {
                s = "ok";

            }
        }catch (Exception e){

        }

        return s;
    }







}
