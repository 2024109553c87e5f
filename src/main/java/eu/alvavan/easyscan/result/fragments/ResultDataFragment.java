/*
 * Shows a left and a right distance, each formatted by UnitFormatter, with an image for each node
 * and a save button that forwards to the host activity. The caller sets the values through the
 * chained setters before the view is created. onCreateView copies any non-null values into the
 * layout and leaves the layout defaults for the rest.
 */
package eu.alvavan.easyscan.result.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fragments.BaseFragment;

import c.a.a.g.units.UnitFormatter;

import eu.alvavan.easyscan.R;

public class ResultDataFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * These values reach the screen only in onCreateView, so setting them after the view exists
	 * shows no change until the view is recreated.
	 */
	private Double leftDistance = null;
	private Double rightDistance = null;
	private Integer leftNodeImage = null;
	private Integer rightNodeImage = null;

	private Callbacks callbacks;

	private String formatDistance(Double distance) {
		return UnitFormatter.getInstance().formatLength(distance);
	}


	/**
	 * Returns this so that it can be chained with setNodeImages on a new instance.
	 */
	public ResultDataFragment setDistances(Double left, Double right) {
		this.leftDistance = left;
		this.rightDistance = right;
		return this;
	}

	public ResultDataFragment setNodeImages(Integer left, Integer right) {
		this.leftNodeImage = left;
		this.rightNodeImage = right;
		return this;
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
			case R.id.bSaveResult:
				callbacks.onSaveResult();
				break;
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_result_data, container, false);

		ImageView leftNode = (ImageView) view.findViewById(R.id.leftNodeResult);
		ImageView rightNode = (ImageView) view.findViewById(R.id.rightNodeResult);
		Button saveButton = (Button) view.findViewById(R.id.bSaveResult);

		// These locals shadow the distance fields, so the code below needs this. to read the
		// stored values.
		TextView leftDistance = (TextView) view.findViewById(R.id.tvPipeLeftDistance);
		TextView rightDistance = (TextView) view.findViewById(R.id.tvPipeRightDistance);

		if (this.leftDistance != null) {
			leftDistance.setText(formatDistance(this.leftDistance));
		}

		if (this.rightDistance != null) {
			rightDistance.setText(formatDistance(this.rightDistance));
		}

		// Values are drawable resource ids; a null leaves the image set by the layout.
		if (this.leftNodeImage != null) {
			leftNode.setImageResource(this.leftNodeImage);
		}
		if (this.rightNodeImage != null) {
			rightNode.setImageResource(this.rightNodeImage);
		}
		saveButton.setOnClickListener(this);


		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	public interface Callbacks {
		void onSaveResult();
	}
}
