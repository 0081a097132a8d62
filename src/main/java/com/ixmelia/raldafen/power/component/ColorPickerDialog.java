/*
 * The whole UI is built in the constructor. It reads the palette, puts the initial colour in front
 * when missing, then lays out one CircleButton per colour in a four-column grid. The caller learns
 * the choice only through the listener, since each button reports and then dismisses. Cancel
 * closes with no callback.
 */
package com.ixmelia.raldafen.power.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.GridLayout;

import com.ixmelia.raldafen.power.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the colours of R.array.pickerColors as round buttons, the current colour marked (and
 * added first when it is not one of them). Picking one tells the listener which colour was
 * picked for which component and closes the dialog.
 */
public class ColorPickerDialog extends AlertDialog {

    private static final int COLUMNS = 4;

    /**
     * Hears the colour picked in a ColorPickerDialog.
     */
    public interface OnSelectColorPickerListener {
        void onSelectColorPicker(int colorId, ColorPickerComponent colorPickerComponent);
    }

    public ColorPickerDialog(Context context, int initialColor, int titleResId,
                             final ColorPickerComponent colorPickerComponent,
                             final OnSelectColorPickerListener listener) {
        super(context);
        setTitle(titleResId);

        List<Integer> colors = new ArrayList<>();
        // A palette entry that is not a colour reads as the default 0.
        TypedArray pickerColors = context.getResources().obtainTypedArray(R.array.pickerColors);
        for (int i = 0; i < pickerColors.length(); i++) {
            colors.add(pickerColors.getColor(i, 0));
        }
        pickerColors.recycle();
        // contains compares the boxed values, so a colour already in the palette is not added
        // twice. A custom colour goes to index 0 and shows first in the grid.
        if (!colors.contains(initialColor)) {
            colors.add(0, initialColor);
        }

        float density = context.getResources().getDisplayMetrics().density;
        // Button size and margins are given in dp and turned into pixels. At density 3.0 each
        // button is 144 px wide with 24 px margins.
        int size = (int) (48 * density);
        int margin = (int) (8 * density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin, margin, margin, margin);
        for (final int color : colors) {
            CircleButton colorButton = new CircleButton(context);
            colorButton.setColor(color);
            // Only a button equal to initialColor gets the thick selected ring.
            colorButton.setSelected(color == initialColor);
            colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectColorPicker(color, colorPickerComponent);
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(colorButton, params);
        }
        setView(grid);
        // With a null click listener, Cancel only closes the dialog, and the colour listener is
        // not called.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
