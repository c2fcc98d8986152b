/*
 * Holds the temperature text from the response's main block.
 */
package android.util.weather;

public class WeatherMainData {
    public String temp;

    public WeatherMainData() {
        // for GSON
    }
}
