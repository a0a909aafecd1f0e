/*
 * Shows a promotion dialog built from a NotificationData record, unless the record's id is in a
 * stored block list. createCustomAlertView inflates the layout and fills in title, description,
 * cover and icon. It wires the action button to open a URL or a named activity and then dismiss.
 * It can also wire a never-show checkbox that adds or removes the id from the block list. The
 * block list lives in SharedPreferences as a Gson JSON array of ints; each change reads, modifies
 * and rewrites the whole list.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.LinkedHashSet;

import lk.bhasha.sdk.R;
import lk.bhasha.sdk.SettRenderingEngine;
import lk.bhasha.sdk.SettUtil;
import lk.bhasha.sdk.model.AuthenticationData;
import lk.bhasha.sdk.util.AppHandler;

public class WelcomeNotification {

    /**
     * Created in createCustomAlertView before setButtonAction runs, which uses it for the button
     * label.
     */
    private SettRenderingEngine settRenderingEngine;
    /**
     * Assigned after the view is built and read by the button listener at click time, so a click
     * dismisses the dialog most recently created by this instance.
     */
    private AlertDialog alertDialog;

    /**
     * Creates custom promotion alert, shows check box.
     * @param mContext - view context
     * @param notificationData
     */
    public void createCustomPromotionAlert(Context mContext, AuthenticationData.NotificationData notificationData) {
        createCustomPromotionAlert(mContext, notificationData, true);
    }

    /**
     * Creates custom promotion alert
     * @param mContext - view context
     * @param notificationData
     * @param enableNeverShow - shows check box when set to true
     */
    public void createCustomPromotionAlert(Context mContext,
            AuthenticationData.NotificationData notificationData, boolean enableNeverShow) {

        // A blocked or null notification returns before any view is inflated.
        if (notificationData == null || checkIfPromotionIsBlocked(mContext, notificationData.getId())) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppCompatCustomAlert)
                .setCancelable(true)
                .setView(createCustomAlertView(mContext, notificationData, enableNeverShow));

        alertDialog = builder.create();
        // A failure to show is printed and swallowed, so the caller gets no signal.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redirects to activity
     * @param context - view context
     * @param activityParams - activity parameters
     */
    private void redirectToActivity(Context context, String activityParams) {
        // Expected format is class name, then ";", then "&"-separated key=value pairs; for
        // example, "pkg.HomeActivity;tab=2&ref" starts pkg.HomeActivity with extras tab="2" and
        // ref="".
        String[] sectors = activityParams.split(";");
        String[] params = null;
        if (sectors.length > 1) {
            params = sectors[1].split("&");
        }

        try {
            // An unknown class name is printed and no activity is started.
            Intent intent = new Intent(context, Class.forName(sectors[0]));

            if (params != null) {
                for (String param : params) {
                    String[] keyValue = param.split("=");
                    // Every extra is a String; a pair without "=" gets "", and for "a=b=c" only
                    // "b" is kept.
                    intent.putExtra(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                }
            }

            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open link on default browser
     * @param context - view context
     * @param url - Link to be open on browser
     */
    private void redirectToLink(Context context, String url) {
        try {
            // Any failure, such as no app able to handle the URI, is printed and ignored.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks if promotion is blocked
     * @param context - view context
     * @param id - Notification ID
     * @return - true if blocked
     */
    private boolean checkIfPromotionIsBlocked(Context context, int id) {
        boolean isBlocked = false;

        LinkedHashSet<Integer> blockedList = getBlockList(context);
        // The Integer is unboxed and compared to id by value.
        for (Integer item : blockedList) {
            if(item == id){
                isBlocked = true;
                break;
            }
        }

        return isBlocked;
    }

    /**
     * Add promotion to block list
     * @param context - view context
     * @param id - Notification ID
     */
    private void addToBlockList(Context context, int id) {
        LinkedHashSet<Integer> blockedList = getBlockList(context);
        // The set ignores a duplicate id, and LinkedHashSet keeps insertion order, so the saved
        // array lists ids in the order they were blocked.
        blockedList.add(id);
        saveBlockList(context, blockedList);
    }

    /**
     * Remove promotion from block list
     * @param context - view context
     * @param id - Notification ID
     */
    private void removeFromBlockList(Context context, int id) {
        LinkedHashSet<Integer> blockedList = getBlockList(context);
        // Removing an id that is not present leaves the set unchanged but still rewrites the
        // preference.
        blockedList.remove(id);
        saveBlockList(context, blockedList);
    }

    /**
     * Get promotion block list
     * @param context - view context
     * @return - Block list
     */
    private LinkedHashSet<Integer> getBlockList(Context context) {
        LinkedHashSet<Integer> blockListSet;
        SharedPreferences mPreference = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        String blockListString = mPreference.getString("pref_promotion_blocked", "");
        // An empty stored string means nothing has been saved yet, so an empty set is returned.
        if (blockListString.equals("")) {
            blockListSet = new LinkedHashSet<>();
        } else {
            Gson gson = new Gson();
            // Gson parses a stored array such as "[3,7]" into Integer[] {3, 7}.
            Integer[] list = gson.fromJson(blockListString, Integer[].class);
            blockListSet = new LinkedHashSet<>(Arrays.asList(list));
        }

        return blockListSet;
    }

    /**
     * Save block list
     * @param context - view context
     * @param blockListSet - Block list to be save
     */
    private void saveBlockList(Context context, LinkedHashSet<Integer> blockListSet) {
        Integer[] blockList = blockListSet.toArray(new Integer[blockListSet.size()]);
        SharedPreferences mPreference = context.getSharedPreferences("my_preference", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // getBlockList sees the change.
        mPreference.edit().putString("pref_promotion_blocked", new Gson().toJson(blockList)).apply();
    }

    private View createCustomAlertView(final Context mContext,
            final AuthenticationData.NotificationData notificationData,
            boolean enableNeverShow) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The same display options are reused for the cover and icon loads.
        DisplayImageOptions options = AppHandler.getImageOption(imageLoader, mContext);

        View customAlertView = View.inflate(mContext, R.layout.component_floating_alert, null);
        settRenderingEngine = new SettRenderingEngine(mContext);

        TextViewPlus messageText = (TextViewPlus) customAlertView.findViewById(R.id.txtMessage);
        TextViewPlus titleText = (TextViewPlus) customAlertView.findViewById(R.id.txtTitle);

        final ImageViewPlus coverImage = (ImageViewPlus) customAlertView.findViewById(R.id.img_coverImage);

        ImageView img_appIcon = (ImageView) customAlertView.findViewById(R.id.img_appIcon);

        // This must come after settRenderingEngine is assigned above, because setButtonAction
        // reads it.
        setButtonAction(mContext, customAlertView, notificationData);
        if (enableNeverShow) {
            setCheckNeverShow(mContext, customAlertView, notificationData);
        } else {
            RelativeLayout neverShowLayout = (RelativeLayout) customAlertView.findViewById(R.id.wrapper_nevershow);
            neverShowLayout.setVisibility(View.GONE);
        }

        messageText.setText(settRenderingEngine.getSettString(notificationData.getDescription()));
        // Only the title is wrapped in bold HTML; the description is set as returned by
        // getSettString.
        titleText.setText(Html.fromHtml(("<b>" + settRenderingEngine.getSettString(notificationData.getTitle())) + "</b>"));
        imageLoader.displayImage(notificationData.getCover(), coverImage, options);
        // When AppHandler.isNumeric accepts the icon string, it is parsed as an int for
        // AppHandler.getDrawable; otherwise the string goes to the image loader as an image URI.
        if (AppHandler.isNumeric(notificationData.getIcon())) {
            img_appIcon
                    .setImageDrawable(AppHandler.getDrawable(mContext, Integer.parseInt(notificationData.getIcon())));
        } else {
            imageLoader.displayImage(notificationData.getIcon(), img_appIcon, options);
        }
        img_appIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return customAlertView;
    }

    @SuppressWarnings("deprecation")
    private void setButtonAction(final Context mContext, View customAlertView,
            final AuthenticationData.NotificationData notificationData) {
        Button btnActionButton = (Button) customAlertView.findViewById(R.id.btnActionButton);
        // The background is set before getBackground so the cast below applies to the
        // rounded_corners drawable.
        btnActionButton.setBackgroundResource(R.drawable.rounded_corners);
        GradientDrawable shapeColor = (GradientDrawable) btnActionButton.getBackground();

        // A non-empty colour string goes to AppHandler.getColor together with the fallback
        // resource; null or empty uses the resource colour directly.
        if (notificationData.getButtonColor() != null && !notificationData.getButtonColor().equals("")) {
            shapeColor.setColor(AppHandler.getColor(mContext, notificationData.getButtonColor(),
                    R.color.updateAlertButtonColor));
        } else {
            shapeColor.setColor(AppHandler.getColor(mContext, R.color.updateAlertButtonColor));
        }
        btnActionButton.setTypeface(SettUtil.getCustomFont(mContext));
        btnActionButton.setText(
                Html.fromHtml(("<b>" + settRenderingEngine.getSettString(notificationData.getButton())) + "</b>"));
        // Padding values are raw pixels.
        btnActionButton.setPadding(100, 10, 100, 10);
        btnActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A URL takes priority over showActivity; when both are null or empty, the click
                // only dismisses the dialog.
                if (notificationData.getURL() != null && !notificationData.getURL().equals("")) {
                    redirectToLink(mContext, notificationData.getURL());
                } else if (notificationData.getShowActivity() != null && !notificationData.getShowActivity().equals("")) {
                    redirectToActivity(mContext, notificationData.getShowActivity());
                }
                alertDialog.dismiss();
            }
        });
    }

    private void setCheckNeverShow(final Context mContext, View customAlertView,
            final AuthenticationData.NotificationData notificationData) {
        CheckBox chk_never_show = (CheckBox) customAlertView.findViewById(R.id.chk_nevershow);
        chk_never_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each toggle is saved immediately, so unchecking before closing removes the block
                // again.
                if (isChecked) {
                    addToBlockList(mContext, notificationData.getId());
                } else {
                    removeFromBlockList(mContext, notificationData.getId());
                }
            }
        });
    }

}
