/* Stand-in for MaterialDesign's Dialog widget (com.github.navasmdc:MaterialDesign, not served): an Android
   dialog with a title, a message, an accept button and, once added, a cancel button; each button closes the
   dialog and calls its listener. The accept button has the id android.R.id.button1, cancel android.R.id.button2. */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Dialog extends android.app.Dialog {

    private final String title;
    private final String message;
    private String cancelText;

    private View.OnClickListener onAcceptButtonClickListener;
    private View.OnClickListener onCancelButtonClickListener;

    public Dialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    /**
     * Adds a cancel button with the given text next to the accept button.
     */
    public void addCancelButton(String buttonCancelText) {
        this.cancelText = buttonCancelText;
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener onAcceptButtonClickListener) {
        this.onAcceptButtonClickListener = onAcceptButtonClickListener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener onCancelButtonClickListener) {
        this.onCancelButtonClickListener = onCancelButtonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        content.addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setPadding(0, padding, 0, padding);
        content.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (cancelText != null) {
            Button buttonCancel = new Button(context);
            buttonCancel.setId(android.R.id.button2);
            buttonCancel.setText(cancelText);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (onCancelButtonClickListener != null) {
                        onCancelButtonClickListener.onClick(v);
                    }
                }
            });
            buttons.addView(buttonCancel);
        }
        Button buttonAccept = new Button(context);
        buttonAccept.setId(android.R.id.button1);
        buttonAccept.setText(android.R.string.ok);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onAcceptButtonClickListener != null) {
                    onAcceptButtonClickListener.onClick(v);
                }
            }
        });
        buttons.addView(buttonAccept);
        content.addView(buttons);

        setContentView(content);
    }
}
