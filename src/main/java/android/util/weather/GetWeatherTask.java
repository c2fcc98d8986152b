/*
 * Fetches current weather for a latitude and longitude off the main thread and passes a "city
 * temperature" string to a listener. doInBackground builds a Retrofit client for the weather
 * endpoint, calls WeatherService, flattens the reply with WeatherDataWrapper.getWeatherData and
 * formats a rounded Celsius value. onPostExecute then hands that string, or null on any failure,
 * to the listener set with setWeatherListener. The getters return fields that only a successful
 * run fills, so they are null before one.
 */
package android.util.weather;

import android.os.AsyncTask;

import retrofit.RestAdapter;

public class GetWeatherTask extends AsyncTask<Double, Void, String>{

    private WeatherListener mListener;
    private String weatherIconId;
    private String weatherStatus;
    private String weatherCity;
    private String weatherTemperature;

    public interface WeatherListener {
        void weatherInfoReceived(String info);
    }

    // WeatherService's path adds "/weather" and its query to this.
    private static final String URL = "http://api.openweathermap.org/data/2.5";

    @Override
    protected String doInBackground(Double... params) {
        String result = null;
        // Expects exactly two values, latitude then longitude; any other count returns null
        // without making a request.
        if(params.length == 2){
            final RestAdapter restAdapter  = new RestAdapter.Builder().setEndpoint(URL).build();
            WeatherService service = restAdapter.create(WeatherService.class);
            WeatherDataWrapper weatherDataWrapper;
            try {
                weatherDataWrapper = service.getWeather(params[0], params[1]);
                if(weatherDataWrapper == null){
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            WeatherData weather = weatherDataWrapper.getWeatherData();
            if(weather != null && weather.name != null && weather.temp != null){
                boolean negative = false;
                // The sign is removed before parsing so that rounding works on the magnitude:
                // "-2.5" becomes 2.5, rounds to 3, and is shown as "-3°C".
                if (weather.temp.contains("-")){
                    negative = true;
                    weather.temp = weather.temp.replace("-", "");
                }
                weatherIconId = weather.icon;
                weatherStatus = weather.status;
                weatherCity = weather.name;
                int temperature = Math.round(Float.valueOf(weather.temp));

                // No sign for a temperature that rounds to zero
                weatherTemperature = (negative && temperature != 0) ? "-" : "";
                weatherTemperature += String.valueOf(temperature) + "°C";

                // For example, a city "X" at "-2.5" gives "X -3°C".
                result = weather.name + " " + weatherTemperature;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null result is delivered too, so listeners must handle the failure case themselves.
        if(mListener != null){
            mListener.weatherInfoReceived(result);
        }
    }

    public String getWeatherStatus() {
        return weatherStatus;
    }
    
    public String getTemperature() {
        return weatherTemperature;
    }
    
    public String getCity() {
        return weatherCity;
    }
    
    public void setWeatherListener(WeatherListener listener){
        mListener = listener;
    }

    public String getWeatherIcon(){
        return weatherIconId;
    }
}
