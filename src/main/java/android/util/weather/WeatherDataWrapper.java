/*
 * Mirrors the weather response: city name, condition array and main block. getWeatherData flattens
 * it into a WeatherData, taking icon and condition from the first array entry and temperature from
 * main.
 */
package android.util.weather;

public class WeatherDataWrapper {
	public String name;
	public Weather weather[];
	public WeatherMainData main;

    public WeatherDataWrapper() {
    }

	public WeatherData getWeatherData(){
		WeatherData result = null;
        String icon = null;
        String temp = null;
        String status = null;
		if(weather != null && weather.length > 0){
			icon = weather[0].icon;
		}
		if(main != null){
			temp = main.temp;
		}
		if(weather != null && weather.length > 0){
			status = weather[0].main;
		}
		// If any of the four values is missing, the method returns null.
		if(icon != null && temp != null && name != null && status != null){
			result = new WeatherData(name, icon, temp, status);
		}
		return result;
	}
}
