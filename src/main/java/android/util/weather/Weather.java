package android.util.weather;

/**
 * One entry of the response's weather array; fields are filled by name during deserialisation.
 */
public class Weather {

	public String main;
	public String icon;

    public Weather() {
        // need it for GSON
    }
}
