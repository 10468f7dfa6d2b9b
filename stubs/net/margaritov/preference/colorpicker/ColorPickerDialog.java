/*
 * Stand-in for the colour picker library's ColorPickerDialog, which no package registry here
 * serves. Written from MainActivity's calls alone: a dialog with a preview, one bar for each of
 * alpha (only when asked), red, green and blue, a hex field (only when enabled), and OK, which
 * hands the chosen ARGB colour to the listener. Cancel hands on nothing.
 */
package net.margaritov.preference.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener, TextWatcher {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    // alpha, red, green, blue
    private final SeekBar[] bars = new SeekBar[4];
    private final View preview;
    private final EditText hex;
    private OnColorChangedListener listener;
    // true while the bars are set from the hex field, so the field is not rewritten under the typing
    private boolean fromHex;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            layout.addView(bars[i]);
        }
        hex = new EditText(context);
        hex.setSingleLine();
        layout.addView(hex);
        setView(layout);

        setAlphaSliderVisible(false);
        setHexValueEnabled(false);
        showColor(initialColor);
        for (SeekBar bar : bars)
            bar.setOnSeekBarChangeListener(this);
        hex.addTextChangedListener(this);

        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onColorChanged(getColor());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    public void setAlphaSliderVisible(boolean visible) {
        bars[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHexValueEnabled(boolean enabled) {
        hex.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private int getColor() {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    private void showColor(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        onProgressChanged(null, 0, false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int color = getColor();
        preview.setBackgroundColor(color);
        if (!fromHex)
            hex.setText(String.format("#%08X", color));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // #RRGGBB or #AARRGGBB; anything else leaves the colour as it is
    @Override
    public void afterTextChanged(Editable s) {
        if (fromHex)
            return;
        try {
            fromHex = true;
            showColor(Color.parseColor(s.toString().trim()));
        } catch (IllegalArgumentException e) {
            // not a colour yet, while typing
        } finally {
            fromHex = false;
        }
    }
}
