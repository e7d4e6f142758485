/*
 * Fixed prices as boxed Doubles. Special is twice standard (9.98), and the photo code and
 * four-printed prices always follow standard.
 */
package app.util;

public class PriceConstants {

    public static final Double PRICE_STANDARD = 4.99;
    public static final Double PRICE_SPECIAL = 4.99 * 2;
    public static final Double PRICE_PREMIUM = 9.5;
    public static final Double PRICE_PHOTO_CODE = PRICE_STANDARD;
    public static final Double PRICE_FOUR_PRINTED = PRICE_STANDARD;
    public static final Double PRICE_FREE = 0D;

}
