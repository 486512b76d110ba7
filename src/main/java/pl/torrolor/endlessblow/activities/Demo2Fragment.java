/*
 * Builds the page's view from the demo_2_fragment layout; newInstance creates the fragment and
 * stores the given text under the "msg" argument.
 */
package pl.torrolor.endlessblow.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pl.torrolor.endlessblow.R;

/**
 * Second intro page, shown once paging has been unlocked on the first.
 */
public class Demo2Fragment extends Fragment {

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the container to the fragment manager.
		return inflater.inflate(R.layout.demo_2_fragment, container, false);
	}

	public static Demo2Fragment newInstance(final String text) {
		Demo2Fragment demo2Fragment = new Demo2Fragment();

		Bundle b = new Bundle();
		b.putString("msg", text);

		// Arguments are restored when the system recreates the fragment.
		demo2Fragment.setArguments(b);

		return demo2Fragment;
	}
}
