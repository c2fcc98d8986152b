package widgets.analogClock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.launcher3.workspace.App;
import com.android.launcher3.workspace.IconCategories;

public class Utils {

    /**
     * Always returns a launcher intent; a component is set only when the "clock" entry resolves to
     * an existing activity.
     */
    public static Intent getAlarmIntent(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent alarmClockIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        App clock = IconCategories.getPackage(context, "clock");
        // A null entry or a missing activity throws inside the try block, which leaves the intent
        // with no component.
        try {
            ComponentName cn = new ComponentName(clock.packageName, clock.activity);
            packageManager.getActivityInfo(cn, PackageManager.GET_META_DATA);
            alarmClockIntent.setComponent(cn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alarmClockIntent;
    }
}
