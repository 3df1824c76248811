package adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of a list whose rows are data-binding layouts. It keeps the items in order and
 * hands a tapped row to its ItemClickListener.
 */
public abstract class PackageAdapter<T> extends RecyclerView.Adapter<PackageAdapter.BindingHolder> {

    /**
     * Gets the tapped row's view, its item and its adapter position.
     */
    public interface ItemClickListener<T> {
        void onItemClick(View view, T item, int position);
    }

    public static class BindingHolder extends RecyclerView.ViewHolder {
        public final ViewDataBinding binding;

        public BindingHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    public final List<T> items = new ArrayList<>();
    public final ItemClickListener<T> listener;

    public PackageAdapter(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(@NonNull List<T> newItems) {
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
