/*
 * Logs the data URI of each intent it receives, which is a "package:" URI for package broadcasts,
 * and for ACTION_PACKAGE_FULLY_REMOVED tests whether that URI contains a fixed package prefix.
 */
package tmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Logger;

public class UninstallReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent){

        String uninstalledPkg = intent.getData().toString();
        
        Logger.i("onReceive", "------------------ UninstallReceiver bundle ---------- " + uninstalledPkg);
        
        if(uninstalledPkg != null){
        	if(intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)){
        		if(uninstalledPkg.contains("com.talbevio.")){
        			
        		}
        	}
        }
    }
}
