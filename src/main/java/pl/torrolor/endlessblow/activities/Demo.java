/*
 * Runs a two-page introduction before the game, shown in a ViewPager2 whose swiping stays off
 * until the drawer on the first page has been closed. The drawer listener rewrites the first
 * page's hint text and image through the demo1Fragment field, which createFragment or the attach
 * listener fills in. Next moves one page ahead and, on the last page, does what Skip does: it
 * stores the "demo" preference, starts GameActivity with the caller's game extras and finishes
 * this screen.
 */
package pl.torrolor.endlessblow.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import pl.torrolor.endlessblow.R;

public class Demo extends BaseActivity {

	/**
	 * Set by createFragment or by the attach listener; the drawer callbacks dereference it without
	 * a null check, so the first page must exist before the drawer opens or closes.
	 */
	private Demo1Fragment demo1Fragment;
	private Demo2Fragment demo2Fragment;

	private Button bSkip, bNext;
	private ViewPager2 viewPager;
	private TabLayout tabLayout;
	private DrawerLayout drawerLayout;
	private FragmentStateAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Page fragments restored after a recreation come back without createFragment, so the
		// first page is also taken here as it is attached.
		getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
			if (fragment instanceof Demo1Fragment) demo1Fragment = (Demo1Fragment) fragment;
		});
		// The listener is added before super.onCreate because that call is where restored
		// fragments are attached.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_demo);

		initFields();

		pagerAdapter = new MyPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		// Swiping is enabled only in onDrawerClosed, so until then pages change only through Next
		// and Back.
		viewPager.setUserInputEnabled(false);
		viewPager.registerOnPageChangeCallback( new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				// With getItemCount() returning 2, position 1 shows the end label and position 0
				// shows next.
				bNext.setText(position == pagerAdapter.getItemCount()-1 ? R.string.end : R.string.next);
			}
		});

		drawerLayout.setScrimColor(Color.TRANSPARENT);
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
				// Any non-zero offset rebuilds the options menu, so it is redone on every frame of
				// a drag, not only at its ends.
				if (slideOffset != 0) invalidateOptionsMenu();
			}
			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				demo1Fragment.getTvSwipe().setText(R.string.to_collapse_menu);
				demo1Fragment.getIvSwipe().setImageResource(R.drawable.swipe_left_to_collapse);
			}
			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				demo1Fragment.getTvSwipe().setText(R.string.you_can_operate);
				demo1Fragment.getIvSwipe().setImageResource(R.drawable.swipe_right_to_exit);
				// Next is made visible and paging unlocked here, once the user has closed the
				// drawer.
				bNext.setVisibility(View.VISIBLE);
				viewPager.setUserInputEnabled(true);
			}
			@Override
			public void onDrawerStateChanged(int newState) {}
		});

		// The tab callback sets nothing, so tabs carry no text and serve only as page indicators.
		new TabLayoutMediator(tabLayout, viewPager,
				(tab, i) -> {

				}
		).attach();

		bSkip.setOnClickListener(view -> launchHomeScreen());
		bNext.setOnClickListener(view -> {
			int i = viewPager.getCurrentItem() + 1;
			// The 2 matches getItemCount(): from page 0, i is 1 and the pager moves; from page 1,
			// i is 2 and the home screen is launched.
			if (i < 2)  viewPager.setCurrentItem(i);
			else        launchHomeScreen();
		});

	}

	@Override
	public void onBackPressed() {

		// Back steps one page left and leaves the activity only from the first page.
		if (viewPager.getCurrentItem() == 0) super.onBackPressed();
		else viewPager.setCurrentItem(viewPager.getCurrentItem()-1);

	}

	private void launchHomeScreen() {


		// GameActivity reads this flag in onCreate and starts this screen only while it is false,
		// so the demo is shown until it has been skipped or ended.
		getPrefsEditor().putBoolean("demo", true).apply();
		Intent intent = new Intent(this, GameActivity.class);
		// The online-game extras are copied only for online games; "continue" goes to both.
		if (isOnlineGame()) {
			intent.putExtra("onlineGame", true);
			intent.putExtra("userLogin", getLogin());
		}
		intent.putExtra("continue", isContinueGame());


		startActivity(intent);
		// Finishing keeps this screen out of the back stack once the game is shown.
		finish();

	}

	private void initFields() {

		bSkip = findViewById(R.id.button_skip);
		bNext = findViewById(R.id.button_next);

		viewPager = findViewById(R.id.mypager);
		tabLayout = findViewById(R.id.tab_layout);

		drawerLayout = findViewById(R.id.demo_drawer_layout);

	}

	public class MyPagerAdapter extends FragmentStateAdapter {

		public MyPagerAdapter(final FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public int getItemCount() {
			return 2;
		}

		@NonNull
		@Override
		public Fragment createFragment(final int pos) {
			switch (pos) {
				case 0: {
					demo1Fragment = Demo1Fragment.newInstance("fragment 1");
					return demo1Fragment;
				}
				case 1: {
					demo2Fragment = Demo2Fragment.newInstance("fragment 2");
					return demo2Fragment;
				}
			}
			if (demo1Fragment == null)
				demo1Fragment = Demo1Fragment.newInstance("fragment 1, default");
			return demo1Fragment;
		}
	}

}
