package widgets;

/**
 * The two kinds of promo widget that share the downloaded promo data.
 */
public enum PromoWidgetType {
    ICON,
    BANNER
}
