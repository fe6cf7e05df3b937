/*
 * Wraps a single code input field. Clicking the field moves the cursor to the end, each text
 * change is forwarded to an optional listener, and getYZM returns the current text.
 */
package com.garretix.waicproject.view.weight;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.garretix.waicproject.R;

/**
 * 验证码自定输入框
 */
public class YZMInputLayout extends RelativeLayout implements View.OnClickListener, TextWatcher {

    private int currentEditText = 0;
    private EditText editText;
    private YZMEditViewLisener yzmEditViewLisener;

    public YZMInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.yzm_input_layout, this);
        editText = findViewById(R.id.edit_text);
        editText.setOnClickListener(this);
        // The layout registers itself as both click listener and text watcher, so the overrides
        // below receive the field's events.
        editText.addTextChangedListener(this);
    }

    public YZMInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YZMInputLayout(Context context) {
        this(context, null);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getYZM() {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_text:
                String s = editText.getText().toString();
                // Puts the cursor after the last character: for "1234", setSelection(4).
                editText.setSelection(s.length());
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Arguments are passed through unchanged; with no listener set, changes go unreported.
        if (yzmEditViewLisener != null) {
            yzmEditViewLisener.onTextChanged(charSequence, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    public void setYzmEditViewLisener(YZMEditViewLisener yzmEditViewLisener) {
        this.yzmEditViewLisener = yzmEditViewLisener;
    }

    /**
     * Receives the same arguments as TextWatcher.onTextChanged: count characters starting at start
     * have replaced before old ones.
     */
    public interface YZMEditViewLisener {
        void onTextChanged(CharSequence charSequence, int start, int before, int count);
    }
}
