/*
 * Shows a bottom sheet with a date picker for registering a birthday. onAttach builds the
 * analytics and account helpers from the context. onCreateView wires the send and close buttons.
 * onStart replaces the dialog's dismiss listener.
 */
package app.purchase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import app.account.AccountManager;
import app.analytics.AnalyticsManager;
import app.ui.TouchListener;

import jp.dranevia.android.production.R;

/**
 * 誕生日登録シート. The picked date is sent with the send button (DatePickerTouchListener); the close
 * button logs and closes (TouchListener).
 */
public final class BirthdayBottomSheet extends BaseSheetDialog {
    public static final int initialFlag = 0;

    public AnalyticsManager analyticsManager;
    /** Sends the birthday (PUT auth/user) with the stored access token. */
    public AccountManager purchaseHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        analyticsManager = new AnalyticsManager(context);
        // Both helpers are built here because onAttach supplies the context and runs before
        // onCreateView.
        purchaseHelper = new AccountManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.birthday_bottom_sheet, container, false);
        DatePicker datePicker = view.findViewById(R.id.birthday_date_picker);
        // The picker's upper limit is the current time, so a future date cannot be picked.
        datePicker.setMaxDate(System.currentTimeMillis());
        view.findViewById(R.id.birthday_send_button).setOnTouchListener(new DatePickerTouchListener(datePicker, this));
        // The close button gets its own listener, separate from the send button's date handling.
        view.findViewById(R.id.birthday_close_button).setOnTouchListener(new TouchListener(this));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after the fragment's own listener, which b() calls on.
        if (getDialog() != null) {
            getDialog().setOnDismissListener(new DismissListener(this));
        }
    }
}
