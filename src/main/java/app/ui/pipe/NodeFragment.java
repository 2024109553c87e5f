/*
 * Drives a node-editing panel. It draws the edited node between its left and right neighbours,
 * shows a pulsing marker and length readouts, and sets which of five add/remove buttons are
 * active. Button clicks go to the hosting activity through NodeFragmentListener, which onAttach
 * obtains by casting the activity. setLeftNode and setRightNode must run before the view is built,
 * because bindViews and applyNodeState unbox the stored icon ids. refreshNodes hides the markers
 * and calls applyNodeState, and the alpha values that method leaves later decide what
 * enableButtons turns back on.
 */
package app.ui.pipe;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.ids.AnimIds;
import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import app.fragments.BaseFragment;
import c.a.a.g.units.UnitFormatter;

public class NodeFragment extends BaseFragment implements View.OnClickListener {

    /* See R.id */
    private TextView totalValue;
    private TextView primaryValue;
    private TextView secondaryValue;

    private ImageView leftMarker;
    private ImageView rightMarker;
    private ImageView centerMarker;
    private ImageView nodeMarker;

    private ImageButton leftAddButton;
    private ImageButton leftRemoveButton;
    private ImageButton rightAddButton;
    private ImageButton rightRemoveButton;
    private ImageButton centerAddButton;

    private RelativeLayout nodeLayout;
    private ImageView leftImage;
    private View leftGuide;
    private ImageView centerImage;
    private ImageView rightImage;
    private View rightGuide;
    /**
     * Stored by setLeftNode and setRightNode. The icon ids stay null until then, and unboxing a
     * null one in bindViews or applyNodeState throws NullPointerException.
     */
    private String leftLabel;
    private String rightLabel;
    private Integer leftIconRes;
    private Integer rightIconRes;
    private TextView leftNodeLabel;
    private TextView rightNodeLabel;

    /**
     * Set from the activity in onAttach and cleared in onDetach, so onClick and onActivityCreated
     * depend on the fragment being attached.
     */
    private NodeFragmentListener listener;


    public NodeFragment()
    {
    }

    /*
    * ========================
    *   Public behavior
    * ========================
    */

    public void clearValues()
    {
        // showValues leaves a readout untouched when its neighbour value is null, so calling this
        // first is what blanks stale numbers.
        totalValue.setText("");
        primaryValue.setText("");
        secondaryValue.setText("");
    }

    /**
     * Only clickability changes; alpha stays, so the buttons look the same. enableButtons turns
     * back on only the buttons that applyNodeState last showed as active (alpha 1).
     */
    public void disableButtons()
    {
        leftRemoveButton.setClickable(false);
        leftAddButton.setClickable(false);
        centerAddButton.setClickable(false);
        rightAddButton.setClickable(false);
        rightRemoveButton.setClickable(false);
    }

    public void enableButtons()
    {
        // Alpha is the record of which buttons are active. Only an exact 1.f restores clicking, so
        // buttons left at 0.34 or 0 stay off.
        leftRemoveButton.setClickable(leftRemoveButton.getAlpha() == 1.f);
        leftAddButton.setClickable(leftAddButton.getAlpha() == 1.f);
        centerAddButton.setClickable(centerAddButton.getAlpha() == 1.f);
        rightAddButton.setClickable(rightAddButton.getAlpha() == 1.f);
        rightRemoveButton.setClickable(rightRemoveButton.getAlpha() == 1.f);
    }

    public int getCenterX()
    {
        // Width is halved in integer arithmetic before the float add. For x 100.0 and width 81
        // this gives 100 + 40 = 140.
        return (int)(nodeLayout.getX() + nodeLayout.getWidth()/2);
    }

    public int getCenterY()
    {
        return (int)(nodeLayout.getY() + nodeLayout.getHeight()/2);
    }

    public void setLeftNode(String label, int icon)
    {
        // This only stores the values. They reach the views when bindViews or applyNodeState next
        // runs, so call it before the view is created.
        this.leftLabel = label;
        this.leftIconRes = icon;
    }

    public void setRightNode(String label, int icon)
    {
        this.rightLabel = label;
        this.rightIconRes = icon;
    }


    public void showNodeMarker(final NodeKind node)
    {
        // The marker is on the side opposite the kind: LEFT_NODE pulses rightMarker and RIGHT_NODE
        // pulses leftMarker, while NO_NODE shows nothing. Markers shown earlier are not hidden
        // here; refreshNodes does that. A null kind throws NullPointerException at the switch.
        switch (node) {
            case LEFT_NODE: {
                setMarkerVisibility(rightMarker, View.VISIBLE);
                break;
            }
            case RIGHT_NODE: {
                setMarkerVisibility(leftMarker, View.VISIBLE);
                break;
            }
            case INTERMEDIATE_NODE: {
                setMarkerVisibility(centerMarker, View.VISIBLE);
                break;
            }
            default:
                // Do nothing
                break;
        }
    }

    public void showValues(Double[] neighborValues, Double totalValues)
    {
        String value = String.valueOf(formatValue(totalValues));
        value = "=" + value;
        totalValue.setText(value);

        // If values for both pieces of pipe was reported fill them or otherwise leave them blank
        if (neighborValues[0]!=null) {
            // neighborValues needs at least two entries. Index 0 fills primaryValue and index 1
            // fills secondaryValue.
            primaryValue.setText(formatValue(neighborValues[0]));
        }
        if (neighborValues[1] != null) {
            secondaryValue.setText(formatValue(neighborValues[1]));
        }
    }


    public void refreshNodes(final NodeKind node, final NodeKind leftNodeType, NodeKind rightNodeType)
    {
        // All three side markers are hidden first, so a later showNodeMarker leaves just one
        // visible.
        leftMarker.setVisibility(View.INVISIBLE);
        rightMarker.setVisibility(View.INVISIBLE);
        centerMarker.setVisibility(View.INVISIBLE);

        // nodeMarker is visible for every kind except NO_NODE. A null kind throws
        // NullPointerException here.
        switch (node) {
            case LEFT_NODE: {
                nodeMarker.setVisibility(View.VISIBLE);
                break;
            }
            case RIGHT_NODE: {
                nodeMarker.setVisibility(View.VISIBLE);
                break;
            }
            case INTERMEDIATE_NODE: {
                nodeMarker.setVisibility(View.VISIBLE);
                break;
            }
            case NO_NODE: {
                nodeMarker.setVisibility(View.INVISIBLE);
                break;
            }
        }
        applyNodeState(node, leftNodeType, rightNodeType);
    }

    /*
    * ========================
    *   Callbacks
    * ========================
    */

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run when this is called, so the host may now use refreshNodes,
        // showValues and the other view methods.
        listener.onViewReady();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement NodeFragmentListener fails here with
            // ClassCastException rather than at its first click.
            listener = (NodeFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v)
    {
        // The left add and left remove buttons share onSideAction, passing true for add and false
        // for remove. A view id that matches no branch does nothing.
        if (v.getId() == ViewIds.VIEW_ID_NODE_CONFIRM_BUTTON) {
            listener.onNodeConfirm();
        }
        else if (v.getId() == ViewIds.VIEW_ID_LEFT_ADD_BUTTON) {
            listener.onSideAction(true);
        }
        else if (v.getId() == ViewIds.VIEW_ID_LEFT_REMOVE_BUTTON) {
            listener.onSideAction(false);
        }
        else if (v.getId() == ViewIds.VIEW_ID_CENTER_ADD_BUTTON) {
            listener.onCenterAction();
        }
        else if (v.getId() == ViewIds.VIEW_ID_RIGHT_ADD_BUTTON) {
            listener.onRightAction();
        }
        else if (v.getId() == ViewIds.VIEW_ID_RIGHT_REMOVE_BUTTON) {
            listener.onDelete();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without being attached to container. bindViews must run before any
        // other method touches the views.
        View view = inflater.inflate(LayoutIds.LAYOUT_NODE, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a click or lifecycle call that reaches the listener would dereference null.
        listener = null;
    }


    /*
    * ========================
    *   Private methods
    * ========================
    */

    private String formatValue(Double value)
    {
        return UnitFormatter.getInstance().formatLength(value);
    }

    private void applyNodeState(final NodeKind node, final NodeKind leftNode, final NodeKind rightNode)
    {
        // reset views for node type
        final Context context = getActivity();

        // The fragment must be attached, because the empty-node drawables are loaded through
        // getActivity(). End kinds show the node's own icon in the centre, INTERMEDIATE_NODE fills
        // both sides and enables every button, and any other kind dims and disables all five
        // buttons.
        switch(node) {
            case LEFT_NODE:
            case RIGHT_NODE: {

                // With no left neighbour, the left slot is cleared and the right slot shows the
                // empty drawable. Left add and right add become active, left remove is hidden at
                // alpha 0, and centre add and right remove are dimmed to 0.34.
                if (leftNode == null) {
                    leftImage.setImageDrawable(null);
                    leftGuide.setVisibility(View.INVISIBLE);
                    rightGuide.setVisibility(View.VISIBLE);

                    // This unboxes leftIconRes for LEFT_NODE and rightIconRes otherwise, so the
                    // matching setter must have run.
                    int imageRes = (node == NodeKind.LEFT_NODE) ? leftIconRes : rightIconRes;
                    centerImage.setImageResource(imageRes);
                    rightImage.setImageDrawable(context.getResources().getDrawable(DrawableIds.DRAWABLE_NODE_EMPTY));
                    leftRemoveButton.setClickable(false);
                    leftRemoveButton.setAlpha(0.f);
                    leftAddButton.setClickable(true);
                    leftAddButton.setAlpha(1.f);
                    centerAddButton.setClickable(false);
                    centerAddButton.setAlpha(0.34f);
                    rightAddButton.setClickable(true);
                    rightAddButton.setAlpha(1.f);
                    rightRemoveButton.setClickable(false);
                    rightRemoveButton.setAlpha(0.34f);

                }
                // Mirror of the block above. If both neighbours are null, both blocks run and this
                // one wins: the left slot shows the empty drawable, the right slot is cleared,
                // only leftGuide is visible, and the buttons keep the states set here. If neither
                // neighbour is null, this case changes nothing.
                if (rightNode == null) {
                    rightImage.setImageDrawable(null);
                    rightGuide.setVisibility(View.INVISIBLE);
                    leftGuide.setVisibility(View.VISIBLE);

                    int imageRes = (node == NodeKind.LEFT_NODE) ? leftIconRes : rightIconRes;
                    centerImage.setImageResource(imageRes);
                    leftImage.setImageDrawable(context.getResources().getDrawable(DrawableIds.DRAWABLE_NODE_EMPTY));
                    leftRemoveButton.setClickable(true);
                    leftRemoveButton.setAlpha(1.f);
                    leftAddButton.setClickable(false);
                    leftAddButton.setAlpha(0.f);
                    centerAddButton.setClickable(false);
                    centerAddButton.setAlpha(0.34f);
                    rightAddButton.setClickable(false);
                    rightAddButton.setAlpha(0.34f);
                    rightRemoveButton.setClickable(true);
                    rightRemoveButton.setAlpha(1.f);
                }

                break;
            }

            case INTERMEDIATE_NODE: {
                // Both guides are shown, and every slot is reset to the empty drawable before any
                // neighbour icon is drawn over it.
                rightGuide.setVisibility(View.VISIBLE);
                leftGuide.setVisibility(View.VISIBLE);

                // Set default empty nodes
                centerImage.setImageDrawable(context.getResources().getDrawable(DrawableIds.DRAWABLE_NODE_EMPTY));
                rightImage.setImageDrawable(context.getResources().getDrawable(DrawableIds.DRAWABLE_NODE_EMPTY));
                leftImage.setImageDrawable(context.getResources().getDrawable(DrawableIds.DRAWABLE_NODE_EMPTY));

                // Set left node
                if (leftNode == NodeKind.LEFT_NODE) {
                    // Only a neighbour of the matching kind gets its icon and label. Otherwise the
                    // label keeps whatever text it already had.
                    leftImage.setImageResource(leftIconRes);
                    leftNodeLabel.setText(leftLabel);
                }

                // Set right node
                if (rightNode == NodeKind.RIGHT_NODE) {
                    rightImage.setImageResource(rightIconRes);
                    rightNodeLabel.setText(rightLabel);
                }
                // All five buttons end at alpha 1, so enableButtons can later restore clicks to
                // every one.
                leftRemoveButton.setClickable(true);
                leftRemoveButton.setAlpha(1.f);
                leftAddButton.setClickable(true);
                leftAddButton.setAlpha(1.f);
                centerAddButton.setClickable(true);
                centerAddButton.setAlpha(1.f);
                rightAddButton.setClickable(true);
                rightAddButton.setAlpha(1.f);
                rightRemoveButton.setClickable(true);
                rightRemoveButton.setAlpha(1.f);
                break;
            }

            default: {
                // NO_NODE lands here. Every button is dimmed to 0.34 and made unclickable, so
                // enableButtons keeps them all off.
                leftRemoveButton.setClickable(false);
                leftRemoveButton.setAlpha(0.34f);
                leftAddButton.setClickable(false);
                leftAddButton.setAlpha(0.34f);
                centerAddButton.setClickable(false);
                centerAddButton.setAlpha(0.34f);
                rightAddButton.setClickable(false);
                rightAddButton.setAlpha(0.34f);
                rightRemoveButton.setClickable(false);
                rightRemoveButton.setAlpha(0.34f);
                break;
            }
        }
    }

    private void bindViews(View rootView) {

        // confirmButton is kept only as a local variable, because nothing beyond its click
        // listener is ever set on it.
        nodeLayout = (RelativeLayout)rootView.findViewById(ViewIds.VIEW_ID_NODE_LAYOUT);
        rightMarker = (ImageView)rootView.findViewById(ViewIds.VIEW_ID_RIGHT_MARKER);
        leftMarker = (ImageView)rootView.findViewById(ViewIds.VIEW_ID_LEFT_MARKER);
        centerMarker = (ImageView)rootView.findViewById(ViewIds.VIEW_ID_CENTER_MARKER);
        nodeMarker = (ImageView)rootView.findViewById(ViewIds.VIEW_ID_NODE_MARKER);
        leftImage = (ImageView)rootView.findViewById(ViewIds.VIEW_ID_LEFT_IMAGE);
        rightImage = (ImageView)rootView.findViewById(ViewIds.VIEW_ID_RIGHT_IMAGE);
        centerImage = (ImageView)rootView.findViewById(ViewIds.VIEW_ID_CENTER_IMAGE);
        leftGuide = rootView.findViewById(ViewIds.VIEW_ID_LEFT_GUIDE);
        rightGuide = rootView.findViewById(ViewIds.VIEW_ID_RIGHT_GUIDE);
        Button confirmButton = (Button)rootView.findViewById(ViewIds.VIEW_ID_NODE_CONFIRM_BUTTON);
        leftAddButton = (ImageButton)rootView.findViewById(ViewIds.VIEW_ID_LEFT_ADD_BUTTON);
        leftRemoveButton = (ImageButton)rootView.findViewById(ViewIds.VIEW_ID_LEFT_REMOVE_BUTTON);
        centerAddButton = (ImageButton)rootView.findViewById(ViewIds.VIEW_ID_CENTER_ADD_BUTTON);
        rightAddButton = (ImageButton)rootView.findViewById(ViewIds.VIEW_ID_RIGHT_ADD_BUTTON);
        rightRemoveButton = (ImageButton)rootView.findViewById(ViewIds.VIEW_ID_RIGHT_REMOVE_BUTTON);
        secondaryValue = (TextView)rootView.findViewById(ViewIds.VIEW_ID_SECONDARY_VALUE);
        primaryValue = (TextView)rootView.findViewById(ViewIds.VIEW_ID_PRIMARY_VALUE);
        totalValue = (TextView)rootView.findViewById(ViewIds.VIEW_ID_TOTAL_VALUE);
        leftNodeLabel = (TextView)rootView.findViewById(ViewIds.VIEW_ID_LEFT_NODE_LABEL);
        rightNodeLabel = (TextView)rootView.findViewById(ViewIds.VIEW_ID_RIGHT_NODE_LABEL);

        // The icon ids stored by setLeftNode and setRightNode are unboxed here, so those setters
        // must run before onCreateView.
        leftMarker.setImageResource(leftIconRes);
        rightMarker.setImageResource(rightIconRes);


        // Set OnClick listeners
        confirmButton.setOnClickListener(this);
        leftAddButton.setOnClickListener(this);
        leftRemoveButton.setOnClickListener(this);
        centerAddButton.setOnClickListener(this);
        rightAddButton.setOnClickListener(this);
        rightRemoveButton.setOnClickListener(this);
    }

    private void setMarkerVisibility(ImageView markerView, int visibility)
    {
        markerView.setVisibility(visibility);

        // The pulse animation is loaded anew on each call and is started only when the marker is
        // made visible.
        if (visibility == View.VISIBLE) {
            Animation pulse = AnimationUtils.loadAnimation(getActivity(), AnimIds.ANIM_MARKER_PULSE);
            markerView.startAnimation(pulse);
        }
        if (visibility == View.INVISIBLE) {
            markerView.setVisibility(visibility);
        }
    }


    /*
    * ========================
    *   Supporting interfaces
    * ========================
    */

    public interface NodeFragmentListener {

        /**
         * Called from onActivityCreated once the views are bound.
         */
        void onViewReady();

        void onNodeConfirm();

        /**
         * add is true from the left add button and false from the left remove button.
         */
        void onSideAction(boolean add);

        void onCenterAction();

        /**
         * Fired by the right add button; the right remove button fires onDelete instead.
         */
        void onRightAction();

        void onDelete();
    }
}
