/*
 * Launches the app through AppDriver with no device arguments and checks that the view add_list
 * exists as a list whose adapter holds exactly five rows.
 */
package com.obvemex.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void withNoDeviceSavedTheLauncherReachesTheAddDeviceScreen()
	{
		MainActivity activity = AppDriver.launch();
		ListView form = (ListView) activity.findViewById(R.id.add_list);
		assertNotNull(form);
		assertEquals(5, form.getAdapter().getCount());
	}
}
