/*
 * Maps the device's active lock-screen password quality to this class's own int codes, and those
 * codes to display labels. getCurrent reads the quality through reflection on the hidden
 * LockPatternUtils class, then refines two cases using a secure setting and key files on the data
 * partition; getTextValue turns the resulting code into text.
 */
package lockscreen;

import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Method;

public class NativeLockScreenType {
	public static final int SOMETHING_ELSE = 0;
	public static final int NONE_OR_SLIDER = 1;
	public static final int FACE_WITH_PATTERN = 3;
	public static final int FACE_WITH_PIN = 4;
	public static final int FACE_WITH_SOMETHING_ELSE = 9;
	public static final int PATTERN = 10;
	public static final int PIN = 11;
	public static final int PASSWORD_ALPHABETIC = 12;
	public static final int PASSWORD_ALPHANUMERIC = 13;
	
	private static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
	
	public static int getCurrent(ContentResolver cr, Context c) {
		// If reflection fails for any reason, the exception is printed and lockType stays 0, which
		// matches none of the cases and yields SOMETHING_ELSE.
		int lockType = 0;
		String LOCKSCREEN_UTILS = "com.android.internal.widget.LockPatternUtils";
		try {
		    // the password quality is only exposed through the hidden LockPatternUtils class
		    Class<?> lockUtilsClass = Class.forName(LOCKSCREEN_UTILS);
		    Object lockUtils = lockUtilsClass.getConstructor(Context.class).newInstance(c);
		    Method method = lockUtilsClass.getMethod("getActivePasswordQuality");
		    lockType = (Integer) method.invoke(lockUtils);					            
		} catch (Exception e) {
		    e.printStackTrace();
		}
		switch(lockType) {
			case(DevicePolicyManager.PASSWORD_QUALITY_SOMETHING):
				// Quality SOMETHING covers both pattern and no-lock states. The secure setting
				// lock_pattern_autolock equal to 1 is taken as a pattern; anything else, including
				// an absent setting read as 0, is taken as none or slide.
				if(Settings.Secure.getInt(cr, "lock_pattern_autolock", 0) == 1)
					return PATTERN;
				else
					return NONE_OR_SLIDER;
			case(DevicePolicyManager.PASSWORD_QUALITY_BIOMETRIC_WEAK):
				// Weak biometric hides the backup method, so it is inferred from non-empty key
				// files under the data directory, checking the pattern file before the PIN file.
				String kernelPath = Environment.getDataDirectory().getAbsolutePath();
				if(nonEmptyFileExists(kernelPath+"/system/gesture.key"))
					return FACE_WITH_PATTERN;
				else
					if(nonEmptyFileExists(kernelPath+"/system/password.key"))
						return FACE_WITH_PIN;
					else
						return FACE_WITH_SOMETHING_ELSE;
			case(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC):
				return PASSWORD_ALPHANUMERIC;
			case(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC):
				return PASSWORD_ALPHABETIC;
			case(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC):
				return PIN;
			// Any other quality, such as the numeric-complex or complex levels, falls here.
			default:
				return SOMETHING_ELSE;
		}
	}
	
	/**
	 * File.length() is also 0 for a missing or unreadable file, so only an existing file with at
	 * least one byte counts.
	 */
	private static boolean nonEmptyFileExists(String filename) {
		  File file = new File(filename);
		  if(file.exists()) {
			  if(file.length() > 0)
				  return true;
		  }
		  return false;
	}
	
	public static String getTextValue(int id) {
		// Ids not listed below, such as 2, return the empty string.
		String retv="";
		switch(id) {
			case SOMETHING_ELSE:
				retv = "None or Slide unlock";
				break;
			case NONE_OR_SLIDER:
				retv = "None or Slide unlock";
				break;
			case FACE_WITH_PATTERN:
				retv = "Face Unlock";
				break;
			case FACE_WITH_PIN:
				retv = "Face Unlock";
				break;
			case FACE_WITH_SOMETHING_ELSE:
				retv = "Face Unlock";
				break;
			case PASSWORD_ALPHABETIC:
				retv = "Password";
				break;
			case PASSWORD_ALPHANUMERIC:
				retv = "Password";
				break;
			case PIN:
					retv = "PIN";
					break;
			case PATTERN:
				retv = "Pattern";
				break;
		}
		return retv;
	}
}
