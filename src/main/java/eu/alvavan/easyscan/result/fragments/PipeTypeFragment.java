/*
 * Shows two buttons that let the user choose between a straight single-material pipe and a bent
 * mixed-material pipe, and passes the choice to the host activity as a CalculationResult constant.
 * The activity is cast to Callbacks in onAttach and released in onDetach.
 */
package eu.alvavan.easyscan.result.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fragments.BaseFragment;
import app.garlaza.CalculationResult;

import eu.alvavan.easyscan.R;

public class PipeTypeFragment extends BaseFragment implements View.OnClickListener {
	private Callbacks callbacks;


	public void initViews(View view) {
		Button multipleMaterial = (Button) view.findViewById(R.id.bMixedPipeSelect);
		Button singleMaterial = (Button) view.findViewById(R.id.bSinglePipeSelect);
		// Each caption joins two localized strings with a newline, so each button shows two lines.
		singleMaterial.setText(getString(R.string.Straight_Pipe).concat("\n").concat(getString(R.string.Single_Material)));
		multipleMaterial.setText(getString(R.string.Bent_Pipe).concat("\n").concat(getString(R.string.Mixed_Materials)));

		multipleMaterial.setOnClickListener(this);
		singleMaterial.setOnClickListener(this);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws ClassCastException at attach time if the host activity does not implement
			// Callbacks, instead of failing later on a click.
			this.callbacks = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}


	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			// SINGLE_PIPE goes with the straight single-material button and MIXED_PIPE with the
			// bent mixed one; clicks from other view ids are ignored.
			case R.id.bSinglePipeSelect:
				callbacks.onPipeTypeSelected(CalculationResult.SINGLE_PIPE);
				break;

			case R.id.bMixedPipeSelect:
				callbacks.onPipeTypeSelected(CalculationResult.MIXED_PIPE);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_result_pipe_type, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}


	public interface Callbacks {
		void onPipeTypeSelected(CalculationResult type);

	}
}
