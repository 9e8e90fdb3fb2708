package com.telvorix.headsetremotecontrolstester;

import android.view.Menu;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The app's start in Robolectric, run by the README's start command; `mvn test` skips it by name. */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.print(((TextView) activity.findViewById(R.id.text)).getText());
        System.out.println("[menu] " + menu.getItem(0).getTitle());
    }
}
