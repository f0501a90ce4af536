/*
 * Stand-in for the seek bar preference library, which no registry serves: only the members that
 * SettingsActivity calls. A preference that stores an int chosen on a seek bar from 0 to the
 * android:max given in preferences.xml, and shows it as its summary through a formatter.
 */
package com.pavelsikun.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private final int maxValue;
    private int value = 0;
    private ValueFormatter formatter = null;
    private TextView summaryView = null;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        maxValue = a.getInt(0, 100);
        a.recycle();
    }

    /** Sets the formatter of the shown value. */
    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return formatter != null ? formatter.format(value) : Integer.toString(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
        if (!restorePersistedValue)
            persistInt(value);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(super.onCreateView(parent));
        layout.addView(new SeekBar(getContext()));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = view.findViewById(android.R.id.summary);
        SeekBar bar = (SeekBar) ((ViewGroup) view).getChildAt(1);
        bar.setMax(maxValue);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && callChangeListener(progress)) {
            value = progress;
            persistInt(value);
            summaryView.setText(getSummary());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
