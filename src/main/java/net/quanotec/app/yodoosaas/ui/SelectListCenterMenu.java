/*
 * A dialog pinned to the bottom of the screen that lists strings and reports single or multiple
 * picks to listeners. The constructor inflates the layout and builds the adapter before any setter
 * runs. The setters depend on that adapter. Selection state lives both in the dialog fields
 * (selectedIndex, selectedIndexes) and in the adapter's checkedStates array. Row clicks update
 * both. Programmatic setters update them and also notify the listener right away.
 */
package net.quanotec.app.yodoosaas.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.crec.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 底部列表Dialog
 * 
 */
public class SelectListCenterMenu extends Dialog {

	/**
	 * Filled in multi-choice mode, in ascending order after each click; null when nothing was set.
	 */
	private int[] selectedIndexes;// 选中列表位置
	private ListView listView;
	private Button cancelButton;
	private List<String> items;
	private boolean singleChoice;
	/**
	 * When true, a single-choice click keeps its item checked and a multi-choice deselection never
	 * leaves zero items; when false, clicks toggle freely.
	 */
	private boolean allowEmpty;
	/**
	 * -1 means no selection.
	 */
	private int selectedIndex = -1;
	private CenterMenuAdapter itemAdapter;
	private OnSingleSelectListener singleListener;
	private OnMultiSelectListener multiListener;

	public interface OnSingleSelectListener {
		void onSingleSelected(SelectListCenterMenu dialog, int position);
	}
	
	public interface OnMultiSelectListener {
		void onMultiSelected(SelectListCenterMenu dialog, int[] positions, int selectedPosition);
	}

	/**
	 * createContentView must run before setSingleChoice and setAllowEmpty, because both use
	 * itemAdapter, which it creates.
	 */
	public SelectListCenterMenu(Context context) {
		
		super(context, R.style.bottom_menu);
		View contentView = createContentView(context);
		setContentView(contentView);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width =  WindowManager.LayoutParams.FILL_PARENT;
		lp.gravity =  Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		
		// With singleChoice true, setAllowEmpty(false) calls setSelectedIndex(-1), which clears
		// every check mark.
		setSingleChoice(true);
		setAllowEmpty(false);
	}
	
	/**
	 * The overridden addAll resizes checkedStates to the new item count with all entries false.
	 * Check marks are lost, but selectedIndex and selectedIndexes keep their old values.
	 */
	public void setItems(List<String> items) {
		itemAdapter.clear();
		itemAdapter.addAll(items);
		this.items = items;
	}

	public void setItems(String[] items) {
		setItems(Arrays.asList(items));
	}

	public void setItemsFromResource(int itemsId) {
		setItems(getContext().getResources().getStringArray(itemsId));
	}

	/**
	 * This also fires the single listener, so a programmatic selection looks the same to the
	 * listener as a click, minus the dismiss.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		itemAdapter.checkItem(selectedIndex);
		if (singleListener != null) {
			singleListener.onSingleSelected(this, selectedIndex);
		}
	}

	/**
	 * checkItems only sets marks to true and never clears earlier ones. The listener gets 0 as the
	 * selectedPosition argument.
	 */
	public void setSelectedIndexes(int[] selectedIndexes) {
		this.selectedIndexes = selectedIndexes;
		itemAdapter.checkItems(selectedIndexes);
		if (multiListener != null) {
			multiListener.onMultiSelected(this, this.selectedIndexes,0);
		}
	}

	/**
	 * Returns null for any index outside 0 up to the count minus one, for example -1.
	 */
	public String getItemAt(int index) {
		return index >= 0 && index < itemAdapter.getCount()? itemAdapter.getItem(index) : null;
	}

	public void setSingleChoice(boolean Choice) {
		singleChoice = Choice;
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * true preselects item 0 (or {0} in multi mode); false clears the selection. Either way the
	 * matching listener fires if one is set. Before any items are loaded, checkedStates is empty,
	 * so only the field changes.
	 */
	public void setAllowEmpty(boolean astrict) {
		allowEmpty = astrict;
		if (allowEmpty) {
			if (singleChoice) {
				setSelectedIndex(0);
			} else {
				setSelectedIndexes(new int[] { 0 });
			}
		} else {
			if (singleChoice) {
				setSelectedIndex(-1);
			} else {
				setSelectedIndexes(null);
			}
		}
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * If a selection already exists, the new listener is told about it straight away.
	 */
	public void setOnSingleSelectListener(OnSingleSelectListener listener) {
		singleListener = listener;
		if (selectedIndex != -1) {
			singleListener.onSingleSelected(this, selectedIndex);
		}
	}

	private View createContentView(Context context) {
		View view = View.inflate(context, R.layout.view_menu, null);
		listView =  (ListView)view.findViewById(R.id.lv_content);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		itemAdapter = new CenterMenuAdapter(getContext());
		listView.setAdapter(itemAdapter);
		
		return view;
	}

	@SuppressLint("ViewHolder")
	private class CenterMenuAdapter extends ArrayAdapter<String> {

		/**
		 * Parallel to the adapter's items, index for index. It is reallocated only in addAll.
		 */
		private boolean[] checkedStates = new boolean[0];

		public CenterMenuAdapter(Context context) {
			super(context, 1);
		}

		@Override
		public void addAll(Collection<? extends String> collection) {
			checkedStates = new boolean[collection.size()];
			super.addAll(collection);
		}

		public void checkItems(int[] positions) {
			// When positions is null, or longer than the item count, nothing changes. Negative
			// entries are skipped.
			if(positions == null || checkedStates.length < positions.length){
				return;
			}
			for (int i = 0; i < positions.length; i++) {
				int index = positions[i];
				if (index >= 0) {
					checkedStates[index] = true;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * An index of -1, or any other value outside the range, leaves every item unchecked.
		 */
		public void checkItem(int index) {
			for (int i = 0; i < checkedStates.length; i++) {
				checkedStates[i] = index == i ? true : false;
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, which is why
			// the ViewHolder lint warning is suppressed.
			View view = View.inflate(getContext(), R.layout.item_center_menu, null);
			final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);

			tvContent.setText(getItem(position));
			view.setSelected(checkedStates[position]);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single choice: with allowEmpty false, clicking an already-checked item 2
					// unchecks it. selectedIndex is still set to 2, and the listener still
					// receives 2.
					if (singleChoice) {
						for (int i = 0; i < checkedStates.length; i++) {
							if (i == position) {
								if (allowEmpty) {
									checkedStates[i] = true;
								} else {
									checkedStates[i] = !checkedStates[i];
								}
							} else {
								checkedStates[i] = false;
							}
						}
						notifyDataSetChanged();
						selectedIndex = position;
						// The dialog is dismissed before the listener is called, so the listener
						// runs with the dialog already closed.
						dismiss();
						if (singleListener != null){
							singleListener.onSingleSelected(SelectListCenterMenu.this, position);
						}
					} else {
						// Multi choice: the clicked row is toggled, then selectedIndexes is
						// rebuilt by scanning checkedStates in order. For example, checks at 1 and
						// 3 give {1, 3}.
						checkedStates[position] = !checkedStates[position];
						notifyDataSetChanged();
						List<Integer> list = new ArrayList<Integer>();
						for (int i = 0; i < checkedStates.length; i++) {
							if (checkedStates[i]) {
								list.add(i);
							}
						}
						Integer[] arr = list.toArray(new Integer[] {});
						int length = arr.length;
						selectedIndexes = new int[length];
						for (int i = 0; i < length; i++) {
							selectedIndexes[i] = arr[i];
						}
						// If the toggle left nothing selected, setSelectedIndexes re-checks the
						// clicked row and notifies the listener. The call below then notifies it a
						// second time with {position}.
						if (allowEmpty) {
							if (selectedIndexes.length == 0) {
								setSelectedIndexes(new int[] { position });
							}
						}
						if (multiListener != null) {
							multiListener.onMultiSelected(SelectListCenterMenu.this,
									selectedIndexes,position);
						}
					}
				}
			});

			return view;
		}
	}

}
