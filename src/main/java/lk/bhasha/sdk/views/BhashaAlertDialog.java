/*
 * Builds an Android Dialog from a fixed alert layout with a title, a message, an optional icon and
 * up to three text buttons. Their labels go through SettRenderingEngine before display. Builder
 * setters only record values. create() makes the Dialog, stores it in the static field, then fills
 * the views, so the private helpers depend on that field being set first. Anything left null is
 * hidden rather than shown empty.
 */
package lk.bhasha.sdk.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.util.AppHandler;

public class BhashaAlertDialog {

    /**
     * Shared by every Builder and replaced on each create(); setAlertText looks up its views here.
     */
    private static Dialog dialog;

    /**
     * Callbacks that receive the Dialog itself rather than a framework DialogInterface.
     */
    public static class DialogInterface {
        public interface OnCancelListener {
            void onClick(Dialog dialog);
        }

        public interface OnClickListener {
            void onClick(Dialog dialog);
        }
    }

    public static class Builder {
        String title;
        String message;
        Drawable icon;
        boolean cancelable = true;
        String btnLabelPositive;
        DialogInterface.OnClickListener positiveAction;
        String btnLabelNegative;
        DialogInterface.OnClickListener NegativeAction;
        String btnLabelNeutral;
        DialogInterface.OnClickListener neutralAction;
        DialogInterface.OnCancelListener onCancelAction;
        Context context;
        /**
         * -1 means no theme was given, so create() uses the plain Dialog constructor.
         */
        int resId = -1;
        /**
         * Made per Builder and used to render the title, message and button labels.
         */
        SettRenderingEngine settRenderingEngine;

        public Builder(android.content.Context context) {
            this.context = context;
            settRenderingEngine = new SettRenderingEngine(context);
        }

        public Builder(android.content.Context context, int theme) {
            this.context = context;
            this.resId = theme;
            settRenderingEngine = new SettRenderingEngine(context);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Resolves the drawable immediately through AppHandler, using the builder's context.
         */
        public Builder setIcon(int iconId) {
            this.icon = AppHandler.getDrawable(context, iconId);
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.cancelable = isCancelable;
            return this;
        }

        public Builder setPositiveButton(String btnLabel, final DialogInterface.OnClickListener action) {
            this.btnLabelPositive = btnLabel;
            this.positiveAction = action;
            return this;
        }

        public Builder setNegativeButton(String btnLabel, final DialogInterface.OnClickListener action) {
            this.btnLabelNegative = btnLabel;
            this.NegativeAction = action;
            return this;
        }

        public Builder setNeutralButton(String btnLabel, final DialogInterface.OnClickListener action) {
            this.btnLabelNeutral = btnLabel;
            this.neutralAction = action;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener action) {
            this.onCancelAction = action;
            return this;
        }

        /**
         * Each call builds a new Dialog and replaces the shared one. The title is bolded and the
         * message is not. The neutral button fills the view with id txt_cancel.
         */
        public Dialog create() {
            if (resId == -1) {
                dialog = new Dialog(context);
            } else {
                dialog = new Dialog(context, resId);
            }
            // The framework requires the no-title feature to be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            dialog.setContentView(R.layout.component_alert_dialog);
            setAlertText(title, R.id.txt_title, true);
            setAlertText(message, R.id.txt_message, false);
            if (icon != null) {
                ((ImageView) dialog.findViewById(R.id.img_alert_icon)).setImageDrawable(icon);
            } else {
                dialog.findViewById(R.id.img_alert_icon).setVisibility(View.GONE);
            }
            createActionButton(dialog, btnLabelPositive, R.id.txt_yes, this.positiveAction);
            createActionButton(dialog, btnLabelNegative, R.id.txt_no, this.NegativeAction);
            createActionButton(dialog, btnLabelNeutral, R.id.txt_cancel, this.neutralAction);
            // Bridges the framework cancel callback to the builder's listener and passes the same
            // Dialog; with no listener, a cancel just closes the dialog.
            dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface dialogInterface) {
                    if (onCancelAction != null) {
                        onCancelAction.onClick((Dialog) dialogInterface);
                    }
                }
            });
            return dialog;
        }

        /**
         * A null string hides the view; otherwise the string is rendered, optionally bolded, and
         * the view is made visible.
         */
        private void setAlertText(String settString, int id, boolean setBold) {
            TextViewPlus txt_alert = (TextViewPlus) dialog.findViewById(id);
            if (settString != null) {
                String renderedString = settRenderingEngine.getSettString(settString);
                if (setBold) {
                    txt_alert.setText(AppHandler.getBoldString(renderedString));
                } else {
                    txt_alert.setText(renderedString);
                }
                txt_alert.setVisibility(View.VISIBLE);
            } else {
                txt_alert.setVisibility(View.GONE);
            }
        }

        /**
         * A null label hides the button. Otherwise the rendered label is bolded and tinted with
         * the colorAccent resource. A click runs the action if one is given, and the dialog then
         * stays open unless the action dismisses it. With no action, the click just dismisses.
         */
        private void createActionButton(final Dialog dialog,
                                        String buttonTitle,
                                        int txt_id, final DialogInterface.OnClickListener action) {
            TextViewPlus txt_button = (TextViewPlus) dialog.findViewById(txt_id);
            if (buttonTitle != null) {
                txt_button.setText(
                        AppHandler.getBoldString(
                                settRenderingEngine.getSettString(buttonTitle)));
                txt_button.setTextColor(AppHandler.getResourceColor(context, "colorAccent"));
                txt_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (action != null) {
                            action.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                txt_button.setVisibility(View.VISIBLE);
            } else {
                txt_button.setVisibility(View.GONE);
            }
        }
    }


}
