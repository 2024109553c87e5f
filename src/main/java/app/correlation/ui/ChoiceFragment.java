/*
 * Shows a one-button choice screen whose title, button text and optional message come from
 * resource ids set through chained setters. The version passed to newInstance travels in the
 * arguments bundle and is read in onCreate. A click calls the host activity's primary action when
 * the version is 1 and its secondary action otherwise. onAttach requires the host activity to
 * implement OnChoiceListener.
 */
package app.correlation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.fragments.BaseFragment;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

public class ChoiceFragment extends BaseFragment implements View.OnClickListener {
	private int version;
	private OnChoiceListener listener;
	/**
	 * Null ids leave the layout's own text in place and skip the message. They are read in
	 * onCreateView, so the setters must run before the view is created.
	 */
	private Integer messageRes, titleRes, buttonTextRes;

	public ChoiceFragment setMessageRes(final Integer messageRes) {
		this.messageRes = messageRes;
		return this;
	}

	public ChoiceFragment setButtonTextRes(int buttonTexRes) {
		this.buttonTextRes = buttonTexRes;
		return this;
	}
	
	public ChoiceFragment setTitleRes(int titleRes) {
		this.titleRes = titleRes;
		return this;
	}

	/**
	 * The version is stored in the arguments bundle, which Android keeps when the fragment is
	 * recreated; the resource ids set by the setters are plain fields.
	 */
	public static ChoiceFragment newInstance(final int version) {
		final ChoiceFragment fragment = new ChoiceFragment();
		final Bundle args = new Bundle();
		args.putInt("fragmentVersion", version);
		fragment.setArguments(args);
		return fragment;
	}

	public interface OnChoiceListener {
		void onPrimaryAction();

		void onSecondaryAction();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (OnChoiceListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}
	@Override
	public void onClick(final android.view.View v) {
		// Any version other than 1, including the 0 left when there are no arguments, leads to the
		// secondary action.
		if (version == 1)
			this.listener.onPrimaryAction();
		else
			this.listener.onSecondaryAction();
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.version = getArguments().getInt("fragmentVersion");
		}
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The message goes through BaseFragment's showMessageResource before the layout is
		// inflated.
		if (this.messageRes != null) {
			this.showMessageResource(this.messageRes);
		}
		final View view = inflater.inflate(LayoutIds.fragmentChoice, container, false);
		final TextView titleTxt = (TextView) view.findViewById(ViewIds.choiceTitle);
		final Button actionButton = (Button) view.findViewById(ViewIds.choiceButton);

		if (titleRes != null) {
			titleTxt.setText(titleRes);
		}

		if (buttonTextRes != null) {
			actionButton.setText(buttonTextRes);
		}

		actionButton.setOnClickListener(this);
		return view;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}
}
