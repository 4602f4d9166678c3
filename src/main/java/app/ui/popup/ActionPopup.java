/*
 * Builds a popup of ActionItem rows in a horizontal or vertical layout and reports clicks. addItem
 * inflates a row per item, inserts it into the layout's item container and wires its click to the
 * ActionListener with the row's position and action id. In horizontal mode a separator goes before
 * every row after the first. A click closes the popup unless the item keeps it open. onDismiss
 * tells the DismissListener only about closings that a click did not cause.
 */
package app.ui.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanor.lite.R;

import app.data.ActionItem;
import app.data.PopupBase;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends PopupBase implements PopupWindow.OnDismissListener {
    private List<ActionItem> items = new ArrayList<>();
    private View root;
    private ViewGroup itemContainer;
    private LayoutInflater inflater;
    private ActionListener listener;
    private int orientation;
    /**
     * insertIndex counts every child added, separators included, while itemCount counts items only
     * and becomes each row's position. After three horizontal items, itemCount is 3 and
     * insertIndex is 5.
     */
    private int insertIndex, itemCount;
    private DismissListener dismissListener;
    /**
     * Set by a row click just before dismiss and cleared by onDismiss.
     */
    private boolean dismissedByAction;

    // orientation 0 is horizontal, anything else vertical
    public ActionPopup(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflateLayout(this.orientation == 0 ? R.layout.popup_horizontal :
                R.layout.popup_vertical);
        itemCount = 0;
        // Registered here so every dismissal, including PopupBase's outside-touch one, passes
        // through onDismiss.
        popup.setOnDismissListener(this);
    }

    // by orientation parameters
    public void addItem(ActionItem item) {
        items.add(item);

        String title = item.getTitle();
        Drawable drawable = item.getIcon();

        View container;

        if (orientation == 0) {
            container = inflater.inflate(R.layout.action_item_horizontal, null);
        } else {
            container = inflater.inflate(R.layout.action_item_vertical, null);
        }

        ImageView iconIV = ((ImageView) container.findViewById(R.id.iv_icon));
        TextView text = ((TextView) container.findViewById(R.id.tv_title));

        if (drawable != null) {
            iconIV.setImageDrawable(drawable);
        } else {
            iconIV.setVisibility(View.GONE);
        }

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }


        // Copied into finals so each click listener keeps its own row's values. index matches the
        // row's position in items because both grow by one per call.
        final int index = itemCount;
        final int actionId = item.getId();
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemSelected(ActionPopup.this, index, actionId);
                }

                // The listener runs first, so it sees the popup still showing.
                if (!getItem(index).isKeepOpen()) {
                    dismissedByAction = true;
                    dismiss();
                }
            }
        });
        container.setFocusable(true);
        container.setClickable(true);

        // The separator goes before the row, so none appears at either end. Its padding is in raw
        // pixels.
        if (orientation == 0 && itemCount != 0) {
            View ll = inflater.inflate(R.layout.horiz_separator, null);
            ll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ll.setPadding(5, 0, 5, 0);
            itemContainer.addView(ll, insertIndex);
            insertIndex++;
        }

        // Inserting at insertIndex, which starts at 0, puts rows in the order they were added and
        // ahead of any children the layout file already placed in the container.
        itemContainer.addView(container, insertIndex);

        itemCount++;
        insertIndex++;
    }

    public ActionItem getItem(int index) {
        return items.get(index);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    //inflate layout according to orientation
    public void inflateLayout(int res) {
        // Inflated with a null parent, so root gets explicit WRAP_CONTENT params below before it
        // becomes the popup content.
        root = (ViewGroup) inflater.inflate(res, null);
        itemContainer = (ViewGroup) root.findViewById(R.id.tracks);

        final ImageView imageViews[] = new ImageView[2];
        imageViews[0] = (ImageView) root.findViewById(R.id.arrow_down);
        imageViews[1] = (ImageView) root.findViewById(R.id.arrow_up);

        ScrollView scroller = (ScrollView) root.findViewById(R.id.scroller);

        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContent(root);
    }

    // notify the dismiss listener unless an item click closed the popup
    @Override
    public void onDismiss() {
        if (!dismissedByAction) {
            if (dismissListener != null)
                dismissListener.onDismiss();
        }
        // Only the one dismissal that a click caused is skipped.
        dismissedByAction = false;
    }

    /**
     * pos is the item's position in the order it was added, and actionId is the ActionItem's id,
     * which is -1 when none was given.
     */
    public interface ActionListener {
        //in case you want to handle each event
        void onItemSelected(ActionPopup source, int pos, int actionId);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
