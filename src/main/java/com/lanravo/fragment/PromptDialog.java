package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanravo.R;

/**
 * A dialog of one prompt, an optional field and one button that stays open until the step is
 * done: the base of the email, birth date and verification dialogs.
 */
abstract class PromptDialog extends DialogFragment implements View.OnClickListener {
    TextView mPrompt;
    EditText mInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.skz_dialog_prompt, container, false);
        mPrompt = view.findViewById(R.id.skz_prompt_text);
        mInput = view.findViewById(R.id.skz_prompt_input);
        Button button = view.findViewById(R.id.skz_prompt_button);
        button.setOnClickListener(this);
        setUp(button);
        return view;
    }

    abstract void setUp(Button aButton);
}
