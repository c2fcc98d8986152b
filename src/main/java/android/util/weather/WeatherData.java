/*
 * Flat weather record of city name, icon id, temperature text and condition, built by
 * WeatherDataWrapper and read by GetWeatherTask.
 */
package android.util.weather;

public class WeatherData {
	public WeatherData(String name, String icon, String temp, String status) {
		this.name = name;
		this.icon = icon;
		this.temp = temp;
		this.status = status;
	}

	public String name;
	public String icon;
	public String temp;
	public String status;
}
