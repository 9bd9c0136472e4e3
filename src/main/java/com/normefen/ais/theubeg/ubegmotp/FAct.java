/*
 * launch starts this activity in a new, cleared task that is kept out of recents and opens without
 * animation; onCreate then at once finishes it and removes that task.
 */
package com.normefen.ais.theubeg.ubegmotp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FAct extends Activity
{
	public static void launch(Context con)
	{
		Intent i=new Intent(con,FAct.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NO_ANIMATION|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		con.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		finishAndRemoveTask();
	}
}
