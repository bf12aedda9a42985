/*
 * Wraps a PopupMenu whose item ids are the label indices, so the select listener receives a
 * position in the labels array directly. The dismiss callback is optional.
 */
package com.jalralin.trimmer.common;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A menu of labels below an anchor; a choice reports the label's index.
 */
public class OptionPopupMenu {
	public interface OnSelectListener {
		void onSelect(int index);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final PopupMenu popupMenu;
	private final boolean disabled;

	/**
	 * A disabled menu (nothing to choose between) does not show.
	 */
	public OptionPopupMenu(Context context, View anchor, final OnSelectListener selectListener,
			final OnDismissListener dismissListener, String[] labels, boolean disabled) {
		// Only show() reads this; a disabled menu is still fully built.
		this.disabled = disabled;
		popupMenu = new PopupMenu(context, anchor);
		for (int i = 0; i < labels.length; i++) {
			// Group 0, with id and order both set to i, so ids map back to array positions and the
			// items keep the array's order.
			popupMenu.getMenu().add(0, i, i, labels[i]);
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				selectListener.onSelect(item.getItemId());
				// Returning true marks the click as handled.
				return true;
			}
		});
		// A null dismiss listener leaves PopupMenu with no dismiss callback.
		if (dismissListener != null) {
			popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
				@Override
				public void onDismiss(PopupMenu menu) {
					dismissListener.onDismiss();
				}
			});
		}
	}

	public void show() {
		if (!disabled) {
			popupMenu.show();
		}
	}
}
