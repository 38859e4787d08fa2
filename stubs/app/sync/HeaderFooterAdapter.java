// Stand-in for a header/footer RecyclerView adapter base (a library not served by Maven Central):
// an optional header row, the item rows and an optional footer row.
package app.sync;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
		extends RecyclerView.Adapter<VH> {
	protected static final int TYPE_ITEM = -1;
	protected static final int TYPE_HEADER = -2;
	protected static final int TYPE_FOOTER = -3;

	private H header;
	private F footer;
	private List<T> items = new ArrayList<>();

	public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract VH createHeaderViewHolder(ViewGroup parent, int viewType);

	protected abstract VH createFooterViewHolder(ViewGroup parent, int viewType);

	public abstract void bindItemViewHolder(VH holder, int position);

	protected abstract void bindHeaderViewHolder(VH holder, int position);

	/**
	 * Binds the footer row.
	 */
	protected abstract void bindEmptyViewHolder(VH holder, int position);

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_HEADER) {
			return createHeaderViewHolder(parent, viewType);
		}
		if (viewType == TYPE_FOOTER) {
			return createFooterViewHolder(parent, viewType);
		}
		return onCreateItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		if (isHeaderPosition(position)) {
			bindHeaderViewHolder(holder, position);
		} else if (isFooterPosition(position)) {
			bindEmptyViewHolder(holder, position);
		} else {
			bindItemViewHolder(holder, position);
		}
	}

	/**
	 * TYPE_HEADER or TYPE_FOOTER for those rows, TYPE_ITEM for every item row.
	 */
	@Override
	public int getItemViewType(int position) {
		if (isHeaderPosition(position)) {
			return TYPE_HEADER;
		}
		if (isFooterPosition(position)) {
			return TYPE_FOOTER;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		return items.size() + (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
	}

	/**
	 * The item at this adapter position; the header row does not count.
	 */
	public T getItem(int position) {
		return items.get(hasHeader() ? position - 1 : position);
	}

	public void setItems(List<T> items) {
		this.items = items != null ? items : new ArrayList<T>();
	}

	public H getHeader() {
		return header;
	}

	public void setHeader(H header) {
		this.header = header;
	}

	public void setFooter(F footer) {
		this.footer = footer;
	}

	public boolean hasHeader() {
		return header != null;
	}

	public boolean hasFooter() {
		return footer != null;
	}

	/**
	 * Rebinds every row after the data changed.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	private boolean isHeaderPosition(int position) {
		return hasHeader() && position == 0;
	}

	private boolean isFooterPosition(int position) {
		return hasFooter() && position == getItemCount() - 1;
	}
}
