package widgets.analogClock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.launcher3.workspace.App;
import com.android.launcher3.workspace.IconCategories;

public class Utils {

    /**
     * Returns a launcher intent for the "clock" entry's activity, or null when none is found.
     */
    public static Intent getAlarmIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        App clock = IconCategories.getPackage(context, "clock");
        // A null entry or a missing activity throws inside the try block, which leaves no intent.
        try {
            ComponentName cn = new ComponentName(clock.packageName, clock.activity);
            packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
            alarmClockIntent.setComponent(cn);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return alarmClockIntent;
    }
}
