package widgets;

/**
 * A promo pushed as a notification; field names are the JSON keys of the push message.
 */
public class PromoNotification {
    public String icon;
    public String url;
    public String packagename;
    public String text;
}
