package com.torravan.courier.welcome;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.torravan.common.preferences.Preferences;
import com.torravan.courier.R;

/**
 * One-time welcome shown on the first launch. Once dismissed it is remembered in Preferences and
 * isBroadcasted reports true from then on.
 */
public class WelcomeDialog extends Dialog {

    private static final String WELCOME_BROADCASTED = "welcome_broadcasted";

    public WelcomeDialog(Context context) {
        super(context);
    }

    public static boolean isBroadcasted(Context context) {
        return new Preferences(context).getBoolean(WELCOME_BROADCASTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_welcome);
        // Back still closes it; an outside tap does not, so the text is not skipped by accident.
        setCanceledOnTouchOutside(false);

        Button startBtn = (Button) findViewById(R.id.welcome_start);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        new Preferences(getContext()).setBoolean(WELCOME_BROADCASTED, true).commit();
        super.dismiss();
    }
}
