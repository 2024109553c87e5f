package eu.alvavan.common.android.ui.listening.soundbars;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import app.res.ids.DrawableIds;
import app.res.ids.LayoutIds;
import app.res.ids.StringIds;
import app.res.ids.ViewIds;
import app.deployment.Named;
import melbetix.status.EventStatus;
import eu.alvavan.common.android.ui.listening.EditMode;
import eu.alvavan.common.android.ui.listening.adapters.LeakAdapter;
import eu.alvavan.common.android.ui.listening.model.IndexedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom dialog that captures/edits a comment, a leak type and an associated item.
 */
public class EventDialog extends Dialog implements View.OnClickListener {

    /**
     * The same list backs itemAdapter, and addItem adds to it, so the caller must pass a
     * modifiable list.
     */
    private List<Named> items;

    private Context context;
    private String comment;
    private EditMode mode;
    private Spinner leakSpinner;
    private Spinner itemSpinner;
    private EditText commentField;
    private ArrayAdapter<Named> itemAdapter;
    private Integer itemId;
    private EventDialogListener listener;
    private EventStatus leakType;

    public EventDialog(Context context, EditMode mode, List<Named> items) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.items = items;
    }

    /**
     * Method that checks if the comment field is filled.
     *
     * @return Returns true if the comment is filled and false otherwise.
     */
    private boolean isCommentFilled() {
        // Whitespace-only text counts as filled.
        return commentField.getText() != null && !String.valueOf(commentField.getText()).isEmpty();
    }

    /**
     * Method for building the different leak types.
     *
     * @return Returns the array of types of leaks in IndexedItem.
     * @see IndexedItem
     */
    private IndexedItem[] buildLeakTypes() {
        // The order of assessedStatuses sets the spinner order. Statuses other than the three
        // handled are left out.
        EventStatus[] types = EventStatus.assessedStatuses.toArray(new EventStatus[EventStatus
                .assessedStatuses.size()]);
        List<IndexedItem> items = new ArrayList<>();
        Resources res = context.getResources();
        for (EventStatus type : types) {
            switch (type) {
                case LEAK:
                    // This sets the display name on the shared enum constant itself, not on a
                    // copy.
                    type.setDisplayName(res.getString(StringIds.LABEL_LEAK));
                    items.add(new IndexedItem(type, DrawableIds.ICON_LEAK_SMALL));
                    break;
                case NO_LEAK:
                    type.setDisplayName(res.getString(StringIds.LABEL_NO_LEAK));
                    items.add(new IndexedItem(type, DrawableIds.ICON_NO_LEAK_SMALL));
                    break;
                case INVESTIGATION:
                    type.setDisplayName(res.getString(StringIds.LABEL_INVESTIGATION));
                    items.add(new IndexedItem(type, DrawableIds.ICON_INVESTIGATION_SMALL));
                    break;
            }
        }

        return items.toArray(new IndexedItem[items.size()]);
    }

    /**
     * Selects the first match only. With no match, the selection is left unchanged.
     */
    private void selectItemById(int type) {
        for (int i = 0; i < itemAdapter.getCount(); i++) {
            Named item = itemAdapter.getItem(i);
            if (item != null && type == item.getId()) {
                itemSpinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * Adds an item to the spinner that is part of the dialog.
     *
     * @param item A named item.
     * @see Named
     */
    public void addItem(Named item) {
        // itemAdapter is created in onCreate, so this works only after the dialog has been
        // created. The added item becomes selected.
        items.add(item);
        itemAdapter.notifyDataSetChanged();
        selectItemById(item.getId());
    }

    /**
     * Sets the id of the item that is preselected in the item spinner.
     *
     * @param id The item id.
     */
    public void setItemId(Integer id) {
        // Read only in onCreate, so it must be set before the dialog is created.
        this.itemId = id;
    }

    /**
     * Sets the comment that is shown in the comment field of the dialog.
     *
     * @param comment A comment.
     */
    public void setComment(String comment) {
        // Works before or after creation. It is kept for onCreate, or written straight into the
        // field.
        this.comment = comment;
        if (commentField != null) {
            commentField.setText(comment);
        }
    }

    /**
     * Sets the type of leak.
     *
     * @param leakType The leak type.
     * @see EventStatus
     */
    public void setLeakType(EventStatus leakType) {
        // Applied to the spinner only in onCreate. Apply overwrites it with the spinner's choice.
        this.leakType = leakType;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == ViewIds.APPLY_BUTTON) {
            if (isCommentFilled()) {
                // The cast holds because leakSpinner is backed by a LeakAdapter.
                leakType = ((IndexedItem) leakSpinner.getSelectedItem()).getItem();
                listener.onSaved(mode, commentField.getText().toString(), leakType, itemAdapter.getItem(itemSpinner.getSelectedItemPosition()));
                // Dismisses only after a save. Without a comment, a toast shows and the dialog
                // stays open.
                dismiss();
            } else {
                Toast.makeText(context, context.getResources().getString(StringIds.MSG_COMMENT_REQUIRED), Toast.LENGTH_SHORT).show();
            }
        } else if (id == ViewIds.CANCEL_BUTTON) {
            // Cancel does not dismiss the dialog itself. That is left to the listener.
            listener.onCancelled();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(LayoutIds.EVENT_DIALOG);

        ImageButton cancel = findViewById(ViewIds.CANCEL_BUTTON);
        leakSpinner = findViewById(ViewIds.LEAK_TYPE_SPINNER);
        itemSpinner = findViewById(ViewIds.ITEM_SPINNER);
        Button apply = findViewById(ViewIds.APPLY_BUTTON);
        commentField = findViewById(ViewIds.COMMENT_FIELD);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);

        LeakAdapter leakAdapter = new LeakAdapter(context, LayoutIds.ITEM_WITH_ICON, buildLeakTypes());
        itemAdapter = new ArrayAdapter<>(getContext(), LayoutIds.SPINNER_ITEM, items);
        itemAdapter.setDropDownViewResource(LayoutIds.SPINNER_DROPDOWN);
        leakSpinner.setAdapter(leakAdapter);
        itemSpinner.setAdapter(itemAdapter);

        if (itemId != null) {
            selectItemById(itemId);
        }

        // The context must implement EventDialogListener, or creation fails with
        // ClassCastException.
        listener = (EventDialogListener) context;

        if (comment != null) {
            commentField.setText(comment);
        }

        // With no leak type set, the spinner stays on its first entry.
        if (leakType != null) {
            leakSpinner.setSelection(leakAdapter.indexOfLeakType(leakType), true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // listener and context are kept, so the dialog can be shown again after a dismiss.
    }

    public interface EventDialogListener {
        void onSaved(EditMode mode, String comment, EventStatus eventType, Named item);

        void onCancelled();
    }
}
