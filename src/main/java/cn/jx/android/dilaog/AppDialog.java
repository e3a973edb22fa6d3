/*
 * Builds a themed dialog from one inflated layout. The Builder only stores a title, a message or
 * custom view, button texts and listeners, and a theme, so its setters can be called in any order.
 * create() then inflates base_dialog_content and shows or hides its views according to which
 * fields are set. It wires the two button clicks and sizes the window to 78% of the screen width.
 * A set message takes precedence over a content view, and each create() call builds a new dialog
 * from the builder's current state.
 */
package cn.jx.android.dilaog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jx.android.lib.base.R;

/**
 * Adds no behaviour of its own to Dialog; instances are made by Builder.create, which passes the
 * theme.
 */
public class AppDialog extends Dialog {
    public AppDialog(Context context) {
        super(context);
    }

    public AppDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Keeps configuration until create(); dialogs created from the same builder share the listener
     * objects stored here.
     */
    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Zero means unset, and create() then centers the message text.
         */
        private int gravity;
        private String title;
        private String confirm_btnText;
        private String cancel_btnText;
        private View contentView;
        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;
        private OnSureListener sureListener;
        private boolean cancel = true;
        /**
         * Theme used by the no-argument create(); the two-argument constructor replaces it.
         */
        private int themeResId = R.style.base_dialog_bg_app;

        /**
         * Runs after the positive listener, and only when a positive listener was set.
         */
        public interface OnSureListener {
            public void onSure();
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // The resource is resolved at once with the builder's context, not when create() runs.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Only affects touches outside the window; create() passes it to
         * setCanceledOnTouchOutside.
         */
        public Builder setCanceledOnTouchOutside(boolean cancel){
            this.cancel = cancel;
            return this;
        }

        /**
         * Sets the Dialog view; it is only used when no message is set.
         *
         * @param view The view to use as the contents of the Dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            // A null text later hides this button, while an empty string keeps the layout's
            // default label.
            this.confirm_btnText = (String) context.getText(positiveButtonText);
            this.confirm_btnClickListener = listener;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.confirm_btnText = positiveButtonText;
            this.confirm_btnClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.cancel_btnText = (String) context.getText(negativeButtonText);
            this.cancel_btnClickListener = listener;
            return this;
        }


        /**
         * onSure is reached only through a positive button that has its own listener; a positive
         * button without a listener only dismisses.
         */
        public Builder setOnSureListener(OnSureListener sureListener) {
            this.sureListener = sureListener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = negativeButtonText;
            this.cancel_btnClickListener = listener;
            return this;
        }

        /**
         * 默认全局的Dialog样式（或构造时传入的样式）
         */
        public AppDialog create() {
            // Uses the constructor theme, or the default style when the one-argument constructor
            // was used.
            return create(themeResId);
        }

        /**
         * Create the custom dialog
         */
        public AppDialog create(int dialogStyle) {
            // instantiate the dialog with the custom Theme
            final AppDialog dialog = new AppDialog(context, dialogStyle);
            // Inflated with no parent, so the root's XML layout params only apply once
            // setContentView attaches it.
            View layout = LayoutInflater.from(context).inflate(R.layout.base_dialog_content, null);
            dialog.setCanceledOnTouchOutside(cancel);
            if (title != null) {
                layout.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setText(title);
                ((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
            } else {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
                // If no title, then give the message a min height
                int px = (int) (60 * context.getResources().getDisplayMetrics().density);
                layout.findViewById(R.id.message).setMinimumHeight(px);
            }
            // For example, Gravity.START left-aligns the message, while the default 0 falls
            // through to CENTER.
            if (gravity != 0) {
                ((TextView) layout.findViewById(R.id.message)).setGravity(gravity);
            } else {
                ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
            }

            // If both the message and contentView are null, the message view keeps whatever text
            // the layout gives it.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // The divider is hidden because the custom view replaces the whole content area.
                layout.findViewById(R.id.line).setVisibility(View.GONE);

                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).setGravity(Gravity.CENTER);
                // The caller's params are kept if present; otherwise the view fills the width and
                // wraps its height.
                ViewGroup.LayoutParams params = contentView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, params);
            }

            if (confirm_btnText != null) {
                if (!confirm_btnText.equals("")) {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setText(confirm_btnText);
                }
                // With a listener, clicking does not dismiss the dialog by itself; the listener
                // must call dismiss().
                if (confirm_btnClickListener != null) {
                    layout.findViewById(R.id.confirm_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    confirm_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    if (sureListener != null) {
                                        sureListener.onSure();
                                    }
                                }
                            });
                } else {
                    // With no listener, a click just closes the dialog.
                    layout.findViewById(R.id.confirm_btn)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.view_line).setVisibility(View.GONE);
                // Hiding the confirm button together with its divider leaves only the cancel
                // button in the bar.
                layout.findViewById(R.id.confirm_btn).setVisibility(
                        View.GONE);
            }

            if (cancel_btnText != null) {
                if (!cancel_btnText.equals("")) {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setText(cancel_btnText);
                }
                // set the cancel button text and add listener
                if (cancel_btnClickListener != null) {
                    // As with confirm, a supplied listener replaces the automatic dismiss.
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    cancel_btnClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                } else {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // only the confirm button is left
                if (confirm_btnText != null) {
                    // A lone confirm button gets a background drawn for a single button.
                    layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.bg_base_dialog_onlyright_btn_select);
                } else {
                    // no buttons at all: hide the whole button bar
                    ((ViewGroup) layout.findViewById(R.id.confirm_btn).getParent()).setVisibility(View.GONE);
                }
                // The cancel button and divider are hidden in both sub-cases above.
                layout.findViewById(R.id.view_line).setVisibility(View.GONE);
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
            }

            // set the content view
            dialog.setContentView(layout);
            // The window attributes are read after setContentView so that the width set below
            // applies to this dialog.
            final Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            if (message != null) {
                // For example, a 1080 px wide screen gives 1080 × 0.78 = 842.4, truncated to 842
                // px.
                wl.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.78);
            } else {
                wl.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.78);
            }
            window.setAttributes(wl);
            // The dialog is returned unshown; the caller must call show().
            return dialog;
        }
    }

}
