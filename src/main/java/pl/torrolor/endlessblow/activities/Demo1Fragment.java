/*
 * Shows the first demo page and keeps its swipe hint image and text, which Demo's drawer listener
 * changes through the Lombok getters. Both views are null until onViewCreated has run. newInstance
 * stores the given text under "msg" in the arguments, which this class never reads.
 */
package pl.torrolor.endlessblow.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import lombok.Getter;
import pl.torrolor.endlessblow.R;

public class Demo1Fragment extends Fragment {

	/**
	 * Both views are looked up in onViewCreated, so their getters return null before the view
	 * exists.
	 */
	@Getter
	private ImageView ivSwipe;
	@Getter
	private TextView tvSwipe;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.demo_1_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ivSwipe = view.findViewById(R.id.iv_swipe_demo_1);
		tvSwipe = view.findViewById(R.id.tv_swipe_demo_1);

	}

	public static Demo1Fragment newInstance(final String text) {
		Demo1Fragment demo1Fragment = new Demo1Fragment();

		Bundle b = new Bundle();
		b.putString("msg", text);

		demo1Fragment.setArguments(b);

		return demo1Fragment;
	}
}
