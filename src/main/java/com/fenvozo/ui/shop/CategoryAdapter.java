/*
 * Binds each Category of the given list to an item_shop_category row showing its article_category
 * text. Positions index the list directly and also serve as item ids.
 */
package com.fenvozo.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvozo.model.Category;
import com.fenvozo.tablet.R;

import java.util.List;

/**
 * The shop's list of categories, one name per row; the item is the Category itself.
 */
class CategoryAdapter extends BaseAdapter {
  private List<Category> categories;
  private LayoutInflater inflater;

  public CategoryAdapter(Activity activity, List<Category> categories) {
    this.categories = categories;
    this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return categories.size();
  }

  @Override
  public Category getItem(int position) {
    return categories.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // A new row is inflated and its name view looked up once, then kept in a ViewHolder on the
    // row's tag. A reused row reads the holder back instead of searching again.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_shop_category, parent, false);
      holder = new ViewHolder();
      holder.name = (TextView) convertView.findViewById(R.id.category_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    holder.name.setText(getItem(position).article_category);
    return convertView;
  }

  private static class ViewHolder {
    public TextView name;
  }
}
