/*
 * Builds and shows a custom-styled alert dialog. A Builder collects the title, message, buttons,
 * listeners and flags into an AlertParams holder, and create() constructs the dialog and lets
 * AlertParams.apply push those values onto the views inflated in the constructor. The constructor
 * dims the window behind and caches the layout's title, content, button and check-box views in
 * fields, so every setter here must run after construction. Button clicks run the caller's
 * listener before the dialog closes. hideButton keeps the separators consistent with which buttons
 * remain visible.
 */
package com.pritetia.asfdsrtf.module.common.view.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetia.asfdsrtf.R;

public class CommonDialog extends AlertDialog implements DialogInterface {
    protected static float widthRatio = 0.8f;
    private static int titleTextSize = 24;
    private static int buttonHeight = 50;
    private static int messageTextSize = 16;
    private static int textColor = 0xFF333333;
    private static int dividerColor = 0x33000000;
    private static int dividerWidth = 1;

    /**
     * Plain holder for everything the Builder records; nothing reaches a dialog until create()
     * calls apply. Fields the Builder never sets keep their defaults: cancelable and
     * canceledOnTouchOutside are true, references are null, and numbers are zero.
     */
    private static class AlertParams {
        public CharSequence title;
        public CharSequence message;
        public Drawable icon;

        public int iconId;

        public CharSequence positiveText;
        public CharSequence negativeText;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public boolean checked;

        public CompoundButton.OnCheckedChangeListener checkListener;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;

        public OnCancelListener cancelListener;
        public OnDismissListener dismissListener;
        public OnKeyListener keyListener;
        public View view;
        public View customTitleView;

        public Context context;
        public int theme;

        public boolean systemAlert;

        public AlertParams(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /**
         * Copies the recorded values onto a freshly built dialog. A custom title view takes
         * precedence over the plain title, and a custom content view takes precedence over the
         * message text. A button whose text is null is hidden rather than shown with default text.
         */
        public void apply(CommonDialog dialog) {
            if (customTitleView != null) {
                dialog.setCustomTitle(customTitleView);
            } else {
                dialog.setTitle(title);
                // With the default iconId of 0 this branch is taken, so the Drawable icon is
                // reached only when iconId is negative.
                if (iconId >= 0) {
                    dialog.setIcon(iconId);
                } else if (icon != null) {
                    dialog.setIcon(icon);
                }
            }

            if (view  != null) {
                dialog.setMessageView(view);
            } else if (message != null) {
                dialog.setMessage(message);
            }

            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            } else {
                dialog.hideButton(BUTTON_POSITIVE);
            }

            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            } else {
                dialog.hideButton(BUTTON_NEGATIVE);
            }

            // The check box is set up only when checked is true; when it is false the call leaves
            // the box as the layout declares it.
            dialog.showNoPromptCheckBox(checked, checkListener);

            // Picks a system-level window type by API level: TYPE_PHONE before KitKat, TYPE_TOAST
            // from KitKat (API 19) and TYPE_APPLICATION_OVERLAY from Oreo (API 26) on, which alone
            // is open to apps there. This runs inside create(), before the dialog is shown.
            if (systemAlert) {
                int type = WindowManager.LayoutParams.TYPE_PHONE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    type = WindowManager.LayoutParams.TYPE_TOAST;
                }
                dialog.getWindow().setType(type);
            }
        }

    }

    /**
     * constructor for CustomDialog with the given theme
     *
     * @param context
     * @param themeId
     */
    public CommonDialog(Context context, int themeId) {
        // Dims whatever is behind the window to 0.6. The attributes are read, changed and written
        // back through setAttributes so the window picks up the change. initViews must run here so
        // that the cached view fields are non-null before any setter touches them.
        super(context, themeId);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.dimAmount = 0.6f;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        initViews();
    }

    // create with the default dialog style
    public CommonDialog(Context context) {
        this(context, R.style.custom_alter_dialog_style);
    }

    private View contentView;
    private TextView messageText;
    private LinearLayout messageContainer;
    private TextView titleText;
    private LinearLayout titleLayout;
    private FrameLayout contentLayout;
    private LinearLayout positiveLayout, negativeLayout;
    private LinearLayout buttonLayout;
    private Button positiveButton, negativeButton;
    private View separator;
    private View horizontalSeparator;
    private CheckBox noPromptCheckBox;
    private BackPressListener backPressListener;
    private boolean autoDismiss = true;

    /**
     * init views for CustomDialog
     */
    private void initViews() {
        // Inflated with no parent, so the explicit MATCH_PARENT params below size it. The whole
        // layout becomes the AlertDialog's custom view via setView, and each child is cached in a
        // field for the setters.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.custom_alert_dialog_layout, null);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        titleLayout = rootView.findViewById(R.id.title_layout);
        titleText = rootView.findViewById(R.id.title_text);

        buttonLayout = rootView.findViewById(R.id.btn_layout);
        positiveButton = rootView.findViewById(R.id.btn_positive);
        negativeButton = rootView.findViewById(R.id.btn_negative);
        separator = rootView.findViewById(R.id.seprator);
        horizontalSeparator = rootView.findViewById(R.id.hori_seprator);
        positiveLayout = rootView.findViewById(R.id.btn_positive_layout);
        negativeLayout = rootView.findViewById(R.id.btn_negative_layout);
        contentLayout = rootView.findViewById(R.id.content_layout);
        messageText = rootView.findViewById(R.id.content);

        noPromptCheckBox = rootView.findViewById(R.id.no_promp_checkbox);
        messageContainer = rootView.findViewById(R.id.common_message_container);
        setView(rootView);
    }

    /*
     *  set root view of custom dialog content
     * @param contentId is the id of view
     */
    @Override
    public void setContentView(int contentId) {
        // Inflates with no parent and hands the view to the overload below, which does the
        // wrapping.
        View contentView = LayoutInflater.from(getContext()).inflate(contentId, null);
        setContentView(contentView);
    }

    /*
     *  set content view of dialog
     * @param contentView is the view to show
     */
    @Override
    public void setContentView(View contentView) {
        // Keeps a reference to the caller's view and wraps it in a new full-size FrameLayout,
        // which is what the base dialog receives as its content.
        this.contentView = contentView;
        FrameLayout rootLayout = new FrameLayout(getContext());
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.addView(this.contentView);
        super.setContentView(rootLayout);
    }

    @Override
    public void dismiss() {
        // Closes without running any click listener; the negative button reaches here after
        // calling its own listener.
        dismissWith(null, 0);
    }

    /**
     * dismiss the dialog and execute the action on button click listener
     *
     * @param listener the OnClickListener of the button click
     * @param which    the index of the buttons
     */
    public void dismissWith(final OnClickListener listener, final int which) {
        // Runs the caller's listener first, while the dialog is still showing, and then closes; a
        // null listener just closes. The positive button arrives here with its listener and
        // BUTTON_POSITIVE.
        if (listener != null) {
            listener.onClick(this, which);
        }
        super.dismiss();
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        // Always installs a wrapper, so passing null, as create() does when no dismiss listener
        // was given, leaves a no-op listener instead of none.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    @Override
    public void setCustomTitle(View view) {
        // Replaces everything already in the title area, including the default title text, and
        // forces the area visible even if setTitle had hidden it.
        titleLayout.removeAllViews();
        titleLayout.addView(view);
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setMessage(CharSequence charSequence) {
        // Makes the content area visible so the message text set into the cached view can be seen.
        contentLayout.setVisibility(View.VISIBLE);
        messageText.setText(charSequence);
    }

    /**
     * show remember my choice check box on dialog
     *
     * @param show     whether the check box is shown
     * @param listener listener for changes of the check box
     */
    public void showNoPromptCheckBox(boolean show, final CompoundButton.OnCheckedChangeListener listener) {
        // Acts only when asked to show the box: it resets the box to unchecked and attaches the
        // listener. Passing false leaves its visibility and listener untouched.
        if (show) {
            noPromptCheckBox.setVisibility(View.VISIBLE);
            noPromptCheckBox.setChecked(false);
            noPromptCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void setIcon(int iconResId) {
    }

    @Override
    public void setIcon(Drawable icon) {
    }

    /**
     * hide the visibility of the button and the separator
     *
     * @param which the button to hide
     */
    public void hideButton(int which) {
        // Hiding either button also hides the vertical separator between them. Once both are gone,
        // the horizontal separator is made INVISIBLE, which keeps its space, rather than GONE.
        // Other values of which hide nothing.
        switch (which) {
             case BUTTON_NEGATIVE:
                separator.setVisibility(View.GONE);
                negativeLayout.setVisibility(View.GONE);
                break;
            case BUTTON_POSITIVE:
                positiveLayout.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                break;
        }
        if ((positiveLayout.getVisibility() == View.GONE)
                && (negativeLayout.getVisibility() == View.GONE)) {
            horizontalSeparator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param whichButton indicate the button be clicked, BUTTON_POSITIVE or BUTTON_NEGATIVE
     */
    @Override
    public void setButton(final int whichButton, CharSequence text, final OnClickListener listener) {
        // Makes the button row visible and binds the text and the click action. The positive
        // button closes through dismissWith with its listener; the negative one calls its listener
        // itself and then dismiss(). Both keep the same order: listener first, close after. Other
        // button indexes are ignored.
        switch (whichButton) {
            case BUTTON_POSITIVE:
                buttonLayout.setVisibility(View.VISIBLE);
                positiveButton.setText(text);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dismissWith(listener, whichButton);
                    }
                });
                break;
            case BUTTON_NEGATIVE:
                buttonLayout.setVisibility(View.VISIBLE);
                negativeButton.setText(text);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(CommonDialog.this, whichButton);
                        }
                        dismiss();
                    }
                });
                break;
        }
    }

    public void setMessageView(View layoutView) {
        // Swaps the content area's children for the given view, so whatever it held before is
        // removed.
        contentLayout.removeAllViews();
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.addView(layoutView);
    }

    /**
     * Gives the message container a top padding from dialog_message_padding_top, with zero on the
     * other sides; this is used only when there is no title.
     */
    private void applyMessagePadding() {
        final Context context = getContext();
        final Resources resources = context.getResources();
        final int topPadding = resources.getDimensionPixelSize(R.dimen.dialog_message_padding_top);
        messageContainer.setPadding(0, topPadding, 0, 0);
    }

    /**
     * @param title the content of the title of the dialog, if null or empty then the title wont show
     */
    @Override
    public void setTitle(CharSequence title) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title bar and adds
        // the top padding to the message.
        if(TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
            applyMessagePadding();
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first and cancels the dialog when it is cancelable; the listener
        // is called afterwards in either case.
        super.onBackPressed();
        if (backPressListener != null) {
            backPressListener.onBack();
        }
    }

    public interface BackPressListener {
        void onBack();
    }

    /**
     * Builder class for CustomDialog
     */
    public static class Builder {

        /**
         * Every setter writes into this holder and returns the Builder for chaining; create() is
         * the only place the holder is applied.
         */
        private AlertParams params;

        public Builder(Context context) {
            // Theme 0 makes create() fall back to the default dialog style.
            this(context, 0);
        }

        public Builder(Context context, int theme) {
            params = new AlertParams(context, theme);
        }

        public Context getContext() {
            return params.context;
        }

        public Builder setTitle(int titleId) {
            // A failing lookup, such as an unknown resource id, is swallowed and leaves the
            // previous title in place.
            try {
                params.title = params.context.getString(titleId);
            } catch (Exception e) {
            }

            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            params.customTitleView = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            try {
                params.message = params.context.getString(messageId);
            } catch (Exception e) {
            }
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setPositiveButton(int positiveResource, OnClickListener listener) {
            // Unlike the title and message setters, this lookup is not guarded, so a bad id throws
            // here.
            params.positiveText = params.context.getString(positiveResource);
            params.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveText, OnClickListener listener) {
            params.positiveText = positiveText;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeResource, OnClickListener listener) {
            // Uses getText, which keeps any styling in the string resource, whereas the positive
            // button uses getString, which yields plain text.
            params.negativeText = params.context.getText(negativeResource);
            params.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeText, OnClickListener listener) {
            params.negativeText = negativeText;
            params.negativeListener = listener;
            return this;
        }


        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener dismissListener) {
            params.dismissListener = dismissListener;
            return this;
        }

        public Builder setOnKeyListener(OnKeyListener onKeyListener) {
            params.keyListener = onKeyListener;
            return this;
        }

        public Builder setView(View view) {
            params.view = view;
            return this;
        }

        public Builder setView(int layoutResId) {
            // Inflated with no parent, so the layout attributes on the XML root are dropped until
            // the view is added to the content area.
            params.view = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            return this;
        }

        public Builder setSystemAlert(boolean systemAlert) {
            params.systemAlert = systemAlert;
            return this;
        }

        public CommonDialog create() {
            final CommonDialog dialog;
            // Theme 0 picks the one-argument constructor and thus the default style; any other
            // value is passed straight through.
            if (params.theme == 0) {
                dialog = new CommonDialog(params.context);
            } else {
                dialog = new CommonDialog(params.context, params.theme);
            }

            // Content goes on first; for system alerts this also sets the window type before the
            // dialog is ever shown.
            params.apply(dialog);

            // set cancel behavior on hardware BACK key presses
            dialog.setCancelable(params.cancelable);
            dialog.setCanceledOnTouchOutside(params.canceledOnTouchOutside);
            dialog.setOnCancelListener(params.cancelListener);
            dialog.setOnDismissListener(params.dismissListener);
            // A non-cancelable dialog gets a key listener that swallows BACK and hands other keys
            // to handleKey. A cancelable one gets the caller's listener directly, which may be
            // null.
            if (!params.cancelable) {
                dialog.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        return handleKey(dialogInterface, keyCode, keyEvent);
                    }
                });
            } else {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * KEYCODE_BACK returns true, so the event is consumed and the dialog stays open. Any other
         * key is passed to the caller's listener, whose return value is ignored, and the method
         * reports false.
         */
        boolean handleKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            //Do not cancel when BACK press
            boolean handled;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handled = true;
            } else {
                if (params.keyListener != null) {
                    params.keyListener.onKey(dialogInterface, keyCode, keyEvent);
                }
                handled = false;
            }
            return handled;
        }
    }
}
