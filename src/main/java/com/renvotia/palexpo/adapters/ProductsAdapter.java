/*
 * Binds products into a sectioned list with the featured products first and the remaining products
 * after them. Each row shows a name, a title, note and visit icons, and a picture loaded with
 * Glide. Positions below the featured count read the featured list, and later positions read the
 * normal list shifted by that count; the header id and the header title use the same split. Rows
 * and headers reuse recycled views through holders kept in the view tag, so each bind step sets
 * every varying property in both branches. setProducts swaps the backing lists held in the base
 * class and turns a null featured list into an empty one.
 */
package com.renvotia.palexpo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvotia.palexpo.R;
import com.renvotia.palexpo.adapters.base.BaseListAdapter;
import com.renvotia.palexpo.application.MyApplication;
import com.renvotia.palexpo.models.congress.Product;
import com.renvotia.palexpo.models.notes.NotesManager;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends BaseListAdapter {

	private static final String TAG = ProductsAdapter.class.getSimpleName();

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// NESTED CLASSES
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	protected class ItemHolder {
		/**
		 * The holder is cached in the row view's tag so that recycled rows skip findViewById.
		 * parentView takes the row background, and it also supplies the resources and theme used
		 * for the icon drawables.
		 */
		public ViewGroup parentView;
		
		public TextView name;
		public TextView title;
		public ImageView myVisit;
		public ImageView checked;
		public ImageView trash;
		public ImageView picture;
		
		public View divider;
	}

	class HeaderViewHolder {
		/**
		 * Holds the single title view of a section header. It is cached in the header view's tag
		 * so recycled headers are rebound without another lookup.
		 */
		TextView text;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// INSTANCE VARIABLES & CONSTANTS
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	public ProductsAdapter(final Context context, final List<Product> listProducts, List<Product> listFeaturedElements, List<String> categories) {
		// The product list, the featured list and the per-row category names are all kept by the
		// base class. The getItem and header methods index into them.
		super(context, listProducts, listFeaturedElements, categories);
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// OVERRIDES
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	@Override
	public Product getItem(final int position) {
		// For example, with 2 featured and 5 normal products, position 1 returns featured index 1
		// and position 3 returns normal index 3 - 2 = 1. Positions must be below 2 + 5 = 7.
		Product item;
		
		if (isFeaturedElement(position)) {
			item = (Product) mListFeaturedElements.get(position);
		} else {
			item = (Product) mListNormalElements.get(position - mListFeaturedElements.size());
		}
		
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The stable row id is the product's own id, not its position.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view is built or reused first, and then the holder taken from its tag is repainted
		// for this position.
		convertView = constructConvertView(convertView);
		paintConvertView((ItemHolder) convertView.getTag(), position);
		return convertView;
	}

	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------
	// METHODS
	// --------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------

	private View constructConvertView(View convertView) {
		// A holder is built only for a freshly inflated row. A recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			ItemHolder itemHolder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_products, null);
			itemHolder.parentView = (ViewGroup) convertView.findViewById(R.id.item_product);
			itemHolder.name = (TextView) convertView.findViewById(R.id.item_product_name);
			itemHolder.title = (TextView) convertView.findViewById(R.id.item_product_title);
			itemHolder.myVisit = (ImageView) convertView.findViewById(R.id.item_product_my_visit);
			itemHolder.checked = (ImageView) convertView.findViewById(R.id.item_product_checked);
			itemHolder.trash = (ImageView) convertView.findViewById(R.id.item_product_remove);
			itemHolder.picture =  (ImageView) convertView.findViewById(R.id.item_product_image);
			itemHolder.divider = convertView.findViewById(R.id.item_product_divider);
			// paintConvertView reads the holder back through getTag, so the tag must be set before
			// the view is returned.
			convertView.setTag(itemHolder);

		}
		return convertView;

	}

	private void paintConvertView(ItemHolder itemHolder, int position) {
		// Any exception while binding is logged, and the row's product fields are cleared so a
		// recycled view does not keep showing the previous product.
		try {
			Product item = getItem(position);
			itemHolder.name.setText(item.getName());
			itemHolder.title.setText(item.getTitle());
			paintIcons(itemHolder, item, position);
			if (isFeaturedElement(position)) {
				// Featured rows get a tinted background and a dark divider, and other rows get a
				// transparent background and the normal divider. Both branches set both values
				// because a recycled view may come from either kind of row.
				itemHolder.parentView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color_10));
				itemHolder.divider.setBackgroundResource(R.drawable.item_list_divider_dark);
			} else {
				itemHolder.parentView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
				itemHolder.divider.setBackgroundResource(R.drawable.item_list_divider);
			}
			// The divider is hidden under the last row of a category and shown everywhere else.
			itemHolder.divider.setVisibility(isLastOfCategory(position)?View.GONE:View.VISIBLE);
		} catch (Exception e) {
			Log.e(TAG, "Error binding product row at position " + position, e);
			itemHolder.name.setText("");
			itemHolder.title.setText("");
			itemHolder.checked.setVisibility(View.GONE);
			itemHolder.myVisit.setVisibility(View.GONE);
			itemHolder.picture.setVisibility(View.INVISIBLE);
		}
	}
	
	private String getPathNologo(){
		// Resolves the local path of the "no_logo_detail.png" picture through MyApplication.
		// paintIcons decodes it as the Glide placeholder.
		String pathPicture = MyApplication.getResourcesPathForRenvoTiaSDK("no_logo_detail.png","pictures");
		return pathPicture;
	}

	protected void paintIcons(ItemHolder itemHolder, Product item, int position) {
		itemHolder.checked.setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
		// The remove icon is never shown in this list.
		itemHolder.trash.setVisibility(View.GONE);

		// The checked mark and the visit icon follow NotesManager, looked up by the product's type
		// and id.
		itemHolder.checked.setVisibility(NotesManager.getInstance().isChecked(item.type, item.id) ? View.VISIBLE : View.GONE);
		itemHolder.myVisit.setVisibility(NotesManager.getInstance().isInMyVisit(item.type, item.id) ? View.VISIBLE : View.GONE);
		
		// From Lollipop on, getDrawable takes the theme, which is available from API 21. Older
		// versions use the single-argument form. In both branches the visit icon becomes the note
		// variant when the product has notes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    if(NotesManager.getInstance().haveNotes(item.type, item.id)){
		    	itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite, itemHolder.parentView.getContext().getTheme()));
		    } else {
		    	itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.icon_favorite, itemHolder.parentView.getContext().getTheme()));
		    }	
		} else {
			if (NotesManager.getInstance().haveNotes(item.type, item.id)) {
				itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.note_icon_favorite));
			} else {
				itemHolder.myVisit.setImageDrawable(itemHolder.parentView.getResources().getDrawable(R.drawable.icon_favorite));
			}
		}
		
		// When the product's picture path is empty, a web path is built from the raw picture name
		// in "pictures" instead.
		String pathLogo = item.getPicture();
		if(item.getPicture().equalsIgnoreCase("")){
			pathLogo = MyApplication.getWebResourcesPathForRenvoTiaSDK(item.getRawPicture(),"pictures");
		}

		// A null or blank path makes the picture INVISIBLE. This keeps its layout space and hides
		// a picture left over from a recycled row.
		if(pathLogo != null){
			if(pathLogo.trim().length() > 0){
				itemHolder.picture.setVisibility(View.VISIBLE);
				// The no-logo file is decoded as the placeholder that Glide shows until the
				// product picture has loaded. The picture is then center-cropped into the view.
				final Drawable placeholderDrawable = Drawable.createFromPath(getPathNologo());
				Glide.with(mContext)
			    .load(pathLogo)
			    .placeholder(placeholderDrawable)
			    .centerCrop()
			    .into(itemHolder.picture);
			} else {
				itemHolder.picture.setVisibility(View.INVISIBLE);	
			}

		} else {
			itemHolder.picture.setVisibility(View.INVISIBLE);
		}
	}

	
	public void setProducts(List<Product> listProducts, List<Product> listFeaturedElements, List<String> categoriesForAllElements) {
		// Only the references are replaced; the lists are not copied, and this method does not
		// call notifyDataSetChanged. A null featured list becomes an empty list so that the size
		// arithmetic in getItem and in the header methods still works.
		mListNormalElements = listProducts;
		mListFeaturedElements = listFeaturedElements == null ? new ArrayList<Product>() : listFeaturedElements;
		this.mCategoriesForAllElements = categoriesForAllElements;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// check to see if you have a HeaderViewHolder for this convertView
		HeaderViewHolder holder;

		if (convertView == null) {
			holder = new HeaderViewHolder();
			// Inflating with the parent and false applies the parent's layout parameters without
			// attaching the view, which the list does itself.
			convertView = mInflater.inflate(R.layout.item_products_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.text.setText(getHeaderTitle(position));

		return convertView;

	}

	@Override
	public long getHeaderId(int position) {
		long id;
		
		// All featured rows share header id 1, so they form one section. Other rows use the hash
		// of their category name, so rows of one category share a header. For example, with 2
		// featured rows, position 4 uses category index 2.
		if (isFeaturedElement(position)) {
			id = 1;
		} else {
			id = mCategoriesForAllElements.get(position - mListFeaturedElements.size()).hashCode();
		}
		
		return id;
	}

	private String getHeaderTitle(int position) {
		// Featured rows are titled with the featured string. Other rows take their category name,
		// offset by the featured count in the same way as getHeaderId.
		return isFeaturedElement(position) ? mContext.getString(R.string.featured_title) : mCategoriesForAllElements.get(position - mListFeaturedElements.size());
	}

}
