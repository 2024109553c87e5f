/*
 * Shows a measurement quality percentage with a colored icon, plus buttons to start listening and
 * to open a filter, both forwarded to the host activity through Callbacks. The value travels from
 * newInstance through the argument bundle into the quality field in onCreate, and setupViews
 * renders it once when the view is built. After the activity is created, the fragment asks the
 * host for a refresh.
 */
package eu.alvavan.easyscan.result.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fragments.BaseFragment;

import eu.alvavan.easyscan.R;

public class QualityFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Null unless the fragment was created with arguments, as newInstance does; a null value hides
	 * the quality frame.
	 */
	private Integer quality;

	private LinearLayout qualityFrame;
	private TextView qualityText;
	private ImageView qualityIcon;

	private Callbacks callbacks;

	public QualityFragment() {
	}

	private void setupViews(View view) {
		qualityFrame = (LinearLayout) view.findViewById(R.id.resultQualityFrame);
		ImageButton bStartMeasurement = (ImageButton) view.findViewById(R.id.bStartListening);
		qualityText = (TextView) view.findViewById(R.id.tvResultQuality);
		qualityIcon = (ImageView) view.findViewById(R.id.ivQuality);

		ImageButton bFilter = (ImageButton) view.findViewById(R.id.bFilter);
		bFilter.setOnClickListener(this);
		bStartMeasurement.setOnClickListener(this);

		// The views must be looked up before this call, because updateQuality writes to them.
		updateQuality(quality);
	}

	public static QualityFragment newInstance(int quality) {
		QualityFragment fragment = new QualityFragment();
		Bundle args = new Bundle();
		args.putInt("quality", quality);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Hides the frame when the fragment is detached or has no value. Otherwise 49 shows red, 50
	 * shows green, and the text reads, for example, "73 %".
	 */
	private void updateQuality(Integer qualityValue) {
		if (getActivity() == null || qualityValue == null) {
			qualityFrame.setVisibility(View.INVISIBLE);
		} else {
			if (qualityValue < 50) {
				qualityText.setTextColor(getActivity().getResources().getColor(R.color.red));
				qualityIcon.setImageResource(R.drawable.quality_small_red);
			} else {
				qualityText.setTextColor(getActivity().getResources().getColor(R.color.green));
				qualityIcon.setImageResource(R.drawable.quality_small);
			}
			qualityText.setText(String.valueOf(qualityValue).concat(" %"));
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the callbacks set in onAttach, which runs earlier in the fragment lifecycle.
		callbacks.onRefreshRequested();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.callbacks = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bStartListening:
				callbacks.onStartListeningRequested();
				break;
			case R.id.bFilter:
				callbacks.onFilterRequested();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			quality = getArguments().getInt("quality");
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map_controls_result, container, false);
		setupViews(view);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	public interface Callbacks {
		void onStartListeningRequested();

		void onRefreshRequested();

		void onFilterRequested();
	}
}
