package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dialog that walks through steps defined by resources. The first step uses dialogName as its
 * key, and later steps use dialogName_N with N counting from 2.
 */
public class UserInteractionDialog extends Dialog implements android.view.View.OnClickListener {

    public UserInteractionDialog(String aDialogName, Context aContext, ButtonListener aButtonListener) {
        super(aContext);

        context = aContext;
        dialogName = aDialogName;
        listener = aButtonListener;
        logger.info("User interaction dialog name " + dialogName);
    }

    /**
     * Checks if there are more dialog resources for the next step.
     *
     * @return true if a headline resource exists for the next step
     * @see UserInteractionDialog#dialogName
     */
    private boolean hasNextStep() {
        // Advances step even when no step follows, so every call moves on by one.
        step++;
        // getIdentifier returns 0 for a missing resource, and only the headline decides whether a
        // step exists.
        return context.getResources().getIdentifier(dialogName + "_" + step + "_headline", "string", context.getPackageName()) != 0;
    }

    private void bindBody(String aDialogName) {
        Integer bodyImage1Id, bodyImage2Id, bodyImage3Id, bodyImage4Id, bodyText1Id, bodyText2Id, imageId;
        bodyImage1Id = context.getResources().getIdentifier(aDialogName + "_body_image1", "drawable", context.getPackageName());
        bodyImage2Id = context.getResources().getIdentifier(aDialogName + "_body_image2", "drawable", context.getPackageName());
        bodyImage3Id = context.getResources().getIdentifier(aDialogName + "_body_image3", "drawable", context.getPackageName());
        bodyImage4Id = context.getResources().getIdentifier(aDialogName + "_body_image4", "drawable", context.getPackageName());
        bodyText1Id = context.getResources().getIdentifier(aDialogName + "_body_text1", "string", context.getPackageName());
        bodyText2Id = context.getResources().getIdentifier(aDialogName + "_body_text2", "string", context.getPackageName());
        imageId = context.getResources().getIdentifier(aDialogName + "_image", "drawable", context.getPackageName());

        // The four-image grid is used only when all six body resources exist. Otherwise the single
        // image is shown, or the body is hidden entirely.
        if (bodyImage1Id != 0 && bodyImage2Id != 0 && bodyText1Id != 0 && bodyText2Id != 0 && bodyImage3Id != 0 && bodyImage4Id != 0) {
            ((ImageView) bodyLayout.findViewById(ViewIds.dialogBodyImage1)).setImageResource(bodyImage1Id);
            ((ImageView) bodyLayout.findViewById(ViewIds.dialogBodyImage2)).setImageResource(bodyImage2Id);
            ((ImageView) bodyLayout.findViewById(ViewIds.dialogBodyImage3)).setImageResource(bodyImage3Id);
            ((ImageView) bodyLayout.findViewById(ViewIds.dialogBodyImage4)).setImageResource(bodyImage4Id);
            ((TextView) bodyLayout.findViewById(ViewIds.dialogBodyText1)).setText(bodyText1Id);
            ((TextView) bodyLayout.findViewById(ViewIds.dialogBodyText2)).setText(bodyText2Id);
            bodyLayout.setVisibility(View.VISIBLE);
            bodyImage.setVisibility(View.GONE);
        } else if (imageId != 0) {

            bodyLayout.setVisibility(View.GONE);
            bodyImage.setVisibility(View.VISIBLE);
            bodyImage.setImageResource(imageId);

        } else {
            bodyLayout.setVisibility(View.GONE);
            bodyImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the next step present in the dialog resources.
     *
     * @see UserInteractionDialog#showStep(String string)
     */
    private void showNextStep() {
        // Set before showing, so listener callbacks receive the key of the step on screen.
        currentKey = dialogName + "_" + step;
        showStep(currentKey);
    }

    /**
     * Sets up the dialog to be shown. Looks for resources in the format <i>filename_suffix</i>:
     * <ul>
     * <li><b>_headline</b>: The action's headline (mandatory)</li>
     * <li><b>_text</b>: The description/contents of the step</li>
     * <li><b>_icon</b>: An icon shown near the headline</li>
     * <li><b>_btnlabel</b>: The label of the primary button. If NULL, the view has <i>View.GONE</i> state!</li>
     * <li><b>_btnlabel_2</b>: The label of the secondary button. If NULL, the view has <i>View.GONE</i> state!</li>
     * <li><b>_progress</b>: If present, shows a progressbar</li>
     * <li><b>_image</b>: If present, shows an image in the body section when the body images and texts are not all defined</li>
     * </ul>
     *
     * @param aDialogName The unique dialog name. Must be the prefix of the dialog resources.
     */
    private void showStep(String aDialogName) {
        Integer headlineId, textId, iconId, progressId, btnLabelId, btnLabel2Id;

        headlineId = context.getResources().getIdentifier(aDialogName + "_headline", "string", context.getPackageName());
        // A step without a headline shows a single space instead of keeping the previous headline.
        if (headlineId != 0)
            headlineView.setText(context.getResources().getText(headlineId));
        else
            headlineView.setText(" ");


        // Step text wins over the subtitle. The subtitle fills every step that has no _text of its
        // own.
        textId = context.getResources().getIdentifier(aDialogName + "_text", "string", context.getPackageName());
        if (textId != 0) {
            textView.setText(context.getResources().getText(textId));
            textView.setVisibility(View.VISIBLE);
        } else {
            if (subtitle != null) {
                textView.setText(subtitle);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        bindBody(aDialogName);

        iconId = context.getResources().getIdentifier(aDialogName + "_icon", "drawable", context.getPackageName());
        if (iconId != 0) {
            iconView.setImageDrawable(context.getResources().getDrawable(iconId));
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }

        // Only the presence of the bool resource counts, not its value.
        progressId = context.getResources().getIdentifier(aDialogName + "_progress", "bool", context.getPackageName());
        if (progressId != 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // A missing label hides the button, so that step has no way to advance.
        btnLabelId = context.getResources().getIdentifier(aDialogName + "_btnlabel", "string", context.getPackageName());
        if (btnLabelId != 0) {
            primaryButton.setText(context.getResources().getText(btnLabelId));
            primaryButton.setVisibility(View.VISIBLE);
        } else {
            primaryButton.setVisibility(View.GONE);
        }

        btnLabel2Id = context.getResources().getIdentifier(aDialogName + "_btnlabel_2", "string", context.getPackageName());
        if (btnLabel2Id != 0) {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(context.getResources().getText(btnLabel2Id));
        } else {
            secondaryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the subtitle of the dialog. Use this if you do not want to define the subtitle via the string resources.
     *
     * @param aSubtitle The text to be displayed below the title or the caption, if not defined via resources
     */
    public void setSubtitle(String aSubtitle) {
        subtitle = aSubtitle;
    }

    /**
     * The primary button advances through the steps and notifies the listener only on the last
     * one. The secondary button notifies at once and never advances. Any other clicked view
     * dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.dialogPrimaryButton) {
            // hasNextStep() increments step as a side effect.
            if (!hasNextStep()) {
                if (listener != null) {
                    listener.onPrimaryClick(currentKey);
                }
            } else {
                showNextStep();
            }
        } else if (id == ViewIds.dialogSecondaryButton) {
            if (listener != null) {
                listener.onSecondaryClick(currentKey);
            }
        } else {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        setContentView(LayoutIds.userInteractionDialog);

        bodyLayout = (LinearLayout) findViewById(ViewIds.dialogBodyLayout);
        iconView = (ImageView) findViewById(ViewIds.dialogIcon);
        progressBar = (ProgressBar) findViewById(ViewIds.dialogProgress);
        textView = (TextView) findViewById(ViewIds.dialogText);
        headlineView = (TextView) findViewById(ViewIds.dialogHeadline);
        bodyImage = (ImageView) findViewById(ViewIds.dialogImage);

        primaryButton = findViewById(ViewIds.dialogPrimaryButton);
        primaryButton.setOnClickListener(this);
        secondaryButton = findViewById(ViewIds.dialogSecondaryButton);
        secondaryButton.setOnClickListener(this);

        currentKey = dialogName;
        showStep(currentKey);
        // Falls back to the context as listener. showStep does not use the listener, so doing this
        // after it is harmless.
        if (listener == null && context instanceof ButtonListener) {
            listener = (ButtonListener) context;
        }

        // Step 1 stands for the unnumbered key shown above, so the first primary click probes _2.
        step = 1;

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (context == null) {
            context = getContext();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the dialog stops, clicks reach no listener.
        listener = null;
        context = null;
    }

    /**
     * Interface definition for a callback to be invoked when the primary- or secondary button of the dialog is clicked.
     */
    public interface ButtonListener {
        /**
         * Called when the primary dialog button is clicked.
         *
         * @param dialogName the resource key of the step currently shown
         */
        void onPrimaryClick(String dialogName);

        /**
         * Called when the secondary dialog button is clicked.
         *
         * @param dialogName the resource key of the step currently shown
         */
        void onSecondaryClick(String dialogName);
    }

    private Context context;

    private ButtonListener listener;

    private String dialogName;
    private String currentKey;
    private String subtitle;
    private int step;

    private ImageView iconView;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView headlineView;
    private LinearLayout bodyLayout;
    private ImageView bodyImage;

    private Button primaryButton;
    private Button secondaryButton;

    private Logger logger = LoggerFactory.getLogger(UserInteractionDialog.class);
}
