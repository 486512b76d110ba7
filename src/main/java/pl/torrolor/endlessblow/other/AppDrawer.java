package pl.torrolor.endlessblow.other;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import pl.torrolor.endlessblow.R;

/**
 * Opens and closes the game screen's drawers: the side drawers of the drawer layout and the
 * bottom chat panel (Gravity.BOTTOM).
 */
public class AppDrawer {

    private final DrawerLayout drawerLayout;
    private final View bottomDrawer;

    public AppDrawer(Activity activity) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        bottomDrawer = activity.findViewById(R.id.bottom_drawer);
    }

    /**
     * Opens the drawer at the gravity if it is closed, closes it if it is open.
     */
    public void switchDrawer(int gravity) {
        if (gravity == Gravity.BOTTOM)
            bottomDrawer.setVisibility(bottomDrawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        else if (drawerLayout.isDrawerOpen(gravity))
            drawerLayout.closeDrawer(gravity);
        else
            drawerLayout.openDrawer(gravity);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
        bottomDrawer.setVisibility(View.GONE);
    }
}
