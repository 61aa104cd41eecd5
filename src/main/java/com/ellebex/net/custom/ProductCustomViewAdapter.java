/*
 * Keeps product data in two parallel lists, products and titles, that share one index.
 * constructProductsView rebuilds every row from those lists, so products added later show only
 * after another call. titleViews maps each product id to the title view from the latest build,
 * which lets setProductTitleText change a cell in place. Before the first build, or for an unknown
 * id, setProductTitleText does nothing.
 */
package com.ellebex.net.custom;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellebex.net.R;

import java.util.ArrayList;

/**
 * Grid of product cells, two per row, in the order the products were added. Each cell is inflated
 * from the given layout and reports its product id when clicked.
 */
public class ProductCustomViewAdapter extends LinearLayout {

	private static final int COLUMNS = 2;

	private int cellLayoutId;
	private ArrayList<int[]> products = new ArrayList<int[]>(); // {icon, product id}
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Keyed by product id, so with duplicate ids only the last cell's title view is kept.
	 */
	private SparseArray<TextView> titleViews = new SparseArray<TextView>();
	private OnProductButtonClickListener onProductButtonClickListener;

	public ProductCustomViewAdapter(Context context, int cellLayoutId) {
		super(context);
		this.cellLayoutId = cellLayoutId;
		setOrientation(VERTICAL);
	}

	public void addProduct(int iconRes, String title, int productId) {
		products.add(new int[] { iconRes, productId });
		titles.add(title);
	}

	public int getProductsCount() {
		return products.size();
	}

	public void setOnProductButtonClickListener(OnProductButtonClickListener listener) {
		onProductButtonClickListener = listener;
	}

	public void setProductTitleText(int productId, String title) {
		TextView titleView = titleViews.get(productId);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Builds the rows from the products added so far.
	 */
	public void constructProductsView() {
		removeAllViews();
		// Cleared along with the views, so no title view from a removed cell is updated later.
		titleViews.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout row = null;
		for (int i = 0; i < products.size(); i++) {
			// A new row starts at every even index, so 5 products give rows of 2, 2 and 1. The
			// last cell stays half width because the weight sum is 2.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setWeightSum(COLUMNS);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Each cell's listener captures its own id.
			final int productId = products.get(i)[1];
			View cell = inflater.inflate(cellLayoutId, row, false);
			((ImageView) cell.findViewById(R.id.imageIconView1)).setImageResource(products.get(i)[0]);
			TextView titleView = (TextView) cell.findViewById(R.id.gridTextView);
			titleView.setText(titles.get(i));
			titleViews.put(productId, titleView);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set after the grid is
					// built.
					if (onProductButtonClickListener != null) {
						onProductButtonClickListener.onProductClick(productId);
					}
				}
			});
			// A width of 0 with weight 1 gives each cell an equal share of the row.
			row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public interface OnProductButtonClickListener {
		public void onProductClick(int productId);
	}
}
