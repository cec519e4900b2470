package com.braviza;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutStoredLoginStartsLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginShowsSchedule() throws Exception {
        TestSupport.login("Kraków", "Długa", "5");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.openlist);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(true, list.getAdapter().getItemCount() > 0);
    }
}
