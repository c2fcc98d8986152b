/*
 * Retrofit description of the weather call, queried by latitude and longitude with metric units,
 * so temperatures arrive in Celsius.
 */
package android.util.weather;

import retrofit.http.GET;
import retrofit.http.Query;

public interface WeatherService {

	@GET("/weather?units=metric&cnt=1")
	WeatherDataWrapper getWeather(@Query("lat") double lat, @Query("lon") double lon);

}
