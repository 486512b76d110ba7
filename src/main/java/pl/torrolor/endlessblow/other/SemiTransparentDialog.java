/*
 * Shows the given layout in a dialog with no title bar, over a window background in the semiTrans
 * color. The user cannot cancel it, and a dialogButtonOK view, if the layout has one, dismisses
 * it.
 */
package pl.torrolor.endlessblow.other;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import pl.torrolor.endlessblow.R;

/**
 * Dialog without title and with a semi transparent background.
 */
public class SemiTransparentDialog extends Dialog {


    public SemiTransparentDialog(Context context, int layoutId)
    {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.semiTrans)));
        setContentView(layoutId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setCancelable(false);

        // If the layout has no such button, nothing in the dialog closes it, and only code calling
        // dismiss can.
        if(findViewById(R.id.dialogButtonOK) != null) {
            Button dialogButton = findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

    }

}
