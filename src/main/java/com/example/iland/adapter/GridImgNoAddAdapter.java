/*
 * Keeps the parent's image views but counts only the images in the data, so no extra cell follows
 * them.
 */
package com.example.iland.adapter;

import android.content.Context;

/**
 * 作品图片的Adapter，与WorkImgAdapter相同，但没有末尾的添加图片格
 *
 */
public class GridImgNoAddAdapter extends WorkImgAdapter {

	public GridImgNoAddAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return getData().size();
	}

}
