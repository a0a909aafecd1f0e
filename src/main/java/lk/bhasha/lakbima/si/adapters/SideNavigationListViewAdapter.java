/*
 * Binds news categories to side navigation rows, each showing the category name in the selected
 * language and an icon chosen by the category id. Each row is inflated once with a holder in its
 * tag and rebound on reuse. The inflater is fetched on the first inflation.
 */
package lk.bhasha.lakbima.si.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import lk.bhasha.lakbima.si.R;
import lk.bhasha.lakbima.si.model.NewsCategorie.Categorie;
import lk.bhasha.lakbima.si.utill.AppHandler;
import lk.bhasha.sdk.views.TextViewPlus;

public class SideNavigationListViewAdapter extends ArrayAdapter<Categorie> {

    private Context context;
    private LayoutInflater layoutInflater;
    private List<Categorie> categories;

    public SideNavigationListViewAdapter(Context context, int resource, List<Categorie> objects) {
        super(context, resource, objects);
        this.context = context;
        this.categories = objects;
    }

    /**
     * Holder Class for side navigation list rows
     */
    private class ViewHolder {
        /**
         * Name label and icon of one row, found once at inflation.
         */
        private TextViewPlus txtCatName;
        private ImageView imgSideNavigation;
    }

    @Override
    public int getCount() {
        return categories.size();
    }


    @Override
    public View getView(final int listPosition, View convertView,ViewGroup parent) {

        final Categorie categorie = categories.get(listPosition);

        ViewHolder viewHolder;

        if (convertView == null) {
            // Fetched only when a row must be inflated, since a recycled row already has its
            // views.
            if (layoutInflater == null)
                layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            viewHolder = new ViewHolder();

            convertView = inflateNewsView(viewHolder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Changing the category name when language change
        String lang = AppHandler.getSelelctedLanguage(context);

        // The language codes "si" and "en" select the Sinhala and English names. Any other code
        // falls back to the Tamil name; that lookup is wrapped, so a failure only logs and leaves
        // whatever text the row already had.
        if(lang.equals("si")){
            viewHolder.txtCatName.setText(lk.bhasha.sdk.util.AppHandler.getString(context,categorie.getNameSi()));
        } else if(lang.equals("en")){
            viewHolder.txtCatName.setText(lk.bhasha.sdk.util.AppHandler.getString(context,categorie.getNameEn()));
        }else {
            try {
                viewHolder.txtCatName.setText(lk.bhasha.sdk.util.AppHandler.getString(context, categorie.getNameTa()));
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // A null drawable clears the background, so a recycled row loses the previous category's
        // icon when this category has none.
        viewHolder.imgSideNavigation.setBackground(getDrawable(categorie.getId()));

        return convertView;
    }

    /**
     * Resolves a drawable named by an underscore plus the id, so id 12 looks up "_12".
     * getIdentifier gives 0 when no such drawable exists, and null is returned in that case.
     */
    private Drawable getDrawable(int catId){
        String id = "_" +catId;
        int imgResource = context.getResources().getIdentifier(id,"drawable",context.getPackageName());
        if (imgResource == 0)
            return null;
        Drawable d = ContextCompat.getDrawable(context, imgResource);
        return d;
    }

    /*
     * Returns the Inflated View
     *
     * @param viewHolder A Reference to the ViewHolder
     */
    @SuppressLint("InflateParams")
	private View inflateNewsView(ViewHolder viewHolder) {
        // Inflated without a parent, so the layout's root attributes are not applied; the lint
        // warning about this is suppressed above.
        View view = layoutInflater.inflate(
                R.layout.component_expandable_listview_item, null);

        setViewHolderAttributes(view, viewHolder);

        view.setTag(viewHolder);
        return view;
    }

    /**
     * Sets All the attributes
     *
     * @param view       Inflated View
     * @param viewHolder A Reference to the ViewHolder
     */
    private void setViewHolderAttributes(View view, ViewHolder viewHolder) {
        // Both ids must exist in component_expandable_listview_item, or getView fails when it sets
        // text or a background on a null view.
        viewHolder.txtCatName = (TextViewPlus) view.findViewById(R.id.lblListItem);
        viewHolder.imgSideNavigation = (ImageView) view.findViewById(R.id.img_side_bar_icon);
    }
}
